/*
 * Shows a two-button confirmation dialog that hands a backup request to a callback supplied by the
 * caller. onCreate inflates the layout, bindViews looks up its views, and setupWindow sizes the
 * window, styles it through applyTheme and attaches this dialog as the click listener for both
 * buttons. Either button closes the dialog, and only the backup button calls the callback first.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;

public class BackupDialog extends AlertDialog implements View.OnClickListener {

    private Context context;

    /**
     * Theme number chosen by the caller; applyTheme handles 1, 2 and 3 and maps every other value,
     * including 0 or negatives, to the fourth resource set.
     */
    private int theme;

    /**
     * Called from onClick when the backup button is tapped, so it must be non-null by then; the
     * constructor stores whatever it is given.
     */
    private OnBackupListener listener;

    private TextView titleView;
    private TextView cancelButton;
    private TextView backupButton;
    private LinearLayout rootLayout;
    private TextView messageView;

    public BackupDialog(@NonNull Context context,int theme, OnBackupListener listener) {
        super(context);
        this.context = context;
        this.theme = theme;
        this.listener = listener;
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            // A transparent window background means only the root layout's drawable, set by
            // applyTheme, is visible, not the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is 86% of the screen width, truncated by the int cast; for example, a
            // 1080-pixel-wide screen gives 928.8, stored as 928.
            layoutParams.width = (int) (DisplayUtils.getScreenWidth(context) * 0.86f);
            window.setAttributes(layoutParams);
        }
        // Must run after bindViews, because applyTheme dereferences the view fields that bindViews
        // fills.
        applyTheme();
        backupButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.dialog_backup_ll_root);
        titleView = findViewById(R.id.dialog_backup_tv_title);
        messageView = findViewById(R.id.dialog_backup_tv_message);
        cancelButton = findViewById(R.id.dialog_backup_tv_cancel);
        backupButton = findViewById(R.id.dialog_backup_tv_backup);
    }

    /**
     * Only the cancel button gets a themed text colour; the backup button keeps the text colour
     * from the layout and takes only the themed background.
     */
    private void applyTheme() {
        if (theme == 1) {
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_01_bg);
            titleView.setTextColor(context.getResources().getColor(R.color.theme_01_default_text));
            messageView.setTextColor(context.getResources().getColor(R.color.theme_01_default_text));
            cancelButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_01_context_text));
            cancelButton.setBackgroundResource(R.drawable.theme_01_dialog_ripple_effect_border);
            backupButton.setBackgroundResource(R.drawable.theme_01_dialog_ripple_effect_border);
        } else if (theme == 2) {
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_02_bg);
            titleView.setTextColor(context.getResources().getColor(R.color.theme_02_default_text));
            messageView.setTextColor(context.getResources().getColor(R.color.theme_02_default_text));
            cancelButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_02_context_text));
            cancelButton.setBackgroundResource(R.drawable.theme_02_dialog_ripple_effect_border);
            backupButton.setBackgroundResource(R.drawable.theme_02_dialog_ripple_effect_border);
        } else if (theme == 3) {
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_03_bg);
            titleView.setTextColor(context.getResources().getColor(R.color.theme_03_default_text));
            messageView.setTextColor(context.getResources().getColor(R.color.theme_03_default_text));
            cancelButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_03_context_text));
            cancelButton.setBackgroundResource(R.drawable.theme_03_dialog_ripple_effect_border);
            backupButton.setBackgroundResource(R.drawable.theme_03_dialog_ripple_effect_border);
        } else {
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_04_bg);
            titleView.setTextColor(context.getResources().getColor(R.color.theme_04_default_text));
            messageView.setTextColor(context.getResources().getColor(R.color.theme_04_default_text));
            cancelButton.setTextColor(context.getResources().getColor(R.color.dialog_theme_04_context_text));
            cancelButton.setBackgroundResource(R.drawable.theme_04_dialog_ripple_effect_border);
            backupButton.setBackgroundResource(R.drawable.theme_04_dialog_ripple_effect_border);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel needs no extra work and falls through to the shared dismiss below.
        if (v.getId() == R.id.dialog_backup_tv_cancel) {

        } else if (v.getId() == R.id.dialog_backup_tv_backup) {
            listener.onBackup();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views can be found only after the content view is set, so setContentView, bindViews and
        // setupWindow must run in this order.
        setContentView(R.layout.dialog_backup);
        bindViews();
        setupWindow();
    }


    /**
     * Receives the backup-button tap; onBackup runs once per tap, before the dialog dismisses.
     */
    public interface OnBackupListener {
        void onBackup();
    }
}
