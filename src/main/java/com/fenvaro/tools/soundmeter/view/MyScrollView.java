/*
 * Calls an optional callback when a touch ends on the scroll view, then lets ScrollView handle the
 * event as usual.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * @description: 触摸抬起时回调
 */
public class MyScrollView extends ScrollView {

    public interface TouchUpCallback {
        void onTouchUp();
    }
    private TouchUpCallback touchCallback;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // getAction() is unmasked, so only a primary-finger ACTION_UP matches and a secondary
            // finger lifting does not. The callback runs before ScrollView processes the up, and
            // only for events that reach this onTouchEvent.
            case MotionEvent.ACTION_UP:
                if (touchCallback != null) {
                    touchCallback.onTouchUp();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public MyScrollView(final Context context) {
        super(context);
    }

    public MyScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //设置触摸抬起回调
    public void setOnTouchEventCallBack(TouchUpCallback cb) {
        this.touchCallback = cb;
    }

}
