/*
 * Lets the user view and edit the text note attached to one timed decibel reading, with that
 * reading's time and value shown above an input box and delete, cancel and confirm actions.
 * onCreate inflates the layout and bindViews finds every view. setupWindow then sizes the window,
 * themes it through applyTheme and applyColors, fills in the read-only values, prepares the
 * keyboard and wires the buttons. Results leave only through OnMarkListener: confirm passes the
 * trimmed text and delete reports a removal, while cancel and the back key report nothing. All
 * constructor values are final, so showing a different mark needs a new dialog.
 */
package com.fenvaro.tools.soundmeter.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;
import app.util.EditTextUtils;
import app.util.ThemeIcons;
import app.util.TimeFormatter;

public class MarkDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final Activity activity;
    private final int dialogTheme;
    /**
     * When false, the delete button is set to GONE, so onDelete can never fire.
     */
    private final boolean showDelete;
    /**
     * Passed to TimeFormatter.formatDuration, which defines its unit and display form.
     */
    private final int time;
    private final int dbValue;
    private final String markText;
    private final OnMarkListener listener;

    private LinearLayout rootLayout;
    private TextView titleText;
    private TextView timeText;
    private TextView dbText;
    private TextView dbStatusText;
    private ImageView dbStatusIcon;
    private EditText markInput;
    private ImageView clearIcon;
    private TextView deleteButton;
    private TextView cancelButton;
    private TextView okButton;

    /**
     * Both callbacks are called from onClick on the main thread, after dismiss() has already been
     * requested.
     */
    public interface OnMarkListener {
        void onDelete();
        void onConfirm(String value);
    }

    public MarkDialog(Activity activity, Context context, int dialogTheme, int time, int dbValue, String markText, boolean showDelete, OnMarkListener listener) {
        super(context);
        this.activity = activity;
        this.context = context;
        this.dialogTheme = dialogTheme;
        this.time = time;
        this.dbValue = dbValue;
        this.markText = markText;
        this.showDelete = showDelete;
        this.listener = listener;
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(context) * 0.86);
        window.setAttributes(layoutParams);

        applyTheme();

        deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        timeText.setText(TimeFormatter.formatDuration(time));
        // The value is printed as a plain integer with the db string resource appended, so 72
        // becomes "72" followed by that suffix.
        String db = String.format("%d",dbValue) + context.getResources().getString(R.string.db);
        dbText.setText(db);
        // The status label is handed to TimeFormatter.applyDbTint after applyTheme has set its
        // colour, so any colour that helper applies takes precedence.
        TimeFormatter.applyDbTint(context,dbStatusText,dbValue);
        markInput.setText(markText);

        // Clearing these flags lets the window take focus and connect to the input method, which
        // the EditText needs before a soft keyboard can appear.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard starts hidden, and the dialog pans rather than resizes when the keyboard
        // shows. It is opened explicitly by the delayed showKeyboard call below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The 100 ms delay lets the window attach and gain focus before the keyboard is requested.
        // The Handler posts to the looper of the thread running onCreate.
        new Handler().postDelayed(this::showKeyboard, 100);

        // Focusing the field selects the existing mark text, so typing replaces it instead of
        // adding to it.
        markInput.setSelectAllOnFocus(true);
        // Passes true in the position where NameDialog passes its allowDuplicates flag.
        EditTextUtils.setupInput(context,dialogTheme,markInput,clearIcon,okButton,true);

        // A tap outside is ignored, but back still closes the dialog. Back never goes through
        // onClick, so the listener is not told.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void bindViews() {
        rootLayout = this.findViewById(R.id.dialog_mark_ll_root);
        titleText = this.findViewById(R.id.dialog_mark_tv_title);
        timeText = this.findViewById(R.id.dialog_mark_tv_time);
        dbText = this.findViewById(R.id.dialog_mark_tv_db);
        dbStatusText = this.findViewById(R.id.dialog_mark_tv_db_status);
        dbStatusIcon = this.findViewById(R.id.dialog_mark_iv_db_status);
        markInput = this.findViewById(R.id.dialog_mark_et_mark);
        clearIcon = this.findViewById(R.id.dialog_mark_iv_clear);
        deleteButton = this.findViewById(R.id.dialog_mark_tv_delete);
        cancelButton = this.findViewById(R.id.dialog_mark_tv_cancel);
        okButton = this.findViewById(R.id.dialog_mark_tv_ok);
    }

    private void showKeyboard() {
        EditTextUtils.showSoftKeyboard(markInput,activity);
    }

    private void applyColors(int bgRes, int textColor,int hintSizeColor,int deleteColor,int okTextColor, int rippleDrawable) {
        rootLayout.setBackgroundResource(bgRes);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_inputbox_delete, clearIcon, deleteColor);
        // The status icon is chosen from the decibel value and tinted with the confirm text
        // colour.
        ThemeIcons.applyMarkIntroIcon(context,dbValue,dbStatusIcon,okTextColor);
        timeText.setTextColor(textColor);
        dbText.setTextColor(textColor);
        dbStatusText.setTextColor(textColor);
        deleteButton.setBackgroundResource(rippleDrawable);
        cancelButton.setBackgroundResource(rippleDrawable);
        okButton.setBackgroundResource(rippleDrawable);
        markInput.setTextColor(textColor);
        titleText.setTextColor(textColor);
        // Cancel uses the dialog's context text colour, and the delete button keeps the text
        // colour from its layout.
        cancelButton.setTextColor(hintSizeColor);
        okButton.setTextColor(okTextColor);
    }

    private void applyTheme() {
        if (dialogTheme == 1) {
            applyColors(R.drawable.dialog_theme_01_bg, context.getResources().getColor(R.color.theme_01_default_text)
                    ,context.getResources().getColor(R.color.dialog_theme_01_context_text),context.getResources().getColor(R.color.dialog_theme_01_delete),
                    context.getResources().getColor(R.color.dialog_theme_01_ok_text),R.drawable.theme_01_dialog_ripple_effect_border);
        } else if (dialogTheme == 2) {
            applyColors(R.drawable.dialog_theme_02_bg, context.getResources().getColor(R.color.theme_02_default_text)
                    ,context.getResources().getColor(R.color.dialog_theme_02_context_text),context.getResources().getColor(R.color.dialog_theme_02_delete),
                    context.getResources().getColor(R.color.dialog_theme_02_ok_text),R.drawable.theme_02_dialog_ripple_effect_border);
        } else if (dialogTheme == 3) {
            applyColors(R.drawable.dialog_theme_03_bg, context.getResources().getColor(R.color.theme_03_default_text)
                    ,context.getResources().getColor(R.color.dialog_theme_03_context_text),context.getResources().getColor(R.color.dialog_theme_03_delete),
                    context.getResources().getColor(R.color.dialog_theme_03_ok_text),R.drawable.theme_03_dialog_ripple_effect_border);
        } else if (dialogTheme == 4) {
            applyColors(R.drawable.dialog_theme_04_bg, context.getResources().getColor(R.color.theme_04_default_text)
                    ,context.getResources().getColor(R.color.dialog_theme_04_context_text),context.getResources().getColor(R.color.dialog_theme_04_delete),
                    context.getResources().getColor(R.color.dialog_theme_04_ok_text),R.drawable.theme_04_dialog_ripple_effect_border);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_mark_tv_ok) {
            dismiss();
            // Surrounding spaces are trimmed before the text is reported, so "  loud fan " arrives
            // as "loud fan".
            listener.onConfirm(markInput.getText().toString().trim());

        } else if (v.getId() == R.id.dialog_mark_tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.dialog_mark_tv_delete) {
            // Only the delete path hides the keyboard explicitly before dismissing.
            EditTextUtils.hideSoftKeyboard(markInput);
            dismiss();
            listener.onDelete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mark);
        bindViews();
        setupWindow();
    }



}
