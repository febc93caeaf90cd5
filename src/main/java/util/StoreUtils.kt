/*
 * Gives fixed answers for the ad setup: no consent exemption, default consent request parameters,
 * and app-open ads allowed over any activity that is not finishing.
 */
package util

import android.app.Activity
import android.app.Application
import com.google.android.ump.ConsentRequestParameters

object StoreUtils {
    /** This app asks every user for consent through UMP. */
    fun isConsentExempt(application: Application): Boolean = false

    fun consentParams(application: Application): ConsentRequestParameters = ConsentRequestParameters.Builder().build()

    /** An app-open ad shows over a page that is staying. */
    fun isActivityAllowed(activity: Activity, activityClass: Class<*>): Boolean = !activity.isFinishing
}
