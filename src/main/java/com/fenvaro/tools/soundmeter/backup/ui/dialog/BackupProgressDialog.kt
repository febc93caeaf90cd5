/*
 * A non-cancelable dialog that shows backup or restore progress: a title, a progress bar with a
 * percent label, and a list of description lines that grows as updates arrive. The caller builds
 * it through Builder and calls show to set button colors and listeners, then feeds updateProgress.
 * bindViews reads the "theme" preference and picks background and text colors from it; 1, 2 and 3
 * map to their own resources and any other value to theme 04. A finishing description or progress
 * 100 leaves only an OK button, and pressing it also finishes the activity when the bar reached
 * 100.
 */
package com.fenvaro.tools.soundmeter.backup.ui.dialog

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.preference.PreferenceManager
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.fenvaro.tools.dialog.BaseMenuDialogFragment
import com.fenvaro.tools.soundmeter.R
import com.fenvaro.tools.soundmeter.backup.recyclerview.annotain.AnimationType
import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository
import app.cloud.binding.BackupDescriptionBinding
import app.cloud.binding.DialogBackupProgressBinding
import analytics.AnalyticsTracker
import dialogutils.showDialog
import recyclerutils.bindingAdapter
import recyclerutils.linear
import recyclerutils.setup

/**
 * 备份、恢复进度对话框
 */
class BackupProgressDialog(private val builder: Builder) : BaseMenuDialogFragment() {

    /**
     * Null until bindViews finds containerView; every view update goes through safe calls, so
     * updates before then touch no views.
     */
    private var binding: DialogBackupProgressBinding? = null
    /**
     * Stays 1 when there is no context or no stored preference.
     */
    private var theme = 1

    @SuppressLint("SetTextI18n")
    override fun bindViews() {
        super.bindViews()
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(requireContext())?.let {
                theme = it.getInt("theme", 1)
            }
        }
        // Neither the back key nor a touch outside closes the dialog, so it closes through the
        // button listeners set in show.
        isCancelable = false// 是否可以返回键取消
        requireDialog().setCanceledOnTouchOutside(false)// 是否可取消
        // Blank at start; updateProgress puts the OK text here once a run ends.
        setPositiveText("")// 正面文字的说明
        containerView?.let { binding = DialogBackupProgressBinding.bind(it) }
        if (theme == 1) {
            binding?.backgroundView?.setBackgroundResource(R.drawable.dialog_theme_01_bg)
        } else if (theme == 2) {
            binding?.backgroundView?.setBackgroundResource(R.drawable.dialog_theme_02_bg)
        } else if (theme == 3) {
            binding?.backgroundView?.setBackgroundResource(R.drawable.dialog_theme_03_bg)
        } else {
            binding?.backgroundView?.setBackgroundResource(R.drawable.dialog_theme_04_bg)
        }
        context?.let {
            binding?.titleText?.setTextColor(ContextCompat.getColor(it, resolveDefaultTextColor()))
            binding?.percentText?.setTextColor(ContextCompat.getColor(it, resolveDefaultTextColor()))
        }
        builder.message?.let { binding?.titleText?.text = it }
        // The bar starts indeterminate at 0% until updateProgress passes a positive value.
        binding?.progressIndicator?.isIndeterminate = true
        binding?.percentText?.text = "0%"
        // The list holds plain String items, each bound into item_backup_description with the
        // theme's context text color; updateProgress appends to it.
        binding?.recyclerView?.linear()?.apply {
            setup {
                setItemAnimation(AnimationType.ALPHA)
                addType<String>(R.layout.item_backup_description)

                onBind {
                    val backupDescription = getModel<String>()
                    val binding = getBinding<BackupDescriptionBinding>()
                    binding.description.text = backupDescription
                    context?.let {
                        binding.description.setTextColor(ContextCompat.getColor(it, resolveContextTextColor()))
                    }
                }
            }

        }
    }

    private fun resolveOkTextColor(): Int {
        return if (theme == 1) {
            R.color.dialog_theme_01_ok_text
        } else if (theme == 2) {
            R.color.dialog_theme_02_ok_text
        } else if (theme == 3) {
            R.color.dialog_theme_03_ok_text
        } else {
            R.color.dialog_theme_04_ok_text
        }
    }

    private fun resolveDefaultTextColor(): Int {
        return if (theme == 1) {
            R.color.theme_01_default_text
        } else if (theme == 2) {
            R.color.theme_02_default_text
        } else if (theme == 3) {
            R.color.theme_03_default_text
        } else {
            R.color.theme_04_default_text
        }
    }

    private fun resolveContextTextColor(): Int {
        return if (theme == 1) {
            R.color.dialog_theme_01_context_text
        } else if (theme == 2) {
            R.color.dialog_theme_02_context_text
        } else if (theme == 3) {
            R.color.dialog_theme_03_context_text
        } else {
            R.color.dialog_theme_04_context_text
        }
    }

    fun show(activity: AppCompatActivity) {
        showDialog(activity) { _ ->
            setNegativeTextColor(ContextCompat.getColor(activity, resolveContextTextColor()))
            setNegativeRippleColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        activity,
                        R.color.gray_light
                    )
                )
            )
            setNegativeListener {
                // The negative button does not dismiss here; it calls stopBackup on the shared
                // repository (the backup or restore stops before its next record), then the
                // builder's onCancel (the restore's).
                BackupRepository.getInstance(AnalyticsTracker.getInstance()).stopBackup()
                builder.onCancel?.invoke()
            }
            setPositiveTextColor(ContextCompat.getColor(activity, resolveOkTextColor()))
            setPositiveRippleColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        activity,
                        R.color.gray_light
                    )
                )
            )
            // Dismisses first, then reads the bar's stored value. Only exactly 100 finishes the
            // activity; a run cancelled at 64% closes just the dialog.
            setPositiveListener {
                dismiss()
                val progress: Int? = binding?.progressIndicator?.progress
                "点击确定，关闭弹窗$progress"
                if (progress == 100)
                    activity.finish()
            }
        }
    }

    /**
     * Descriptions are matched to string resources by exact text. As a progress code, -100 hides
     * the bar and label and shows OK; 0 turns the bar indeterminate and hides the label; a
     * positive value is set on the bar; any other negative value resets the bar to 0.
     */
    fun updateProgress(progress: Int, description: String) {
        // While cancelling, the text of all three buttons is blanked.
        if(description==getString(R.string.canceling_wait)){
            this.setNeutralText("")
            this.setNegativeText("")
            this.setPositiveText("")
        }else if(description==getString(R.string.check_reselect_tip)
            ||description==getString(R.string.backup_failure_tip)
            ||description==getString(R.string.backup_cancel)
            ||description==getString(R.string.restore_cancel)
            ||description==getString(R.string.error_reselect_tip)
            ||description==getString(R.string.completed_tip)){
            this.setNeutralText("")
            this.setNegativeText("")
            this.setPositiveText(getString(R.string.ok))
        }else if(progress==100){
            this.setNeutralText("")
            this.setNegativeText("")
            this.setPositiveText(getString(R.string.ok))
        }
        binding?.progressIndicator?.let {
            // This check runs after the description checks and sets the OK text regardless of
            // them.
            if (progress == -100) {
                it.isIndeterminate = false
                it.visibility = View.GONE
                this.setNeutralText("")
                this.setNegativeText("")
                this.setPositiveText(getString(R.string.ok))
            } else {
                // Progress 0 switches back to indeterminate and keeps the previous bar value;
                // other negative values reset the bar to 0. A bar that is shown refuses the switch
                // to indeterminate, so it is hidden for the switch.
                val visibility = it.visibility
                it.visibility = View.INVISIBLE
                it.isIndeterminate = progress == 0
                it.visibility = visibility
                if (progress > 0) {
                    it.progress = progress
                } else if (progress < 0) {
                    it.progress = 0
                }
            }

        }
        binding?.percentText?.let {
            if (progress == -100) {
                it.visibility = View.GONE
            } else {
                it.visibility = if (progress == 0) View.GONE else View.VISIBLE
                // The label shows the bar's stored value, not the argument; for example,
                // updateProgress(-5, …) resets the bar to 0 and shows "0%".
                it.text = "${binding?.progressIndicator?.progress ?: 0}%"
            }
        }
        // An empty description adds no line and leaves the list's visibility unchanged.
        if (description.isNotEmpty())
            binding?.recyclerView?.apply {
                visibility = View.VISIBLE
                bindingAdapter.addItem(description)
                // 滚动到最新一条描述
                val itemCount = adapter?.itemCount ?: 0
                if (itemCount > 0) {
                    smoothScrollToPosition(itemCount - 1)
                }
            }
    }

    @LayoutRes
    override fun getLayoutResId(): Int = layoutId

    private val layoutId = R.layout.dialog_backup_progress

    /**
     * The dialog keeps a reference to this builder and reads message in bindViews and onCancel
     * when the negative button is clicked, so changes made before those moments still take effect.
     */
    class Builder {
        var message: String? = null        //标题
        var onCancel: (() -> Unit)? = null
        /**
         * The message and onCancel are carried over; when the message is null the layout's default
         * title stays.
         */
        fun build() = BackupProgressDialog(this)
    }
}
