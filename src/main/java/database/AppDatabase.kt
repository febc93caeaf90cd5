/*
 * A Room database of two tables, with one row per record that was backed up and one per record
 * whose backup failed. getInstance builds the database once, lazily, from the app context. The
 * subclass AppDatabase_Impl creates both tables when a new file opens, makes each DAO on first use
 * and watches both tables for changes.
 */
package database

import analytics.AnalyticsTracker
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.audio.backup.FailureDao
import app.audio.backup.FailureDaoImpl
import app.audio.backup.SuccessDao
import app.audio.backup.SuccessDaoImpl

/**
 * The cloud backup's bookkeeping: which records were backed up and which failed, through the first commit's DAOs
 * (SuccessDaoImpl, FailureDaoImpl). No Room annotation processor runs in this build (README): AppDatabase_Impl is
 * written by hand.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun successDao(): SuccessDao

    abstract fun failureDao(): FailureDao

    companion object {
        /**
         * Volatile, so threads that read the instance without the lock see the value written
         * inside the synchronized block; the second null check there keeps two threads from
         * building two databases.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /** The store of the running app (AnalyticsTracker.appContext, set by MyApplication). */
        @JvmStatic
        fun getInstance(): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(AnalyticsTracker.appContext, AppDatabase::class.java, "audio_backup.db")
                .build().also { instance = it }
        }
    }
}

/** What Room's annotation processor would generate for AppDatabase; Room finds it by its name. */
class AppDatabase_Impl : AppDatabase() {
    private val successDao by lazy { SuccessDaoImpl(this) }
    private val failureDao by lazy { FailureDaoImpl(this) }

    override fun successDao(): SuccessDao = successDao

    override fun failureDao(): FailureDao = failureDao

    /**
     * Schema version 1. The helper calls onCreate only for a file with no schema yet, so a change
     * to these CREATE statements reaches existing installs only through a higher version and
     * onUpgrade.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration(config.context, config.name,
            object : SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE audio_cloud_backup_success (id INTEGER PRIMARY KEY NOT NULL, audio_id INTEGER NOT NULL, success_date INTEGER NOT NULL)")
                    db.execSQL("CREATE TABLE audio_cloud_backup_failure (id INTEGER PRIMARY KEY NOT NULL, audio_id INTEGER NOT NULL, failure_date INTEGER NOT NULL)")
                }

                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
                }

                override fun onOpen(db: SupportSQLiteDatabase) {
                    // Hands the open database to RoomDatabase and starts invalidation tracking on
                    // it; without this, observers of the two tables are not told of writes.
                    mDatabase = db
                    internalInitInvalidationTracker(db)
                }
            }))

    override fun createInvalidationTracker() =
        InvalidationTracker(this, "audio_cloud_backup_success", "audio_cloud_backup_failure")

    /**
     * Both deletes run in one transaction, so either both tables are emptied or neither is.
     */
    override fun clearAllTables() = runInTransaction(Runnable {
        openHelper.writableDatabase.execSQL("delete from audio_cloud_backup_success")
        openHelper.writableDatabase.execSQL("delete from audio_cloud_backup_failure")
    })
}
