/*
 * Defines the ad-gating contract with permissive defaults: every check returns true or passes its
 * readiness flag through, and onAdShown does nothing.
 */
package rule

/**
 * When ads may show, by ad kind and by the launch count.
 */
interface DisplayRule {
    fun onAdShown() {}
    /**
     * Passes ready through unchanged, so even the default rule refuses an ad that is not ready.
     */
    fun allowsAdType100(ready: Boolean): Boolean = ready
    fun allowsAdType102(appOpenTime: Int, hasFlag: Boolean): Boolean = hasFlag
    fun allowsNative(appOpenTime: Int): Boolean = true
    fun allowsResumeAd(): Boolean = true
    fun allowsTopAd(appOpenTime: Int): Boolean = true
    fun allowsInterstitial(appOpenTime: Int): Boolean = true
    fun allowsBanner(appOpenTime: Int): Boolean = true
}

/** The rule an app names by id: each ad that is ready may show. */
class FixedDisplayRule(val id: Int = 4) : DisplayRule
