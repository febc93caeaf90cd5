/*
 * A FrameLayout built in code: a 48 dp gift image with a small count badge pinned to its top end
 * corner, and the whole view opens GiftWithGameActivity on click. The count and whether it shows
 * come from AppActions. updateBadge reads them during construction and again whenever the owner
 * calls it.
 */
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.promotionsdk.R;

import app.util.DisplayUtils;
import promotion.AppActions;

/**
 * The gift item of the main menu: a gift image with the number of gifts, opening the gift page.
 */
public class GiftBadgeActionView extends FrameLayout {
    private final ImageView giftImage;
    private final TextView badge;

    public GiftBadgeActionView(Context context) {
        this(context, null);
    }

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = DisplayUtils.dpToPx(context, 48);
        giftImage = new ImageView(context);
        giftImage.setScaleType(ImageView.ScaleType.CENTER);
        addView(giftImage, new LayoutParams(size, size));
        badge = new TextView(context);
        badge.setTextColor(getResources().getColor(R.color.promotion_gift_badge_text_color));
        badge.setBackgroundResource(R.drawable.promotion_gift_badge_bg);
        badge.setGravity(Gravity.CENTER);
        badge.setTextSize(10);
        // Added after the image so that it draws on top of it, in the top end corner.
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        setOnClickListener(v -> context.startActivity(new Intent(context, GiftWithGameActivity.class)));
        updateBadge();
    }

    public void setGiftImage(int resId) {
        giftImage.setImageResource(resId);
    }

    /**
     * Shows the number of gifts until the gift page has been seen.
     */
    public void updateBadge() {
        int count = AppActions.getGiftCount();
        badge.setText(String.valueOf(count));
        // The badge shows only when the gift page has not been opened and there is at least one
        // gift. With 3 gifts and the page already seen, it stays gone. The text is set either way.
        badge.setVisibility(!AppActions.isGiftBadgeHidden() && count > 0 ? View.VISIBLE : View.GONE);
    }
}
