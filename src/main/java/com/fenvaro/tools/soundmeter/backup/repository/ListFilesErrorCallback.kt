/*
 * Error handler for drive file listing that cancels the held coroutine scope, using the error
 * message.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class ListFilesErrorCallback(private val scope: CoroutineScope) : (String) -> Unit {
    override fun invoke(errorMsg: String) {
        scope.cancel(errorMsg)
    }
}
