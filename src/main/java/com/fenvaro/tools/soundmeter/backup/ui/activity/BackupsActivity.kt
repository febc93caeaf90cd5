/*
 * Binds the screen's rows to BackupRepository and RestoreViewModel: every action first checks the
 * sign-in and, without one, starts sign-in through the launcher instead. Backups run on a plain
 * thread and restores in the view model. Both report through one progress dialog. Restores report
 * through EventBus events, which this page receives only between onStart and onStop.
 */
package com.fenvaro.tools.soundmeter.backup.ui.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.backup.NotifyCloudBackupProgress
import app.backup.UpdateNotesEvent
import app.cloud.binding.ActivityBackupsBinding
import app.util.AdHelper
import com.fenvaro.tools.soundmeter.BR
import com.fenvaro.tools.soundmeter.R
import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository
import com.fenvaro.tools.soundmeter.backup.ui.dialog.BackupProgressDialog
import com.fenvaro.tools.soundmeter.backup.ui.dialog.CloudBackupAudioSelectedDialog
import com.fenvaro.tools.soundmeter.dialog.BackupDialog
import kotlinx.coroutines.launch
import launcher.ActivityLauncher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import restore.viewmodel.RestoreViewModel

/**
 * The cloud backup screen (settings and the record page start it): the Google account (sign in and out), backing
 * up all records, restoring picked records and the auto backup switch (VIP). After a restore it returns RESULT_OK
 * with an (empty) Intent, so the record lists reload.
 */
class BackupsActivity : BaseBackupActivity<ActivityBackupsBinding, RestoreViewModel>() {
    private val launcher = ActivityLauncher.Factory.create(this)
    private val repository by lazy { BackupRepository.getInstance(application) }
    /**
     * The latest dialog from showProgress; all backup and restore progress goes to it.
     */
    private var progressDialog: BackupProgressDialog? = null

    override fun getLayoutId() = R.layout.activity_backups

    override fun createViewModelInit() = ViewModelInit(BR.viewModel, RestoreViewModel::class.java)

    override fun onPostCreate() {
        // appTheme 1 to 3 pick their own background and text colours; any other value takes theme
        // 4's pair.
        val colors = when (appTheme) {
            1 -> R.color.theme_01_bg to R.color.theme_01_default_text
            2 -> R.color.theme_02_bg to R.color.theme_02_default_text
            3 -> R.color.theme_03_bg to R.color.theme_03_default_text
            else -> R.color.theme_04_bg to R.color.theme_04_default_text
        }
        binding.root.setBackgroundResource(colors.first)
        tintTexts(binding.root, ContextCompat.getColor(this, colors.second))
        binding.toolbar.setNavigationOnClickListener { finish() }
        // Each account update also refreshes the row's label from the current sign-in state:
        // signed in offers sign out, otherwise sign in.
        viewModel.accountInfo.observe(this) {
            binding.accountText.text = it
            binding.accountStateText.setText(if (repository.isLoggedIn()) R.string.sign_out else R.string.sign_in)
        }
        viewModel.checkLogin(this)
        binding.accountLayout.setOnClickListener {
            if (!repository.isLoggedIn()) viewModel.requestSignIn(launcher)
            else lifecycleScope.launch {
                repository.signOut()
                viewModel.setAccountInfo(getString(R.string.login_not))
            }
        }
        binding.backupLayout.setOnClickListener {
            if (!repository.isLoggedIn()) viewModel.requestSignIn(launcher)
            else BackupDialog(this, appTheme) { backUpAll() }.show()
        }
        binding.restoreLayout.setOnClickListener {
            if (!repository.isLoggedIn()) viewModel.requestSignIn(launcher)
            else CloudBackupAudioSelectedDialog.Builder().apply {
                setOnSelectedListener {
                    // The dialog is shown before the restore starts, and its cancel action calls
                    // cancelRestore.
                    showProgress(R.string.cloud_restore) { viewModel.cancelRestore() }
                    viewModel.restoreFiles(true, it)
                }
            }.build().show(supportFragmentManager, "restore")
        }
        binding.autoBackupSwitch.isChecked = repository.isAutoBackupEnabled
        binding.autoBackupLayout.setOnClickListener {
            // Turning auto backup on needs VIP, otherwise the VIP page opens; turning it off is
            // always allowed.
            if (!repository.isAutoBackupEnabled && !AdHelper.isVip(this)) AdHelper.openVipPage(this)
            else repository.isAutoBackupEnabled = !repository.isAutoBackupEnabled
            // Re-syncs the switch with the stored setting, so it stays off when the VIP page
            // opened instead.
            binding.autoBackupSwitch.isChecked = repository.isAutoBackupEnabled
        }
    }

    /**
     * Walks the view tree depth first and colours every TextView, including subclasses such as
     * buttons and switches.
     */
    private fun tintTexts(view: View, color: Int) {
        if (view is TextView) view.setTextColor(color)
        if (view is ViewGroup) for (i in 0 until view.childCount) tintTexts(view.getChildAt(i), color)
    }

    /**
     * Replaces progressDialog with a new dialog; cancel, when given, becomes its cancel action.
     */
    private fun showProgress(title: Int, cancel: (() -> Unit)? = null) {
        progressDialog = BackupProgressDialog.Builder().apply { message = getString(title); onCancel = cancel }.build().also { it.show(this) }
    }

    private fun backUpAll() {
        showProgress(R.string.backup_cloud)
        // The backup runs on its own thread; its callbacks use runOnUiThread before touching the
        // dialog.
        Thread {
            repository.backup(0L, emptyList(), { message, current, total ->
                runOnUiThread { progressDialog?.updateProgress(current * 100 / total, message) }
            }, {
                // The second callback resets the bar to 0 with the backup_cancel text.
                runOnUiThread { progressDialog?.updateProgress(0, getString(R.string.backup_cancel)) }
            })
        }.start()
    }

    /** Restore progress from RestoreViewModel: a fraction, 100f when done, -1f when it failed or was cancelled. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgress(event: NotifyCloudBackupProgress) {
        // Maps the event to the dialog's percent: 0.42f gives 42, exactly 100f gives 100, and -1f
        // gives -100.
        val progress = when {
            event.progress == 100f -> 100
            event.progress < 0 -> -100
            else -> (event.progress * 100).toInt()
        }
        // Skips the update when there is no dialog or it is not attached.
        progressDialog?.takeIf { it.isAdded }?.updateProgress(progress, event.description)
    }

    /** A restore ended. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatus(event: UpdateNotesEvent) {
        // Other ids leave the result unset.
        if (event.updateNoteId == -1L) setResult(RESULT_OK, Intent())
    }

    override fun onStart() {
        super.onStart()
        // Subscribers are active only between this call and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }
}
