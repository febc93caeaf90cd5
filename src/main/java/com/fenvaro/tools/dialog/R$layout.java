/*
 * Holds the resource id of the dialog operate-menu layout.
 */
package com.fenvaro.tools.dialog;

public final class R$layout {
    public static int dialog_operate_menu = 2131492952;

    private R$layout() {}
}
