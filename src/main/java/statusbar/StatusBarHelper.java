/*
 * Static helpers for a page's status bar. height looks up the system bar height, and
 * setTranslucent lets content draw beneath a black-tinted bar and pads a chosen view down by that
 * height. The two icon setters switch the icon contrast through WindowInsetsControllerCompat.
 */
package statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * The status bar of a page: transparent over the content, with light or dark icons.
 */
public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    public static int height(Context context) {
        // Looks the dimension up by name in the android package; an id of 0 means no such resource
        // exists, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The content draws under a status bar of black at the given alpha; offsetView, if any, moves below it.
     */
    public static void setTranslucent(Activity activity, int alpha, View offsetView) {
        Window window = activity.getWindow();
        // Without this flag the window ignores setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (offsetView != null) {
            // Adds to the view's current top padding: for example, 16px of padding and a 24px bar
            // give 40px.
            offsetView.setPadding(offsetView.getPaddingLeft(), offsetView.getPaddingTop() + height(activity),
                    offsetView.getPaddingRight(), offsetView.getPaddingBottom());
        }
    }

    /** Dark icons, for a light page. */
    public static void setLightStatusBar(Activity activity) {
        setLightIcons(activity, false);
    }

    /** Light icons, for a dark page. */
    public static void setDarkStatusBar(Activity activity) {
        setLightIcons(activity, true);
    }

    private static void setLightIcons(Activity activity, boolean lightIcons) {
        Window window = activity.getWindow();
        // setAppearanceLightStatusBars(true) means dark icons, hence the negation.
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(!lightIcons);
    }
}
