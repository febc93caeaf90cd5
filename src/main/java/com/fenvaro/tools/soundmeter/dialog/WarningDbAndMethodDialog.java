/*
 * Lets the user pick a decibel threshold, stepped by 5 between 20 and 120, and any combination of
 * three alert kinds: vibrate, voice and interface. The alert choice is held in one int field,
 * mode, where 0 means none and the other values run from 21 to 27, with mode − 20 acting as a
 * three-bit set (1 vibrate, 2 voice, 4 interface). onCreate binds the views, then initWindow
 * styles them for the theme, draws the starting value and checkboxes, and registers this dialog as
 * the click listener for every control. onClick then changes value or mode in place and refreshes
 * only the views affected. Cancel drops the edits, and Save reports them through SaveListener.
 */
package com.fenvaro.tools.soundmeter.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;
import app.util.ThemeIcons;

import toast.ToastHelper;

/**
 * Every control is handled by a single onClick that branches on the view id.
 */
public class WarningDbAndMethodDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    /**
     * Used only to show the save toast; context supplies resources and icon tinting.
     */
    private final Activity activity;
    /**
     * Expected to be 1–4; the styling methods make no change for other values, so the layout
     * defaults remain.
     */
    private final int theme;
    private LinearLayout rootLayout;
    private TextView titleText;
    private TextView describeText;
    private TextView valueText;
    private TextView dbText;
    private ImageView subtractButton;
    private ImageView addButton;
    /**
     * Current threshold in dB. It changes only in steps of 5 through the stepper buttons, and the
     * end stops are detected by exact equality with 20 and 120.
     */
    private int value;
    private TextView cancelButton;
    private TextView saveButton;
    private SaveListener saveListener;
    private TextView hintTitleText;
    private LinearLayout vibrateLayout, voiceLayout, interfaceLayout;
    private ImageView vibrateIcon, voiceIcon, interfaceIcon;
    private TextView vibrateText, voiceText, interfaceText;
    /**
     * Encoded alert selection. A value of 0 disables Save, and values other than 0 and 21–27 are
     * left unchanged by the toggle branches in onClick.
     */
    private int mode;

    /**
     * Callers should pass value as a multiple of 5 in 20–120 and mode as 0 or 21–27, because the
     * stepper bounds and the toggles only recognise those values.
     */
    public WarningDbAndMethodDialog(Context context, Activity activity, int theme, int value, int mode) {
        super(context);
        this.activity = activity;
        this.context = context;
        this.theme = theme;
        this.value = value;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_warning_db_value_and_method);
        bindViews();
        // initWindow reads the views bound just before it, so this order must hold.
        initWindow();
    }

    /**
     * 初始化 Window
     */
    private void initWindow() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // 86% of the screen width; for example, 1080 px becomes 928 px after the double is
        // truncated to int.
        int width = (int) (DisplayUtils.getScreenWidth(context) * 0.86);
        params.width = width;
        window.setAttributes(params);
        applyThemeStyle();

        // Draws the starting value, disables a stepper button that already sits on a bound, and
        // checks the boxes that match the starting mode.
        updateValueText();

        // Listeners are registered last, after the initial state has been drawn.
        addButton.setOnClickListener(this);
        subtractButton.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        interfaceLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.warning_db_value_dialog_ll_root);
        titleText = findViewById(R.id.warning_db_value_dialog_tv_title);
        describeText = findViewById(R.id.warning_db_value_dialog_tv_describe);
        valueText = findViewById(R.id.warning_db_value_dialog_tv_value);
        dbText = findViewById(R.id.warning_db_value_dialog_tv_db);
        cancelButton = findViewById(R.id.warning_db_value_dialog_tv_cancel);
        saveButton = findViewById(R.id.warning_db_value_dialog_tv_save);
        subtractButton = findViewById(R.id.warning_db_value_dialog_iv_subtract);
        addButton = findViewById(R.id.warning_db_value_dialog_iv_add);
        hintTitleText = findViewById(R.id.dialog_hint_mode_tv_title);
        vibrateLayout = findViewById(R.id.dialog_hint_mode_ll_vibrate);
        vibrateLayout = findViewById(R.id.dialog_hint_mode_ll_vibrate);
        voiceLayout = findViewById(R.id.dialog_hint_mode_ll_voice);
        interfaceLayout = findViewById(R.id.dialog_hint_mode_ll_interface);
        vibrateText = findViewById(R.id.dialog_hint_mode_tv_vibrate);
        voiceText = findViewById(R.id.dialog_hint_mode_tv_voice);
        interfaceText = findViewById(R.id.dialog_hint_mode_tv_interface);
        vibrateIcon = findViewById(R.id.dialog_hint_mode_iv_vibrate);
        voiceIcon = findViewById(R.id.dialog_hint_mode_iv_voice);
        interfaceIcon = findViewById(R.id.dialog_hint_mode_iv_interface);
    }

    /**
     * 更新当前的值
     */
    private void updateValueText() {
        valueText.setText(String.valueOf(value));
        // Only the button at a bound is disabled; the other one is just retinted. Example: at
        // value 20, subtract is disabled and given gray_light, while add gets its theme tint.
        if (value == 20) {
            subtractButton.setEnabled(false);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.gray_light));
            updateStepperIcons(true);
        } else if (value == 120) {
            addButton.setEnabled(false);
            ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.gray_light));
            updateStepperIcons(false);
        } else {
            // Between the bounds, both buttons keep the theme tint and stay enabled.
            updateStepperIcons(true);
            updateStepperIcons(false);
        }

        // The checkbox icons depend on mode, not value, but are refreshed here so the first draw
        // shows both.
        updateModeIcons();
    }

    /**
     * 更新模式图标
     */
    private void updateModeIcons() {
        // Themes 1, 3 and 4 share the plain checkbox and differ only in the checked icon. Theme 2
        // has its own pair, and any other theme value leaves the icons untouched.
        if (theme == 1) {
            setModeIcons(R.drawable.ic_btn_record_batchchoice_checkbox, R.drawable.ic_btn_record_batchchoice_checkedbox_theme_one);
        } else if (theme == 2) {
            setModeIcons(R.drawable.ic_btn_record_batchchoice_checkbox_theme_two, R.drawable.ic_btn_record_batchchoice_checkedbox_theme_two);
        } else if (theme == 3) {
            setModeIcons(R.drawable.ic_btn_record_batchchoice_checkbox, R.drawable.ic_btn_record_batchchoice_checkedbox_theme_three);
        } else if (theme == 4) {
            setModeIcons(R.drawable.ic_btn_record_batchchoice_checkbox, R.drawable.ic_btn_record_batchchoice_checkedbox_theme_four);
        }
    }

    /**
     * 统一设置主题色
     */
    private void applyThemeColors(int bgRes, int titleColor, int contentColor, int buttonColor, int rippleRes) {
        // titleColor covers the title, the value, the dB label and the three mode labels.
        // contentColor covers the description, the hint title and Cancel, and buttonColor covers
        // only Save.
        rootLayout.setBackgroundResource(bgRes);
        titleText.setTextColor(titleColor);
        valueText.setTextColor(titleColor);
        dbText.setTextColor(titleColor);

        describeText.setTextColor(contentColor);
        hintTitleText.setTextColor(contentColor);
        vibrateText.setTextColor(titleColor);
        voiceText.setTextColor(titleColor);
        interfaceText.setTextColor(titleColor);

        cancelButton.setTextColor(contentColor);
        saveButton.setTextColor(buttonColor);
        cancelButton.setBackgroundResource(rippleRes);
        saveButton.setBackgroundResource(rippleRes);
    }

    /**
     * 统一设置 Mode 对应 Icon
     */
    private void setModeIcons(int normalRes, int checkedRes) {
        // Each icon is checked when its bit is set in mode − 20: vibrate for 21, 23, 25 and 27,
        // voice for 22, 23, 26 and 27, and interface for 24–27. For mode 25, vibrate and interface
        // are checked and voice is not; for mode 0, all three are unchecked.
        vibrateIcon.setImageResource((mode == 21 || mode == 23 || mode == 25 || mode == 27) ? checkedRes : normalRes);
        voiceIcon.setImageResource((mode == 22 || mode == 23 || mode == 26 || mode == 27) ? checkedRes : normalRes);
        interfaceIcon.setImageResource((mode == 24 || mode == 25 || mode == 26 || mode == 27) ? checkedRes : normalRes);
    }

    /**
     * 保存按钮状态更新
     */
    private void updateSaveButton() {
        // With no alert kind chosen there is nothing to save, so Save is disabled and given the
        // theme's disabled text colour.
        if (mode == 0) {
            saveButton.setEnabled(false);
            if (theme == 1) {
                saveButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_01_no_enable));
            } else if (theme == 2) {
                saveButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_02_no_enable));
            } else if (theme == 3) {
                saveButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_03_no_enable));
            } else if (theme == 4) {
                saveButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_04_no_enable));
            }
        } else {
            // Save is re-enabled and recoloured only when it moves out of the disabled state, so
            // switching between nonzero modes leaves it as it is.
            if (!saveButton.isEnabled()) {
                saveButton.setEnabled(true);
                if (theme == 1) {
                    saveButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_01_ok_text));
                } else if (theme == 2) {
                    saveButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_02_ok_text));
                } else if (theme == 3) {
                    saveButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_03_ok_text));
                } else if (theme == 4) {
                    saveButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_04_ok_text));
                }
            }
        }
    }

    /**
     * 更新+ -的状态
     *
     * @param type true plus false subtract
     */
    private void updateStepperIcons(boolean type) {
        // Tints with the theme's ok-text colour, the same colour used for Save text. Callers use
        // it when a button is enabled again; a theme outside 1–4 leaves the icon as it was.
        if (type) {
            if (theme == 1) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.dialog_theme_01_ok_text));
            } else if (theme == 2) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.dialog_theme_02_ok_text));
            } else if (theme == 3) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.dialog_theme_03_ok_text));
            } else if (theme == 4) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.dialog_theme_04_ok_text));
            }
        } else {
            if (theme == 1) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.dialog_theme_01_ok_text));
            } else if (theme == 2) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.dialog_theme_02_ok_text));
            } else if (theme == 3) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.dialog_theme_03_ok_text));
            } else if (theme == 4) {
                ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.dialog_theme_04_ok_text));
            }
        }
    }

    /**
     * 统一处理所有主题色的应用
     */
    private void applyThemeStyle() {
        // Only themes 1–4 are styled; any other value keeps the colours and backgrounds from the
        // layout.
        if (theme == 1) {
            applyThemeColors(
                    R.drawable.dialog_theme_01_bg,
                    context.getResources().getColor(R.color.theme_01_default_text),
                    context.getResources().getColor(R.color.dialog_theme_01_context_text),
                    context.getResources().getColor(R.color.dialog_theme_01_ok_text),
                    R.drawable.theme_01_dialog_ripple_effect_border
            );
        } else if (theme == 2) {
            applyThemeColors(
                    R.drawable.dialog_theme_02_bg,
                    context.getResources().getColor(R.color.theme_02_default_text),
                    context.getResources().getColor(R.color.dialog_theme_02_context_text),
                    context.getResources().getColor(R.color.dialog_theme_02_ok_text),
                    R.drawable.theme_02_dialog_ripple_effect_border
            );
        } else if (theme == 3) {
            applyThemeColors(
                    R.drawable.dialog_theme_03_bg,
                    context.getResources().getColor(R.color.theme_03_default_text),
                    context.getResources().getColor(R.color.dialog_theme_03_context_text),
                    context.getResources().getColor(R.color.dialog_theme_03_ok_text),
                    R.drawable.theme_03_dialog_ripple_effect_border
            );
        } else if (theme == 4) {
            applyThemeColors(
                    R.drawable.dialog_theme_04_bg,
                    context.getResources().getColor(R.color.theme_04_default_text),
                    context.getResources().getColor(R.color.dialog_theme_04_context_text),
                    context.getResources().getColor(R.color.dialog_theme_04_ok_text),
                    R.drawable.theme_04_dialog_ripple_effect_border
            );
        }
    }

    /**
     * Holds a single callback; a later call replaces the earlier one.
     */
    public void setOnSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.warning_db_value_dialog_iv_subtract) {
            // The compound assignment updates the field before valueOf reads it, so the text shows
            // the new value. Example: at 25, a tap gives 20, and subtract is then disabled and
            // given gray_light.
            valueText.setText(String.valueOf(value -= 5));
            // Add can only be disabled at 120, so the first step down enables it again and
            // restores its theme tint.
            if (!addButton.isEnabled()) {
                addButton.setEnabled(true);
                updateStepperIcons(true);
            }
            if (value == 20) {
                subtractButton.setEnabled(false);
                ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_subtract, subtractButton, context.getResources().getColor(R.color.gray_light));
            }
        } else if (v.getId() == R.id.warning_db_value_dialog_iv_add) {
            // This mirrors subtract: at 115, a tap gives 120, add is disabled and given
            // gray_light, and subtract stays enabled.
            valueText.setText(String.valueOf(value += 5));
            if (!subtractButton.isEnabled()) {
                subtractButton.setEnabled(true);
                updateStepperIcons(false);
            }
            if (value == 120) {
                addButton.setEnabled(false);
                ThemeIcons.setTintedIcon(context, R.drawable.ic_btn_setting_add, addButton, context.getResources().getColor(R.color.gray_light));
            }
        } else if (v.getId() == R.id.dialog_hint_mode_ll_vibrate) {
            // Toggles the vibrate bit (1): each value with the bit maps to the same value without
            // it, and the reverse. For example, 23 (vibrate and voice) becomes 22 (voice only),
            // and 0 becomes 21.
            if (mode == 21) {
                mode = 0;
            } else if (mode == 23) {
                mode = 22;
            } else if (mode == 25) {
                mode = 24;
            } else if (mode == 27) {
                mode = 26;
            } else if (mode == 22) {
                mode = 23;
            } else if (mode == 24) {
                mode = 25;
            } else if (mode == 26) {
                mode = 27;
            } else if (mode == 0) {
                mode = 21;
            }
            // Save must be refreshed after each toggle, because clearing the last kind sets mode
            // back to 0.
            updateSaveButton();

            updateModeIcons();
        } else if (v.getId() == R.id.dialog_hint_mode_ll_voice) {
            // Same toggle for the voice bit (2): for example, 21 becomes 23 and 26 becomes 24.
            if (mode == 22) {
                mode = 0;
            } else if (mode == 23) {
                mode = 21;
            } else if (mode == 26) {
                mode = 24;
            } else if (mode == 27) {
                mode = 25;
            } else if (mode == 21) {
                mode = 23;
            } else if (mode == 24) {
                mode = 26;
            } else if (mode == 25) {
                mode = 27;
            } else if (mode == 0) {
                mode = 22;
            }

            updateSaveButton();

            updateModeIcons();
        } else if (v.getId() == R.id.dialog_hint_mode_ll_interface) {
            // Same toggle for the interface bit (4): for example, 23 becomes 27 and 25 becomes 21.
            if (mode == 24) {
                mode = 0;
            } else if (mode == 25) {
                mode = 21;
            } else if (mode == 26) {
                mode = 22;
            } else if (mode == 27) {
                mode = 23;
            } else if (mode == 21) {
                mode = 25;
            } else if (mode == 22) {
                mode = 26;
            } else if (mode == 23) {
                mode = 27;
            } else if (mode == 0) {
                mode = 24;
            }

            updateSaveButton();

            updateModeIcons();
        } else if (v.getId() == R.id.warning_db_value_dialog_tv_cancel) {
            // Dismissing drops the edited value and mode, and nothing is reported to the listener.
            dismiss();
        } else if (v.getId() == R.id.warning_db_value_dialog_tv_save) {
            // setOnSaveListener must have been called before Save is tapped, because saveListener
            // is used here without a null check.
            saveListener.onSave(value, mode);
            // The toast is shown through activity, not context, using the activity's own string
            // resources.
            ToastHelper.show(activity, theme, activity.getResources().getString(R.string.save_success));
            dismiss();
        }
    }

    /**
     * Receives the final threshold and the encoded mode (0 or 21–27) when Save is tapped.
     */
    public interface SaveListener {
        void onSave(int value, int mode);
    }

}
