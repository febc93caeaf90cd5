/*
 * An AdSource that hands out an AdUnit by slot index: a native ad unit at 2 and an app-open unit
 * at 4, and null for any other index.
 */
package ads

import android.app.Application
import app.ads.initializeMobileAds
import promotion.nativeads.NativeAdTypeRegistry
import source.AdSource
import units.AdUnit

/**
 * The AdMob source: its native banners (slot 2) and its app-open ad (slot 4), the units whose loaders this app
 * holds. Mobile Ads starts once consent allows ads.
 */
class AdmobSource : AdSource {
    private var units = createUnits()

    private fun createUnits(): Map<Int, AdUnit> =
        mapOf(2 to NativeAdTypeRegistry.createFactory().create(), 4 to AppOpenAdRegistry.creator().create())

    override fun type(): Int = 4629

    override fun excludedClasses(): Collection<Class<*>> = emptyList()

    override fun getUnit(index: Int): AdUnit? = units[index]

    override fun reset() {
        // Builds new unit instances, so units handed out before reset are no longer the ones
        // getUnit returns.
        units = createUnits()
    }

    override fun initialize(application: Application) {
        application.initializeMobileAds()
    }
}
