/*
 * Shows a confirm/cancel dialog whose title, message and OK label come from the constructor and
 * whose colours and backgrounds come from one of four numbered themes. onCreate inflates the
 * layout, bindViews looks up the views, and setupWindow sizes the window, reveals the logo if
 * asked and calls applyTheme, which hands one theme's resources to applyColors. Both buttons send
 * clicks to onClick, which tells the ButtonListener which one was pressed and then dismisses the
 * dialog. The view fields stay null until bindViews runs, so the theme and listener steps depend
 * on that order.
 */
package com.fenvaro.tools.soundmeter.view;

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

import base.common.core.app.util.ScreenUtils;

import soundmeter.noisedetector.decibel.R;

public class CommonDialog extends AlertDialog implements View.OnClickListener {
    public final Context context;
    public final ButtonListener listener;
    public LinearLayout rootLayout;
    public TextView titleView;
    public TextView describeView;
    public TextView cancelButton;
    public TextView okButton;
    /**
     * Selects the colour set in applyTheme. Only 1 to 4 match a branch; for any other value no
     * colours, backgrounds or texts are applied, so the views keep what the layout declares.
     */
    public final int theme;
    public String title;
    public String message;
    public String okText;
    /**
     * When true, setupWindow makes the logo image visible; when false, its visibility stays as the
     * layout declares it.
     */
    public boolean showLogo;

    /**
     * @param showLogo 是否显示dialog logo
     */
    public CommonDialog(Context context, int theme, boolean showLogo, String title, String message, String okText,  ButtonListener listener) {
        super(context);
        this.context = context;
        this.theme = theme;
        this.showLogo = showLogo;
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.listener = listener;
    }

    public final void setupWindow() {
        Window window = getWindow();
        // A transparent window background lets the themed drawable on the root layout show as the
        // only backdrop.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 86% of the screen width, truncated by the cast: a 1080-pixel screen gives 928.
        int with = (int) (ScreenUtils.getScreenWidth(context) * 0.86);
        lp.width = with;
        window.setAttributes(lp);
        if (showLogo) {
            ImageView dialog_logo = findViewById(R.id.dialog_common_iv_logo);
            dialog_logo.setVisibility(View.VISIBLE);
        }
        // applyTheme and the two listener registrations use fields filled by bindViews, which
        // onCreate runs first.
        applyTheme();
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    public final void bindViews() {
        rootLayout = findViewById(R.id.dialog_common_ll_root);
        titleView = findViewById(R.id.dialog_common_tv_title);
        describeView = findViewById(R.id.dialog_common_tv_describe);
        cancelButton = findViewById(R.id.dialog_common_tv_cancel);
        okButton = findViewById(R.id.dialog_common_tv_ok);
    }

    /**
     * Cancel shares the message colour while OK gets its own. The three strings are set here too,
     * so they only reach the views when a theme branch calls this.
     */
    public final void applyColors(int rootBg, int titleColor, int describeColor, int okColor, int buttonBg) {
        rootLayout.setBackgroundResource(rootBg);
        cancelButton.setBackgroundResource(buttonBg);
        okButton.setBackgroundResource(buttonBg);

        titleView.setTextColor(titleColor);
        describeView.setTextColor(describeColor);
        cancelButton.setTextColor(describeColor);
        okButton.setTextColor(okColor);

        titleView.setText(title);
        describeView.setText(message);
        okButton.setText(okText);
    }

    public final void applyTheme() {
        if (theme == 1) {
            applyColors(
                    R.drawable.dialog_theme_01_bg,
                    context.getResources().getColor(R.color.theme_01_default_text),
                    context.getResources().getColor(R.color.dialog_theme_01_context_text),
                    context.getResources().getColor(R.color.dialog_theme_01_ok_text),
                    R.drawable.theme_01_dialog_ripple_effect_border
            );
        } else if (theme == 2) {
            applyColors(
                    R.drawable.dialog_theme_02_bg,
                    context.getResources().getColor(R.color.theme_02_default_text),
                    context.getResources().getColor(R.color.dialog_theme_02_context_text),
                    context.getResources().getColor(R.color.dialog_theme_02_ok_text),
                    R.drawable.theme_02_dialog_ripple_effect_border
            );
        } else if (theme == 3) {
            applyColors(
                    R.drawable.dialog_theme_03_bg,
                    context.getResources().getColor(R.color.theme_03_default_text),
                    context.getResources().getColor(R.color.dialog_theme_03_context_text),
                    context.getResources().getColor(R.color.dialog_theme_03_ok_text),
                    R.drawable.theme_03_dialog_ripple_effect_border
            );
        } else if (theme == 4) {
            applyColors(
                    R.drawable.dialog_theme_04_bg,
                    context.getResources().getColor(R.color.theme_04_default_text),
                    context.getResources().getColor(R.color.dialog_theme_04_context_text),
                    context.getResources().getColor(R.color.dialog_theme_04_ok_text),
                    R.drawable.theme_04_dialog_ripple_effect_border
            );
        }

    }

    @Override
    public void onClick(View v) {
        // Only the two button ids are matched, and the dialog is dismissed after either callback.
        if (v.getId() == R.id.dialog_common_tv_ok) {
            listener.onConfirm();
        } else if (v.getId() == R.id.dialog_common_tv_cancel) {
            listener.onCancel();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, since findViewById searches the content view.
        setContentView(R.layout.dialog_common);
        bindViews();
        setupWindow();
    }

    public interface ButtonListener {
        void onCancel();

        void onConfirm();
    }
}
