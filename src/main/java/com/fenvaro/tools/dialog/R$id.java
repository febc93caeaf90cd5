/*
 * Public static int resource ids for the dialog's negative, neutral and positive button layouts
 * and their text views.
 */
package com.fenvaro.tools.dialog;

public final class R$id {
    public static int dialog_negative_layout = 2131296726;

    public static int dialog_negative_tv = 2131296727;

    public static int dialog_neutral_layout = 2131296728;

    public static int dialog_neutral_tv = 2131296729;

    public static int dialog_positive_layout = 2131296730;

    public static int dialog_positive_tv = 2131296731;

    /**
     * The private constructor keeps this holder of ids from being instantiated.
     */
    private R$id() {}
}
