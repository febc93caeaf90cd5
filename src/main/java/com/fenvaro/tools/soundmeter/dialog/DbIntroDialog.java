/*
 * Shows a reference dialog of eleven level rows, titled 20 through 120 in steps of ten, and marks
 * the row whose band contains a given level. onCreate inflates the layout, binds each row's
 * layout, title, description and icon, then sizes the window and runs applyTheme. applyTheme sets
 * the text colors and the root background for the theme. It then either highlights the row for
 * currentLevel or resets every icon, depending on the highlighted flag. highlightLevel clears all
 * row backgrounds and hands off to applyLevelStyle, which resets the icons before turning the one
 * chosen row's icon white.
 */
package com.fenvaro.tools.soundmeter.dialog;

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

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;
import app.util.ThemeIcons;

public class DbIntroDialog extends AlertDialog {
    /**
     * Root container whose background applyTheme swaps per theme; like every view field here it
     * stays null until bindViews runs in onCreate.
     */
    private LinearLayout rootLayout;
    /**
     * Rows one through eleven each keep four views: a layout whose background marks the selected
     * row, a title filled in setupWindow, a description recolored by applyTheme, and an icon
     * restyled by resetIconStyles or applyLevelStyle.
     */
    private LinearLayout oneLayout;
    private TextView oneTitle;
    private TextView oneDescribe;
    private ImageView oneIcon;
    private LinearLayout twoLayout;
    private TextView twoTitle;
    private TextView twoDescribe;
    private ImageView twoIcon;
    private LinearLayout threeLayout;
    private TextView threeTitle;
    private TextView threeDescribe;
    private ImageView threeIcon;
    private LinearLayout fourLayout;
    private TextView fourTitle;
    private TextView fourDescribe;
    private ImageView fourIcon;
    private LinearLayout fiveLayout;
    private TextView fiveTitle;
    private TextView fiveDescribe;
    private ImageView fiveIcon;
    private LinearLayout sixLayout;
    private TextView sixTitle;
    private TextView sixDescribe;
    private ImageView sixIcon;
    private LinearLayout sevenLayout;
    private TextView sevenTitle;
    private TextView sevenDescribe;
    private ImageView sevenIcon;
    private LinearLayout eightLayout;
    private TextView eightTitle;
    private TextView eightDescribe;
    private ImageView eightIcon;
    private LinearLayout nineLayout;
    private TextView nineTitle;
    private TextView nineDescribe;
    private ImageView nineIcon;
    private LinearLayout tenLayout;
    private TextView tenTitle;
    private TextView tenDescribe;
    private ImageView tenIcon;
    private LinearLayout elevenLayout;
    private TextView elevenTitle;
    private TextView elevenDescribe;
    private ImageView elevenIcon;

    /**
     * Theme number; the branches below handle 1 to 4. applyTheme overwrites it, and highlightLevel
     * and resetIconStyles read the current value.
     */
    private int theme;
    /**
     * Decides what applyTheme does last: true highlights the row for currentLevel, false only
     * resets the icons.
     */
    private boolean highlighted;
    /**
     * Level highlighted from applyTheme; highlightLevel can also be called directly with a
     * different level.
     */
    private int currentLevel;
    /**
     * Source of screen size, strings, colors and icon tinting for every method here.
     */
    private final Context context;

    /**
     * Only stores the arguments; no view work can happen yet because the content view is set in
     * onCreate.
     */
    public DbIntroDialog(Context context, int theme, boolean highlighted, int currentLevel) {
        super(context);
        this.context = context;
        this.theme = theme;
        this.highlighted = highlighted;
        this.currentLevel = currentLevel;
    }

    /**
     * Must run after bindViews, since applyTheme and the title calls dereference the row views.
     */
    private void setupWindow() {
        Window win = getWindow();
        // A transparent window background leaves the root layout's themed drawable as the only
        // visible backdrop.
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = win.getAttributes();
        // The window is 86% of screen width and 60% of screen height, truncated to whole pixels; a
        // 1080 x 2340 screen gives 928 x 1404.
        params.width = (int) (DisplayUtils.getScreenWidth(context) * 0.86);
        params.height = (int) (DisplayUtils.getScreenHeight(context) * 0.6);
        win.setAttributes(params);
        // Styling runs inside onCreate, so the highlight or icon reset is in place before the
        // dialog first draws.
        applyTheme(theme);
        // Each title is its row's lower value followed by the R.string.db text: 20 on row one,
        // rising by ten to 120 on row eleven. These match the bands in applyLevelStyle, except
        // that row one also covers 0 to 19.
        oneTitle.setText(String.format("%d" + context.getString(R.string.db), 20));
        twoTitle.setText(String.format("%d" + context.getString(R.string.db), 30));
        threeTitle.setText(String.format("%d" + context.getString(R.string.db), 40));
        fourTitle.setText(String.format("%d" + context.getString(R.string.db), 50));
        fiveTitle.setText(String.format("%d" + context.getString(R.string.db), 60));
        sixTitle.setText(String.format("%d" + context.getString(R.string.db), 70));
        sevenTitle.setText(String.format("%d" + context.getString(R.string.db), 80));
        eightTitle.setText(String.format("%d" + context.getString(R.string.db), 90));
        nineTitle.setText(String.format("%d" + context.getString(R.string.db), 100));
        tenTitle.setText(String.format("%d" + context.getString(R.string.db), 110));
        elevenTitle.setText(String.format("%d" + context.getString(R.string.db), 120));
    }

    /**
     * Caches every view from dialog_db_intro. It must follow setContentView, otherwise the lookups
     * cannot find the rows.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.db_intro_ll_root);
        oneLayout = findViewById(R.id.db_intro_ll_one);
        oneTitle = findViewById(R.id.db_intro_tv_one);
        oneDescribe = findViewById(R.id.db_intro_tv_one_describe);
        oneIcon = findViewById(R.id.db_intro_iv_one);
        twoLayout = findViewById(R.id.db_intro_ll_two);
        twoTitle = findViewById(R.id.db_intro_tv_two);
        twoDescribe = findViewById(R.id.db_intro_tv_two_describe);
        twoIcon = findViewById(R.id.db_intro_iv_two);
        threeLayout = findViewById(R.id.db_intro_ll_three);
        threeTitle = findViewById(R.id.db_intro_tv_three);
        threeDescribe = findViewById(R.id.db_intro_tv_three_describe);
        threeIcon = findViewById(R.id.db_intro_iv_three);
        fourLayout = findViewById(R.id.db_intro_ll_four);
        fourTitle = findViewById(R.id.db_intro_tv_four);
        fourDescribe = findViewById(R.id.db_intro_tv_four_describe);
        fourIcon = findViewById(R.id.db_intro_iv_four);
        fiveLayout = findViewById(R.id.db_intro_ll_five);
        fiveTitle = findViewById(R.id.db_intro_tv_five);
        fiveDescribe = findViewById(R.id.db_intro_tv_five_describe);
        fiveIcon = findViewById(R.id.db_intro_iv_five);
        sixLayout = findViewById(R.id.db_intro_ll_six);
        sixTitle = findViewById(R.id.db_intro_tv_six);
        sixDescribe = findViewById(R.id.db_intro_tv_six_describe);
        sixIcon = findViewById(R.id.db_intro_iv_six);
        sevenLayout = findViewById(R.id.db_intro_ll_seven);
        sevenTitle = findViewById(R.id.db_intro_tv_seven);
        sevenDescribe = findViewById(R.id.db_intro_tv_seven_describe);
        sevenIcon = findViewById(R.id.db_intro_iv_seven);
        eightLayout = findViewById(R.id.db_intro_ll_eight);
        eightTitle = findViewById(R.id.db_intro_tv_eight);
        eightDescribe = findViewById(R.id.db_intro_tv_eight_describe);
        eightIcon = findViewById(R.id.db_intro_iv_eight);
        nineLayout = findViewById(R.id.db_intro_ll_nine);
        nineTitle = findViewById(R.id.db_intro_tv_nine);
        nineDescribe = findViewById(R.id.db_intro_tv_nine_describe);
        nineIcon = findViewById(R.id.db_intro_iv_nine);
        tenLayout = findViewById(R.id.db_intro_ll_ten);
        tenTitle = findViewById(R.id.db_intro_tv_ten);
        tenDescribe = findViewById(R.id.db_intro_tv_ten_describe);
        tenIcon = findViewById(R.id.db_intro_iv_ten);
        elevenLayout = findViewById(R.id.db_intro_ll_eleven);
        elevenTitle = findViewById(R.id.db_intro_tv_eleven);
        elevenDescribe = findViewById(R.id.db_intro_tv_eleven_describe);
        elevenIcon = findViewById(R.id.db_intro_iv_eleven);
    }

    /**
     * Selects one row for level using ten-unit bands tested in ascending order: 0-29 is row one,
     * 30-39 is row two, and so on to 110-119 for row ten, with 120 and above on row eleven. For
     * level 57 the tests against 30, 40 and 50 fail and level < 60 passes, so row four (titled 50)
     * gets selectBgRes and a white icon.
     */
    private void applyLevelStyle(int level, int selectBgRes) {
        if (level >= 0 && level < 30) {
            // Resetting first returns every icon to its theme look, so after repeated calls only
            // the newly chosen row's icon is white.
            resetIconStyles();
            oneLayout.setBackgroundResource(selectBgRes);
            // Tints this row's own drawable white, replacing what resetIconStyles just set on the
            // same icon.
            ThemeIcons.setTintedIcon(context, R.drawable.ic_db_intro_01_leaf, oneIcon, context.getResources().getColor(R.color.white));
        } else if (level < 40) {
            resetIconStyles();
            twoLayout.setBackgroundResource(selectBgRes);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_db_intro_02_ear, twoIcon, context.getResources().getColor(R.color.white));
        } else if (level < 50) {
            resetIconStyles();
            threeLayout.setBackgroundResource(selectBgRes);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_db_intro_03_silence, threeIcon, context.getResources().getColor(R.color.white));
        } else if (level < 60) {
            resetIconStyles();
            fourLayout.setBackgroundResource(selectBgRes);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_db_intro_04_quiet, fourIcon, context.getResources().getColor(R.color.white));
        } else if (level < 70) {
            resetIconStyles();
            fiveLayout.setBackgroundResource(selectBgRes);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_db_intro_05_normal, fiveIcon, context.getResources().getColor(R.color.white));
        } else if (level < 80) {
            resetIconStyles();
            sixLayout.setBackgroundResource(selectBgRes);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_db_intro_06_road, sixIcon, context.getResources().getColor(R.color.white));
        } else if (level < 90) {
            resetIconStyles();
            sevenLayout.setBackgroundResource(selectBgRes);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_db_intro_07_clock, sevenIcon, context.getResources().getColor(R.color.white));
        } else if (level < 100) {
            resetIconStyles();
            eightLayout.setBackgroundResource(selectBgRes);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_db_intro_08_industrial, eightIcon, context.getResources().getColor(R.color.white));
        } else if (level < 110) {
            resetIconStyles();
            nineLayout.setBackgroundResource(selectBgRes);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_db_intro_09_track, nineIcon, context.getResources().getColor(R.color.white));
        } else if (level < 120) {
            resetIconStyles();
            tenLayout.setBackgroundResource(selectBgRes);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_db_intro_10_rock, tenIcon, context.getResources().getColor(R.color.white));
        } else {
            // Reached for any level of 120 or more, so very large readings still mark row eleven.
            resetIconStyles();
            elevenLayout.setBackgroundResource(selectBgRes);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_db_intro_11_thunder, elevenIcon, context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Public so callers can move the highlight after creation. Calling it before onCreate fails
     * because the row layouts are still null.
     */
    public void highlightLevel(int level) {
        // All eleven backgrounds are cleared first so a previously selected row does not stay
        // marked.
        oneLayout.setBackground(null);
        twoLayout.setBackground(null);
        threeLayout.setBackground(null);
        fourLayout.setBackground(null);
        fiveLayout.setBackground(null);
        sixLayout.setBackground(null);
        sevenLayout.setBackground(null);
        eightLayout.setBackground(null);
        nineLayout.setBackground(null);
        tenLayout.setBackground(null);
        elevenLayout.setBackground(null);

        // Only themes 1 to 4 pick a selection drawable. Any other theme leaves every row cleared
        // and the icons unchanged.
        if (theme == 1) {
            applyLevelStyle(level, R.drawable.theme01_db_popup_select);
        } else if (theme == 2) {
            applyLevelStyle(level, R.drawable.theme02_db_popup_select);
        } else if (theme == 3) {
            applyLevelStyle(level, R.drawable.theme03_db_popup_select);
        } else if (theme == 4) {
            applyLevelStyle(level, R.drawable.theme04_db_popup_select);
        }
    }

    /**
     * Gives each icon its theme default through ThemeIcons.applyIntroIconByTheme. The value passed
     * lies inside that row's band from applyLevelStyle: 25 for row one, 35 for row two, up to 125
     * for row eleven.
     */
    public void resetIconStyles() {
        ThemeIcons.applyIntroIconByTheme(context, theme, oneIcon, 25);
        ThemeIcons.applyIntroIconByTheme(context, theme, twoIcon, 35);
        ThemeIcons.applyIntroIconByTheme(context, theme, threeIcon, 45);
        ThemeIcons.applyIntroIconByTheme(context, theme, fourIcon, 55);
        ThemeIcons.applyIntroIconByTheme(context, theme, fiveIcon, 65);
        ThemeIcons.applyIntroIconByTheme(context, theme, sixIcon, 75);
        ThemeIcons.applyIntroIconByTheme(context, theme, sevenIcon, 85);
        ThemeIcons.applyIntroIconByTheme(context, theme, eightIcon, 95);
        ThemeIcons.applyIntroIconByTheme(context, theme, nineIcon, 105);
        ThemeIcons.applyIntroIconByTheme(context, theme, tenIcon, 115);
        ThemeIcons.applyIntroIconByTheme(context, theme, elevenIcon, 125);
    }

    /**
     * Can be called again after creation to switch themes. It stores the new theme so later
     * highlightLevel and resetIconStyles calls use it, recolors all 22 title and description
     * views, swaps the root background, then reapplies the highlight or icon reset.
     */
    public void applyTheme(int theme){
        this.theme = theme;
        // Theme 2 is the only one with black text; every other value uses white.
        if (theme == 2) {
            oneTitle.setTextColor(context.getResources().getColor(R.color.black));
            oneDescribe.setTextColor(context.getResources().getColor(R.color.black));
            twoTitle.setTextColor(context.getResources().getColor(R.color.black));
            twoDescribe.setTextColor(context.getResources().getColor(R.color.black));
            threeTitle.setTextColor(context.getResources().getColor(R.color.black));
            threeDescribe.setTextColor(context.getResources().getColor(R.color.black));
            fourTitle.setTextColor(context.getResources().getColor(R.color.black));
            fourDescribe.setTextColor(context.getResources().getColor(R.color.black));
            fiveTitle.setTextColor(context.getResources().getColor(R.color.black));
            fiveDescribe.setTextColor(context.getResources().getColor(R.color.black));
            sixTitle.setTextColor(context.getResources().getColor(R.color.black));
            sixDescribe.setTextColor(context.getResources().getColor(R.color.black));
            sevenTitle.setTextColor(context.getResources().getColor(R.color.black));
            sevenDescribe.setTextColor(context.getResources().getColor(R.color.black));
            eightTitle.setTextColor(context.getResources().getColor(R.color.black));
            eightDescribe.setTextColor(context.getResources().getColor(R.color.black));
            nineTitle.setTextColor(context.getResources().getColor(R.color.black));
            nineDescribe.setTextColor(context.getResources().getColor(R.color.black));
            tenTitle.setTextColor(context.getResources().getColor(R.color.black));
            tenDescribe.setTextColor(context.getResources().getColor(R.color.black));
            elevenTitle.setTextColor(context.getResources().getColor(R.color.black));
            elevenDescribe.setTextColor(context.getResources().getColor(R.color.black));
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_02_bg);
        } else {

            oneTitle.setTextColor(context.getResources().getColor(R.color.white));
            oneDescribe.setTextColor(context.getResources().getColor(R.color.white));
            twoTitle.setTextColor(context.getResources().getColor(R.color.white));
            twoDescribe.setTextColor(context.getResources().getColor(R.color.white));
            threeTitle.setTextColor(context.getResources().getColor(R.color.white));
            threeDescribe.setTextColor(context.getResources().getColor(R.color.white));
            fourTitle.setTextColor(context.getResources().getColor(R.color.white));
            fourDescribe.setTextColor(context.getResources().getColor(R.color.white));
            fiveTitle.setTextColor(context.getResources().getColor(R.color.white));
            fiveDescribe.setTextColor(context.getResources().getColor(R.color.white));
            sixTitle.setTextColor(context.getResources().getColor(R.color.white));
            sixDescribe.setTextColor(context.getResources().getColor(R.color.white));
            sevenTitle.setTextColor(context.getResources().getColor(R.color.white));
            sevenDescribe.setTextColor(context.getResources().getColor(R.color.white));
            eightTitle.setTextColor(context.getResources().getColor(R.color.white));
            eightDescribe.setTextColor(context.getResources().getColor(R.color.white));
            nineTitle.setTextColor(context.getResources().getColor(R.color.white));
            nineDescribe.setTextColor(context.getResources().getColor(R.color.white));
            tenTitle.setTextColor(context.getResources().getColor(R.color.white));
            tenDescribe.setTextColor(context.getResources().getColor(R.color.white));
            elevenTitle.setTextColor(context.getResources().getColor(R.color.white));
            elevenDescribe.setTextColor(context.getResources().getColor(R.color.white));
            // Among the white-text themes, 1 and 3 get their own backgrounds, and everything else,
            // including 4 and unknown values, gets the theme 04 background.
            if (this.theme == 1){
                rootLayout.setBackgroundResource(R.drawable.dialog_theme_01_bg);
            }else if (this.theme == 3){
                rootLayout.setBackgroundResource(R.drawable.dialog_theme_03_bg);
            }else {
                rootLayout.setBackgroundResource(R.drawable.dialog_theme_04_bg);
            }
        }

        // Runs last so the icon and row styling follows the theme just stored, which
        // highlightLevel and resetIconStyles read from this.theme.
        if (highlighted) {
            highlightLevel(currentLevel);
        } else {
            resetIconStyles();
        }
    }
    /**
     * The order is required: the layout must be inflated before bindViews, and bindViews must run
     * before setupWindow styles the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_db_intro);
        bindViews();
        setupWindow();
    }

}
