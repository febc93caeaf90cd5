/*
 * Shows a short toast. For themes 1 to 4 it swaps in a padded TextView with that theme's
 * background and text colour; any other theme keeps the stock toast look.
 */
package toast;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvaro.tools.soundmeter.R;

/**
 * A short toast in the colours of the app's theme (1 to 4; any other value keeps the system look).
 */
public abstract class ToastHelper {
    /**
     * Both arrays are indexed by theme - 1, so each must keep four entries in theme order.
     */
    private static final int[] BACKGROUNDS = {R.drawable.dialog_theme_01_bg, R.drawable.dialog_theme_02_bg,
            R.drawable.dialog_theme_03_bg, R.drawable.dialog_theme_04_bg};
    private static final int[] TEXT_COLORS = {R.color.theme_01_default_text, R.color.theme_02_default_text,
            R.color.theme_03_default_text, R.color.theme_04_default_text};

    public static void show(Activity activity, int theme, String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        if (theme >= 1 && theme <= 4) {
            TextView view = new TextView(activity);
            // Converts 12dp to pixels: at density 2.0 that is 24px top and bottom and 48px at the
            // sides.
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            view.setPadding(padding * 2, padding, padding * 2, padding);
            view.setBackgroundResource(BACKGROUNDS[theme - 1]);
            view.setTextColor(activity.getResources().getColor(TEXT_COLORS[theme - 1]));
            view.setText(message);
            toast.setView(view);
        }
        toast.show();
    }
}
