/*
 * Static helpers for the gift card texts. The two config getters return fixed line limits (title
 * 1, description 2) whatever the context. The setters apply a limit and fall back to a default
 * text.
 */
package net.fenvaro.android.xmlparser.gift;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * How the gift card shows its texts: the lines each may take, and the fallback for a missing one.
 */
public final class GiftConfig {
    private GiftConfig() {
    }

    public static int getTitleConfig(Context context) {
        return 1;
    }

    public static int getDescriptionConfig(Context context) {
        return 2;
    }

    public static void setTitle(TextView view, int maxLines, String title, String defaultTitle) {
        setText(view, maxLines, title, defaultTitle);
    }

    public static void setDescription(TextView view, int maxLines, String description, String defaultDescription) {
        setText(view, maxLines, description, defaultDescription);
    }

    private static void setText(TextView view, int maxLines, String text, String fallback) {
        view.setMaxLines(maxLines);
        // Null and empty text both count as missing, so an empty title shows defaultTitle.
        view.setText(TextUtils.isEmpty(text) ? fallback : text);
    }
}
