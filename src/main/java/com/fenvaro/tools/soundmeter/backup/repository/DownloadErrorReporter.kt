/*
 * Reports a download error by cancelling the given coroutine scope, with the message as the
 * cancellation reason.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class DownloadErrorReporter(private val scope: CoroutineScope) : (String) -> Unit {
    override fun invoke(errorMsg: String) = scope.cancel(errorMsg)
}
