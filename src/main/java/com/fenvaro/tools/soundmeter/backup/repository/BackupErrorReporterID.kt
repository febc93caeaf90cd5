/*
 * Reporting an error cancels the held scope with that text as message, stopping its coroutines.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class BackupErrorReporterID(
    private val scope: CoroutineScope
) : (String) -> Unit {
    override fun invoke(errorMsg: String) = scope.cancel(errorMsg)
}
