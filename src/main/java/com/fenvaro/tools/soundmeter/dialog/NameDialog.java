/*
 * Asks the user for a name in a themed dialog. The caller sets the title, the prefilled text, the
 * hint, the confirm label and a one-or-four line limit, and can have names already in the saved
 * history refused. onCreate inflates the layout and bindViews finds the views. setupWindow then
 * sizes the window, applies the theme (which also writes the title, name and confirm text),
 * configures the input and keyboard, and wires the two buttons. Confirm reports the trimmed text
 * through OnNameListener.onConfirm and cancel calls onCancel. Unlike MarkDialog, the listener runs
 * before dismiss().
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
import app.util.HistoryUtils;
import app.util.ThemeIcons;
import toast.ToastHelper;

public class NameDialog extends AlertDialog implements View.OnClickListener {
    private final Context context;
    private final Activity activity;
    private final int dialogTheme;
    /**
     * True limits the input to one line, and false allows four.
     */
    private boolean singleLine;
    /**
     * When false, confirm rejects any text that matches an existing history title.
     */
    private boolean allowDuplicates;
    private String title;
    private String name;
    private String hint;
    private String okText;
    private OnNameListener listener;

    private LinearLayout rootLayout;
    private EditText nameInput;
    private ImageView deleteIcon;
    private TextView titleText;
    private TextView cancelButton;
    private TextView okButton;

    /**
     * Neither callback fires when the dialog is closed with back, because that path never reaches
     * onClick.
     */
    public interface OnNameListener {
        void onCancel();

        void onConfirm(String value);
    }

    public NameDialog(Activity activity, Context context, int dialogTheme, boolean singleLine, boolean allowDuplicates, String title, String name, String hint, String okText, OnNameListener listener) {
        super(context);
        this.activity = activity;
        this.context = context;
        this.dialogTheme = dialogTheme;
        this.singleLine = singleLine;
        this.allowDuplicates = allowDuplicates;
        this.title = title;
        this.name = name;
        this.hint = hint;
        this.okText = okText;
        this.listener = listener;
    }


    private void setupWindow() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (DisplayUtils.getScreenWidth(context) * 0.86);
        window.setAttributes(layoutParams);

        applyTheme();
        nameInput.setHint(hint);
        if (singleLine) {
            nameInput.setMaxLines(1);
        } else {
            nameInput.setMaxLines(4);
        }

        // Uses the same keyboard preparation as MarkDialog: it clears the no-focus and
        // alt-input-method flags, starts with the keyboard hidden, and opens it after 100 ms.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        new Handler().postDelayed(this::showKeyboard, 100);

        nameInput.setSelectAllOnFocus(true);
        // allowDuplicates is passed to this helper and is also checked again in onClick.
        EditTextUtils.setupInput(context,dialogTheme,nameInput,deleteIcon,okButton,allowDuplicates);

        setCanceledOnTouchOutside(false);
        setCancelable(true);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    private void bindViews() {
        rootLayout = this.findViewById(R.id.dialog_name_ll_root);
        nameInput = this.findViewById(R.id.dialog_name_et_name);
        deleteIcon = this.findViewById(R.id.dialog_name_iv_delete);
        titleText = this.findViewById(R.id.dialog_name_tv_title);
        cancelButton = this.findViewById(R.id.dialog_name_tv_cancel);
        okButton = this.findViewById(R.id.dialog_name_tv_ok);
    }


    private void showKeyboard() {
        EditTextUtils.showSoftKeyboard(nameInput,activity);
    }

    /**
     * Besides the colours, this also writes the initial name, title and confirm label. With a
     * dialogTheme outside 1 to 4 it is never called, so the layout's default texts show.
     */
    private void applyColors(int bgRes, int textColor, int canelTextColor,int deleteColor,int okTextColor,int rippleDrawable) {
        rootLayout.setBackgroundResource(bgRes);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_inputbox_delete, deleteIcon, deleteColor);
        cancelButton.setBackgroundResource(rippleDrawable);
        okButton.setBackgroundResource(rippleDrawable);
        nameInput.setTextColor(textColor);
        titleText.setTextColor(textColor);
        cancelButton.setTextColor(canelTextColor);
        okButton.setTextColor(okTextColor);
        // The prefilled name is in place before setSelectAllOnFocus runs, so it is fully selected
        // when the field gains focus.
        nameInput.setText(name);
        titleText.setText(title);
        okButton.setText(okText);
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
        if (v.getId() == R.id.dialog_name_tv_ok) {
           // The history check runs only when allowDuplicates is false. It checks the trimmed text
           // that is passed to the listener.
           if (!allowDuplicates) {
               if (HistoryUtils.hasHistoryTitle(context,nameInput.getText().toString().trim())) {
                   // On a duplicate, a toast shows the repeat message and the early return keeps
                   // the dialog open with the text intact so it can be edited. For example, typing
                   // " Kitchen " while "Kitchen" is saved is rejected.
                   ToastHelper.show(activity, dialogTheme, context.getResources().getString(R.string.repeat));
                   return;
               }
           }
           // The listener is called before dismiss(), so it runs while the dialog is still
           // showing.
           listener.onConfirm(nameInput.getText().toString().trim());
           dismiss();
        } else if (v.getId() == R.id.dialog_name_tv_cancel) {
            // Only the cancel button reaches onCancel.
            listener.onCancel();
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name);
        bindViews();
        setupWindow();
    }
}
