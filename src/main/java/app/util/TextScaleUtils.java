/*
 * Converts sp to pixels: density 2.0 with font scale 1.5 gives 3.0 pixels per sp.
 */
package app.util;

import android.content.Context;

public abstract class TextScaleUtils {
    /**
     * Pixels per sp: the density times the user's font scale.
     */
    public static float getTextScale(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }
}
