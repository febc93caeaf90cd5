/*
 * Shows a themed confirm/cancel dialog whose title, message and confirm-button label come from the
 * caller, with an optional logo. The constructor only stores values. onCreate inflates the layout,
 * bindViews finds the views, and setupWindow sizes the window, applies the theme, fills in the
 * texts and wires both buttons to onClick. onClick reports the choice through the listener and
 * then always dismisses.
 */
package com.fenvaro.tools.soundmeter.dialog;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;

public class CommonDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;

    private final int theme;
    /**
     * When true, the logo image is forced visible; when false, its visibility is left as the
     * layout defines it.
     */
    private boolean showLogo;
    private String titleText;
    private String messageText;
    private String okText;

    /**
     * Called for both buttons, so it must be non-null before either one is tapped.
     */
    private final OnCommonClickListener listener;

    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView messageView;
    private TextView cancelButton;
    private TextView okButton;

    public CommonDialog(@NonNull Context context,
                        int theme,
                        boolean showLogo,
                        String titleText,
                        String messageText,
                        String okText,
                        OnCommonClickListener listener) {
        super(context);
        this.context = context;
        this.theme = theme;
        this.showLogo = showLogo;
        this.titleText = titleText;
        this.messageText = messageText;
        this.okText = okText;
        this.listener = listener;
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 86% of the screen width, truncated by the cast; for example, a 720-pixel screen gives
        // 619.2, stored as 619.
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(context) * 0.86);
        window.setAttributes(layoutParams);

        if (showLogo) {
            // The logo is looked up here rather than in bindViews because only this branch uses
            // it.
            ImageView logoView = findViewById(R.id.dialog_common_iv_logo);
            logoView.setVisibility(View.VISIBLE);
        }
        // Must follow bindViews, which onCreate guarantees, because applyColors writes to every
        // bound view.
        applyTheme();
        // The caller's strings replace the layout's text for title, message and confirm button;
        // the cancel label is never replaced and keeps the layout's text.
        titleView.setText(titleText);
        messageView.setText(messageText);
        okButton.setText(okText);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.dialog_common_ll_root);
        titleView = findViewById(R.id.dialog_common_tv_title);
        messageView = findViewById(R.id.dialog_common_tv_describe);
        cancelButton = findViewById(R.id.dialog_common_tv_cancel);
        okButton = findViewById(R.id.dialog_common_tv_ok);
    }

    /**
     * The message shares cancelColor with the cancel button, so one theme colour styles both, and
     * the same buttonBg drawable is applied to both buttons.
     */
    private void applyColors(int rootBg,
                             int titleColor,
                             int cancelColor,
                             int okColor,
                             int buttonBg) {
        rootLayout.setBackgroundResource(rootBg);
        cancelButton.setBackgroundResource(buttonBg);
        okButton.setBackgroundResource(buttonBg);
        titleView.setTextColor(titleColor);
        messageView.setTextColor(cancelColor);
        cancelButton.setTextColor(cancelColor);
        okButton.setTextColor(okColor);
    }

    /**
     * Theme values outside 1 to 4 skip applyColors, leaving the layout's default colours and
     * backgrounds.
     */
    private void applyTheme() {
        if (theme == 1) {
            applyColors(R.drawable.dialog_theme_01_bg,
                    context.getResources().getColor(R.color.theme_01_default_text),
                    context.getResources().getColor(R.color.dialog_theme_01_context_text),
                    context.getResources().getColor(R.color.dialog_theme_01_ok_text),
                    R.drawable.theme_01_dialog_ripple_effect_border);
        } else if (theme == 2) {
            applyColors(R.drawable.dialog_theme_02_bg,
                    context.getResources().getColor(R.color.theme_02_default_text),
                    context.getResources().getColor(R.color.dialog_theme_02_context_text),
                    context.getResources().getColor(R.color.dialog_theme_02_ok_text),
                    R.drawable.theme_02_dialog_ripple_effect_border);
        } else if (theme == 3) {
            applyColors(R.drawable.dialog_theme_03_bg,
                    context.getResources().getColor(R.color.theme_03_default_text),
                    context.getResources().getColor(R.color.dialog_theme_03_context_text),
                    context.getResources().getColor(R.color.dialog_theme_03_ok_text),
                    R.drawable.theme_03_dialog_ripple_effect_border);
        } else if (theme == 4) {
            applyColors(R.drawable.dialog_theme_04_bg,
                    context.getResources().getColor(R.color.theme_04_default_text),
                    context.getResources().getColor(R.color.dialog_theme_04_context_text),
                    context.getResources().getColor(R.color.dialog_theme_04_ok_text),
                    R.drawable.theme_04_dialog_ripple_effect_border);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener callback runs before dismiss, so it still sees the dialog showing.
        if (v.getId() == R.id.dialog_common_tv_ok) {
            listener.onOk();
        } else if (v.getId() == R.id.dialog_common_tv_cancel) {
            listener.onCancel();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        bindViews();
        setupWindow();
    }


    /**
     * One callback per button; exactly one of them runs for each tap before the dialog closes.
     */
    public interface OnCommonClickListener {
        void onCancel();

        void onOk();
    }
}
