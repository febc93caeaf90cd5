/*
 * Holds a cloud backup progress value with its description text.
 */
package app.backup

data class NotifyCloudBackupProgress(
    val progress: Float,
    val description: String,
)
