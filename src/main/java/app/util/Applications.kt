/*
 * Returns the Application behind a Context, or null when the as? cast fails.
 */
package app.util

import android.app.Application
import android.content.Context

fun applicationOf(context: Context): Application? = context.applicationContext as? Application
