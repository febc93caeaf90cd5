/*
 * Forwards scroll offsets to an optional listener and derives a scroll state from touches. A move
 * event reports TOUCH_SCROLL and cancels polling. Lifting the finger starts a poll that reports
 * FLING while scrollX keeps changing and IDLE once it settles. State is tracked whether or not a
 * listener is set.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private Handler handler = new Handler();
    private ScrollListener scrollListener = null;
    /**
     * This far-off start value makes the first poll after the first touch report FLING once.
     */
    private int lastScrollX = -9999999;
    private ScrollType scrollType = ScrollType.IDLE;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    /**
     * Polls scrollX through posts 50 ms apart, so a fling moves between two reads. Each changed
     * read reports FLING again. Two equal consecutive reads report IDLE and stop polling.
     */
    private Runnable scrollChecker = new Runnable() {

        @Override
        public void run() {
            if (getScrollX() == lastScrollX) {
                scrollType = ScrollType.IDLE;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(scrollType);
                }
                handler.removeCallbacks(this);
            } else {
                scrollType = ScrollType.FLING;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(scrollType);
                }
                // ACTION_MOVE never updates this value, so after a drag the first poll differs
                // from it and reports FLING once before IDLE.
                lastScrollX = getScrollX();
                handler.postDelayed(this, 50);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollListener != null) {
                    scrollListener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // This is reported on every move event, not only when the state changes.
                scrollType = ScrollType.TOUCH_SCROLL;
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(scrollType);
                }
                handler.removeCallbacks(scrollChecker);
                break;
            case MotionEvent.ACTION_UP:
                // Polling starts at once, comparing against the value stored by the last poll.
                handler.post(scrollChecker);
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);

        void onTouchDown();

        void onScrollStateChanged(ScrollType scrollType);
    }

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }
}
