package concurrent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The scope for work that belongs to the app rather than to a screen, such as refreshing purchases or ending
 * the billing connection. A failing job does not cancel the others.
 */
val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
