/*
 * Initializes the Mobile Ads SDK on a GlobalScope IO coroutine. Before calling
 * MobileAds.initialize, it registers this device as the only test device, using an uppercase MD5
 * hex of ANDROID_ID. That id stays empty, and no test device is set, unless the application is an
 * AdsApplication that reports isReady. The SDK is muted when the application reports isRepeating.
 */
package app.ads

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import app.playback.AdsApplication
import app.util.applicationOf
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun Context.getTestDeviceId(): String {
    return getHashedAndroidId()
}

/**
 * Returns "" when the application is not a ready AdsApplication, when ANDROID_ID is null, or when
 * MD5 is unavailable, so callers treat empty as no test device.
 */
@SuppressLint("HardwareIds")
private fun Context.getHashedAndroidId(): String {
    val application = applicationOf(this)
    val androidId = if (application is AdsApplication && application.isReady()) {
        Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )?.md5Hex()?.uppercase() ?: ""
    } else {
        ""
    }

    return androidId
}

fun Context.initializeMobileAds() {
    GlobalScope.launch(Dispatchers.IO) {
        val testDeviceId = getTestDeviceId()
        if (!TextUtils.isEmpty(testDeviceId)) {
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder()
                    .setTestDeviceIds(listOf(testDeviceId))
                    .build()
            )
        }

        val application = applicationOf(this@initializeMobileAds)
        val muted = application is AdsApplication && application.isRepeating()
        MobileAds.initialize(this@initializeMobileAds)
        MobileAds.setAppMuted(muted)
    }
}

/**
 * Masks each byte to 0..255 and pads it to two hex digits, e.g. -1 becomes "ff" and 10 becomes
 * "0a", giving 32 characters for the 16-byte digest.
 */
private fun String.md5Hex(): String {
    return try {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(toByteArray())
        val array = digest.digest()
        val sb = StringBuilder()
        for (b in array) {
            val intVal = b.toInt() and 0xff
            var hex = Integer.toHexString(intVal)
            if (hex.length < 2) {
                hex = "0$hex"
            }
            sb.append(hex)
        }
        sb.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        ""
    }
}
