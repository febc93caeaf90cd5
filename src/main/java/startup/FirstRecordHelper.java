/*
 * Offers one static check that requests POST_NOTIFICATIONS from an activity, but only when the
 * device runs API 33 or newer and the permission is not yet granted.
 */
package startup;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The first recording of a meter page asks for the notification permission (Android 13 and newer),
 * which the recorder's notification needs.
 */
public abstract class FirstRecordHelper {
    public static void onFirstRecord(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The answer reaches the activity's onRequestPermissionsResult under request code 102;
            // below API 33 nothing is asked.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 102);
        }
    }
}
