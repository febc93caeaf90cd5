/*
 * Builds an ad unit whose loaders map holds one AppOpenAdLoader under its priority key, 500;
 * Creator wraps that construction.
 */
package ads

import units.AdUnit
import units.NativeAdUnit as BaseAdUnit

class AppOpenAdRegistry : BaseAdUnit() {

    fun registerLoader() {
        val loader = AppOpenAdLoader()
        loaders[loader.priority] = loader
    }

    class Creator {
        fun create(): AdUnit = AppOpenAdRegistry().also { it.registerLoader() }
    }

    companion object {
        fun creator(): Creator = Creator()
    }
}
