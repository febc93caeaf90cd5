/*
 * Lets the user edit a location name in a themed dialog, or ask for a new location, and reports
 * the choice through LocationCallback. onCreate inflates the layout and binds the views.
 * setupDialog then sizes the window, applies the theme colors and the initial name, prepares the
 * input field and keyboard, and wires the three clickable views to onClick. Each click calls one
 * callback method and then dismisses the dialog.
 */
package com.fenvaro.tools.soundmeter.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;
import app.util.DrawableTinter;
import app.util.EditTextUtils;

public class LocationDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Used only to show the soft keyboard; resources and the dialog itself use context.
     */
    private final Activity activity;
    /**
     * Implemented by the caller; onConfirm receives the trimmed text of the name field.
     */
    public interface LocationCallback {
        void onRelocate();
        void onConfirm(String name);
        void onCancel();
    }

    private final Context context;
    private final int theme;
    private final String initialName;
    /**
     * Must be non-null, because onClick calls it without a check.
     */
    private final LocationCallback callback;

    private LinearLayout rootLayout;
    private EditText nameInput;
    private ImageView deleteIcon;
    private TextView title;
    private LinearLayout relocateLayout;
    private ImageView relocateIcon;
    private TextView relocateText;
    private TextView cancelButton;
    private TextView okButton;

    public LocationDialog(Activity activity, Context context, int theme, String initialName, LocationCallback callback) {
        super(context);
        this.activity = activity;
        this.context = context;
        this.theme = theme;
        this.initialName = initialName;
        this.callback = callback;
    }

    private void setupDialog() {
        Window win = getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = win.getAttributes();
        // Width is 86% of screen width, so 1080 px gives 928; the height keeps the window default.
        params.width = (int) (DisplayUtils.getScreenWidth(context) * 0.86);
        win.setAttributes(params);

        // This step also writes initialName into nameInput, but only for themes 1 to 4.
        applyTheme(); // 应用主题

        nameInput.setMaxLines(4);
        // Clearing these flags lets the window take focus and work with the input method, so the
        // name field can be typed into.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Pan keeps the focused field visible when the keyboard opens. The hidden state stops the
        // keyboard from opening by itself, which leaves that to focusNameInput.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Runs 100 ms later on the calling thread's looper, after onCreate has returned.
        new Handler().postDelayed(this::focusNameInput, 100);

        // When the field gains focus its whole text is selected, so typing replaces the initial
        // name instead of adding to it.
        nameInput.setSelectAllOnFocus(true);

        EditTextUtils.setupInput(context, theme, nameInput, deleteIcon, okButton, true);

        // Outside taps never close the dialog, but back does. Cancelling with back calls no
        // callback method, since only the three views handled in onClick do.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        relocateLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.dialog_location_ll_root);
        nameInput = findViewById(R.id.dialog_location_et_name);
        deleteIcon = findViewById(R.id.dialog_location_iv_delete);
        title = findViewById(R.id.dialog_location_tv_title);
        relocateLayout = findViewById(R.id.dialog_location_ll_re_locate);
        relocateIcon = findViewById(R.id.dialog_location_iv_re_locate);
        relocateText = findViewById(R.id.dialog_location_tv_re_locate);
        cancelButton = findViewById(R.id.dialog_location_tv_cancel);
        okButton = findViewById(R.id.dialog_location_tv_ok);
    }

    private void focusNameInput() {
        EditTextUtils.showSoftKeyboard(nameInput, this.activity);
    }

    /**
     * deleteIconTintColor tints both the clear icon and the relocate icon. defaultTextColor colors
     * the input and the title, and contextTextColor colors the relocate label and the cancel
     * button.
     */
    private void applyColors(int bgRes, int defaultTextColor, int contextTextColor, int deleteIconTintColor, int okTextColor, int bgRippleEffectRes) {
        rootLayout.setBackgroundResource(bgRes);

        Drawable deleteDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_input_clear, null);
        deleteIcon.setImageDrawable(DrawableTinter.tint(deleteDrawable, deleteIconTintColor));

        cancelButton.setBackgroundResource(bgRippleEffectRes);
        okButton.setBackgroundResource(bgRippleEffectRes);

        nameInput.setTextColor(defaultTextColor);
        title.setTextColor(defaultTextColor);

        Drawable relocateDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_camera_refresh, null);
        relocateIcon.setImageDrawable(DrawableTinter.tint(relocateDrawable, deleteIconTintColor));

        relocateText.setTextColor(contextTextColor);
        cancelButton.setTextColor(contextTextColor);
        okButton.setTextColor(okTextColor);

        // The initial name is set here, before EditTextUtils.setupInput runs later in setupDialog.
        nameInput.setText(initialName);
    }

    /**
     * Theme values outside 1 to 4 skip applyColors, so the layout's own colors remain and the
     * field starts without initialName.
     */
    private void applyTheme() {
        if (theme == 1) {
            applyColors(R.drawable.dialog_theme_01_bg, context.getResources().getColor(R.color.theme_01_default_text), context.getResources().getColor(R.color.dialog_theme_01_context_text), context.getResources().getColor(R.color.dialog_theme_01_delete), context.getResources().getColor(R.color.dialog_theme_01_ok_text), R.drawable.theme_01_dialog_ripple_effect_border);
        } else if (theme == 2) {
            applyColors(R.drawable.dialog_theme_02_bg, context.getResources().getColor(R.color.theme_02_default_text), context.getResources().getColor(R.color.dialog_theme_02_context_text), context.getResources().getColor(R.color.dialog_theme_02_delete), context.getResources().getColor(R.color.dialog_theme_02_ok_text), R.drawable.theme_02_dialog_ripple_effect_border);
        } else if (theme == 3) {
            applyColors(R.drawable.dialog_theme_03_bg, context.getResources().getColor(R.color.theme_03_default_text), context.getResources().getColor(R.color.dialog_theme_03_context_text), context.getResources().getColor(R.color.dialog_theme_03_delete), context.getResources().getColor(R.color.dialog_theme_03_ok_text), R.drawable.theme_03_dialog_ripple_effect_border);
        } else if (theme == 4) {
            applyColors(R.drawable.dialog_theme_04_bg, context.getResources().getColor(R.color.theme_04_default_text), context.getResources().getColor(R.color.dialog_theme_04_context_text), context.getResources().getColor(R.color.dialog_theme_04_delete), context.getResources().getColor(R.color.dialog_theme_04_ok_text), R.drawable.theme_04_dialog_ripple_effect_border);
        }
    }

    /**
     * Each branch notifies the callback before dismissing; clicks on views with any other id are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_location_ll_re_locate) {
            callback.onRelocate();
            dismiss();
        } else if (v.getId() == R.id.dialog_location_tv_ok) {
            // Surrounding whitespace is trimmed, so "  Office  " becomes "Office", and a blank
            // field yields an empty string.
            callback.onConfirm(nameInput.getText().toString().trim());
            dismiss();
        } else if (v.getId() == R.id.dialog_location_tv_cancel) {
            callback.onCancel();
            dismiss();
        }
    }

    /**
     * The layout must be inflated before bindViews, and the views must be bound before setupDialog
     * uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_location);
        bindViews();
        setupDialog();
    }
}
