/*
 * A settings dialog with seven on/off checkboxes, a three-way date format choice and a two-way
 * time format choice; it hands the final choices to a listener when OK is tapped. The constructor
 * only stores the starting values, because no views exist until onCreate inflates the layout.
 * onCreate then binds the widgets in initViews, and initView sizes the window, copies the stored
 * values onto the widgets, applies the theme and attaches click listeners, in that order. After
 * that, onClick keeps the fields in step with the widgets. OK reports the fields and closes;
 * Cancel closes without calling the listener, so the caller receives no edits.
 */
package com.fenvaro.tools.soundmeter.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;

public class WaterMarkShowSettingDialog extends AlertDialog implements View.OnClickListener {
    private final Context mContext;
    /**
     * A theme index read only by setThemeBg, not an Android style resource: 1 to 4 pick a palette,
     * and any other value keeps the layout's own styling.
     */
    private final int mTheme;
    /**
     * These fields are working copies of the choices. The constructor seeds them, onClick changes
     * them, and the OK button reports them exactly as they stand.
     */
    private boolean mCurrentDbChecked;
    private boolean mAvgMinMaxChecked;
    private boolean mDurationChecked;
    private boolean mDateChecked;
    /**
     * 0 and 1 check the first and second date buttons in setCheckClick, and any other value checks
     * the third; onClick writes only 0, 1 or 2.
     */
    private int mDateFormat;
    private boolean mTimeChecked;
    /**
     * 0 checks the first time button, and any other value checks the second; onClick writes only 0
     * or 1.
     */
    private int mTimeFormat;
    private boolean mLocationChecked;
    private boolean mGraphChecked;
    private LinearLayout mLlCurrentDb;
    private CheckBox mCbCurrentDb;
    private TextView mTvCurrentDb;
    private LinearLayout mLlAvgMinMax;
    private CheckBox mCbAvgMinMax;
    private TextView mTvAvgMinMax;
    private LinearLayout mLlDuration;
    private CheckBox mCbDuration;
    private TextView mTvDuration;
    private LinearLayout mLlDate;
    private CheckBox mCbDate;
    private TextView mTvDate;
    private RadioButton mRbDateFormatOne;
    private RadioButton mRbDateFormatTwo;
    private RadioButton mRbDateFormatThree;
    private LinearLayout mLlTime;
    private CheckBox mCbTime;
    private TextView mTvTime;
    private RadioButton mRbTimeFormatOne;
    private RadioButton mRbTimeFormatTwo;
    private LinearLayout mLlLocation;
    private CheckBox mCbLocation;
    private TextView mTvLocation;
    private LinearLayout mLlGraph;
    private CheckBox mCbGraph;
    private TextView mTvGraph;
    private TextView mTvCancel;
    private TextView mTvOk;
    private ConstraintLayout mClRoot;
    private TextView mTvTitle;
    /**
     * Called only from the OK branch of onClick, where it is dereferenced without a null check, so
     * it must be non-null whenever OK can be tapped.
     */
    private final OnConfirmListener mConfirmListener;

    public WaterMarkShowSettingDialog(Context context, int theme,
                                      boolean currentDbChecked, boolean avgMinMaxChecked,
                                      boolean durationChecked, boolean dateChecked, int dateFormat,
                                      boolean timeChecked, int timeFormat, boolean locationChecked,
                                      boolean graphChecked, OnConfirmListener listener) {
        // The theme int is not passed to super; the dialog gets the default style for the context,
        // and mTheme only drives the manual recolouring in setThemeBg.
        super(context);
        this.mContext = context;
        this.mTheme = theme;
        this.mCurrentDbChecked = currentDbChecked;
        this.mAvgMinMaxChecked = avgMinMaxChecked;
        this.mDurationChecked = durationChecked;
        this.mDateChecked = dateChecked;
        this.mDateFormat = dateFormat;
        this.mTimeChecked = timeChecked;
        this.mTimeFormat = timeFormat;
        this.mLocationChecked = locationChecked;
        this.mGraphChecked = graphChecked;
        this.mConfirmListener = listener;
    }

    /**
     * Must run after initViews, since every step here dereferences the bound view fields.
     */
    private void initView() {
        Window window = getWindow();
        // Making the window transparent lets the background set on the root layout by
        // setDialogTheme form the visible card, with no default frame behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is 86% of the screen, truncated by the int cast; for example, 1080 px × 0.86 =
        // 928.8 gives 928 px.
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(mContext) * 0.86);
        window.setAttributes(layoutParams);
        setThemeBg();

        // The starting values are copied onto the widgets before any listener is attached.
        setCheckClick();
        // Listeners go on the whole rows, not on the checkboxes, so a tap anywhere on a row
        // toggles its option through onClick.
        mLlCurrentDb.setOnClickListener(this);
        mLlAvgMinMax.setOnClickListener(this);
        mLlDuration.setOnClickListener(this);
        mLlDate.setOnClickListener(this);
        mRbDateFormatOne.setOnClickListener(this);
        mRbDateFormatTwo.setOnClickListener(this);
        mRbDateFormatThree.setOnClickListener(this);
        mLlTime.setOnClickListener(this);
        mRbTimeFormatOne.setOnClickListener(this);
        mRbTimeFormatTwo.setOnClickListener(this);
        mLlLocation.setOnClickListener(this);
        mLlGraph.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvOk.setOnClickListener(this);

    }

    /**
     * Pushes the stored fields onto the widgets. For example, mDateFormat = 5 falls through to the
     * third date button, and mTimeFormat = 3 checks the second time button.
     */
    private void setCheckClick() {
        mCbCurrentDb.setChecked(mCurrentDbChecked);
        mCbAvgMinMax.setChecked(mAvgMinMaxChecked);
        mCbDuration.setChecked(mDurationChecked);
        mCbDate.setChecked(mDateChecked);
        if (mDateFormat == 0) mRbDateFormatOne.setChecked(true);
        else if (mDateFormat == 1) mRbDateFormatTwo.setChecked(true);
        else mRbDateFormatThree.setChecked(true);
        mCbTime.setChecked(mTimeChecked);
        if (mTimeFormat == 0) mRbTimeFormatOne.setChecked(true);
        else mRbTimeFormatTwo.setChecked(true);
        mCbLocation.setChecked(mLocationChecked);
        mCbGraph.setChecked(mGraphChecked);
    }

    private void initViews() {
        mClRoot = findViewById(R.id.cl_root);
        mTvTitle = findViewById(R.id.tv_title);
        mLlCurrentDb = findViewById(R.id.ll_current_db);
        mCbCurrentDb = findViewById(R.id.cb_current_db);
        mTvCurrentDb = findViewById(R.id.tv_current_db);
        mLlAvgMinMax = findViewById(R.id.ll_avg_min_max);
        mCbAvgMinMax = findViewById(R.id.cb_avg_min_max);
        mTvAvgMinMax = findViewById(R.id.tv_avg_min_max);
        mLlDuration = findViewById(R.id.ll_duration);
        mCbDuration = findViewById(R.id.cb_duration);
        mTvDuration = findViewById(R.id.tv_duration);
        mLlDate = findViewById(R.id.ll_date);
        mCbDate = findViewById(R.id.cb_date);
        mTvDate = findViewById(R.id.tv_date);
        mRbDateFormatOne = findViewById(R.id.rb_date_format_one);
        mRbDateFormatTwo = findViewById(R.id.rb_date_format_two);
        mRbDateFormatThree = findViewById(R.id.rb_date_format_three);
        mLlTime = findViewById(R.id.ll_time);
        mCbTime = findViewById(R.id.cb_time);
        mTvTime = findViewById(R.id.tv_time);
        mRbTimeFormatOne = findViewById(R.id.rb_time_format_one);
        mRbTimeFormatTwo = findViewById(R.id.rb_time_format_two);
        mLlLocation = findViewById(R.id.ll_location);
        mCbLocation = findViewById(R.id.cb_location);
        mTvLocation = findViewById(R.id.tv_location);
        mLlGraph = findViewById(R.id.ll_graph);
        mCbGraph = findViewById(R.id.cb_graph);
        mTvGraph = findViewById(R.id.tv_graph);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvOk = findViewById(R.id.tv_ok);
    }

    /**
     * Themes 1 to 4 each pass their own background, three text colours, ripple, checkbox and radio
     * drawables to setDialogTheme; any other value skips setDialogTheme entirely.
     */
    private void setThemeBg() {
        if (mTheme == 1) {
            setDialogTheme(R.drawable.dialog_theme_01_bg,
                    mContext.getResources().getColor(R.color.theme_01_default_text),
                    mContext.getResources().getColor(R.color.dialog_theme_01_context_text),
                    mContext.getResources().getColor(R.color.dialog_theme_01_ok_text),
                    R.drawable.theme_01_dialog_ripple_effect_border,
                    R.drawable.theme_01_checkbox_selector, R.drawable.theme_01_radio_btn_selector
            );
        } else if (mTheme == 2) {
            setDialogTheme(R.drawable.dialog_theme_02_bg,
                    mContext.getResources().getColor(R.color.theme_02_default_text),
                    mContext.getResources().getColor(R.color.dialog_theme_02_context_text),
                    mContext.getResources().getColor(R.color.dialog_theme_02_ok_text),
                    R.drawable.theme_02_dialog_ripple_effect_border,
                    R.drawable.theme_02_checkbox_selector, R.drawable.theme_01_radio_btn_selector
            );
        } else if (mTheme == 3) {
            setDialogTheme(R.drawable.dialog_theme_03_bg,
                    mContext.getResources().getColor(R.color.theme_03_default_text),
                    mContext.getResources().getColor(R.color.dialog_theme_03_context_text),
                    mContext.getResources().getColor(R.color.dialog_theme_03_ok_text),
                    R.drawable.theme_03_dialog_ripple_effect_border,
                    R.drawable.theme_03_checkbox_selector, R.drawable.theme_03_radio_btn_selector
            );
        } else if (mTheme == 4) {
            setDialogTheme(R.drawable.dialog_theme_04_bg,
                    mContext.getResources().getColor(R.color.theme_04_default_text),
                    mContext.getResources().getColor(R.color.dialog_theme_04_context_text),
                    mContext.getResources().getColor(R.color.dialog_theme_04_ok_text),
                    R.drawable.theme_04_dialog_ripple_effect_border,
                    R.drawable.theme_04_checkbox_selector, R.drawable.theme_03_radio_btn_selector
            );
        }
    }

    /**
     * Applies one palette across the dialog. color_main goes to the title and Cancel text,
     * color_text to every label and radio caption, and color_ok to the OK text. The ripple
     * drawable goes behind both buttons, checkbox_selector becomes every checkbox's background,
     * and radio_btn_selector becomes every radio button's button drawable.
     */
    private void setDialogTheme(int background, int color_text, int color_main,
                                int color_ok, int ripple_effect,
                                int checkbox_selector, int radio_btn_selector) {
        mClRoot.setBackgroundResource(background);
        mTvTitle.setTextColor(color_main);
        mTvCurrentDb.setTextColor(color_text);
        mTvAvgMinMax.setTextColor(color_text);
        mTvDuration.setTextColor(color_text);
        mTvDate.setTextColor(color_text);
        mTvTime.setTextColor(color_text);
        mTvLocation.setTextColor(color_text);
        mTvGraph.setTextColor(color_text);
        mRbDateFormatOne.setTextColor(color_text);
        mRbDateFormatTwo.setTextColor(color_text);
        mRbDateFormatThree.setTextColor(color_text);
        mRbTimeFormatOne.setTextColor(color_text);
        mRbTimeFormatTwo.setTextColor(color_text);
        mTvCancel.setBackgroundResource(ripple_effect);
        mTvOk.setBackgroundResource(ripple_effect);
        mTvCancel.setTextColor(color_main);
        mTvOk.setTextColor(color_ok);
        mCbCurrentDb.setBackgroundResource(checkbox_selector);
        mCbAvgMinMax.setBackgroundResource(checkbox_selector);
        mCbDuration.setBackgroundResource(checkbox_selector);
        mCbDate.setBackgroundResource(checkbox_selector);
        mCbTime.setBackgroundResource(checkbox_selector);
        mCbLocation.setBackgroundResource(checkbox_selector);
        mCbGraph.setBackgroundResource(checkbox_selector);
        mRbDateFormatOne.setButtonDrawable(radio_btn_selector);
        mRbDateFormatTwo.setButtonDrawable(radio_btn_selector);
        mRbDateFormatThree.setButtonDrawable(radio_btn_selector);
        mRbTimeFormatOne.setButtonDrawable(radio_btn_selector);
        mRbTimeFormatTwo.setButtonDrawable(radio_btn_selector);
    }

    @Override
    public void onClick(View v) {
        // For each checkbox row, the new value is the inverse of the checkbox's current state, and
        // it is written to both the field and the widget so they stay equal.
        if (v.getId() == R.id.ll_current_db) {
            mCurrentDbChecked = !mCbCurrentDb.isChecked();
            mCbCurrentDb.setChecked(mCurrentDbChecked);
        } else if (v.getId() == R.id.ll_avg_min_max) {
            mAvgMinMaxChecked = !mCbAvgMinMax.isChecked();
            mCbAvgMinMax.setChecked(mAvgMinMaxChecked);
        } else if (v.getId() == R.id.ll_duration) {
            mDurationChecked = !mCbDuration.isChecked();
            mCbDuration.setChecked(mDurationChecked);
        } else if (v.getId() == R.id.ll_date) {
            mDateChecked = !mCbDate.isChecked();
            mCbDate.setChecked(mDateChecked);
        } else if (v.getId() == R.id.rb_date_format_one) {
            // Each date button records its index (0, 1 or 2) and explicitly unchecks the other
            // two, so only one date format shows as checked.
            if (!mRbDateFormatOne.isSelected()) {
                mDateFormat = 0;
                mRbDateFormatTwo.setChecked(false);
                mRbDateFormatThree.setChecked(false);
            }
        } else if (v.getId() == R.id.rb_date_format_two) {
            if (!mRbDateFormatTwo.isSelected()) {
                mDateFormat = 1;
                mRbDateFormatOne.setChecked(false);
                mRbDateFormatThree.setChecked(false);
            }
        } else if (v.getId() == R.id.rb_date_format_three) {
            if (!mRbDateFormatThree.isSelected()) {
                mDateFormat = 2;
                mRbDateFormatOne.setChecked(false);
                mRbDateFormatTwo.setChecked(false);
            }
        } else if (v.getId() == R.id.ll_time) {
            mTimeChecked = !mCbTime.isChecked();
            mCbTime.setChecked(mTimeChecked);
        } else if (v.getId() == R.id.rb_time_format_one) {
            // The time buttons only record 0 or 1 in mTimeFormat.
            if (!mRbTimeFormatOne.isSelected()) {
                mTimeFormat = 0;
            }
        } else if (v.getId() == R.id.rb_time_format_two) {
            if (!mRbTimeFormatTwo.isSelected()) {
                mTimeFormat = 1;
            }
        } else if (v.getId() == R.id.ll_location) {
            mLocationChecked = !mCbLocation.isChecked();
            mCbLocation.setChecked(mLocationChecked);
        } else if (v.getId() == R.id.ll_graph) {
            mGraphChecked = !mCbGraph.isChecked();
            mCbGraph.setChecked(mGraphChecked);
        } else if (v.getId() == R.id.tv_cancel) {
            // Closes without calling the listener, so any choices changed in this session are not
            // reported.
            dismiss();
        } else if (v.getId() == R.id.tv_ok) {
            // All nine working values are passed in the listener's parameter order before the
            // dialog closes.
            mConfirmListener.onConfirm(mCurrentDbChecked, mAvgMinMaxChecked,
                    mDurationChecked, mDateChecked, mDateFormat,
                    mTimeChecked, mTimeFormat, mLocationChecked, mGraphChecked);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since findViewById searches this content view.
        setContentView(R.layout.dialog_water_mark_show_setting);
        initViews();
        // initViews has to come first, because initView reads the fields it binds.
        initView();

    }

    /**
     * Receives the final choices. dateFormat is 0, 1 or 2 and timeFormat is 0 or 1 once set by a
     * tap; otherwise each format is whatever value the constructor received.
     */
    public interface OnConfirmListener {
        void onConfirm(boolean currentDbChecked, boolean avgMinMaxChecked,
                       boolean durationChecked, boolean dateChecked,
                       int dateFormat, boolean timeChecked, int timeFormat,
                       boolean locationChecked, boolean graphChecked);
    }
}
