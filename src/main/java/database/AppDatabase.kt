package database

import analytics.AnalyticsTracker
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.audio.backup.FailureDao
import app.audio.backup.SuccessDao
import entity.AudioBackupFailure
import entity.AudioBackupSuccess

/**
 * The cloud backup's bookkeeping: which records were backed up and which failed (SuccessDao, FailureDao). A plain
 * SQLite store: no Room annotation processor runs in this build (README).
 */
class AppDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "audio_backup.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE audio_cloud_backup_success (id INTEGER PRIMARY KEY NOT NULL, audio_id INTEGER NOT NULL, success_date INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE audio_cloud_backup_failure (id INTEGER PRIMARY KEY NOT NULL, audio_id INTEGER NOT NULL, failure_date INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun successDao(): SuccessDao = object : SuccessDao {
        override suspend fun deleteById(audioId: Long) =
            writableDatabase.execSQL("delete from audio_cloud_backup_success where audio_id = (?)", arrayOf(audioId))

        override suspend fun insertAll(audioBackupSuccess: Array<AudioBackupSuccess>) = audioBackupSuccess.forEach {
            writableDatabase.execSQL(
                "INSERT OR REPLACE INTO `audio_cloud_backup_success` (`id`,`audio_id`,`success_date`) VALUES (?,?,?)",
                arrayOf(it.id, it.audioId, it.successDate)
            )
        }

        override suspend fun deleteAll() = writableDatabase.execSQL("delete from audio_cloud_backup_success")
    }

    fun failureDao(): FailureDao = object : FailureDao {
        override suspend fun deleteById(audioId: Long) =
            writableDatabase.execSQL("delete from audio_cloud_backup_failure where audio_id = (?)", arrayOf(audioId))

        override suspend fun insertAll(audioBackupFailure: Array<AudioBackupFailure>) = audioBackupFailure.forEach {
            writableDatabase.execSQL(
                "INSERT OR REPLACE INTO `audio_cloud_backup_failure` (`id`,`audio_id`,`failure_date`) VALUES (?,?,?)",
                arrayOf(it.id, it.audioId, it.failureDate)
            )
        }

        override suspend fun getAll(): List<AudioBackupFailure> =
            readableDatabase.rawQuery("select * from audio_cloud_backup_failure", null).use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                    AudioBackupFailure(
                        it.getLong(it.getColumnIndexOrThrow("id")),
                        it.getLong(it.getColumnIndexOrThrow("audio_id")),
                        it.getLong(it.getColumnIndexOrThrow("failure_date"))
                    )
                }.toList()
            }
    }

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /** The store of the running app (AnalyticsTracker.appContext, set by MyApplication). */
        @JvmStatic
        fun getInstance(): AppDatabase = instance ?: synchronized(this) {
            instance ?: AppDatabase(AnalyticsTracker.appContext).also { instance = it }
        }
    }
}
