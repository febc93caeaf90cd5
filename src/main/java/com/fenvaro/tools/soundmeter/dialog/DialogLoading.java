/*
 * Shows a themed, indeterminate loading dialog held in one static slot, so repeated showLoading
 * calls reuse one instance. showLoading builds a new dialog only when none exists or its owning
 * activity is finishing or destroyed, then shows it and applies the cancel flags. dismiss empties
 * the slot again. onCreate lays out the window, styles the card, text and progress bar for the
 * theme, and installs a key listener that swallows the back key unless backAllowed is set.
 */
package com.fenvaro.tools.soundmeter.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import com.fenvaro.tools.soundmeter.R;

import java.lang.ref.WeakReference;

public class DialogLoading extends AlertDialog {
    /**
     * The shared instance: showLoading sets it and dismiss resets it to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static DialogLoading currentDialog = null;
    CardView rootCard;
    TextView loadingText;
    ContentLoadingProgressBar progressBar;
    /**
     * The text shown when the views are created; setMessage does not update this field.
     */
    String message;
    private Context context;
    private int theme;

    /**
     * Protected, so instances are normally obtained through showLoading.
     */
    protected DialogLoading(Context context, int theme, String message) {
        super(context, R.style.Loading_Dialog);
        this.context = context;
        this.theme = theme;
        this.message = message;
    }


    /**
     * Returns true to consume a back key-down while backAllowed is false, so the dialog stays
     * open. Key-up events and all other keys return false and get the default handling.
     */
    private boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return !backAllowed;
        }
        return false;
    }

    /**
     * Read on each key event, so changing it after the dialog is shown takes effect at once.
     */
    boolean backAllowed = false;

    /**
     * When an instance already exists and its activity is still alive, the given activity, theme and message are ignored and only
     * show and the two cancel flags are applied. Exceptions are printed, and if construction
     * throws, null is returned.
     */
    public static DialogLoading showLoading(WeakReference act, int theme, String message, boolean cancel, boolean cancleOnOutSide) {

        try {
            // A non-Activity context is never treated as gone, so a dialog built on one is reused
            // until it is dismissed.
            if (currentDialog == null || isOwnerGone(currentDialog.context)) {
                currentDialog = new DialogLoading((Context) act.get(), theme, message);
            }
            // The cancel flags are applied on every call, including reuse, so the latest caller's
            // settings win.
            currentDialog.show();
            currentDialog.setCanceledOnTouchOutside(cancleOnOutSide);
            currentDialog.setCancelable(cancel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentDialog;
    }

    private static boolean isOwnerGone(Context owner) {
        return owner instanceof Activity
                && (((Activity) owner).isFinishing() || ((Activity) owner).isDestroyed());
    }

    @Override
    public void dismiss() {
        // Clearing the slot makes the next showLoading build a fresh dialog with that caller's
        // theme and message.
        super.dismiss();
        currentDialog = null;
    }

    /**
     * Before onCreate loadingText is null and the call does nothing, so the dialog then shows the
     * message given at construction.
     */
    public void setMessage(String message){
        if (loadingText != null)
            loadingText.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading);
        if (getWindow() != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Width is 85% of the display width; a 1080 px display gives 918.
            lp.width = (int) (display.getWidth() * 0.85);
            getWindow().setAttributes(lp);
        }

        rootCard = findViewById(R.id.loading_cv_root);
        loadingText = findViewById(R.id.tv_loading_text);
        progressBar = findViewById(R.id.progress_circular);
        // Themes 1 to 3 have their own card background, text color and progress tint; any other
        // value uses the theme 04 set.
        if (theme == 1) {
            rootCard.setBackgroundResource(R.drawable.dialog_theme_01_bg);
            loadingText.setTextColor(context.getResources().getColor(R.color.dialog_theme_01_context_text));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF08CC9B));
        } else if (theme == 2) {
            rootCard.setBackgroundResource(R.drawable.dialog_theme_02_bg);
            loadingText.setTextColor(context.getResources().getColor(R.color.dialog_theme_02_context_text));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF07B88C));
        } else if (theme == 3) {
            rootCard.setBackgroundResource(R.drawable.dialog_theme_03_bg);
            loadingText.setTextColor(context.getResources().getColor(R.color.dialog_theme_03_context_text));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF37D7E4));
        } else {
            rootCard.setBackgroundResource(R.drawable.dialog_theme_04_bg);
            loadingText.setTextColor(context.getResources().getColor(R.color.dialog_theme_04_context_text));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF1DCC74));
        }
        setMessage(message);

        setOnKeyListener(this::onKey);
    }
}
