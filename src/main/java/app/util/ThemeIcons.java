package app.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fenvaro.tools.soundmeter.R;

/**
 * Picks decibel-range icons and theme colours and applies them to views.
 */
public abstract class ThemeIcons {

    /**
     * Maps a level i to one of eleven icons in 10-step bands from 30 upward; below 30 is one band,
     * and 120 or more uses the last icon.
     */
    private static void applyIntroIcon(Context context, int i, ImageView imageView, int i2) {
        // A negative level skips the first test and falls into the second branch, since it is
        // below 40.
        if (i >= 0 && i < 30)
            setTintedIcon(context, R.drawable.ic_db_intro_01_leaf, imageView, i2);
        else if (i < 40)
            setTintedIcon(context, R.drawable.ic_db_intro_02_ear, imageView, i2);
        else if (i < 50)
            setTintedIcon(context, R.drawable.ic_db_intro_03_silence, imageView, i2);
        else if (i < 60)
            setTintedIcon(context, R.drawable.ic_db_intro_04_quiet, imageView, i2);
        else if (i < 70)
            setTintedIcon(context, R.drawable.ic_db_intro_05_normal, imageView, i2);
        else if (i < 80)
            setTintedIcon(context, R.drawable.ic_db_intro_06_road, imageView, i2);
        else if (i < 90)
            setTintedIcon(context, R.drawable.ic_db_intro_07_clock, imageView, i2);
        else if (i < 100)
            setTintedIcon(context, R.drawable.ic_db_intro_08_industrial, imageView, i2);
        else if (i < 110)
            setTintedIcon(context, R.drawable.ic_db_intro_09_track, imageView, i2);
        else if (i < 120)
            setTintedIcon(context, R.drawable.ic_db_intro_10_rock, imageView, i2);
        else
            setTintedIcon(context, R.drawable.ic_db_intro_11_thunder, imageView, i2);
    }

    /**
     * Theme i selects the tint; any value other than 1, 2 or 3 uses the theme 4 colour.
     */
    public static void applyIntroIconByTheme(Context context, int i, ImageView imageView, int i2) {
        if (i == 1) {
            applyIntroIcon(context, i2, imageView, context.getResources().getColor(R.color.dialog_theme_01_ok_text));
        } else if (i == 2) {
            applyIntroIcon(context, i2, imageView, context.getResources().getColor(R.color.dialog_theme_02_ok_text));
        } else if (i == 3) {
            applyIntroIcon(context, i2, imageView, context.getResources().getColor(R.color.dialog_theme_03_ok_text));
        } else {
            applyIntroIcon(context, i2, imageView, context.getResources().getColor(R.color.dialog_theme_04_ok_text));
        }
    }

    /**
     * Same bands as applyIntroIcon, with the illustration drawables.
     */
    public static void applyIllustrationIcon(Context context, int i, ImageView imageView, int i2) {
        if (i >= 0 && i < 30)
            setTintedIcon(context, R.drawable.ic_db_illustrate01_leaf, imageView, i2);
        else if (i < 40)
            setTintedIcon(context, R.drawable.ic_db_illustrate02_ear, imageView, i2);
        else if (i < 50)
            setTintedIcon(context, R.drawable.ic_db_illustrate03_silence, imageView, i2);
        else if (i < 60)
            setTintedIcon(context, R.drawable.ic_db_illustrate04_quiet, imageView, i2);
        else if (i < 70)
            setTintedIcon(context, R.drawable.ic_db_illustrate05_normal, imageView, i2);
        else if (i < 80)
            setTintedIcon(context, R.drawable.ic_db_illustrate06_road, imageView, i2);
        else if (i < 90)
            setTintedIcon(context, R.drawable.ic_db_illustrate07_clock, imageView, i2);
        else if (i < 100)
            setTintedIcon(context, R.drawable.ic_db_illustrate08_industrial, imageView, i2);
        else if (i < 110)
            setTintedIcon(context, R.drawable.ic_db_illustrate09_track, imageView, i2);
        else if (i < 120)
            setTintedIcon(context, R.drawable.ic_db_illustrate10_rock, imageView, i2);
        else
            setTintedIcon(context, R.drawable.ic_db_illustrate11_thunder, imageView, i2);
    }

    /**
     * Loads drawable i, tints it with colour i2, and puts it on imageView.
     */
    public static void setTintedIcon(Context context, int i, ImageView imageView, int i2) {
        imageView.setImageDrawable(DrawableTinter.tint(ResourcesCompat.getDrawable(context.getResources(), i, null), i2));
    }

    /**
     * Same bands as applyIntroIcon, with the marked intro drawables.
     */
    public static void applyMarkIntroIcon(Context context, int i, ImageView imageView, int i2) {
        if (i >= 0 && i < 30)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_01_leaf, imageView, i2);
        else if (i < 40)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_02_ear, imageView, i2);
        else if (i < 50)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_03_silence, imageView, i2);
        else if (i < 60)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_04_quiet, imageView, i2);
        else if (i < 70)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_05_normal, imageView, i2);
        else if (i < 80)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_06_road, imageView, i2);
        else if (i < 90)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_07_clock, imageView, i2);
        else if (i < 100)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_08_industrial, imageView, i2);
        else if (i < 110)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_09_track, imageView, i2);
        else if (i < 120)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_10_rock, imageView, i2);
        else
            setTintedIcon(context, R.drawable.ic_db_mark_intro_11_thunder, imageView, i2);
    }

    /**
     * Themes 1 and 2 share one colour pair; any value other than 1, 2 or 3 uses the theme 4 pair.
     */
    public static void applyNavBarTheme(Context context, int i, ImageView imageView, TextView textView, TextView textView2, TextView textView3, int i2) {
        if (i == 1 || i == 2) {
            applyNavBarColors(context, imageView, textView, textView2, textView3, i2,
                    context.getResources().getColor(R.color.sound_meter_theme_01_nav_bar_default),
                    context.getResources().getColor(R.color.sound_meter_theme_01_nav_bar_selected));
        } else if (i == 3) {
            applyNavBarColors(context, imageView, textView, textView2, textView3, i2,
                    context.getResources().getColor(R.color.sound_meter_theme_03_nav_bar_default),
                    context.getResources().getColor(R.color.sound_meter_theme_03_nav_bar_selected));
        } else {
            applyNavBarColors(context, imageView, textView, textView2, textView3, i2,
                    context.getResources().getColor(R.color.sound_meter_theme_04_nav_bar_default),
                    context.getResources().getColor(R.color.sound_meter_theme_04_nav_bar_selected));
        }
    }

    /**
     * Tab code i gives the selected colour i3 to one view: 11 to the icon and textView, 12 to
     * textView2, 13 to textView3; all others get i2.
     */
    private static void applyNavBarColors(Context context, ImageView imageView, TextView textView, TextView textView2, TextView textView3, int i, int i2, int i3) {
        setTintedIcon(context, R.drawable.ic_home_setting, imageView, i == 11 ? i3 : i2);
        textView.setTextColor(i == 11 ? i3 : i2);
        textView2.setTextColor(i == 12 ? i3 : i2);
        TextView textView4 = textView3;
        if (i != 13) {
            i3 = i2;
        }
        textView4.setTextColor(i3);
    }

    /**
     * Themes 1 and 2 tint white; any value other than 1, 2 or 3 uses the theme 4 selected colour.
     */
    public static void applyIllustrationIconByTheme(Context context, int i, int i2, ImageView imageView) {
        if (i == 1 || i == 2) {
            applyIllustrationIcon(context, i2, imageView, context.getResources().getColor(R.color.white));
        } else if (i == 3) {
            applyIllustrationIcon(context, i2, imageView, context.getResources().getColor(R.color.sound_meter_theme_03_nav_bar_selected));
        } else {
            applyIllustrationIcon(context, i2, imageView, context.getResources().getColor(R.color.sound_meter_theme_04_nav_bar_selected));
        }
    }
}
