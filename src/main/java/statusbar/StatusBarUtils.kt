package statusbar

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.view.WindowCompat

object StatusBarUtils {
    /**
     * Lays the content out under a status bar that shows only a black veil of the given alpha (0..255); a given
     * view is moved down by the bar's height.
     */
    @JvmStatic
    fun setTranslucent(activity: Activity, alpha: Int, view: View?) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        activity.window.statusBarColor = Color.argb(alpha, 0, 0, 0)
        view?.let {
            val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
            it.setPadding(it.paddingLeft, it.paddingTop + height, it.paddingRight, it.paddingBottom)
        }
    }
}
