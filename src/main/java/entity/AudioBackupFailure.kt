package entity

/** A record (audioId = History.id) whose cloud backup failed at failureDate (ms); a row of audio_cloud_backup_failure. */
data class AudioBackupFailure(val id: Long, val audioId: Long, val failureDate: Long)
