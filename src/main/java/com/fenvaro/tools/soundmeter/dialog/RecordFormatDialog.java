/*
 * Lets the user choose the recording file format from AMR, MP3 and 3GPP with three radio buttons,
 * and reports a changed choice through OnFormatListener. onCreate inflates the layout and
 * bindViews finds the views. setupWindow then sizes the window when one exists, themes the views,
 * checks the button that matches the current format and wires confirm and cancel. The strings
 * "amr", "mp3" and "3gpp" are both the values checkFormat reads and the values passed to onSelect.
 * The listener only hears of a choice that differs from the format given at construction.
 */
package com.fenvaro.tools.soundmeter.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;

/**
 * 录音文件格式对话框
 */
public class RecordFormatDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;

    private LinearLayout rootLayout;
    private TextView titleText;
    private RadioButton amrButton;
    private RadioButton mp3Button;
    private RadioButton gpp3Button;
    private TextView okButton;
    private TextView cancelButton;

    /**
     * Unlike the other dialogs here, any value other than 1 to 3 falls into the theme 4 branch, so
     * the dialog is always themed.
     */
    private int dialogTheme;
    /**
     * The format in effect when the dialog opens. It must not be null, because checkFormat and
     * onClick call equals on it.
     */
    private String format;

    private OnFormatListener listener;

    /**
     * onSelect only receives "amr", "mp3" or "3gpp". It is not called when confirm leaves the
     * format unchanged.
     */
    public interface OnFormatListener {
        void onSelect(String format);
    }

    public RecordFormatDialog(Context context, int dialogTheme,String format,OnFormatListener listener) {
        super(context);
        this.context = context;
        this.dialogTheme = dialogTheme;
        this.format = format;
        this.listener = listener;
    }

    private void setupWindow(){
        Window window = getWindow();
        // Only the window sizing depends on this null check. Theming, the format check and button
        // wiring still run either way.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (DisplayUtils.getScreenWidth(context) * 0.86);
            window.setAttributes(layoutParams);
        }
        applyTheme();
        checkFormat();
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindViews(){
        rootLayout = this.findViewById(R.id.ll_root);
        titleText = this.findViewById(R.id.tv_title);
        amrButton = this.findViewById(R.id.rb_amr);
        mp3Button = this.findViewById(R.id.rb_mp3);
        gpp3Button = this.findViewById(R.id.rb_3gpp);
        okButton = this.findViewById(R.id.tv_ok);
        cancelButton = this.findViewById(R.id.tv_cancel);
    }

    /**
     * Radio selectors are shared between themes: themes 1 and 2 use the theme_01 selector, while
     * theme 3 and the final branch use theme_03. Text colours, backgrounds and ripples follow each
     * branch's own number.
     */
    private void applyTheme() {
        if (dialogTheme == 1) {
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_01_bg);
            titleText.setTextColor(context.getColor(R.color.theme_01_default_text));
            amrButton.setTextColor(context.getColor(R.color.theme_01_default_text));
            mp3Button.setTextColor(context.getColor(R.color.theme_01_default_text));
            gpp3Button.setTextColor(context.getColor(R.color.theme_01_default_text));
            amrButton.setButtonDrawable(R.drawable.theme_01_radio_btn_selector);
            mp3Button.setButtonDrawable(R.drawable.theme_01_radio_btn_selector);
            gpp3Button.setButtonDrawable(R.drawable.theme_01_radio_btn_selector);
            cancelButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_01_context_text));
            okButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_01_ok_text));
            cancelButton.setBackgroundResource(R.drawable.theme_01_dialog_ripple_effect_border);
            okButton.setBackgroundResource(R.drawable.theme_01_dialog_ripple_effect_border);
        } else if (dialogTheme == 2) {
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_02_bg);
            titleText.setTextColor(context.getColor(R.color.theme_02_default_text));
            amrButton.setTextColor(context.getColor(R.color.theme_02_default_text));
            mp3Button.setTextColor(context.getColor(R.color.theme_02_default_text));
            gpp3Button.setTextColor(context.getColor(R.color.theme_02_default_text));
            amrButton.setButtonDrawable(R.drawable.theme_01_radio_btn_selector);
            mp3Button.setButtonDrawable(R.drawable.theme_01_radio_btn_selector);
            gpp3Button.setButtonDrawable(R.drawable.theme_01_radio_btn_selector);
            cancelButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_02_context_text));
            okButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_02_ok_text));
            cancelButton.setBackgroundResource(R.drawable.theme_02_dialog_ripple_effect_border);
            okButton.setBackgroundResource(R.drawable.theme_02_dialog_ripple_effect_border);
        } else if (dialogTheme == 3) {
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_03_bg);
            titleText.setTextColor(context.getColor(R.color.theme_03_default_text));
            amrButton.setTextColor(context.getColor(R.color.theme_03_default_text));
            mp3Button.setTextColor(context.getColor(R.color.theme_03_default_text));
            gpp3Button.setTextColor(context.getColor(R.color.theme_03_default_text));
            amrButton.setButtonDrawable(R.drawable.theme_03_radio_btn_selector);
            mp3Button.setButtonDrawable(R.drawable.theme_03_radio_btn_selector);
            gpp3Button.setButtonDrawable(R.drawable.theme_03_radio_btn_selector);
            cancelButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_03_context_text));
            okButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_03_ok_text));
            cancelButton.setBackgroundResource(R.drawable.theme_03_dialog_ripple_effect_border);
            okButton.setBackgroundResource(R.drawable.theme_03_dialog_ripple_effect_border);
        } else {
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_04_bg);
            titleText.setTextColor(context.getColor(R.color.theme_04_default_text));
            amrButton.setTextColor(context.getColor(R.color.theme_04_default_text));
            mp3Button.setTextColor(context.getColor(R.color.theme_04_default_text));
            gpp3Button.setTextColor(context.getColor(R.color.theme_04_default_text));
            amrButton.setButtonDrawable(R.drawable.theme_03_radio_btn_selector);
            mp3Button.setButtonDrawable(R.drawable.theme_03_radio_btn_selector);
            gpp3Button.setButtonDrawable(R.drawable.theme_03_radio_btn_selector);
            cancelButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_04_context_text));
            okButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_04_ok_text));
            cancelButton.setBackgroundResource(R.drawable.theme_04_dialog_ripple_effect_border);
            okButton.setBackgroundResource(R.drawable.theme_04_dialog_ripple_effect_border);
        }
    }

    private void checkFormat() {
        // Any format other than "amr" or "mp3" checks the 3GPP button, so an unknown value such as
        // "wav" shows as 3GPP.
        if (format.equals("amr")) {
            amrButton.setChecked(true);
        } else if (format.equals("mp3")) {
            mp3Button.setChecked(true);
        } else {
            gpp3Button.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The buttons are tested in amr, mp3, 3gpp order, and the first checked one whose format
        // differs from the current one is reported. For example, a dialog opened with "mp3"
        // reports onSelect("amr") if AMR is picked and confirmed, and calls nothing if MP3 is
        // still checked.
        if (v.getId() == R.id.tv_ok) {
            if (amrButton.isChecked() && !format.equals("amr")) {
                listener.onSelect("amr");
            } else if (mp3Button.isChecked() && !format.equals("mp3")) {
                listener.onSelect("mp3");
            } else if (gpp3Button.isChecked() && !format.equals("3gpp")) {
                listener.onSelect("3gpp");
            }
        }
        // Dismiss runs for both confirm and cancel, after any onSelect call, so the listener runs
        // while the dialog is still showing.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before bindViews, and bindViews must run before setupWindow,
        // because every view that gets themed or wired comes from findViewById.
        setContentView(R.layout.dialog_record_format);
        bindViews();
        setupWindow();
    }
}
