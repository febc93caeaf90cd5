/*
 * Shows one shared loading dialog: show creates a static instance on demand, reuses it while its
 * Activity is alive, and dismiss clears it again. onCreate inflates the layout and widens the
 * window. It also picks the background, text colour and spinner tint from the theme number given
 * at construction. A key listener installed in onCreate sends back presses to onKey. onKey uses
 * the optional BackInterceptor and the intercepting flag to decide whether the press is consumed
 * or left to the dialog's default handling.
 */
package com.fenvaro.tools.soundmeter.view;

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

import java.lang.ref.WeakReference;

import soundmeter.noisedetector.decibel.R;

public class DialogLoading extends AlertDialog {
    /**
     * Used for resource lookups in onCreate and for the destroyed-Activity check in show.
     */
    public Context context;
    /**
     * Consulted by onKey on back presses; dismiss sets it back to null.
     */
    public BackInterceptor backInterceptor;
    /**
     * The values 1, 2 and 3 each select their own styling in onCreate; any other value gets the
     * fourth style.
     */
    public int theme;
    public CardView cardRoot;
    public TextView loadingText;
    public ContentLoadingProgressBar progressBar;
    /**
     * While false, which is the starting value, back presses are consumed; the interceptor is
     * asked only while this is true, and its answer replaces the flag.
     */
    public boolean intercepting = false;

    /**
     * Holds the one dialog that show hands out; once dismiss clears it, the next show builds a
     * fresh dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public static DialogLoading instance;

    public DialogLoading(Context context, int theme) {
        // The style passed to the superclass is fixed; the theme argument only drives the colours
        // chosen in onCreate.
        super(context, R.style.Loading_Dialog);
        this.context = context;
        this.theme = theme;
    }

    /**
     * Reuses the existing instance if one is shown, so the context and theme of a later call are
     * ignored until dismiss clears it or its screen is destroyed. Any exception is printed and swallowed, so the result may
     * be null.
     */
    public static DialogLoading show(WeakReference<Context> context, int theme, boolean cancelable, boolean touchDismiss) {
        try {
            // A dialog tied to a destroyed Activity can no longer be shown, so it is replaced by
            // one built on the new context.
            if (instance == null || (instance.context instanceof Activity && ((Activity) instance.context).isDestroyed())) {
                instance = new DialogLoading (context.get(), theme);
            }
            instance.show();
            // These flags are applied on every call, so a reused dialog takes the latest values.
            instance.setCanceledOnTouchOutside(touchDismiss);
            instance.setCancelable(cancelable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        instance = null;
        backInterceptor = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading);

        if (getWindow() != null) {
            // Lets the dialog window lay out behind the status bar and paints that bar
            // transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

            Display display = getWindow().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Width is 85% of the display width, truncated: a 1080 px wide display gives 918 px.
            layoutParams.width = (int) (width * 0.85);
            getWindow().setAttributes(layoutParams);
        }

        cardRoot = findViewById(R.id.loading_cv_root);
        loadingText = findViewById(R.id.tv_loading_text);
        // The spinner is looked up by the appcompat id rather than an app id, so the layout must
        // use that id.
        progressBar = findViewById(androidx.appcompat.R.id.progress_circular);

        if (theme == 1){
            cardRoot.setBackgroundResource(R.drawable.dialog_theme_01_bg);
            loadingText.setTextColor(context.getResources().getColor(R.color.dialog_theme_01_context_text));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF08CC9B));

        } else if (theme == 2){
            cardRoot.setBackgroundResource(R.drawable.dialog_theme_02_bg);
            loadingText.setTextColor(context.getResources().getColor(R.color.dialog_theme_02_context_text));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF07B88C));

        } else if (theme == 3){
            cardRoot.setBackgroundResource(R.drawable.dialog_theme_03_bg);
            loadingText.setTextColor(context.getResources().getColor(R.color.dialog_theme_03_context_text));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF37D7E4));

        } else {
            cardRoot.setBackgroundResource(R.drawable.dialog_theme_04_bg);
            loadingText.setTextColor(context.getResources().getColor(R.color.dialog_theme_04_context_text));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(0xFF1DCC74));
        }
        setOnKeyListener((dialog, keyCode, event) -> DialogLoading.this.onKey(dialog, keyCode, event));
    }

    // The back key is consumed unless the flag (possibly updated by the interceptor) is set
    private boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (backInterceptor != null && intercepting){
                // A true answer lets this press through and the interceptor is asked again next
                // time; false consumes this press, and later presses are consumed without asking
                // until the flag is set true again.
                intercepting = backInterceptor.intercept();
            }
            if (!intercepting) {
                return true;
            }
            // Returning false leaves the press to the dialog's default handling, which cancels it
            // only when cancelable was set.
            return false;
        }
        // Keys other than back, and the release of the back key, are not handled here.
        return false;
    }

    /**
     * Assigned to backInterceptor; returning true lets the current back press through, and
     * returning false starts consuming them.
     */
    public interface BackInterceptor {
        boolean intercept();
    }
}
