/*
 * A bare activity that lends its empty FrameLayout to AppOpenAdsManager as the place to show an
 * app-open ad. It finishes when the ad is dismissed or fails. start launches it from any activity.
 */
package com.fenvaro.promotion.ads.helper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import ads.appopen.AppOpenAdsManager
import app.playback.AdShowListener

/**
 * Holds an app-open ad that does not show full screen by itself, and closes with it.
 */
class AppOpenAdsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        AppOpenAdsManager.getInstance(application).showAppOpenAdInGroup(this, container, object : AdShowListener {
            // Showing needs no action, and the activity stays open until dismissal or an error.
            override fun onShown() {}

            override fun onDismissed() = finish()

            override fun onError(message: String) = finish()
        })
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AppOpenAdsActivity::class.java))
        }
    }
}
