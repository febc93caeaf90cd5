/*
 * recreate runs only when the stored "theme" differs; a missing key reads as 1, and null
 * preferences skip the check.
 */
package app.util;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Called on resume: a page built with another theme than the one now chosen is built again.
 */
public abstract class ThemeUpdater {
    public static void update(Activity activity, int theme, SharedPreferences preferences) {
        if (preferences != null && preferences.getInt("theme", 1) != theme) {
            activity.recreate();
        }
    }
}
