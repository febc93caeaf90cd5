/*
 * Passed to createFile in backupFolderSetup. Calling it or reportError cancels the held scope with
 * the message.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class CreateFolderErrorCallback(val scope: CoroutineScope) : (String) -> Unit {

    override fun invoke(errorMsg: String) {
        reportError(errorMsg)
    }

    fun reportError(errorMsg: String) {
        scope.cancel(errorMsg)
    }

}
