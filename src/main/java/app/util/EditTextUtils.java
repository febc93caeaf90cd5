/*
 * Wires a dialog's text field to its clear icon and OK button: setupInput installs the listeners
 * and runs update once, and update recomputes the icon's visibility and OK's enabled state and
 * colour from the current text. The keyboard helpers show or hide the soft input for a field.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvaro.tools.soundmeter.R;

/**
 * The text field of the name, mark and location dialogs: a clear icon that shows while there is text, and an OK
 * button that is off while the text is blank unless blank text is allowed.
 */
public abstract class EditTextUtils {
    /**
     * OK text colours for themes 1 to 4, read at index theme - 1; OFF_COLORS below must keep the
     * same order.
     */
    private static final int[] OK_COLORS = {R.color.dialog_theme_01_ok_text, R.color.dialog_theme_02_ok_text,
            R.color.dialog_theme_03_ok_text, R.color.dialog_theme_04_ok_text};
    private static final int[] OFF_COLORS = {R.color.dialog_theme_01_no_enable, R.color.dialog_theme_02_no_enable,
            R.color.dialog_theme_03_no_enable, R.color.dialog_theme_04_no_enable};

    /**
     * Keeps the clear icon and OK in step with the text from now on; a tap on the icon empties the field. theme 1
     * to 4 colours OK as on or off.
     */
    public static void setupInput(Context context, int theme, EditText editText, ImageView clearIcon,
                                  TextView okButton, boolean allowBlank) {
        // Emptying the field fires afterTextChanged, which hides the icon and updates OK.
        clearIcon.setOnClickListener(v -> editText.setText(""));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update(context, theme, editText, clearIcon, okButton, allowBlank);
            }
        });
        // Runs once now so a field that opens with text already has the right icon and OK state.
        update(context, theme, editText, clearIcon, okButton, allowBlank);
    }

    private static void update(Context context, int theme, EditText editText, ImageView clearIcon,
                               TextView okButton, boolean allowBlank) {
        // Counts spaces, so text of only spaces shows the icon while OK stays off.
        clearIcon.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        // "  a " trims to "a" and turns OK on; "   " trims to "" and turns it off unless
        // allowBlank.
        boolean enabled = allowBlank || editText.getText().toString().trim().length() > 0;
        okButton.setEnabled(enabled);
        // Any other theme value still sets enabled but leaves the colour as it was.
        if (theme >= 1 && theme <= 4) {
            okButton.setTextColor(context.getResources().getColor((enabled ? OK_COLORS : OFF_COLORS)[theme - 1]));
        }
    }

    public static void showSoftKeyboard(EditText editText, Activity activity) {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(EditText editText) {
        InputMethodManager manager =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
