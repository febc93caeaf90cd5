/*
 * No replay, so a collector sees only errors sent after it subscribes; eight extra slots buffer
 * slow collectors.
 */
package event

import errors.DriveError
import kotlinx.coroutines.flow.MutableSharedFlow

/** Cloud drive errors with their message, for the screens that show the account. */
object DriveErrorBus {
    val errorFlow = MutableSharedFlow<Pair<DriveError, String>>(extraBufferCapacity = 8)
}
