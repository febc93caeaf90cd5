/*
 * Shows a table of eleven decibel bands, each row with a title, description and icon, styled by
 * one of four numbered themes, and can highlight the row whose band holds a given reading.
 * onCreate inflates the layout, bindViews caches every row's views, and setupWindow sizes the
 * window before calling applyTheme. applyTheme sets text colours and the root background and
 * reloads all icons through loadIcons. If highlighting is on, it then calls highlightItem, which
 * clears every row background and lets highlightRow pick the row whose band contains the reading.
 * The theme field is read by all of these steps and is rewritten by applyTheme.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.common.core.app.util.IconUtils;
import base.common.core.app.util.ScreenUtils;

import soundmeter.noisedetector.decibel.R;

public class DbIntroDialog extends AlertDialog {
    public final Context context;
    public LinearLayout rootLayout;
    public LinearLayout layoutOne;
    public TextView titleOne;
    public TextView describeOne;
    public ImageView iconOne;
    public LinearLayout layoutTwo;
    public TextView titleTwo;
    public TextView describeTwo;
    public ImageView iconTwo;
    public LinearLayout layoutThree;
    public TextView titleThree;
    public TextView describeThree;
    public ImageView iconThree;
    public LinearLayout layoutFour;
    public TextView titleFour;
    public TextView describeFour;
    public ImageView iconFour;
    public LinearLayout layoutFive;
    public TextView titleFive;
    public TextView describeFive;
    public ImageView iconFive;
    public LinearLayout layoutSix;
    public TextView titleSix;
    public TextView describeSix;
    public ImageView iconSix;
    public LinearLayout layoutSeven;
    public TextView titleSeven;
    public TextView describeSeven;
    public ImageView iconSeven;
    public LinearLayout layoutEight;
    public TextView titleEight;
    public TextView describeEight;
    public ImageView iconEight;
    public LinearLayout layoutNine;
    public TextView titleNine;
    public TextView describeNine;
    public ImageView iconNine;
    public LinearLayout layoutTen;
    public TextView titleTen;
    public TextView describeTen;
    public ImageView iconTen;
    public LinearLayout layoutEleven;
    public TextView titleEleven;
    public TextView describeEleven;
    public ImageView iconEleven;
    /**
     * Theme number, matched against 1 to 4 below. applyTheme overwrites it, and the icons, the
     * highlight drawable and the root background all read it.
     */
    public int theme;
    /**
     * When false, applyTheme leaves every row unhighlighted.
     */
    public boolean highlightEnabled;
    /**
     * Treated as a decibel reading, not a row position: highlightRow maps it to a row by range, so
     * 65 selects row five.
     */
    public int highlightIndex;

    /**
     * @param highlightEnabled 是否高亮显示
     * @param highlightIndex   高亮显示索引
     */
    public DbIntroDialog(Context context, int theme, boolean highlightEnabled, int highlightIndex) {
        super(context);
        this.context = context;
        this.theme = theme;
        this.highlightEnabled = highlightEnabled;
        this.highlightIndex = highlightIndex;
    }

    public final void setupWindow() {
        Window window = getWindow();
        // Transparent, so only the root layout's themed drawable shows around the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is 86% of the screen width and 60% of the screen height, both truncated: a
        // 1080 by 2400 screen gives 928 by 1440.
        int with = (int) (ScreenUtils.getScreenWidth(context) * 0.86);
        lp.width = with;
        lp.height = (int) (ScreenUtils.getScreenHeight(context) * 0.6);
        window.setAttributes(lp);
        // Runs after bindViews because applyTheme writes to the cached views.
        applyTheme(theme);
    }

    /**
     * Lookups search the inflated content view, so this must follow setContentView; every later
     * method reads these fields.
     */
    public final void bindViews() {
        rootLayout = findViewById(R.id.db_intro_ll_root);
        layoutOne = findViewById(R.id.db_intro_ll_one);
        titleOne = findViewById(R.id.db_intro_tv_one);
        describeOne = findViewById(R.id.db_intro_tv_one_describe);
        iconOne = findViewById(R.id.db_intro_iv_one);
        layoutTwo = findViewById(R.id.db_intro_ll_two);
        titleTwo = findViewById(R.id.db_intro_tv_two);
        describeTwo = findViewById(R.id.db_intro_tv_two_describe);
        iconTwo = findViewById(R.id.db_intro_iv_two);
        layoutThree = findViewById(R.id.db_intro_ll_three);
        titleThree = findViewById(R.id.db_intro_tv_three);
        describeThree = findViewById(R.id.db_intro_tv_three_describe);
        iconThree = findViewById(R.id.db_intro_iv_three);
        layoutFour = findViewById(R.id.db_intro_ll_four);
        titleFour = findViewById(R.id.db_intro_tv_four);
        describeFour = findViewById(R.id.db_intro_tv_four_describe);
        iconFour = findViewById(R.id.db_intro_iv_four);
        layoutFive = findViewById(R.id.db_intro_ll_five);
        titleFive = findViewById(R.id.db_intro_tv_five);
        describeFive = findViewById(R.id.db_intro_tv_five_describe);
        iconFive = findViewById(R.id.db_intro_iv_five);
        layoutSix = findViewById(R.id.db_intro_ll_six);
        titleSix = findViewById(R.id.db_intro_tv_six);
        describeSix = findViewById(R.id.db_intro_tv_six_describe);
        iconSix = findViewById(R.id.db_intro_iv_six);
        layoutSeven = findViewById(R.id.db_intro_ll_seven);
        titleSeven = findViewById(R.id.db_intro_tv_seven);
        describeSeven = findViewById(R.id.db_intro_tv_seven_describe);
        iconSeven = findViewById(R.id.db_intro_iv_seven);
        layoutEight = findViewById(R.id.db_intro_ll_eight);
        titleEight = findViewById(R.id.db_intro_tv_eight);
        describeEight = findViewById(R.id.db_intro_tv_eight_describe);
        iconEight = findViewById(R.id.db_intro_iv_eight);
        layoutNine = findViewById(R.id.db_intro_ll_nine);
        titleNine = findViewById(R.id.db_intro_tv_nine);
        describeNine = findViewById(R.id.db_intro_tv_nine_describe);
        iconNine = findViewById(R.id.db_intro_iv_nine);
        layoutTen = findViewById(R.id.db_intro_ll_ten);
        titleTen = findViewById(R.id.db_intro_tv_ten);
        describeTen = findViewById(R.id.db_intro_tv_ten_describe);
        iconTen = findViewById(R.id.db_intro_iv_ten);
        layoutEleven = findViewById(R.id.db_intro_ll_eleven);
        titleEleven = findViewById(R.id.db_intro_tv_eleven);
        describeEleven = findViewById(R.id.db_intro_tv_eleven_describe);
        iconEleven = findViewById(R.id.db_intro_iv_eleven);
    }

    /**
     * Clears all eleven row backgrounds first, so at most one row is highlighted after the call,
     * then picks the theme's highlight drawable. A theme outside 1 to 4 leaves every row cleared.
     */
    public void highlightItem(int index) {
        layoutOne.setBackground(null);
        layoutTwo.setBackground(null);
        layoutThree.setBackground(null);
        layoutFour.setBackground(null);
        layoutFive.setBackground(null);
        layoutSix.setBackground(null);
        layoutSeven.setBackground(null);
        layoutEight.setBackground(null);
        layoutNine.setBackground(null);
        layoutTen.setBackground(null);
        layoutEleven.setBackground(null);
        if (theme == 1) {
            // Each theme has its own selection drawable; the reading is passed through unchanged.
            highlightRow(index, R.drawable.theme01_db_popup_select);
        } else if (theme == 2) {
            highlightRow(index, R.drawable.theme02_db_popup_select);
        } else if (theme == 3) {
            highlightRow(index, R.drawable.theme03_db_popup_select);
        } else if (theme == 4) {
            highlightRow(index, R.drawable.theme04_db_popup_select);
        }
    }

    /**
     * Each row gets the icon for a reading inside its band: row one covers 0 to 29 and gets 25,
     * row two covers 30 to 39 and gets 35, and row eleven covers 120 and up and gets 125.
     * highlightRow uses the same values when it restores neighbouring rows.
     */
    public void loadIcons() {
        IconUtils.loadDbIcon(context, theme, iconOne, 25);
        IconUtils.loadDbIcon(context, theme, iconTwo, 35);
        IconUtils.loadDbIcon(context, theme, iconThree, 45);
        IconUtils.loadDbIcon(context, theme, iconFour, 55);
        IconUtils.loadDbIcon(context, theme, iconFive, 65);
        IconUtils.loadDbIcon(context, theme, iconSix, 75);
        IconUtils.loadDbIcon(context, theme, iconSeven, 85);
        IconUtils.loadDbIcon(context, theme, iconEight, 95);
        IconUtils.loadDbIcon(context, theme, iconNine, 105);
        IconUtils.loadDbIcon(context, theme, iconTen, 115);
        IconUtils.loadDbIcon(context, theme, iconEleven, 125);
    }


    /**
     * Stores the new theme first, so loadIcons and highlightItem, which read the field, use it.
     */
    public void applyTheme(int theme) {
        this.theme = theme;
        // Theme 2 uses black text on its own background; every other value gets white text. All 22
        // title and description views get the same colour.
        if (theme == 2) {
            titleOne.setTextColor(context.getResources().getColor(R.color.black));
            describeOne.setTextColor(context.getResources().getColor(R.color.black));
            titleTwo.setTextColor(context.getResources().getColor(R.color.black));
            describeTwo.setTextColor(context.getResources().getColor(R.color.black));
            titleThree.setTextColor(context.getResources().getColor(R.color.black));
            describeThree.setTextColor(context.getResources().getColor(R.color.black));
            titleFour.setTextColor(context.getResources().getColor(R.color.black));
            describeFour.setTextColor(context.getResources().getColor(R.color.black));
            titleFive.setTextColor(context.getResources().getColor(R.color.black));
            describeFive.setTextColor(context.getResources().getColor(R.color.black));
            titleSix.setTextColor(context.getResources().getColor(R.color.black));
            describeSix.setTextColor(context.getResources().getColor(R.color.black));
            titleSeven.setTextColor(context.getResources().getColor(R.color.black));
            describeSeven.setTextColor(context.getResources().getColor(R.color.black));
            titleEight.setTextColor(context.getResources().getColor(R.color.black));
            describeEight.setTextColor(context.getResources().getColor(R.color.black));
            titleNine.setTextColor(context.getResources().getColor(R.color.black));
            describeNine.setTextColor(context.getResources().getColor(R.color.black));
            titleTen.setTextColor(context.getResources().getColor(R.color.black));
            describeTen.setTextColor(context.getResources().getColor(R.color.black));
            titleEleven.setTextColor(context.getResources().getColor(R.color.black));
            describeEleven.setTextColor(context.getResources().getColor(R.color.black));
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_02_bg);
        } else {
            titleOne.setTextColor(context.getResources().getColor(R.color.white));
            describeOne.setTextColor(context.getResources().getColor(R.color.white));
            titleTwo.setTextColor(context.getResources().getColor(R.color.white));
            describeTwo.setTextColor(context.getResources().getColor(R.color.white));
            titleThree.setTextColor(context.getResources().getColor(R.color.white));
            describeThree.setTextColor(context.getResources().getColor(R.color.white));
            titleFour.setTextColor(context.getResources().getColor(R.color.white));
            describeFour.setTextColor(context.getResources().getColor(R.color.white));
            titleFive.setTextColor(context.getResources().getColor(R.color.white));
            describeFive.setTextColor(context.getResources().getColor(R.color.white));
            titleSix.setTextColor(context.getResources().getColor(R.color.white));
            describeSix.setTextColor(context.getResources().getColor(R.color.white));
            titleSeven.setTextColor(context.getResources().getColor(R.color.white));
            describeSeven.setTextColor(context.getResources().getColor(R.color.white));
            titleEight.setTextColor(context.getResources().getColor(R.color.white));
            describeEight.setTextColor(context.getResources().getColor(R.color.white));
            titleNine.setTextColor(context.getResources().getColor(R.color.white));
            describeNine.setTextColor(context.getResources().getColor(R.color.white));
            titleTen.setTextColor(context.getResources().getColor(R.color.white));
            describeTen.setTextColor(context.getResources().getColor(R.color.white));
            titleEleven.setTextColor(context.getResources().getColor(R.color.white));
            describeEleven.setTextColor(context.getResources().getColor(R.color.white));
            // Any value other than 1, 2 or 3 ends here with the theme 4 background.
            if (this.theme == 1) {
                rootLayout.setBackgroundResource(R.drawable.dialog_theme_01_bg);
            } else if (this.theme == 3) {
                rootLayout.setBackgroundResource(R.drawable.dialog_theme_03_bg);
            } else {
                rootLayout.setBackgroundResource(R.drawable.dialog_theme_04_bg);
            }
        }
        // Icons are reloaded before highlighting, so the highlighted row's white icon is not
        // overwritten and no earlier white icon remains.
        loadIcons();
        // highlightIndex is not range-checked here; highlightRow maps every int to one of the
        // eleven rows.
        if (highlightEnabled) highlightItem(highlightIndex);
    }

    /**
     * @param db         分贝
     * @param resourceId 背景资源id
     */
    public final void highlightRow(int db, int resourceId) {
        // Bands are tested in rising order, so each else-if needs only its upper bound: 30 to 39
        // is row two, 70 through 80 is row six, 81 to 89 is row seven, and 120 or more is row
        // eleven. The chosen row gets the background and a white-tinted icon, and its one or two
        // neighbours are reloaded in the theme's colours. Rows further away are not touched, so
        // moving the highlight by more than one row relies on loadIcons having run first, as it
        // does in applyTheme.
        if (db >= 0 && db < 30) {
            layoutOne.setBackgroundResource(resourceId);
            // Row one has no lower neighbour, so only row two is restored.
            IconUtils.tintIcon(context, R.drawable.ic_db_intro_01_leaf, iconOne, context.getResources().getColor(R.color.white));
            IconUtils.loadDbIcon(context, theme, iconTwo, 35);
        } else if (db < 40) {
            layoutTwo.setBackgroundResource(resourceId);
            // Middle rows restore both neighbours, one band below and one above, using the same
            // values as loadIcons.
            IconUtils.tintIcon(context, R.drawable.ic_db_intro_02_ear, iconTwo, context.getResources().getColor(R.color.white));
            IconUtils.loadDbIcon(context, theme, iconOne, 25);
            IconUtils.loadDbIcon(context, theme, iconThree, 45);
        } else if (db < 50) {
            layoutThree.setBackgroundResource(resourceId);
            IconUtils.tintIcon(context, R.drawable.ic_db_intro_03_silence, iconThree, context.getResources().getColor(R.color.white));
            IconUtils.loadDbIcon(context, theme, iconTwo, 35);
            IconUtils.loadDbIcon(context, theme, iconFour, 55);
        } else if (db < 60) {
            layoutFour.setBackgroundResource(resourceId);
            IconUtils.tintIcon(context, R.drawable.ic_db_intro_04_quiet, iconFour, context.getResources().getColor(R.color.white));
            IconUtils.loadDbIcon(context, theme, iconThree, 45);
            IconUtils.loadDbIcon(context, theme, iconFive, 65);
        } else if (db < 70) {
            layoutFive.setBackgroundResource(resourceId);
            IconUtils.tintIcon(context, R.drawable.ic_db_intro_05_normal, iconFive, context.getResources().getColor(R.color.white));
            IconUtils.loadDbIcon(context, theme, iconFour, 55);
            IconUtils.loadDbIcon(context, theme, iconSix, 75);
        } else if (db <= 80) {
            layoutSix.setBackgroundResource(resourceId);
            IconUtils.tintIcon(context, R.drawable.ic_db_intro_06_road, iconSix, context.getResources().getColor(R.color.white));
            IconUtils.loadDbIcon(context, theme, iconFive, 65);
            IconUtils.loadDbIcon(context, theme, iconSeven, 85);
        } else if (db < 90) {
            layoutSeven.setBackgroundResource(resourceId);
            IconUtils.tintIcon(context, R.drawable.ic_db_intro_07_clock, iconSeven, context.getResources().getColor(R.color.white));
            IconUtils.loadDbIcon(context, theme, iconSix, 75);
            IconUtils.loadDbIcon(context, theme, iconEight, 95);
        } else if (db < 100) {
            layoutEight.setBackgroundResource(resourceId);
            IconUtils.tintIcon(context, R.drawable.ic_db_intro_08_industrial, iconEight, context.getResources().getColor(R.color.white));
            IconUtils.loadDbIcon(context, theme, iconSeven, 85);
            IconUtils.loadDbIcon(context, theme, iconNine, 105);
        } else if (db < 110) {
            layoutNine.setBackgroundResource(resourceId);
            IconUtils.tintIcon(context, R.drawable.ic_db_intro_09_track, iconNine, context.getResources().getColor(R.color.white));
            IconUtils.loadDbIcon(context, theme, iconEight, 95);
            IconUtils.loadDbIcon(context, theme, iconTen, 115);
        } else if (db < 120) {
            layoutTen.setBackgroundResource(resourceId);
            IconUtils.tintIcon(context, R.drawable.ic_db_intro_10_rock, iconTen, context.getResources().getColor(R.color.white));
            IconUtils.loadDbIcon(context, theme, iconNine, 105);
            IconUtils.loadDbIcon(context, theme, iconEleven, 125);
        } else {
            layoutEleven.setBackgroundResource(resourceId);
            IconUtils.tintIcon(context, R.drawable.ic_db_intro_11_thunder, iconEleven, context.getResources().getColor(R.color.white));
            IconUtils.loadDbIcon(context, theme, iconTen, 115);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, whose lookups search it, and bindViews must run
        // before setupWindow, whose applyTheme call writes to those views.
        setContentView(R.layout.dialog_db_intro);
        bindViews();
        setupWindow();
    }

}
