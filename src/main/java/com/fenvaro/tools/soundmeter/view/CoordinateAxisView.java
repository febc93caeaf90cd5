/*
 * Bare custom View that adds no drawing or measuring; both constructors just pass through to View.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CoordinateAxisView extends View {

    public CoordinateAxisView(Context context) {
        this(context, null);
    }

    public CoordinateAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
