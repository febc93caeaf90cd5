/*
 * Shows a plain short toast with the stock system look through Toast.makeText.
 */
package util;

import android.content.Context;
import android.widget.Toast;

/**
 * A plain short toast, without the theme's colours (see toast.ToastHelper for those).
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
