/*
 * Contract for one ad network: a type id, the page classes it excludes, a possibly null unit per
 * slot index, a reset, and initialization with the Application.
 */
package source

import android.app.Application
import units.AdUnit

/**
 * One ad network: its units by slot (0 top banner, 1 interstitial, 2 banner, 4 app open) and the pages on which no
 * app-open ad may show.
 */
interface AdSource {
    fun type(): Int
    fun excludedClasses(): Collection<Class<*>>
    fun getUnit(index: Int): AdUnit?
    fun reset()
    fun initialize(application: Application)
}
