/*
 * Takes upload progress callbacks and, only while the repository does not report all uploads
 * successful, turns the uploaded and total counts into a percentage.
 */
package com.fenvaro.tools.soundmeter.backup.repository

internal class BackupProgressListener(
    private val repository: BackupRepository
) : (String, Int, Int) -> Unit {
    override fun invoke(description: String, uploaded: Int, total: Int) =
        onProgress(description, uploaded, total)

    // Progress messages are only built, never logged.
    private fun onProgress(description: String, uploaded: Int, total: Int) {
        "autoCloudBackupAudio: description -> $description"
        if (!repository.isAllSuccess) {
            // Example: 3 of 12 gives 25.0; the division is in floating point, so a total of 0
            // gives NaN or Infinity instead of throwing.
            val currentProgress = ((uploaded / total.toFloat()) * 100).toFloat()
            "autoCloudBackupAudio: currentProgress -> $currentProgress"
        }
    }
}
