/*
 * Caches one value per Application. getInstance calls creator on the first call, and again
 * whenever a different Application object is passed, replacing the previous value; calls are
 * synchronized.
 */
package support

import android.app.Application

/** One instance per Application, made by creator on first use. */
class AdStateHolder<T>(private val creator: (Application) -> T) {
    private var application: Application? = null
    private var instance: T? = null

    @Synchronized
    fun getInstance(application: Application): T {
        if (this.application !== application) {
            instance = creator(application)
            this.application = application
        }
        @Suppress("UNCHECKED_CAST")
        return instance as T
    }
}
