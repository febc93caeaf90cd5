package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import net.fenvaro.promotionsdk.R;

/**
 * The gift entry of a page or toolbar: a gift image that AppActions binds to the gift page.
 */
public class GiftSwitchView extends AppCompatImageView {

    public GiftSwitchView(Context context) {
        this(context, null);
    }

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) {
            setImageResource(R.drawable.promotion_ic_gift);
        }
    }

    /**
     * The page is going: the click that opens the gift page is dropped.
     */
    public void release() {
        setOnClickListener(null);
    }
}
