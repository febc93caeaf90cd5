/*
 * Caps a RecyclerView's height at its maxHeight layout attribute by replacing the height spec with
 * AT_MOST maxHeight. Shorter content then wraps, and longer content is held to the cap and
 * scrolls.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tools.soundmeter.R;

public class MaxHeightRecyclerView extends RecyclerView {
    private int maxHeight = 0;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // getLayoutDimension yields -1 or -2 for match_parent or wrap_content; these fail the > 0
        // test and leave no cap.
        maxHeight = attributes.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, maxHeight);
        attributes.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int height = heightSpec;
        // Zero means no cap, as with the one-argument constructor. The replacement spec ignores
        // how much space the parent offered.
        if (maxHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, height);
    }
}
