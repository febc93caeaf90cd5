/*
 * Declares the hooks only: the rule to apply, whether the 102 ad exists, and a call that shows it.
 */
package ads.appopen

import android.app.Activity
import app.playback.AdActionListener
import rule.DisplayRule

/**
 * Optional hooks of the Application: its own display rule and its own exit ad (code 102).
 */
interface IAdsHelperConfig {
    fun adsDisplayRule(): DisplayRule
    fun hasAdType102Flag(): Boolean
    fun showAdType102(activity: Activity, listener: AdActionListener): Boolean
}
