// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform), the consent
// service of the ads, which is not served here. It has only what the app calls and answers at once: consent is not
// required here, so an update succeeds, no form is shown, and ads may be requested after the first update.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor() {
    private var updated = false

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) {
        updated = true
        // Always succeeds at once with no request, where the real call asks the consent server and
        // may call onFailure.
        onSuccess.onConsentInfoUpdateSuccess()
    }

    fun canRequestAds() = updated

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }
}

object UserMessagingPlatform {
    private val information = ConsentInformation()

    @JvmStatic
    fun getConsentInformation(context: Context) = information

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, onDismissed: OnConsentFormDismissedListener) {
        // Dismisses at once with no error and shows no form.
        onDismissed.onConsentFormDismissed(null)
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }
}
