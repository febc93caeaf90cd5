/*
 * Shows a dialog for picking audio backup folders from cloud storage and passes the chosen folders
 * to the Builder's listener when Restore is tapped. A horizontal breadcrumb list tracks the folder
 * path, and a vertical list shows the current folder's contents. BackupRepository holds the
 * current restore directory, and both lists compare their items against it. On open,
 * loadDirectories replays the saved path into the breadcrumbs and then lists the root; folder taps
 * go through loadRestoreFiles instead. Each load runs on the IO dispatcher and posts showFiles or
 * showError back to the main thread, and each keeps its own Job, which is cancelled before a
 * restart and on dismiss.
 */
package com.fenvaro.tools.soundmeter.backup.ui.dialog

import app.cloud.binding.CloudPathItemBinding
import app.cloud.binding.CloudRestoreEmptyItemBinding
import app.cloud.binding.CloudRestoreFileItemBinding
import app.cloud.binding.DialogCloudBackupAudioSelectedBinding
import drive.DriveFile
import recyclerutils.bindingAdapter
import recyclerutils.linear
import recyclerutils.setup
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.preference.PreferenceManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.tools.dialog.BaseMenuDialogFragment
import com.fenvaro.tools.soundmeter.R
import com.fenvaro.tools.soundmeter.backup.recyclerview.BindingAdapter
import com.fenvaro.tools.soundmeter.backup.recyclerview.annotain.AnimationType
import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Takes the Builder so the positive button can reach its listener; instances are made through
 * Builder.build.
 */
class CloudBackupAudioSelectedDialog(private val builder: Builder) :
    BaseMenuDialogFragment() {
    /**
     * Null until bindViews binds it to containerView, so every view access goes through a safe
     * call.
     */
    private var binding: DialogCloudBackupAudioSelectedBinding? = null
    private val layoutRes = R.layout.dialog_cloud_backup_audio_selected
    /**
     * Audio backup folders the user has ticked. It is cleared on each navigation or root reload,
     * and a copy goes to the listener when Restore is tapped.
     */
    private val selectedFiles = mutableListOf<DriveFile>()
    /**
     * Holds the latest listing given to showFiles; select-all filters it for audio backup folders.
     */
    private val allFiles = mutableListOf<DriveFile>()
    private var isAllSelected = false
    /**
     * Theme number read from preferences in bindViews. Values 1 to 3 pick their matching
     * resources, and any other value falls to the theme 04 set.
     */
    private var theme = 1

    // Job for directory loading
    private var loadJob: Job? = null
    /**
     * Job listing one chosen folder; each loadRestoreFiles call cancels and replaces it.
     */
    private var restoreJob: Job? = null
    /**
     * Job listing the root; onDirectoryClicked also cancels it while the loading view is showing.
     */
    private var rootFilesJob: Job? = null

    override fun getLayoutResId(): Int = layoutRes

    /**
     * Appends a folder to the breadcrumb trail, with a "/" separator item between crumbs. Starting
     * from [root], this gives [root, "/", folder], three items, where the separator's id is "0".
     */
    private fun addDirectoryItem(googleDriveFile: DriveFile) {
        binding?.directoryRecycler?.let { recycler ->
            recycler.bindingAdapter?.apply {
                if (itemsCount > 0) {
                    // Rebinds the old last crumb so its text color is recomputed against the
                    // current directory. onFileClicked sets that directory before calling here, so
                    // the old crumb drops to the default color.
                    notifyItemChanged(itemsCount - 1)
                }
                // The first crumb gets no separator before it; later ones get a non-folder item
                // named "/", whose id is the index of the crumb it follows.
                if (itemsCount != 0) {
                    val index = itemsCount - 1
                    addItem(
                        DriveFile(
                            index.toString(), "/", "",
                            folder = false
                        )
                    )
                }
                addItem(googleDriveFile)
                // Scrolls to the new last item so the deepest crumb stays in view on a long
                // horizontal path.
                binding?.directoryRecycler?.apply {
                    adapter?.itemCount?.let {
                        if (it > 0) smoothScrollToPosition(it - 1)
                    }
                }
            }
        }
    }

    /**
     * Restores the saved restore path into the breadcrumbs, then lists the root. Calling it again
     * cancels a path replay still in progress.
     */
    private fun loadDirectories() {
        loadJob?.cancel()
        loadJob = lifecycleScope.launch(Dispatchers.IO) {
            val repository = BackupRepository.getInstance(requireActivity().application)
            try {
                // The callback may run once per folder on the path, so each step is posted to the
                // main thread to add the crumb and mark it as current.
                repository.autoLoadCloudRestorePath() {
                    lifecycleScope.launch(Dispatchers.Main) {
                        addDirectoryItem(it)
                        repository.setCurrentRestoreDirectory(it)
                    }
                }
            } catch (e: CancellationException) {
                // A CancellationException raised while the path is replayed ends the job here: the
                // spinner is hidden and the message replaces the file list.
                lifecycleScope.launch(Dispatchers.Main) {
                    binding?.loadingView?.visibility = View.GONE
                    showError(e.message.toString())
                }
                return@launch
            }
            // Pauses one second after the path replay, then starts the root listing as a separate
            // job.
            delay(1000)
            repository.getCurrentRestoreDirectory()
            loadRootFiles()
        }
    }

    /**
     * Returns a color resource id, not a color; callers resolve it with ContextCompat.getColor.
     */
    private val okTextColor: Int
        get() {
            return when (theme) {
                1 -> R.color.dialog_theme_01_ok_text
                2 -> R.color.dialog_theme_02_ok_text
                3 -> R.color.dialog_theme_03_ok_text
                else -> R.color.dialog_theme_04_ok_text
            }
        }

    private val defaultTextColor: Int
        get() {
            return when (theme) {
                1 -> R.color.theme_01_default_text
                2 -> R.color.theme_02_default_text
                3 -> R.color.theme_03_default_text
                else -> R.color.theme_04_default_text
            }
        }

    private val contextTextColor: Int
        get() {
            return when (theme) {
                1 -> R.color.dialog_theme_01_context_text
                2 -> R.color.dialog_theme_02_context_text
                3 -> R.color.dialog_theme_03_context_text
                else -> R.color.dialog_theme_04_context_text
            }
        }

    private fun onSelectAllClicked(view: View) {
        // This toggles between all and none. A partial selection counts as "not all", so the first
        // tap selects every audio backup folder.
        val audioFiles = allFiles.filter {
            it.isDirectory && it.description?.contains("Audio Backup Directory") == true
        }
        // Only sizes are compared. With three audio folders and one ticked, 1 differs from 3, so
        // all three become selected; a second tap finds 3 equal to 3 and clears them.
        if (selectedFiles.size != audioFiles.size) {
            selectedFiles.clear()
            selectedFiles.addAll(audioFiles)
            isAllSelected = true
        } else {
            selectedFiles.clear()
            isAllSelected = false
        }
        // Emptying the list before setting it again makes every row rebind, so each checkbox and
        // card color follows the new selection.
        binding?.fileRecycler?.let { fileRecycler ->
            fileRecycler.bindingAdapter?.replaceItems(mutableListOf<DriveFile>())
        }
        binding?.fileRecycler?.let { fileRecycler ->
            fileRecycler.bindingAdapter?.setItems(allFiles)
        }
        updateSelectAllAlpha()
    }

    /**
     * Lists the contents of one folder in the background. Any earlier folder listing is cancelled
     * first, so only the latest tap fills the list.
     */
    private fun loadRestoreFiles(directory: DriveFile) {
        restoreJob?.cancel()
        restoreJob = lifecycleScope.launch(Dispatchers.IO) {
            val files = try {
                val backupRepository = BackupRepository.getInstance(requireActivity().application)
                backupRepository.loadCloudRestoreDirectory(directory)
            } catch (e: CancellationException) {
                lifecycleScope.launch(Dispatchers.Main) {
                    binding?.loadingView?.visibility = View.GONE
                    showError(e.message.toString())
                }
                return@launch
            }
            lifecycleScope.launch(Dispatchers.Main) {
                showFiles(files)
            }
        }
    }

    /**
     * Lists the top level of the cloud restore area. It clears the selection first, because the
     * ticked folders belong to the listing being replaced.
     */
    private fun loadRootFiles() {
        rootFilesJob?.cancel()
        rootFilesJob = lifecycleScope.launch(Dispatchers.IO) {
            selectedFiles.clear()
            val files = try {
                val backupRepository = BackupRepository.getInstance(requireActivity().application)
                backupRepository.refreshCloudRestoreFiles()
            } catch (e: CancellationException) {
                lifecycleScope.launch(Dispatchers.Main) {
                    binding?.loadingView?.visibility = View.GONE
                    showError(e.message.toString())
                }
                return@launch
            }
            lifecycleScope.launch(Dispatchers.Main) {
                showFiles(files)
            }
        }
    }

    /**
     * Fills the file list, hides the spinner, brings back the Refresh label and copies the listing
     * into allFiles for select-all.
     */
    private fun showFiles(files: List<DriveFile>?) {
        if (!files.isNullOrEmpty()) {
            binding?.fileRecycler?.let { fileRecycler ->
                fileRecycler.bindingAdapter?.setItems(files)
            }
        } else {
            // A single Int 0 stands for an empty or null result; the file adapter binds Int items
            // to the empty layout with the no-file text.
            binding?.fileRecycler?.let { fileRecycler ->
                fileRecycler.bindingAdapter?.setItems(listOf(0))
            }
        }
        binding?.loadingView?.visibility = View.GONE
        setNeutralText(getString(R.string.refresh))
        if (allFiles.isNotEmpty()) {
            allFiles.clear()
        }
        files?.let { allFiles.addAll(it) }
        // The return exits showFiles itself, not only the loop. The first audio backup folder
        // found leaves the select-all icon visible and skips hiding it below.
        files?.forEach {
            if (it.isDirectory && it.description?.contains("Audio Backup Directory") == true) {
                binding?.selectAllIcon?.visibility = View.VISIBLE
                return
            }
        }
        // INVISIBLE rather than GONE keeps the icon's space in the layout when no audio folder is
        // listed.
        binding?.selectAllIcon?.visibility = View.INVISIBLE
    }

    /**
     * Replaces the list with a single String item, which the file adapter shows in red on the
     * empty layout.
     */
    private fun showError(errorMsg: String) {
        binding?.fileRecycler?.let { fileRecycler ->
            fileRecycler.bindingAdapter
                ?.setItems(listOf(errorMsg))
        }
    }

    /**
     * Dims the Restore button to half opacity while nothing is selected; the positive listener
     * ignores taps in that state.
     */
    private fun updateSelectAllAlpha() {
        context?.let {
            getPositiveText()?.alpha = if (selectedFiles.isNotEmpty()) 1f else 0.5f
        }
    }

    /**
     * Jumps back to a crumb in the breadcrumb trail. It trims every crumb after the clicked one,
     * makes it the current directory and lists its contents.
     */
    private fun onDirectoryClicked(
        googleDriveFile: DriveFile,
        adapter: BindingAdapter,
        view: View
    ) {
        val directoryName = googleDriveFile.name
        val currentDirectory =
            BackupRepository.getInstance(requireActivity().application).getCurrentRestoreDirectory()
        // Directories are matched by name, so tapping the crumb already current does nothing.
        if (directoryName != currentDirectory?.name) {
            binding?.let {
                // While a load is still running, the path replay and the root listing are stopped
                // so a late result cannot overwrite the folder chosen here.
                if (it.loadingView.isVisible) {
                    rootFilesJob?.cancel()
                    loadJob?.cancel()
                }
            }
            selectedFiles.clear()
            updateSelectAllAlpha()
            // Trimming runs from the end. In [root, "/", A, "/", B], clicking A at index 2 removes
            // index 4 and then 3, which leaves [root, "/", A].
            val clickedIndex = adapter.items.indexOf(googleDriveFile)
            var removeItemIndex = adapter.itemsCount - 1
            while (removeItemIndex > clickedIndex) {
                adapter.removeItem(removeItemIndex)
                removeItemIndex--
            }
            BackupRepository.getInstance(requireActivity().application)
                .setCurrentRestoreDirectory(googleDriveFile)
            binding?.fileRecycler?.let { fileRecycler ->
                fileRecycler.bindingAdapter?.replaceItems(mutableListOf<DriveFile>())
            }
            binding?.loadingView?.visibility = View.VISIBLE
            setNeutralText("")
            loadRestoreFiles(googleDriveFile)
        }
    }

    /**
     * Handles a tap on a row of the file list. Audio backup folders toggle selection in place,
     * other folders are opened, and plain files are ignored.
     */
    private fun onFileClicked(
        googleDriveFile: DriveFile,
        fileBinding: CloudRestoreFileItemBinding,
        view: View
    ) {
        if (googleDriveFile.isDirectory && googleDriveFile.description?.contains("Audio Backup Directory") == true) {
            if (selectedFiles.contains(googleDriveFile)) {
                selectedFiles.remove(googleDriveFile)
            } else {
                selectedFiles.add(googleDriveFile)
            }
            // Restyles the tapped row directly through its binding instead of rebinding the
            // adapter; the colors match those set in onBind.
            if (selectedFiles.contains(googleDriveFile)) {
                fileBinding.card.setCardBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.dialog_operate_menu_positive_button_bg
                    )
                )
                fileBinding.fileNameText.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        okTextColor
                    )
                )
                fileBinding.checkBox.isChecked = true
            } else {
                fileBinding.card.setCardBackgroundColor(Color.TRANSPARENT)
                fileBinding.fileNameText.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        defaultTextColor
                    )
                )
                fileBinding.checkBox.isChecked = false
            }
            updateSelectAllAlpha()
            return
        }
        // Opening another folder drops the selection and pushes a crumb. It also clears the list
        // and shows the spinner until loadRestoreFiles posts the result.
        if (googleDriveFile.isDirectory) {
            selectedFiles.clear()
            updateSelectAllAlpha()
            BackupRepository.getInstance(requireActivity().application)
                .setCurrentRestoreDirectory(googleDriveFile)
            addDirectoryItem(googleDriveFile)
            binding?.fileRecycler?.let { fileRecycler ->
                fileRecycler.bindingAdapter?.replaceItems(mutableListOf<DriveFile>())
            }
            binding?.loadingView?.visibility = View.VISIBLE
            setNeutralText("")
            loadRestoreFiles(googleDriveFile)
        }
    }

    /**
     * Sets up theme, dialog buttons and both lists. The theme is read first because the color
     * getters and background choices used below depend on it.
     */
    override fun bindViews() {
        super.bindViews()
        context?.let { theme = PreferenceManager.getDefaultSharedPreferences(it).getInt("theme", 1) }
        // Back presses and outside touches cannot close the dialog; it closes only through its
        // buttons.
        isCancelable = false
        requireDialog().setCanceledOnTouchOutside(false)
        containerView?.let { binding = DialogCloudBackupAudioSelectedBinding.bind(it) }
        binding?.let {
            it.rootLayout.setBackgroundResource(
                when (theme) {
                    1 -> R.drawable.dialog_theme_01_bg
                    2 -> R.drawable.dialog_theme_02_bg
                    3 -> R.drawable.dialog_theme_03_bg
                    else -> R.drawable.dialog_theme_04_bg
                }
            )
        }
        context?.let {
            binding?.titleText?.setTextColor(ContextCompat.getColor(it, defaultTextColor))
            // Theme 2 uses the plain select-all icon, and every other theme uses the dark variant.
            binding?.selectAllIcon?.setImageResource(
                if (theme == 2) {
                    R.drawable.ic_nav_select_all
                } else {
                    R.drawable.ic_nav_select_all_dark
                }
            )
        }
        // The neutral button stays blank until the first listing arrives, when showFiles sets it
        // to Refresh.
        setNeutralText("")
        context?.let {
            setNeutralTextColor(ContextCompat.getColor(it, okTextColor))
            setNeutralRippleColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(it, R.color.gray_light)
                )
            )
        }
        setPositiveText(getString(R.string.restore))
        // Starts the Restore button dimmed, since no folder is selected yet.
        updateSelectAllAlpha()
        context?.let {
            setPositiveTextColor(ContextCompat.getColor(it, okTextColor))
            setPositiveRippleColor(
                ColorStateList.valueOf(
                    ContextCompat.getColor(it, R.color.gray_light)
                )
            )
        }
        context?.let {
            setNegativeTextColor(
                ContextCompat.getColor(
                    it,
                    contextTextColor
                )
            )
            setNegativeRippleColor(ColorStateList.valueOf(ContextCompat.getColor(it, R.color.gray_light)))
        }
        binding?.selectAllIcon?.setOnClickListener {
            onSelectAllClicked(it)
        }
        // The breadcrumb list scrolls horizontally and holds only DriveFile items, both real
        // folders and "/" separators.
        binding?.directoryRecycler?.let { directoryRecycler ->
            directoryRecycler.linear(
                orientation = RecyclerView.HORIZONTAL
            ).apply {
                setup {
                    setItemAnimation(AnimationType.ALPHA)
                    addType<DriveFile>(R.layout.item_cloud_direction_path)
                    onBind {
                        val directoryData = getModel<DriveFile>()
                        // The item binding is created by looking up its static bind method by name
                        val itemBinding = when (binding) {
                            // The result is cached in the holder's binding, so the reflective
                            // lookup runs only on a view's first bind and later binds reuse it.
                            null -> (CloudPathItemBinding::class.java.getMethod("bind", View::class.java)
                                .invoke(null, itemView) as CloudPathItemBinding).also { binding = it }
                            else -> binding as CloudPathItemBinding
                        }
                        itemBinding.pathText.text = directoryData.name
                        val directoryName = directoryData.name
                        val currentDirectory =
                            BackupRepository.getInstance(requireActivity().application)
                                .getCurrentRestoreDirectory()
                        // Highlights the crumb whose name matches the repository's current
                        // directory, and draws the rest in the default text color.
                        itemBinding.pathText.setTextColor(
                            if (directoryName == currentDirectory?.name) requireContext().resources.getColor(
                                okTextColor
                            ) else requireContext().resources.getColor(defaultTextColor)
                        )
                        // Separator items stop here, so they never get a click listener.
                        if (itemBinding.pathText.text == "/") {
                            return@onBind
                        }
                        itemBinding.card.setOnClickListener {
                            this@CloudBackupAudioSelectedDialog.onDirectoryClicked(
                                directoryData,
                                this@setup,
                                it
                            )
                        }
                    }
                }

            }
        }
        // The vertical file list mixes three item types: DriveFile rows, an Int placeholder for an
        // empty result, and String error messages.
        binding?.fileRecycler?.let { fileRecycler ->
            fileRecycler.linear().apply {
                setup {
                    setItemAnimation(AnimationType.ALPHA)
                    // Int and String items share the empty layout; they differ only in the text
                    // and color set further down.
                    addType<Int>(R.layout.item_cloud_restore_file_empty)
                    addType<String>(R.layout.item_cloud_restore_file_empty)
                    addType<DriveFile>(R.layout.item_cloud_restore_file)
                    onBind {
                        // A binding that does not fit the item's layout fails to bind and yields null
                        val fileBinding: CloudRestoreFileItemBinding? = when (binding) {
                            // On an empty-layout row the file binding's bind throws, because its
                            // views are missing. Reflection wraps that throw as
                            // InvocationTargetException, so it yields null and this part is
                            // skipped.
                            null -> try {
                                (CloudRestoreFileItemBinding::class.java.getMethod("bind", View::class.java)
                                    .invoke(null, itemView) as? CloudRestoreFileItemBinding).also { binding = it }
                            } catch (e: InvocationTargetException) {
                                null
                            }
                            else -> binding as? CloudRestoreFileItemBinding
                        }
                        fileBinding?.let {
                            val file = getModel<DriveFile>()
                            it.fileCover.setImageResource(
                                if (!file.isDirectory) {
                                    R.drawable.ic_cloud_drive_file
                                } else {
                                    // Folders whose description mentions note backups get the note
                                    // folder icon, and other folders get the generic one.
                                    if (file.description?.contains("Note Backup Directory") == true) R.drawable.ic_cloud_drive_directory_note else R.drawable.ic_cloud_drive_directory
                                }
                            )
                            it.fileNameText.text = file.name


                            // Only audio backup folders show a checkbox, styled for the current
                            // theme; other rows hide it completely.
                            if (file.isDirectory && file.description?.contains("Audio Backup Directory") == true) {
                                it.checkBox.visibility = View.VISIBLE
                                it.checkBox.setBackgroundResource(
                                    when(theme){
                                        1 -> R.drawable.theme_01_checkbox_selector
                                        2 -> R.drawable.theme_02_checkbox_selector
                                        3 -> R.drawable.theme_03_checkbox_selector
                                        else -> R.drawable.theme_04_checkbox_selector
                                    }
                                )
                            } else {
                                it.checkBox.visibility = View.GONE
                            }

                            // Selection is applied again on every bind, so recycled rows and rows
                            // rebound after select-all show the right state.
                            if (selectedFiles.contains(file)) {
                                it.card.setCardBackgroundColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.dialog_operate_menu_positive_button_bg
                                    )
                                )
                                it.fileNameText.setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        okTextColor
                                    )
                                )
                                it.checkBox.isChecked = true
                            } else {
                                it.card.setCardBackgroundColor(Color.TRANSPARENT)
                                it.fileNameText.setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        defaultTextColor
                                    )
                                )
                                it.checkBox.isChecked = false
                            }
                            // Passes this row's binding so onFileClicked can restyle the row
                            // without a rebind.
                            it.card.setOnClickListener { view ->
                                onFileClicked(file, it, view)
                            }
                        }
                        // On a file row the holder already caches a CloudRestoreFileItemBinding,
                        // so this safe cast gives null; only empty-layout rows get a binding here.
                        val emptyBinding: CloudRestoreEmptyItemBinding? = when (binding) {
                            null -> try {
                                (CloudRestoreEmptyItemBinding::class.java.getMethod("bind", View::class.java)
                                    .invoke(null, itemView) as? CloudRestoreEmptyItemBinding).also { binding = it }
                            } catch (e: InvocationTargetException) {
                                null
                            }
                            else -> binding as? CloudRestoreEmptyItemBinding
                        }
                        emptyBinding?.let {
                            // An Int means the listing was empty. A String is an error message,
                            // drawn in red.
                            when (modelData) {
                                is Int -> {
                                    it.text.text = getString(R.string.no_file_data)
                                }
                                is String -> {
                                    it.text.setTextColor(Color.RED)
                                    it.text.text = modelData as String
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the selection and cancels all three loaders so no background result reaches the
     * closed dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        selectedFiles.clear()
        loadJob?.cancel()
        restoreJob?.cancel()
        rootFilesJob?.cancel()
    }

    /**
     * Starts the first load only after the views are ready, because loadDirectories and its
     * callbacks write to the bound lists.
     */
    override fun onViewsReady() {
        super.onViewsReady()
        loadDirectories()
    }

    override fun setupListeners() {
        super.setupListeners()
        // The neutral button acts as Refresh. It empties the list, shows the spinner and blanks
        // its own label until showFiles restores it.
        setNeutralListener {
            binding?.fileRecycler?.let { fileRecycler ->
                fileRecycler.bindingAdapter?.replaceItems(mutableListOf<DriveFile>())
            }
            binding?.loadingView?.visibility = View.VISIBLE
            setNeutralText("")
            loadRootFiles()
        }
        setPositiveListener {
            if (selectedFiles.isNotEmpty()) {
                // toMutableList gives the listener a new list, so clearing selectedFiles in
                // onDismiss does not empty the list the listener received.
                builder.listener?.invoke(selectedFiles.toMutableList())
                dismiss()
            }
        }
    }

    /**
     * Holds the callback that receives the selected folders, and creates the dialog with it.
     */
    class Builder {
        var listener: ((MutableList<DriveFile>) -> Unit)? = null
            private set

        fun setOnSelectedListener(listener: ((MutableList<DriveFile>) -> Unit)?) {
            this.listener = listener
        }

        fun build(): CloudBackupAudioSelectedDialog {
            return CloudBackupAudioSelectedDialog(this)
        }
    }
}
