/*
 * Both calls go straight to UserMessagingPlatform: one returns the app's ConsentInformation, and
 * the other shows the form only when UMP says it is required.
 */
package consent

import android.app.Activity
import android.app.Application
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * The UMP consent state of the app and its form, shown when the user's region requires it.
 */
object ConsentFormLoader {
    fun consentInformation(application: Application): ConsentInformation =
        UserMessagingPlatform.getConsentInformation(application)

    fun load(activity: Activity, onDismissed: (FormError?) -> Unit) {
        // onDismissed gets a null FormError when no error occurred.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { onDismissed(it) }
    }
}
