/*
 * Used as a (String) -> Unit error handler. Any reported message cancels the held coroutine scope
 * with that message as the reason.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class UploadHistoryErrorCallback(val scope: CoroutineScope) : (String) -> Unit {

    override fun invoke(errorMsg: String) {
        reportError(errorMsg)
    }

    fun reportError(errorMsg: String) {
        scope.cancel(errorMsg)
    }

}
