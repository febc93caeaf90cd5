/*
 * Builds intents for permission settings: a maker-specific permission editor for one manufacturer
 * when it is installed, or the standard application details screen for this package.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The settings screens where the user grants a permission that the app may no longer ask for.
 */
public final class SettingsIntents {
    private SettingsIntents() {
    }

    /**
     * The phone maker's own permission screen for this app (MIUI's), or null when there is none.
     */
    public static Intent getPermissionSettingsIntent(Context context) {
        // The manufacturer check ignores case; every other maker gets null.
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return null;
        }
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR")
                .putExtra("extra_pkgname", context.getPackageName());
        // Returned only when some activity resolves it, so starting it cannot hit a missing
        // screen; otherwise null.
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /**
     * Android's screen of this app's details, with its permissions.
     */
    public static Intent getAppDetailsIntent(Context context) {
        // The data URI has the form package:<this app's id>.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }
}
