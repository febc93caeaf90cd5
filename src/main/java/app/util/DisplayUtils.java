/*
 * Offers static Android helpers: converting dp to pixels with a cached display density, reading
 * the default display size, checking for an active network, and deciding whether layout should run
 * right to left. Density is kept in a public static field that getDensity fills on first use and
 * that dpToPx reads through it.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

public abstract class DisplayUtils {
    public static float density;

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) ((dp * getDensity(context)) + 0.5f);
    }

    public static float getDensity(Context context) {
        // A value under 0.01 counts as unset, so the metrics are read once and later calls reuse
        // the field.
        if (density < 0.01d) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getWidth();
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            connectivityManager.getActiveNetworkInfo();
            if (connectivityManager.getActiveNetworkInfo() != null) {
                available = connectivityManager.getActiveNetworkInfo().isAvailable();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return available;
    }

    public static boolean isRtlLayout(Context context) {
        boolean localeIsRtl = true;
        boolean supportsRtl = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_RTL) {
            localeIsRtl = false;
        }
        return supportsRtl && localeIsRtl;
    }
}
