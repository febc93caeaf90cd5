/*
 * Runs the cloud backup on Drive. backupFolders finds or makes the folder chain SoundMeter_Backup,
 * then the device folder, then Audio. The top-level saveJson and backupHistoryFiles upload a JSON
 * text and a record's audio file, and restoreFiles downloads record folders back into the history.
 * Blocking entry points wrap suspend work in runBlocking on Dispatchers.IO. Failures travel as
 * CancellationException, which backupNow, deleteCloudFile and hasCloudBackup catch. stopRequested
 * is shared by backup and restore and cleared when either starts, and getInstance gives one
 * instance per process.
 */
package com.fenvaro.tools.soundmeter.backup.repository

import android.accounts.Account
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.preference.PreferenceManager
import app.drive.DriveRepository
import app.taskqueue.QueueTask
import app.taskqueue.TaskQueueManager
import app.util.AdHelper
import app.util.RecordFileHelper
import cloud.CloudDrive
import com.fenvaro.tools.soundmeter.R
import com.fenvaro.tools.soundmeter.models.History
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.FileContent
import com.google.gson.Gson
import database.AppDatabase
import database.HistoryRepository
import drive.DriveFile
import entity.AudioBackupFailure
import entity.AudioBackupSuccess
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import launcher.ActivityLauncher
import signin.GoogleSignIn

/** Fields of one Drive file, and of a listing of them. */
internal const val FOLDER_FIELDS = "id, name, mimeType, parents, description, trashed"
/**
 * Fields asked for in listings; md5Checksum appears only here, not in FOLDER_FIELDS.
 */
internal const val LIST_FIELDS = "files(id, name, mimeType, parents, description, md5Checksum, trashed)"
/**
 * Name of the JSON file in each record folder. Restore looks for it and treats every other file
 * there as audio.
 */
private const val HISTORY_JSON = "history.json"

/**
 * The cloud backup of the records on Google Drive: sign-in, backing up by hand and, for VIP users with auto backup
 * on, each saved record by itself (queued), the bookkeeping of which records were backed up (AppDatabase), and
 * restoring. On Drive: /SoundMeter_Backup/<this device>/Audio/<a folder per record with history.json and its audio>.
 */
class BackupRepository(val application: Application) {
    enum class CloudRestoreState { IDLE, RESTORE_FILE }

    private val drive = DriveRepository.DriveBuilder().apply { appName = application.getString(R.string.app_name) }.build()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(application)
    private val queue = TaskQueueManager().apply { setListener(BackupTaskListener()) }
    /**
     * The folder the restore screen is browsing. refreshCloudRestoreFiles lists it again, and
     * returns null while none is set.
     */
    private var currentRestoreDirectory: DriveFile? = null

    @Volatile
    private var stopRequested = false

    @Volatile
    private var restoreState = CloudRestoreState.IDLE

    /** While a queued backup runs. */
    @Volatile
    var isRunning = false
        private set

    val cloudProvider: CloudDrive get() = drive

    internal val isStopped: Boolean get() = stopRequested

    /** Auto backup of each saved record; a VIP feature, switched off when the user is no longer VIP. */
    var isAutoBackupEnabled: Boolean
        get() = preferences.getBoolean("auto_cloud_backup", false)
        set(value) = preferences.edit().putBoolean("auto_cloud_backup", value).apply()

    fun driveService(): CloudDrive? = drive

    fun application(): Application = application

    fun isLoggedIn(): Boolean = drive.isSignedIn()

    fun lastSignedInAccount(): Account? = GoogleSignIn.getLastSignedInAccount(application)?.account

    /** Interactive sign-in through the launcher's activity. */
    fun requestSignIn(launcher: ActivityLauncher, callback: (Boolean) -> Unit) =
        drive.signIn(application, launcher, ForwardResult(callback))

    fun requestLogin(launcher: ActivityLauncher, callback: (Boolean) -> Unit) = requestSignIn(launcher, callback)

    /** Signed in already, or again without asking the user. */
    suspend fun signIn(activity: Activity): Boolean = drive.isSignedIn() || drive.silentSignIn(activity)

    /**
     * Unlike signIn, this always tries the silent sign-in, even when already signed in.
     */
    suspend fun checkSignIn(activity: Activity): Boolean = drive.silentSignIn(activity)

    suspend fun signOut(): Boolean = drive.signOut(application)

    /** The Cancel button of the progress dialog: the running backup or restore stops before its next record. */
    fun stopBackup() {
        stopRequested = true
    }

    fun setRunning(running: Boolean) {
        isRunning = running
    }

    /**
     * Backs up the given records, or with none all records (taskId 0) or the record whose id is taskId; blocks.
     * progress gets (message, current, total); a failure ends with backup_failure_tip.
     */
    fun backup(taskId: Long, histories: List<History>, progress: (String, Int, Int) -> Unit, onStopped: () -> Unit) {
        // runBlocking holds the caller's thread until every record is done or the backup ends with
        // an error.
        runBlocking(Dispatchers.IO) { backupNow(taskId.toInt(), histories, progress, onStopped) }
    }

    private suspend fun backupNow(
        historyId: Int, histories: List<History>?, progress: (String, Int, Int) -> Unit, onStopped: () -> Unit,
    ): Boolean {
        // Cleared at the start, so a Cancel from an earlier run does not stop this one.
        stopRequested = false
        return try {
            coroutineScope {
                // With create true, backupFolders returns the full chain or throws, so !! cannot
                // fail. Index 1 is the device folder and index 2 the Audio folder.
                val folders = backupFolders(true)!!
                backupHistories(progress, this@BackupRepository, folders[1], folders[2], onStopped, histories, historyId)
            }
            true
        } catch (e: CancellationException) {
            // The exception message, such as the name of a folder or file that failed, is shown
            // before the general failure tip. Both report 0 of 1.
            e.message?.let { progress(it, 0, 1) }
            progress(application.getString(R.string.backup_failure_tip), 0, 1)
            false
        }
    }

    /** One record into its folder in backupDriveFile; a Drive failure throws CancellationException. */
    suspend fun backupHistory(
        backupDriveFile: DriveFile, history: History, current: Int, total: Int, progress: ((String, Int, Int) -> Unit)?,
    ) = coroutineScope { backupFolderSetup(this@BackupRepository, backupDriveFile, history, current, total, progress) }

    suspend fun saveHistory(
        folder: DriveFile, history: History, fileName: String, current: Int, total: Int,
        progress: ((String, Int, Int) -> Unit)?,
    ) = saveHistoryBackup(history, this, folder.id, folder, current, total, progress)

    /** Auto backup: queues the record (by id) when auto backup is on; the queue backs up one record at a time. */
    fun backupRecord(activity: Activity, recordId: Int) {
        // With auto backup off nothing is queued. The task id is the record id as text.
        if (!isAutoBackupEnabled) return
        queue.addTask(
            QueueTask(
                recordId.toString(),
                BackupTaskLauncher(recordId.toLong(), this, activity, TaskStartReporter, TaskFailReporter, TaskSuccessReporter)
            )
        )
    }

    suspend fun canBackup(activity: Activity): Boolean =
        isAutoBackupEnabled && AdHelper.isVip(activity) && signIn(activity)

    /** The queued backup of the record taskId. */
    suspend fun runBackup(taskId: Long, onSuccess: () -> Unit, onFailure: () -> Unit) {
        setRunning(true)
        var stopped = false
        // The progress callback is empty, so the queued run reports nothing; onStopped only sets
        // stopped.
        val done = backupNow(taskId.toInt(), null, { _, _, _ -> }, { stopped = true })
        setRunning(false)
        // Success needs both a finished backup and no stop, so a stopped run counts as a failure.
        if (done && !stopped) onSuccess() else onFailure()
    }

    suspend fun markSucceeded(taskId: Long) {
        // DeleteFailure runs for the id before the success row, stamped with the current time, is
        // inserted. markFailed does the reverse.
        DeleteFailure(taskId)()
        AppDatabase.getInstance().successDao()
            .insertAll(arrayOf(AudioBackupSuccess(taskId, taskId, System.currentTimeMillis())))
    }

    suspend fun markFailed(taskId: Long) {
        DeleteSuccess(taskId)()
        AppDatabase.getInstance().failureDao()
            .insertAll(arrayOf(AudioBackupFailure(taskId, taskId, System.currentTimeMillis())))
    }

    /** The record was deleted before its backup ran: its bookkeeping goes too. */
    suspend fun handleMissingHistory(taskId: Long) {
        DeleteSuccess(taskId)()
        DeleteFailure(taskId)()
    }

    /** Deletes the record folder named title from the cloud backup, when signed in; blocks. */
    fun deleteCloudFile(title: String) = runBlocking(Dispatchers.IO) {
        // When not signed in, it returns at once without touching Drive.
        if (!drive.isSignedIn()) return@runBlocking
        try {
            coroutineScope {
                // With create false, a missing folder in the chain ends the call quietly. last()
                // is the Audio folder, and every folder named title in it is deleted.
                val folder = backupFolders(false)?.last() ?: return@coroutineScope
                drive.listFiles(application, LIST_FIELDS, title, DriveFile.FOLDER_MIME_TYPE, folder.id, false, ListBackupErrorCallback(this))
                    ?.forEach { drive.deleteFile(application, it.id, DeleteBackupErrorCallback(this)) }
            }
        } catch (e: CancellationException) {
            // A failure is only printed, and the caller gets no error.
            e.printStackTrace()
        }
    }

    /**
     * SoundMeter_Backup, this device's folder in it and the Audio folder in that, each made when missing if
     * create; null when one is missing. A Drive failure throws CancellationException.
     */
    private suspend fun CoroutineScope.backupFolders(create: Boolean): List<DriveFile>? {
        // Each name is looked up under the folder found before it, starting at the Drive root.
        var parent = "root"
        // The device folder joins Build.MANUFACTURER and Build.MODEL with a space, so two devices
        // of the same maker and model share one folder. Since map is inline, the return null
        // inside it leaves backupFolders itself.
        return listOf("SoundMeter_Backup", "${Build.MANUFACTURER} ${Build.MODEL}", "Audio").map { name ->
            val folder = drive.listFiles(
                application, LIST_FIELDS, name, DriveFile.FOLDER_MIME_TYPE, parent, false, ListBackupErrorCallback(this)
            )?.firstOrNull() ?: if (!create) return null else drive.createFile(
                application, name, DriveFile.FOLDER_MIME_TYPE, null, null, parent, CreateFolderErrorCallback(this)
            ) ?: throw CancellationException(String.format(application.getString(R.string.creating_folder_des), name))
            parent = folder.id
            folder
        }
    }

    /** Reports the folders from SoundMeter_Backup down to the Audio folder; throws CancellationException without. */
    suspend fun autoLoadCloudRestorePath(onPath: (DriveFile) -> Unit) = coroutineScope {
        (backupFolders(false) ?: throw CancellationException(application.getString(R.string.no_file_data))).forEach(onPath)
    }

    fun setCurrentRestoreDirectory(directory: DriveFile) {
        currentRestoreDirectory = directory
    }

    fun getCurrentRestoreDirectory(): DriveFile? = currentRestoreDirectory

    suspend fun refreshCloudRestoreFiles(): List<DriveFile>? = currentRestoreDirectory?.let { loadCloudRestoreDirectory(it) }

    suspend fun loadCloudRestoreDirectory(directory: DriveFile): List<DriveFile>? = coroutineScope {
        drive.listFiles(application, LIST_FIELDS, "", "", directory.id, false, ListBackupErrorCallback(this))
    }

    fun restoreState(): CloudRestoreState = restoreState

    /**
     * Restores the record folders: their history.json into the history (over a record of the same title when
     * overwrite, else beside none) and their audio into the record folder. True when every folder held a record.
     */
    suspend fun restoreFiles(
        overwrite: Boolean, files: List<app.catalog.DriveFile>, progress: (String, Int, Int) -> Unit, onStopped: () -> Unit,
    ): Boolean = coroutineScope {
        // Cleared at the start, as in backupNow.
        stopRequested = false
        val histories = HistoryRepository.getInstance(application)
        var restored = 0
        for ((index, folder) in files.withIndex()) {
            // Checked before each folder, so a Cancel takes effect between record folders.
            if (stopRequested) {
                onStopped()
                return@coroutineScope false
            }
            val children = drive.listFiles(application, LIST_FIELDS, "", "", folder.id, false, ListBackupErrorCallback(this))
            // A folder without history.json, or whose download fails, is skipped and not counted,
            // which makes the result false. For example, 3 folders with one skipped give 2 of 3.
            val json = children?.firstOrNull { it.name == HISTORY_JSON } ?: continue
            val stream = drive.downloadFile(application, json.id, null, DownloadBackupErrorCallback(this)) ?: continue
            val history: History = Gson().fromJson(ReadStreamText(stream).read(), HistoryTypeToken().type)
            // Every other child that is not a folder counts as audio, and the extension of the
            // first one names the local file.
            val audio = children.filter { !it.isFolder() && it.name != HISTORY_JSON }
            if (audio.isNotEmpty()) {
                val path = RecordFileHelper.buildOutputPath(
                    application, history.title, false, "." + RecordFileHelper.getFileExtension(audio[0].name.orEmpty())
                )
                restoreState = CloudRestoreState.RESTORE_FILE
                try {
                    DownloadFile(audio, progress, history.title, this@BackupRepository, path)(this)
                } finally {
                    restoreState = CloudRestoreState.IDLE
                }
                // The record points at the restored audio only when there was audio. Otherwise it
                // keeps the path from the JSON.
                history.path = path
            }
            val local = histories.all.firstOrNull { it.title == history.title }
            // Records are matched by title. A new title is inserted, and an existing one is
            // replaced only with overwrite and left alone otherwise, though it still counts as
            // restored.
            if (local == null) histories.insert(history) else if (overwrite) histories.updateHistory(local.id, history)
            restored++
            progress(history.title, index + 1, files.size)
        }
        // A stop during the last folder is caught here, since the loop check comes only before
        // each folder.
        if (stopRequested) onStopped()
        restored == files.size && !stopRequested
    }

    /** Restores every record folder of this device's backup. */
    suspend fun restoreAll(overwrite: Boolean, progress: (String, Int, Int) -> Unit, onStopped: () -> Unit): Boolean {
        val records = coroutineScope { backupFolders(false)?.last()?.let { loadCloudRestoreDirectory(it) } }
            ?.filter { it.isFolder() && it.description?.contains("Audio Backup Directory") == true }
        // No backup, or no record folders, gives false without calling restoreFiles.
        return !records.isNullOrEmpty() && restoreFiles(overwrite, records, progress, onStopped)
    }

    suspend fun hasCloudBackup(): Boolean = try {
        // True when the Audio folder has at least one subfolder. A missing folder gives false, and
        // so does a failure through the catch.
        coroutineScope { backupFolders(false)?.last()?.let { loadCloudRestoreDirectory(it) } }?.any { it.isFolder() } == true
    } catch (e: CancellationException) {
        false
    }

    /** Local backups (the zip files of the local backup) are there. */
    fun hasLocalBackup(): Boolean =
        File(application.getExternalFilesDir(null) ?: application.filesDir, "Backup").list()?.isNotEmpty() == true

    companion object {
        @Volatile
        private var instance: BackupRepository? = null

        @JvmStatic
        fun getInstance(context: Context): BackupRepository = instance ?: synchronized(this) {
            // The instance holds the application context, not the caller's context.
            instance ?: BackupRepositoryFactory.FACTORY(context.applicationContext as Application).also { instance = it }
        }
    }
}

internal fun application(repository: BackupRepository): Application = repository.application

internal fun isStopped(repository: BackupRepository): Boolean = repository.isStopped

/** Writes json as fileName into the folder folderId, over the file of that name when there is one. */
internal suspend fun saveJson(
    repository: BackupRepository, folderId: String, fileName: String, json: String, backupDriveFile: DriveFile,
    index: Int, size: Int, progress: ((String, Int, Int) -> Unit)?,
) = coroutineScope {
    val drive = repository.cloudProvider
    val content = ByteArrayContent("application/json", json.toByteArray())
    // An existing file of the same name in the folder is updated in place, so a repeated backup
    // adds no duplicate. A null from the update or the create becomes a CancellationException with
    // the file name as its message, which backupNow shows as progress text.
    val old = drive.listFiles(repository.application, LIST_FIELDS, fileName, "", folderId, false, UploadHistoryErrorCallback(this))
        ?.firstOrNull()
    (if (old != null) drive.updateFile(repository.application, old.id, FOLDER_FIELDS, null, content, null, false, SaveHistoryErrorCallback(this))
    else drive.createFile(repository.application, fileName, "application/json", null, content, folderId, SaveHistoryErrorCallback(this)))
        ?: throw CancellationException(fileName)
}

/** Uploads the record's audio file into its folder, over the file of that name when there is one. */
internal suspend fun backupHistoryFiles(
    repository: BackupRepository, history: History, backupDriveFile: DriveFile, index: Int, size: Int,
    progress: ((String, Int, Int) -> Unit)?,
) = coroutineScope {
    val drive = repository.cloudProvider
    // The Drive file takes the local file's name, so the lookup below finds the earlier upload of
    // the same file. A null result throws with that name.
    val file = File(history.path)
    // The audio is uploaded as raw bytes, and no MIME type is passed when the file is created.
    val content = FileContent("application/octet-stream", file)
    val old = drive.listFiles(repository.application, LIST_FIELDS, file.name, "", backupDriveFile.id, false, UploadDriveFileErrorCallback(this))
        ?.firstOrNull()
    (if (old != null) drive.updateFile(repository.application, old.id, FOLDER_FIELDS, null, content, null, false, UploadDriveFileErrorCallback(this))
    else drive.createFile(repository.application, file.name, null, null, content, backupDriveFile.id, UploadDriveFileErrorCallback(this)))
        ?: throw CancellationException(file.name)
}
