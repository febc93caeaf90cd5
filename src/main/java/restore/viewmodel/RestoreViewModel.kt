/*
 * Runs the Drive restore flow for a screen: signing in, showing the account name, checking for
 * backups, restoring everything or selected files, and cancelling. Long calls to BackupRepository
 * run on Dispatchers.IO inside viewModelScope, and their results go out by postValue. Progress,
 * errors and completion go out as ProgressEvent posts on the default EventBus. The shared
 * cancelled flag and restoreJob link cancelRestore to whichever restore coroutine was started
 * last, so a restore must start before a cancel can stop it.
 */
package restore.viewmodel

import android.accounts.Account
import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.tools.soundmeter.R
import errors.DriveError
import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository
import app.backup.UpdateNotesEvent as BackupStatusEvent
import event.DriveErrorBus
import app.backup.NotifyCloudBackupProgress as ProgressEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import launcher.ActivityLauncher
import org.greenrobot.eventbus.EventBus
import util.ResourceUtils

/**
 * Exposes Drive account, sign-in, progress and error state for the restore screen. Progress and
 * completion go out as ProgressEvent and BackupStatusEvent through EventBus rather than through
 * LiveData.
 */
class RestoreViewModel(application: Application) : AndroidViewModel(application) {
    private val application: Application = application
    /**
     * Starts as the login_not string until a signed-in account is found.
     */
    private val _accountInfo = MutableLiveData(ResourceUtils.getString(R.string.login_not, application))
    val accountInfo: LiveData<String> = _accountInfo

    private val _progress = MutableLiveData<Boolean>()
    val progress: MutableLiveData<Boolean> = _progress

    private val _backupAvailable = MutableLiveData<Boolean>()
    val backupAvailable: MutableLiveData<Boolean> = _backupAvailable

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: MutableLiveData<String?> = _errorMessage

    /**
     * Holds only the most recent restore coroutine; starting a second restore replaces it, so
     * cancelRestore can no longer cancel the first.
     */
    private var restoreJob: Job? = null

    // Set when the user cancels; suppresses further progress and error events
    private var cancelled = false

    init {
        // Collects for the lifetime of viewModelScope, so Drive errors are handled only while this
        // ViewModel is alive.
        viewModelScope.launch {
            DriveErrorBus.errorFlow.collect { (error, message) ->
                when (error) {
                    // For the two auth errors, the account label is refreshed and a -1f progress
                    // event carries the message.
                    DriveError.USER_RECOVERABLE_AUTH, DriveError.GOOGLE_AUTH -> {
                        updateAccountName()
                        EventBus.getDefault().post(ProgressEvent(-1f, message))
                    }
                    else -> {}
                }
                // Runs for every error type, not only the auth errors matched above.
                _errorMessage.postValue(message)
            }
        }
    }

    private fun updateAccountName() {
        val repo = BackupRepository.getInstance(application)
        val account: Account? = repo.lastSignedInAccount()
        // Shows the account name, or the login_not text when the repository has no last signed-in
        // account; a null name becomes an empty string.
        setAccountInfo(if (account == null) {
            ResourceUtils.getString(R.string.login_not, application)
        } else {
            account.name.orEmpty()
        })
    }

    fun cancelRestore() {
        cancelled = true
        val repo = BackupRepository.getInstance(application)
        // In the RESTORE_FILE state the job is not cancelled and only a 0f wait message is posted.
        // The restore then ends through its completion callback, which sees cancelled and posts
        // restore_cancel. In any other state the job is cancelled at once.
        if (repo.restoreState() != BackupRepository.CloudRestoreState.RESTORE_FILE) {
            restoreJob?.cancel()
            EventBus.getDefault().post(ProgressEvent(-1f, application.getString(R.string.restore_cancel)))
        } else {
            EventBus.getDefault().post(ProgressEvent(0f, application.getString(R.string.canceling_wait)))
        }
    }

    fun signIn(activity: Activity) {
        viewModelScope.launch(Dispatchers.IO) {
            val repo = BackupRepository.getInstance(application)
            val logged = repo.signIn(activity)
            updateAccountName()
            // The sign-in result, not the account name, drives the progress LiveData.
            _progress.postValue(logged)
        }
    }

    fun restore(overwrite: Boolean) {
        restoreJob = viewModelScope.launch(Dispatchers.IO) {
            // Resetting here, inside the new coroutine, clears any cancel left over from an
            // earlier restore before this one reports progress.
            cancelled = false
            val result = try {
                val repo = BackupRepository.getInstance(application)
                repo.restoreAll(overwrite, { name: String, progress: Int, max: Int ->
                    if (!cancelled) {
                        // Sends the fraction progress/max, for example 3 of 12 gives 0.25. Because
                        // this is float division, a max of 0 gives NaN or Infinity instead of
                        // throwing.
                        EventBus.getDefault().post(ProgressEvent(progress.toFloat() / max, name))
                    }
                }, {
                    // The second callback posts restore_cancel only when the user has cancelled;
                    // otherwise it posts nothing.
                    if (cancelled) {
                        EventBus.getDefault().post(ProgressEvent(-1f, application.getString(R.string.restore_cancel)))
                    }
                })
            } catch (e: CancellationException) {
                if (!cancelled) {
                    EventBus.getDefault().post(ProgressEvent(-1f, e.message.toString()))
                }
                // Returning here skips the BackupStatusEvent post at the end, so a failed or
                // cancelled restore never sends one.
                return@launch
            } catch (e: Exception) {
                if (!cancelled) {
                    EventBus.getDefault().post(ProgressEvent(-1f, e.message.toString()))
                }
                return@launch
            }
            // Completion shows 100f and asks the file list to refresh, but only when the restore
            // succeeded and was not cancelled.
            if (result && !cancelled) {
                EventBus.getDefault().post(ProgressEvent(100f, application.getString(R.string.completed_tip)))
                try {
                    // A SecurityException from the broadcast is only logged, so it does not stop
                    // the BackupStatusEvent below.
                    application.sendBroadcast(Intent("refresh_file_list_broadcast"))
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            }
            EventBus.getDefault().post(BackupStatusEvent())
        }
    }

    fun restoreFiles(overwrite: Boolean, selectedFiles: List<app.catalog.DriveFile>) {
        restoreJob = viewModelScope.launch(Dispatchers.IO) {
            cancelled = false
            val result = try {
                val repo = BackupRepository.getInstance(application)
                repo.restoreFiles(overwrite, selectedFiles, { name: String, progress: Int, max: Int ->
                    if (!cancelled) {
                        EventBus.getDefault().post(ProgressEvent(progress.toFloat() / max, name))
                    }
                }, {
                    if (cancelled) {
                        EventBus.getDefault().post(ProgressEvent(-1f, application.getString(R.string.restore_cancel)))
                    }
                })
            } catch (e: CancellationException) {
                if (!cancelled) {
                    EventBus.getDefault().post(ProgressEvent(-1f, e.message.toString()))
                }
                return@launch
            } catch (e: Exception) {
                if (!cancelled) {
                    EventBus.getDefault().post(ProgressEvent(-1f, e.message.toString()))
                }
                return@launch
            }
            // Unlike restore, success here does not check cancelled. A false result posts
            // error_reselect_tip, at 100f, only when the user did not cancel.
            if (result) {
                EventBus.getDefault().post(ProgressEvent(100f, application.getString(R.string.completed_tip)))
                try {
                    application.sendBroadcast(Intent("refresh_file_list_broadcast"))
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            } else if (!cancelled) {
                EventBus.getDefault().post(ProgressEvent(100f, application.getString(R.string.error_reselect_tip)))
            }
            EventBus.getDefault().post(BackupStatusEvent())
        }
    }

    fun requestSignIn(launcher: ActivityLauncher) {
        val repo = BackupRepository.getInstance(application)
        // The callback checks for a cloud backup only after a successful sign-in; on failure,
        // neither the account label nor backupAvailable changes.
        repo.requestSignIn(launcher) { success ->
            if (success) {
                updateAccountName()
                viewModelScope.launch(Dispatchers.IO) {
                    val available = BackupRepository.getInstance(application).hasCloudBackup()
                    _backupAvailable.postValue(available)
                }
            }
        }
    }

    fun checkLogin(activity: Activity) {
        viewModelScope.launch(Dispatchers.IO) {
            val repo = BackupRepository.getInstance(application)
            // The account label is updated only when checkSignIn reports a signed-in user.
            if (repo.checkSignIn(activity)) {
                updateAccountName()
            }
        }
    }

    /**
     * Calls the repository on the caller's thread, unlike the other checks, which run on
     * Dispatchers.IO.
     */
    fun hasLocalBackup(): Boolean {
        return BackupRepository.getInstance(application).hasLocalBackup()
    }

    fun setAccountInfo(value: String) {
        // Uses postValue, so callers on the background coroutines above can set the value.
        _accountInfo.postValue(value)
    }
}
