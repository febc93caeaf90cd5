package entity

/** A record (audioId = History.id) backed up to the cloud at successDate (ms); a row of audio_cloud_backup_success. */
data class AudioBackupSuccess(val id: Long, val audioId: Long, val successDate: Long)
