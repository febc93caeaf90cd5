/*
 * Static text helpers; formatDecibel and formatDuration format with Locale.US, so digits and the
 * decimal dot never change with the device locale.
 */
package app.util;

import android.content.Context;
import android.widget.TextView;

import com.fenvaro.tools.soundmeter.R;

import java.util.Locale;

/**
 * Texts for levels and times: a level with one decimal, a time as mm:ss (HH:mm:ss from one hour), and the
 * description of a level's band.
 */
public abstract class TimeFormatter {
    private static final int[] LEVEL_DESCRIPTIONS = {R.string.db_intro_one, R.string.db_intro_two,
            R.string.db_intro_three, R.string.db_intro_four, R.string.db_intro_five, R.string.db_intro_six,
            R.string.db_intro_seven, R.string.db_intro_eight, R.string.db_intro_nine, R.string.db_intro_ten,
            R.string.db_intro_eleven};

    public static String formatDecibel(float db) {
        return String.format(Locale.US, "%.1f", db);
    }

    public static String formatDuration(int seconds) {
        if (seconds >= 3600) {
            // 3725 seconds gives "01:02:05"; 59 gives "00:59".
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Shows the description of the band of level db: below 30, then one band per 10 dB, and 120 or more.
     */
    public static void applyDbTint(Context context, TextView textView, int db) {
        // (db - 20) / 10 starts the second band at 30: 45 gives 2, 119 gives 9, and anything from
        // 120 up stays at 10, the last entry.
        int band = db < 30 ? 0 : Math.min((db - 20) / 10, LEVEL_DESCRIPTIONS.length - 1);
        // setText takes a string resource id here, so the text follows the app's language.
        textView.setText(LEVEL_DESCRIPTIONS[band]);
    }
}
