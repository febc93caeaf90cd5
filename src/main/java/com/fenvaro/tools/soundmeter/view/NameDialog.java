/*
 * Asks the user for a name in a themed dialog and reports the trimmed text through a NameCallback.
 * onCreate inflates the layout, then findViews fetches the widgets. setupWindow then sizes the
 * window, applies the theme, configures the input field and wires both buttons to onClick. This
 * order is required because every later step uses the views that findViews stores. applyTheme
 * resolves theme-specific resources and hands them to applyColors, which also fills in the title,
 * the initial name and the OK label. On OK the name is checked against existing names unless
 * duplicates are allowed; a clash shows a tip and keeps the dialog open.
 */
package com.fenvaro.tools.soundmeter.view;

import android.app.Activity;
import android.content.Context;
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

import base.common.core.app.util.InputUtil;
import base.common.core.app.util.NameUtil;
import base.common.core.app.util.ScreenUtil;
import base.common.core.app.util.TintUtil;
import base.common.core.app.widget.TipUtil;

import soundmeter.noisedetector.decibel.R;

public class NameDialog extends AlertDialog implements View.OnClickListener {

    /**
     * singleLine limits the field to one line, otherwise it allows up to four; allowDuplicates
     * skips the existence check on OK and is also passed to InputUtil.bindInput.
     */
    public boolean singleLine, allowDuplicates;
    public String title, initialName, hint, okText;
    public NameCallback mCallback;
    /**
     * Both activity and context are kept: activity is used by the keyboard and tip helpers,
     * context by the resource, screen width and name lookups.
     */
    public Activity activity;
    public final Context context;
    /**
     * Only the values 1 to 4 are styled; see applyTheme.
     */
    public final int theme;
    public LinearLayout root;
    public EditText nameInput;
    public ImageView deleteButton;
    public TextView titleView, cancelButton, okButton;

    public NameDialog(Activity activity, Context context, int theme,
                      boolean singleLine, boolean allowDuplicates, String title, String initialName, String hint, String okText, NameCallback cb) {
        super(context);
        this.activity = activity;
        this.context = context;
        this.theme = theme;
        this.singleLine = singleLine;
        this.allowDuplicates = allowDuplicates;
        this.title = title;
        this.initialName = initialName;
        this.hint = hint;
        this.okText = okText;
        this.mCallback = cb;
    }

    private void showKeyboard() {
        InputUtil.showKeyboard(this.nameInput, activity);
    }

    public final void setupWindow() {
        Window window = this.getWindow();
        // A fully transparent window background, so only the themed root drawable shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 86% of the screen width, truncated: 1080 px gives 928 px.
        lp.width = (int) (ScreenUtil.getScreenWidth(context) * 0.86);
        window.setAttributes(lp);

        applyTheme();
        nameInput.setHint(hint);
        if (singleLine) {
            nameInput.setSingleLine(true);
        } else {
            nameInput.setMaxLines(4);
        }
        getWindow().clearFlags(131080);
        getWindow().setSoftInputMode(34);
        // Show the keyboard once the dialog window is ready
        new Handler().postDelayed(this::showKeyboard, 100L);

        // Because applyColors presets the initial name, focusing the field selects all of it and
        // typing replaces it.
        nameInput.setSelectAllOnFocus(true);
        InputUtil.bindInput(context, theme, nameInput, deleteButton, okButton, allowDuplicates);
        // Outside touches do not close the dialog, but the back key does; that path does not go
        // through onClick, so the callback's onCancel is not called for it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Both buttons share this dialog as their listener; onClick tells them apart by view id.
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    public final void findViews() {
        root = findViewById(R.id.dialog_name_ll_root);
        nameInput = findViewById(R.id.dialog_name_et_name);
        deleteButton = findViewById(R.id.dialog_name_iv_delete);
        titleView = findViewById(R.id.dialog_name_tv_title);
        cancelButton = findViewById(R.id.dialog_name_tv_cancel);
        okButton = findViewById(R.id.dialog_name_tv_ok);
    }

    /**
     * rootBgId and rippleDrawableId are resource ids, while applyTheme passes the three text
     * colour parameters and deleteColorId as already resolved colour values.
     */
    public final void applyColors(int rootBgId, int titleAndNameTextColorId, int cancelTextColorId, int deleteColorId, int okTextColorId, int rippleDrawableId) {
        root.setBackgroundResource(rootBgId);
        TintUtil.setTintedImage(context, R.drawable.ic_inputbox_delete, deleteButton, deleteColorId);
        cancelButton.setBackgroundResource(rippleDrawableId);
        okButton.setBackgroundResource(rippleDrawableId);
        nameInput.setTextColor(titleAndNameTextColorId);
        titleView.setTextColor(titleAndNameTextColorId);
        cancelButton.setTextColor(cancelTextColorId);
        okButton.setTextColor(okTextColorId);
        // The texts are set here, so they appear only for themes that reach applyColors.
        nameInput.setText(initialName);
        titleView.setText(title);
        okButton.setText(okText);
    }

    public final void applyTheme() {
        // Theme values outside 1 to 4 match no branch, so applyColors is not called. The layout
        // then keeps its own colours, and no title, initial name or OK label is set.
        if (theme == 1){
            applyColors(R.drawable.dialog_theme_01_bg,
                    context.getResources().getColor(R.color.theme_01_default_text),
                    context.getResources().getColor(R.color.dialog_theme_01_context_text),
                    context.getResources().getColor(R.color.dialog_theme_01_delete),
                    context.getResources().getColor(R.color.dialog_theme_01_ok_text),
                    R.drawable.theme_01_dialog_ripple_effect_border);

        } else if (theme == 2){
            applyColors(R.drawable.dialog_theme_02_bg,
                    context.getResources().getColor(R.color.theme_02_default_text),
                    context.getResources().getColor(R.color.dialog_theme_02_context_text),
                    context.getResources().getColor(R.color.dialog_theme_02_delete),
                    context.getResources().getColor(R.color.dialog_theme_02_ok_text),
                    R.drawable.theme_02_dialog_ripple_effect_border);

        } else if (theme == 3){
            applyColors(R.drawable.dialog_theme_03_bg,
                    context.getResources().getColor(R.color.theme_03_default_text),
                    context.getResources().getColor(R.color.dialog_theme_03_context_text),
                    context.getResources().getColor(R.color.dialog_theme_03_delete),
                    context.getResources().getColor(R.color.dialog_theme_03_ok_text),
                    R.drawable.theme_03_dialog_ripple_effect_border);

        } else if (theme == 4){
            applyColors(R.drawable.dialog_theme_04_bg,
                    context.getResources().getColor(R.color.theme_04_default_text),
                    context.getResources().getColor(R.color.dialog_theme_04_context_text),
                    context.getResources().getColor(R.color.dialog_theme_04_delete),
                    context.getResources().getColor(R.color.dialog_theme_04_ok_text),
                    R.drawable.theme_04_dialog_ripple_effect_border);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_name_tv_ok) {
            // The duplicate check and the callback both use the trimmed text.
            if (!allowDuplicates && NameUtil.exists(context, nameInput.getText().toString().trim())) {
                // The dialog stays open so the user can edit the name, and the callback is not
                // called.
                TipUtil.show(activity, theme,context.getResources().getString(R.string.repeat));
            } else {
                // The callback runs before dismiss, so it is called while the dialog is still
                // showing.
                mCallback.onConfirm(nameInput.getText().toString().trim());
                dismiss();
            }
        } else if (v.getId() == R.id.dialog_name_tv_cancel) {
            mCallback.onCancel();
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_name);
        findViews();
        setupWindow();
    }

    /**
     * onConfirm receives the trimmed name; onCancel is called only from the Cancel button.
     */
    public interface NameCallback {
        void onConfirm(String input);

        void onCancel();
    }
}
