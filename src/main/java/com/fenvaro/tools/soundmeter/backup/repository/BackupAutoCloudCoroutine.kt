/*
 * Runs one cloud upload of the given files through the repository, passing the progress and
 * completion callbacks straight through.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import java.util.concurrent.CancellationException

internal class BackupAutoCloudCoroutine(
    private val repository: BackupRepository,
    private val taskId: Long,
    private val files: List<*>,
    private val progress: (String, Int, Int) -> Unit,
    private val done: () -> Unit
) {
    suspend fun run() {
        // A cancellation is caught and printed rather than rethrown, so run returns normally even
        // when the coroutine is cancelled.
        try {
            repository.uploadAudioToCloud(taskId, files, progress, done)
        } catch (e: CancellationException) {
            e.printStackTrace()
            // The message is only built, never logged.
            "autoCloudBackupAudio: CancellationException -> ${e.message}"
        }
    }
}
