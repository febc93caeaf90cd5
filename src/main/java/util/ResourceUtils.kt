/*
 * Gives Java callers a static way to read a string resource from a context.
 */
package util

import android.content.Context
import androidx.annotation.StringRes

object ResourceUtils {
    @JvmStatic
    fun getString(@StringRes id: Int, context: Context): String = context.getString(id)
}
