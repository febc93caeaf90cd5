/*
 * Wraps one registered StartActivityForResult launcher so that each launch can pass its own
 * callback. The stored callback receives whatever result comes back.
 */
package launcher

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Starts an activity for its result and hands the result to the callback of that launch. Created while the
 * activity is created (a field), as registerForActivityResult requires.
 */
class ActivityLauncher private constructor(activity: ComponentActivity) {
    /**
     * Only the latest callback is kept. A second launch before the first result arrives replaces
     * it, and a result that arrives while it is still null is dropped.
     */
    private var callback: ((ActivityResult) -> Unit)? = null
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        callback?.invoke(it)
    }

    fun launch(intent: Intent, callback: (ActivityResult) -> Unit) {
        this.callback = callback
        launcher.launch(intent)
    }

    object Factory {
        @JvmStatic
        fun create(activity: ComponentActivity) = ActivityLauncher(activity)
    }
}
