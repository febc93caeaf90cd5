/*
 * Returns a tinted drawable for one view, or null for a null input.
 */
package app.util;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints a copy of a drawable, so that the other users of the same resource keep their colour.
 */
public abstract class DrawableTinter {
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate gives the wrapper its own state, so setTint does not reach the shared resource.
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
