/*
 * Shows a themed dialog for choosing a decibel warning threshold and the alarm methods that go
 * with it, then hands both back through a save callback. The caller builds it with a theme, a
 * starting value and a starting mode. onCreate inflates the layout, initView looks up the views,
 * and setUpWindow sizes the window, styles it for the theme, draws the starting state and routes
 * every control to onClick. The plus and minus buttons step value by 5 between 20 and 120, the
 * three option rows toggle bits of mode, and save passes both fields to the listener set through
 * setOnSaveListener before dismissing.
 */
package com.fenvaro.tools.soundmeter.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import lib.core.common.app.util.DrawableTintUtils;
import lib.core.common.app.util.ScreenUtils;
import lib.core.common.app.widget.ThemedToast;

import soundmeter.noisedetector.decibel.R;

/**
 * Keeps value and mode as the dialog's working state. Clicks change them in place and they are
 * reported only on save, so cancel drops the edits by dismissing without a callback.
 */
public class WarningDbAndMethodDialog extends AlertDialog implements View.OnClickListener {
    /**
     * The activity is used only for the save toast and its string. The context supplies colors,
     * drawables and the screen width.
     */
    public final Activity activity;
    public final Context context;
    public LinearLayout rootLayout;
    public TextView titleView;
    public TextView describeView;
    public TextView valueView;
    public TextView dbView;
    public TextView cancelView;
    public TextView saveView;
    public ImageView subtractButton;
    public ImageView addButton;
    public TextView hintTitleView;
    public LinearLayout vibrateLayout;
    public LinearLayout voiceLayout;
    public LinearLayout interfaceLayout;
    public TextView vibrateTextView;
    public TextView voiceTextView;
    public TextView interfaceTextView;
    public ImageView vibrateImageView;
    public ImageView voiceImageView;
    public ImageView interfaceImageView;
    public OnSaveListener listener;
    /**
     * The threshold shown in valueView. The buttons move it in steps of 5 and grey out at 20 and
     * 120.
     */
    public int value;
    /**
     * Selects one of four styles, 1 to 4. Any other number keeps the layout's own colors and
     * leaves the option icons unset.
     */
    public final int theme;
    // 0 means no alarm method; otherwise 20 plus a bit mask (1 vibrate, 2 voice, 4 interface)
    public int mode;

    /**
     * Receives the final threshold and the alarm mode, in the same encoding as the mode field,
     * when the user taps save.
     */
    public interface OnSaveListener {
        /**
         * @param value 保存音量的结果值
         */
        void onSave(int value,int mode);
    }

    public WarningDbAndMethodDialog(Context context, Activity activity, int theme, int value, int mode) {
        super(context);
        this.activity = activity;
        this.context = context;
        this.theme = theme;
        this.value = value;
        this.mode=mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initView, since findViewById searches it. initView must
        // run before setUpWindow, which styles and wires the views it found.
        setContentView(R.layout.dialog_warning_db_value_and_method);
        initView();
        setUpWindow();
    }

    public final void initView() {


        rootLayout = findViewById(R.id.warning_db_value_dialog_ll_root);
        titleView = findViewById(R.id.warning_db_value_dialog_tv_title);
        describeView = findViewById(R.id.warning_db_value_dialog_tv_describe);
        valueView = findViewById(R.id.warning_db_value_dialog_tv_value);
        dbView = findViewById(R.id.warning_db_value_dialog_tv_db);
        cancelView = findViewById(R.id.warning_db_value_dialog_tv_cancel);
        saveView = findViewById(R.id.warning_db_value_dialog_tv_save);
        subtractButton = findViewById(R.id.warning_db_value_dialog_iv_subtract);
        addButton = findViewById(R.id.warning_db_value_dialog_iv_add);


        hintTitleView=findViewById(R.id.dialog_hint_mode_tv_title);
        vibrateLayout=findViewById(R.id.dialog_hint_mode_ll_vibrate);
        vibrateLayout=findViewById(R.id.dialog_hint_mode_ll_vibrate);
        voiceLayout=findViewById(R.id.dialog_hint_mode_ll_voice);
        interfaceLayout=findViewById(R.id.dialog_hint_mode_ll_interface);
        vibrateTextView=findViewById(R.id.dialog_hint_mode_tv_vibrate);
        voiceTextView=findViewById(R.id.dialog_hint_mode_tv_voice);
        interfaceTextView=findViewById(R.id.dialog_hint_mode_tv_interface);
        vibrateImageView=findViewById(R.id.dialog_hint_mode_iv_vibrate);
        voiceImageView=findViewById(R.id.dialog_hint_mode_iv_voice);
        interfaceImageView=findViewById(R.id.dialog_hint_mode_iv_interface);
    }

    /**
     * Draws the starting threshold. At 20 the minus button is disabled and greyed while plus gets
     * the theme color, at 120 the reverse happens, and anywhere between both buttons get the theme
     * color. It then draws the option icons, so it paints the whole starting state.
     */
    public final void updateValueView() {
        valueView.setText(String.valueOf(value));
        if (value == 20) {
            subtractButton.setEnabled(false);
            DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.gray_light));
            updateAddOrSubtractButton(true);
        } else if (value == 120) {
            addButton.setEnabled(false);
            DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.gray_light));
            updateAddOrSubtractButton(false);
        } else {
            updateAddOrSubtractButton(true);
            updateAddOrSubtractButton(false);
        }
        updateModeIcons();
    }

    /**
     * Picks the unchecked and checked checkbox drawables for the theme, with theme 2 using its own
     * unchecked one, and lets setPic choose between them for each option.
     */
    public final void updateModeIcons() {
        if (theme == 1) {
            setPic(R.drawable.ic_btn_record_batchchoice_checkbox,R.drawable.ic_btn_record_batchchoice_checkedbox_theme_one);
        } else if (theme == 2) {
            setPic(R.drawable.ic_btn_record_batchchoice_checkbox_theme_two,R.drawable.ic_btn_record_batchchoice_checkedbox_theme_two);
        } else if (theme == 3) {
            setPic(R.drawable.ic_btn_record_batchchoice_checkbox,R.drawable.ic_btn_record_batchchoice_checkedbox_theme_three);
        }else if (theme == 4) {
            setPic(R.drawable.ic_btn_record_batchchoice_checkbox,R.drawable.ic_btn_record_batchchoice_checkedbox_theme_four);
        }
    }

    /**
     * The colors are resolved color values, not resource ids. titleColor covers the title, the
     * number, its unit and the three option labels. contentColor covers the description, the
     * option heading and cancel. buttonColor goes to save, and both buttons share the ripple
     * background.
     */
    public final void applyThemeBackground(int bgRes, int titleColor, int contentColor, int buttonColor, int rippleRes) {
        rootLayout.setBackgroundResource(bgRes);
        titleView.setTextColor(titleColor);
        valueView.setTextColor(titleColor);
        dbView.setTextColor(titleColor);
        describeView.setTextColor(contentColor);
        hintTitleView.setTextColor(contentColor);
        vibrateTextView.setTextColor(titleColor);
        voiceTextView.setTextColor(titleColor);
        interfaceTextView.setTextColor(titleColor);
        cancelView.setTextColor(contentColor);
        saveView.setTextColor(buttonColor);
        cancelView.setBackgroundResource(rippleRes);
        saveView.setBackgroundResource(rippleRes);
    }

    /**
     * Each option is checked when its bit is set in mode, written out as the four codes that carry
     * that bit. For example, mode 23 is 20 + 1 + 2, so vibrate and voice show the checked drawable
     * and interface shows the default one. Mode 0 matches nothing and shows all three unchecked.
     */
    public final void setPic(int defaultDrawable, int checkedDrawable){
        vibrateImageView.setImageResource(mode == 21 || mode == 23 || mode == 25 || mode == 27 ? checkedDrawable : defaultDrawable);
        voiceImageView.setImageResource(mode == 22 || mode == 23 || mode == 26 || mode == 27 ? checkedDrawable : defaultDrawable);
        interfaceImageView.setImageResource(mode == 24 || mode == 25 || mode == 26 || mode == 27 ? checkedDrawable : defaultDrawable);
    }

    public final void setUpWindow() {
        Window window = getWindow();
        // A transparent window background lets the root layout's own background show instead of
        // the dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 86% of the screen width, truncated: a screen 1080 pixels wide gives 928.8,
        // which is stored as 928.
        lp.width = (int) (0.86 * ScreenUtils.getScreenWidth(context));
        window.setAttributes(lp);

        if (theme == 1) {
            applyThemeBackground(R.drawable.dialog_theme_01_bg, context.getResources().getColor(R.color.theme_01_default_text), context.getResources().getColor(R.color.dialog_theme_01_context_text), context.getResources().getColor(R.color.dialog_theme_01_ok_text), R.drawable.theme_01_dialog_ripple_effect_border);
        } else if (theme == 2) {
            applyThemeBackground(R.drawable.dialog_theme_02_bg, context.getResources().getColor(R.color.theme_02_default_text), context.getResources().getColor(R.color.dialog_theme_02_context_text), context.getResources().getColor(R.color.dialog_theme_02_ok_text), R.drawable.theme_02_dialog_ripple_effect_border);
        }else if (theme == 3){
            applyThemeBackground(R.drawable.dialog_theme_03_bg, context.getResources().getColor(R.color.theme_03_default_text), context.getResources().getColor(R.color.dialog_theme_03_context_text), context.getResources().getColor(R.color.dialog_theme_03_ok_text), R.drawable.theme_03_dialog_ripple_effect_border);
        }else if (theme == 4) {
            applyThemeBackground(R.drawable.dialog_theme_04_bg, context.getResources().getColor(R.color.theme_04_default_text), context.getResources().getColor(R.color.dialog_theme_04_context_text), context.getResources().getColor(R.color.dialog_theme_04_ok_text), R.drawable.theme_04_dialog_ripple_effect_border);
        }

        // Runs after theming so that the tints it puts on the buttons and icons use the chosen
        // theme.
        updateValueView();

        // Every control reports to the same onClick, which tells them apart by view id.
        subtractButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        interfaceLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    /**
     * Must be called before the user can tap save, because onClick calls the listener without
     * checking it.
     */
    public void setOnSaveListener(OnSaveListener listener) {
        this.listener = listener;
    }

    /**
     * When isAdd is true, tints the plus button with the theme's save-button color; when false,
     * tints the minus button. It only recolors the button, and enabling it is left to the caller.
     */
    public final void updateAddOrSubtractButton(boolean isAdd) {
        if (isAdd) {
            if (theme == 1) {
                DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.dialog_theme_01_ok_text));
            } else if (theme == 2) {
                DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.dialog_theme_02_ok_text));
            } else if (theme == 3) {
                DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.dialog_theme_03_ok_text));
            }else if (theme == 4) {
                DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.dialog_theme_04_ok_text));
            }
        } else {
            if (theme == 1) {
                DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.dialog_theme_01_ok_text));
            } else if (theme == 2) {
                DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.dialog_theme_02_ok_text));
            } else if (theme == 3) {
                DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.dialog_theme_03_ok_text));
            }else if (theme == 4) {
                DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.dialog_theme_04_ok_text));
            }
        }
    }

    /**
     * Keeps save usable only while at least one method is chosen. Mode 0 disables save and gives
     * it the theme's disabled color. Any other mode restores the normal color, but only if save
     * was disabled, so repeated calls do nothing more.
     */
    public final void changeSaveStatus(){
        if (mode==0){
            saveView.setEnabled(false);
            if (theme == 1) {
                saveView.setTextColor(context.getResources().getColor(R.color.dialog_theme_01_no_enable));
            }else if (theme == 2) {
                saveView.setTextColor(context.getResources().getColor(R.color.dialog_theme_02_no_enable));
            }else if (theme == 3) {
                saveView.setTextColor(context.getResources().getColor(R.color.dialog_theme_03_no_enable));
            }
            else if (theme == 4) {
                saveView.setTextColor(context.getResources().getColor(R.color.dialog_theme_04_no_enable));
            }
        }else {
            if (!saveView.isEnabled()){
                saveView.setEnabled(true);
                if (theme == 1) {
                    saveView.setTextColor(context.getResources().getColor(R.color.dialog_theme_01_ok_text));
                }else if (theme == 2) {
                    saveView.setTextColor(context.getResources().getColor(R.color.dialog_theme_02_ok_text));
                }else if (theme == 3) {
                    saveView.setTextColor(context.getResources().getColor(R.color.dialog_theme_03_ok_text));
                }
                else if (theme == 4) {
                    saveView.setTextColor(context.getResources().getColor(R.color.dialog_theme_04_ok_text));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.warning_db_value_dialog_iv_subtract) {
            // Stepping down from 120 re-enables plus and restores its theme tint. Landing on 20
            // disables minus and greys it.
            value -= 5;
            valueView.setText(String.valueOf(value));
            if (!addButton.isEnabled()) {
                addButton.setEnabled(true);
                updateAddOrSubtractButton(true);
            }
            if (value == 20) {
                subtractButton.setEnabled(false);
                DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.gray_light));
            }
        } else if (v.getId() == R.id.warning_db_value_dialog_iv_add) {
            // Mirrors the minus branch: stepping up from 20 re-enables minus, and landing on 120
            // disables plus.
            value += 5;
            valueView.setText(String.valueOf(value));
            if (!subtractButton.isEnabled()) {
                subtractButton.setEnabled(true);
                updateAddOrSubtractButton(false);
            }
            if (value == 120) {
                addButton.setEnabled(false);
                DrawableTintUtils.setTintedImage(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.gray_light));
            }
        } else if (v.getId() == R.id.dialog_hint_mode_ll_vibrate) {
            // Toggles the vibrate bit (1). Each code that has the bit maps to the code without it
            // and back: 23 (vibrate + voice) becomes 22 and 22 becomes 23, 21 clears to 0, and 0
            // sets to 21. Codes outside this table stay as they are.
            if (mode == 21){
                mode = 0;
            }else if (mode == 23){
                mode = 22;
            }else if (mode == 25){
                mode = 24;
            }else if (mode == 27){
                mode = 26;
            }else if (mode == 22){
                mode = 23;
            }else if (mode == 24){
                mode = 25;
            }else if (mode == 26){
                mode = 27;
            }else if (mode==0){
                mode = 21;
            }
            // Save has to follow mode, since removing the last chosen method brings mode to 0.
            changeSaveStatus();
            updateModeIcons();
        } else if (v.getId() == R.id.dialog_hint_mode_ll_voice) {
            // The same toggle for the voice bit (2): 21 becomes 23, 25 becomes 27, and 22 on its
            // own clears to 0.
            if (mode == 22){
                mode = 0;
            }else if (mode == 23){
                mode = 21;
            }else if (mode == 26){
                mode = 24;
            }else if (mode == 27){
                mode = 25;
            }else if (mode == 21){
                mode = 23;
            }else if (mode == 24){
                mode = 26;
            }else if (mode == 25){
                mode = 27;
            }else if (mode==0){
                mode = 22;
            }
            changeSaveStatus();
            updateModeIcons();
        }else if (v.getId() == R.id.dialog_hint_mode_ll_interface){
            // The same toggle for the interface bit (4): 23 becomes 27, 27 becomes 23, and 24 on
            // its own clears to 0.
            if (mode == 24){
                mode = 0;
            }else if (mode == 25){
                mode = 21;
            }else if (mode == 26){
                mode = 22;
            }else if (mode == 27){
                mode = 23;
            }else if (mode == 21){
                mode = 25;
            }else if (mode == 22){
                mode = 26;
            }else if (mode == 23){
                mode = 27;
            }else if (mode==0){
                mode = 24;
            }
            changeSaveStatus();
            updateModeIcons();
        }else if (v.getId() == R.id.warning_db_value_dialog_tv_cancel) {
            // Closes without calling the listener, so the edited value and mode are dropped.
            dismiss();
        } else if (v.getId() == R.id.warning_db_value_dialog_tv_save) {
            // Reports the working value and mode, then confirms with a toast in the dialog's theme
            // before closing.
            listener.onSave(value,mode);
            ThemedToast.show(activity, theme, activity.getResources().getString(R.string.save_success));
            dismiss();
        }
    }
}
