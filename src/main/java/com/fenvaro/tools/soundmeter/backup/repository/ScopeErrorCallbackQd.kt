/*
 * Callable error handler that cancels the held coroutine scope, using the received message as the
 * cancellation message.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class ScopeErrorCallbackQd(private val scope: CoroutineScope) : (String) -> Unit {
    override fun invoke(errorMsg: String) {
        scope.cancel(errorMsg)
    }
}
