/*
 * Chooses and tints drawables for a level-based icon scheme and colours a bottom navigation bar by
 * theme. The three band methods share the same thresholds and differ only in the drawable set they
 * use. Each sends its pick to setTintedIcon, which loads the resource, tints it and sets it on the
 * view. The ByTheme methods look up a colour from the numbered theme and pass it into the band
 * methods, while applyNavBarTheme picks a default and selected colour pair and hands both to
 * applyNavBarColors.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fenvaro.tools.soundmeter.R;

public abstract class ThemeIcons {

    /**
     * Maps a level to one of eleven icons in 10-step bands from 30 upward; below 30 is one band,
     * and 120 or more uses the last icon.
     */
    private static void applyIntroIcon(Context context, int level, ImageView imageView, int color) {
        // Only the first test checks for negatives; a negative level fails it and then meets level
        // < 40, so -5 gets the second icon. For example, 29 gives the first icon, 45 the third and
        // 119 the tenth.
        if (level >= 0 && level < 30)
            setTintedIcon(context, R.drawable.ic_db_intro_01_leaf, imageView, color);
        else if (level < 40)
            setTintedIcon(context, R.drawable.ic_db_intro_02_ear, imageView, color);
        else if (level < 50)
            setTintedIcon(context, R.drawable.ic_db_intro_03_silence, imageView, color);
        else if (level < 60)
            setTintedIcon(context, R.drawable.ic_db_intro_04_quiet, imageView, color);
        else if (level < 70)
            setTintedIcon(context, R.drawable.ic_db_intro_05_normal, imageView, color);
        else if (level < 80)
            setTintedIcon(context, R.drawable.ic_db_intro_06_road, imageView, color);
        else if (level < 90)
            setTintedIcon(context, R.drawable.ic_db_intro_07_clock, imageView, color);
        else if (level < 100)
            setTintedIcon(context, R.drawable.ic_db_intro_08_industrial, imageView, color);
        else if (level < 110)
            setTintedIcon(context, R.drawable.ic_db_intro_09_track, imageView, color);
        else if (level < 120)
            setTintedIcon(context, R.drawable.ic_db_intro_10_rock, imageView, color);
        else
            setTintedIcon(context, R.drawable.ic_db_intro_11_thunder, imageView, color);
    }

    /**
     * The theme selects the tint; any value other than 1, 2 or 3 uses the theme 4 colour.
     */
    public static void applyIntroIconByTheme(Context context, int theme, ImageView imageView, int level) {
        // Each branch reads a colour resource from the current Resources and forwards it
        // unchanged, together with the level.
        if (theme == 1) {
            applyIntroIcon(context, level, imageView, context.getResources().getColor(R.color.dialog_theme_01_ok_text));
        } else if (theme == 2) {
            applyIntroIcon(context, level, imageView, context.getResources().getColor(R.color.dialog_theme_02_ok_text));
        } else if (theme == 3) {
            applyIntroIcon(context, level, imageView, context.getResources().getColor(R.color.dialog_theme_03_ok_text));
        } else {
            applyIntroIcon(context, level, imageView, context.getResources().getColor(R.color.dialog_theme_04_ok_text));
        }
    }

    /**
     * Uses the same bands as applyIntroIcon, drawn from the illustration set; the caller supplies
     * the tint directly.
     */
    public static void applyIllustrationIcon(Context context, int level, ImageView imageView, int color) {
        // As in the intro method, negative levels fall into the second band and 120 or more gives
        // the eleventh icon.
        if (level >= 0 && level < 30)
            setTintedIcon(context, R.drawable.ic_db_illustrate01_leaf, imageView, color);
        else if (level < 40)
            setTintedIcon(context, R.drawable.ic_db_illustrate02_ear, imageView, color);
        else if (level < 50)
            setTintedIcon(context, R.drawable.ic_db_illustrate03_silence, imageView, color);
        else if (level < 60)
            setTintedIcon(context, R.drawable.ic_db_illustrate04_quiet, imageView, color);
        else if (level < 70)
            setTintedIcon(context, R.drawable.ic_db_illustrate05_normal, imageView, color);
        else if (level < 80)
            setTintedIcon(context, R.drawable.ic_db_illustrate06_road, imageView, color);
        else if (level < 90)
            setTintedIcon(context, R.drawable.ic_db_illustrate07_clock, imageView, color);
        else if (level < 100)
            setTintedIcon(context, R.drawable.ic_db_illustrate08_industrial, imageView, color);
        else if (level < 110)
            setTintedIcon(context, R.drawable.ic_db_illustrate09_track, imageView, color);
        else if (level < 120)
            setTintedIcon(context, R.drawable.ic_db_illustrate10_rock, imageView, color);
        else
            setTintedIcon(context, R.drawable.ic_db_illustrate11_thunder, imageView, color);
    }

    /**
     * Loads drawableId, tints it with color, and puts it on imageView.
     */
    public static void setTintedIcon(Context context, int drawableId, ImageView imageView, int color) {
        // ResourcesCompat.getDrawable is called with a null theme, so the drawable is resolved
        // without theme attributes before DrawableTinter.tint receives it along with color.
        imageView.setImageDrawable(DrawableTinter.tint(ResourcesCompat.getDrawable(context.getResources(), drawableId, null), color));
    }

    /**
     * Uses the same bands and edge cases as the other two band methods, with the mark intro
     * drawables; for example, 75 selects the sixth icon.
     */
    public static void applyMarkIntroIcon(Context context, int level, ImageView imageView, int color) {
        if (level >= 0 && level < 30)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_01_leaf, imageView, color);
        else if (level < 40)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_02_ear, imageView, color);
        else if (level < 50)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_03_silence, imageView, color);
        else if (level < 60)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_04_quiet, imageView, color);
        else if (level < 70)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_05_normal, imageView, color);
        else if (level < 80)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_06_road, imageView, color);
        else if (level < 90)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_07_clock, imageView, color);
        else if (level < 100)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_08_industrial, imageView, color);
        else if (level < 110)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_09_track, imageView, color);
        else if (level < 120)
            setTintedIcon(context, R.drawable.ic_db_mark_intro_10_rock, imageView, color);
        else
            setTintedIcon(context, R.drawable.ic_db_mark_intro_11_thunder, imageView, color);
    }

    /**
     * Themes 1 and 2 share the theme 01 navigation colours, theme 3 has its own pair, and every
     * other value falls to the theme 04 pair; page picks the highlighted tab.
     */
    public static void applyNavBarTheme(Context context, int theme, ImageView imageView, TextView settingLabel, TextView recordingStatusLabel, TextView recordLabel, int page) {
        if (theme == 1 || theme == 2) {
            applyNavBarColors(context, imageView, settingLabel, recordingStatusLabel, recordLabel, page,
                    context.getResources().getColor(R.color.sound_meter_theme_01_nav_bar_default),
                    context.getResources().getColor(R.color.sound_meter_theme_01_nav_bar_selected));
        } else if (theme == 3) {
            applyNavBarColors(context, imageView, settingLabel, recordingStatusLabel, recordLabel, page,
                    context.getResources().getColor(R.color.sound_meter_theme_03_nav_bar_default),
                    context.getResources().getColor(R.color.sound_meter_theme_03_nav_bar_selected));
        } else {
            applyNavBarColors(context, imageView, settingLabel, recordingStatusLabel, recordLabel, page,
                    context.getResources().getColor(R.color.sound_meter_theme_04_nav_bar_default),
                    context.getResources().getColor(R.color.sound_meter_theme_04_nav_bar_selected));
        }
    }

    /**
     * Tab code page gives selectedColor to one view: 11 to the icon and settingLabel, 12 to
     * recordingStatusLabel, 13 to recordLabel; all others get defaultColor.
     */
    private static void applyNavBarColors(Context context, ImageView imageView, TextView settingLabel, TextView recordingStatusLabel, TextView recordLabel, int page, int defaultColor, int selectedColor) {
        // The icon is always the settings drawable; only its tint follows page.
        setTintedIcon(context, R.drawable.ic_home_setting, imageView, page == 11 ? selectedColor : defaultColor);
        settingLabel.setTextColor(page == 11 ? selectedColor : defaultColor);
        recordingStatusLabel.setTextColor(page == 12 ? selectedColor : defaultColor);
        // selectedColor is reused as the record label's colour, and any page other than 13
        // replaces it with defaultColor. Page 12, for example, highlights only
        // recordingStatusLabel and leaves the icon, settingLabel and recordLabel in the default
        // colour.
        if (page != 13) {
            selectedColor = defaultColor;
        }
        recordLabel.setTextColor(selectedColor);
    }

    /**
     * The parameter order here is theme, level, imageView, unlike applyIntroIconByTheme, which
     * takes imageView before level. Themes 1 and 2 share white, theme 3 uses the theme 03 selected
     * nav colour, and other values use the theme 04 one.
     */
    public static void applyIllustrationIconByTheme(Context context, int theme, int level, ImageView imageView) {
        if (theme == 1 || theme == 2) {
            applyIllustrationIcon(context, level, imageView, context.getResources().getColor(R.color.white));
        } else if (theme == 3) {
            applyIllustrationIcon(context, level, imageView, context.getResources().getColor(R.color.sound_meter_theme_03_nav_bar_selected));
        } else {
            applyIllustrationIcon(context, level, imageView, context.getResources().getColor(R.color.sound_meter_theme_04_nav_bar_selected));
        }
    }
}
