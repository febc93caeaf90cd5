/*
 * Shows the stored history records in a checkable list so the user can pick some or all of them,
 * then delete them or back them up to the cloud. onCreate binds views and runs initUi, which reads
 * the theme and intent extras and starts RecordLoadTask. That task loads and filters records off
 * the main thread, builds the adapter, and then serves as the item check listener. The fields
 * records, selectedRecords, checkedStates, allSelected and selectionActive are shared by the task,
 * the menu and the buttons, and selection changes go through refreshTitle and
 * refreshSelectAllIcon. Deleting and backing up both run on new threads and post their results
 * back to the UI thread.
 */
package com.fenvaro.tools.soundmeter.activity;

import kotlin.Unit;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository;
import com.fenvaro.tools.soundmeter.backup.ui.dialog.BackupProgressDialog;
import com.fenvaro.tools.soundmeter.base.BaseActivity;
import com.fenvaro.tools.soundmeter.dialog.CommonDialog;
import com.fenvaro.tools.soundmeter.dialog.DialogLoading;
import com.fenvaro.tools.soundmeter.models.History;

import analytics.AnalyticsTracker;

import app.ui.mark.HistoryDeleteAdapter;

import app.util.AdHelper;
import app.util.DisplayUtils;
import app.util.DrawableTinter;
import app.util.ThemeIcons;
import app.util.ThemeUpdater;
import util.ToastUtil;

import database.HistoryRepository;

import launcher.ActivityLauncher;

import promotion.AppActions;

import toast.ToastHelper;

import promotion.PromotionPolicy;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecordDeleteActivity extends BaseActivity implements View.OnClickListener, MenuItem.OnMenuItemClickListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ImageView deleteButton;
    private ImageView cloudBackupButton;
    private LinearLayout deleteLayout;
    private LinearLayout rootLayout;
    private HistoryDeleteAdapter adapter;
    private GiftSwitchView giftView;
    private LinearLayoutManager layoutManager;
    private View bottomDivider;
    /**
     * Current list shown by the adapter; the load task replaces it with every stored record and
     * may then narrow it to keyword matches, so indexes into it are positions in the filtered
     * list.
     */
    private List records = new ArrayList<>();
    /**
     * Records the user has checked, in the order checked; delete and backup both act on exactly
     * this list.
     */
    private final List selectedRecords = new ArrayList<>();
    /**
     * Read from the "id" extra but used as a list position: it indexes records, checkedStates and
     * the adapter when a record arrives preselected.
     */
    private int recordId;
    private MenuItem selectAllItem;
    /**
     * Checked flag per list position, handed to the adapter's constructor and updated by the check
     * listener.
     */
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();
    /**
     * True while the select-all icon shows its unselected form, meaning the next select-all tap
     * selects every record; refreshSelectAllIcon flips it each time it swaps the icon.
     */
    private boolean allSelected = false;
    private ActivityLauncher authHelper = ActivityLauncher.Factory.create(this);
    private BackupProgressDialog backupDialog;
    /**
     * Last backup fraction between 0 and 1, kept so a cancel message can still show the reached
     * percentage.
     */
    private float backupProgress;
    private boolean hasSelectedId;
    /**
     * When a record is preselected, holds the position to scroll to and its offset.
     */
    private int[] jumpToPosition;
    private String searchKeyword;
    /**
     * Theme number from preferences, default 1; 2 selects dark icons, 1 to 3 select their own
     * resources and any other value uses the fourth set.
     */
    private int theme;
    /**
     * Tracks whether the buttons are currently enabled so refreshTitle only retints them when the
     * count crosses between zero and non-zero.
     */
    private boolean selectionActive;

    /**
     * Tints the back arrow black on theme 2 and white otherwise, then themes the delete bar; theme
     * must already be loaded.
     */
    private void applyNavigationIcon() {
        if (this.theme == 2) {
            this.toolbar.setNavigationIcon(DrawableTinter.tint(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_record_batchchoice_back, null), getResources().getColor(R.color.black)));
        } else {
            this.toolbar.setNavigationIcon(DrawableTinter.tint(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_record_batchchoice_back, null), getResources().getColor(R.color.white)));
        }
        this.applyThemeColors();
    }

    private void setupToolbar() {
        this.setSupportActionBar(this.toolbar);
        // The back arrow behaves exactly like the system back key.
        this.toolbar.setNavigationOnClickListener(view -> RecordDeleteActivity.this.onNavigationClick(view));
    }

    /**
     * Builds the title as the select string plus the count, e.g. "(3)" for three picks. Going from
     * 0 to 1 enables the buttons and going back to 0 disables them; a change such as 2 to 3
     * updates only the title.
     */
    private void refreshTitle() {
        String title = this.getString(R.string.select) + "(" + this.selectedRecords.size() + ")";
        this.toolbar.setTitle(title);
        if (this.selectedRecords.size() > 0 && !this.selectionActive) {
            this.setDeleteButtonsEnabled(true);
            this.selectionActive = true;
        } else if (this.selectedRecords.size() == 0 && this.selectionActive) {
            this.setDeleteButtonsEnabled(false);
            this.selectionActive = false;
        }
    }

    // Swaps the select-all icon and flips the flag that the next select-all action reads
    private void refreshSelectAllIcon() {
        // Returns before touching the flag while the menu is not yet created, so the flag keeps
        // its value until onCreateOptionsMenu calls this again.
        if (this.selectAllItem == null) {
            return;
        }
        // The selected icon takes a theme-specific tint; the unselected icon is tinted with theme
        // 2's background colour or white, matching the navigation icon.
        if (this.allSelected) {
            if (this.theme == 1) {
                this.selectAllItem.setIcon(DrawableTinter.tint(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_record_batchchoice_selected, null), getResources().getColor(R.color.record_delete_theme_01_selected)));
            } else if (this.theme == 2) {
                this.selectAllItem.setIcon(DrawableTinter.tint(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_record_batchchoice_selected, null), getResources().getColor(R.color.record_delete_theme_02_selected)));
            } else if (this.theme == 3) {
                this.selectAllItem.setIcon(DrawableTinter.tint(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_record_batchchoice_selected, null), getResources().getColor(R.color.record_delete_theme_03_selected)));
            } else {
                this.selectAllItem.setIcon(DrawableTinter.tint(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_record_batchchoice_selected, null), getResources().getColor(R.color.record_delete_theme_04_selected)));
            }
            this.allSelected = false;
        } else {
            if (this.theme == 2) {
                this.selectAllItem.setIcon(DrawableTinter.tint(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_record_batchchoice_select, null), getResources().getColor(R.color.theme_01_bg)));
            } else {
                this.selectAllItem.setIcon(DrawableTinter.tint(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_record_batchchoice_select, null), getResources().getColor(R.color.white)));
            }
            this.allSelected = true;
        }
    }

    /**
     * Asks for confirmation; only the OK button starts deleting, and cancel just closes the
     * dialog.
     */
    private void showDeleteConfirm() {
        CommonDialog dialog = new CommonDialog(
                this,
                this.theme,
                false,
                this.getString(R.string.delete),
                this.getString(R.string.is_delete),
                this.getString(R.string.ok),
                new CommonDialog.OnCommonClickListener() {

                    @Override
                    public void onOk() {
                        RecordDeleteActivity.this.startDeleteTask();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
        dialog.show();
    }

    private void initData() {
        // "id" defaults to position 0; "search_keyword" may be missing, in which case the load
        // task does no filtering.
        this.recordId = this.getIntent().getIntExtra("id", 0);
        this.hasSelectedId = this.getIntent().getBooleanExtra("has_selected_id", false);
        this.searchKeyword = this.getIntent().getStringExtra("search_keyword");
        String title;
        // With a preselected record the title starts at one and the buttons start enabled; the
        // scroll target is read only in that case.
        if (this.hasSelectedId) {
            title = this.getString(R.string.select) + "(1)";
            this.jumpToPosition = this.getIntent().getIntArrayExtra("jump_to_selected_item_position");
        } else {
            title = this.getString(R.string.select) + "(0)";
        }
        this.toolbar.setTitle((CharSequence) title);
        // The assignment sets selectionActive and passes the same value on, keeping the flag in
        // step with the button state that refreshTitle later compares against.
        this.setDeleteButtonsEnabled(this.selectionActive = this.hasSelectedId);
        this.layoutManager = new LinearLayoutManager(this);
        // 1 is LinearLayoutManager.VERTICAL.
        this.layoutManager.setOrientation(1);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Records load off the main thread; the layout manager is set first because the task
        // scrolls with it when the result arrives.
        new RecordLoadTask(this).execute((Object[]) new Void[0]);
    }

    /**
     * loadTheme runs first because every tinting step reads theme, and initData sets the toolbar
     * title before setupToolbar installs the toolbar as the action bar.
     */
    private void initUi() {
        this.loadTheme();
        if (!AdHelper.isVip(this)) {
            // Alternates between the two banner variants on each visit
            int showBannerNumber = preferences.getInt("show_banner_number", 0);
            // With the counter at 0 the visit writes 1 and shows the normal banner; the next visit
            // reads 1, writes 0 and shows the alternate one.
            if (showBannerNumber == 1) {
                preferences.edit().putInt("show_banner_number", 0).apply();
                showAlternateBannerAd();
            } else {
                preferences.edit().putInt("show_banner_number", ++showBannerNumber).apply();
                showBannerAd();
            }
        }
        applyTheme(this.theme, rootLayout, toolbar);
        this.initData();
        this.setupToolbar();
        this.applyNavigationIcon();
        this.deleteButton.setOnClickListener(this);
        this.cloudBackupButton.setOnClickListener(this);
    }

    private void loadTheme() {
        this.theme = preferences.getInt("theme", 1);
    }

    private void bindViews() {
        this.rootLayout = this.findViewById(R.id.record_delete_ll_root);
        this.toolbar = this.findViewById(R.id.record_delete_toolbar);
        this.recyclerView = this.findViewById(R.id.record_delete_recycle_view);
        this.deleteLayout = this.findViewById(R.id.record_delete_ll_delete);
        this.bottomDivider = this.findViewById(R.id.record_delete_v_bottom_divider);
        this.deleteButton = this.findViewById(R.id.record_delete_iv_delete);
        this.cloudBackupButton = this.findViewById(R.id.record_delete_iv_cloud_backup);
    }

    /**
     * Static and holding the activity only weakly, so a pending load does not keep a closed
     * activity alive; each callback first checks that the activity still exists. Once the adapter
     * is built it also handles item taps.
     */
    private static class RecordLoadTask extends AsyncTask
            implements HistoryDeleteAdapter.OnItemCheckListener {

        private final WeakReference activityRef;

        private RecordLoadTask(RecordDeleteActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemCheck(int position, HistoryDeleteAdapter.DeleteViewHolder holder) {
            RecordDeleteActivity activity = (RecordDeleteActivity) this.activityRef.get();
            if (activity != null) {
                holder.checkBox.toggle();
                RecordDeleteActivity.getAdapter(activity).setCheckState(position, false);
                RecordDeleteActivity.getCheckedStates(activity).put(position, holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {
                    RecordDeleteActivity.getSelectedRecords(activity).add((History) RecordDeleteActivity.getRecords(activity).get(position));
                    if (RecordDeleteActivity.getSelectedRecords(activity).size() == RecordDeleteActivity.getRecords(activity).size() && RecordDeleteActivity.isAllSelected(activity)) {
                        RecordDeleteActivity.refreshSelectAllIconOf(activity);
                    }
                } else {
                    RecordDeleteActivity.getSelectedRecords(activity).remove(RecordDeleteActivity.getRecords(activity).get(position));
                    if (!RecordDeleteActivity.isAllSelected(activity)) {
                        RecordDeleteActivity.refreshSelectAllIconOf(activity);
                    }
                }
                RecordDeleteActivity.refreshTitleOf(activity);
            }
        }

        /**
         * Runs on the worker thread. It replaces the activity's records with every stored history.
         * A non-empty keyword then narrows the list in place to entries whose title, or non-null
         * remark, contains the keyword regardless of case, as on the history page. Any exception
         * returns null, and then no adapter is built.
         */
        protected List loadRecords(Void[] params) {
            RecordDeleteActivity activity = (RecordDeleteActivity) this.activityRef.get();
            if (activity != null) {
                try {
                    RecordDeleteActivity.setRecords(activity, HistoryRepository.getInstance(activity.getApplicationContext()).getAll());
                    List filtered;
                    if (!TextUtils.isEmpty(RecordDeleteActivity.getSearchKeyword(activity))) {
                        filtered = new ArrayList<History>();
                        int count = RecordDeleteActivity.getRecords(activity).size();
                        for (int i = 0; i < count; ++i) {
                            History history = (History) RecordDeleteActivity.getRecords(activity).get(i);
                            String title = history.getTitle();
                            String remark = history.getRemark();
                            boolean matches = title.toLowerCase().contains(RecordDeleteActivity.getSearchKeyword(activity).toLowerCase()) || remark != null && remark.toLowerCase().contains(RecordDeleteActivity.getSearchKeyword(activity).toLowerCase());
                            if (matches) {
                                filtered.add(history);
                            }
                        }

                        // Filters into the same list object rather than assigning a new one, so
                        // the returned list and the activity's records stay one object.
                        RecordDeleteActivity.getRecords(activity).clear();
                        RecordDeleteActivity.getRecords(activity).addAll(filtered);
                        filtered.clear();
                    }

                    return RecordDeleteActivity.getRecords(activity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Also null when the activity is gone.
            return null;
        }

        /**
         * Builds the adapter on the UI thread from the loaded list and the shared checkedStates. A
         * preselected record is checked at recordId, which must be a valid position in the
         * filtered list, and added to the selection. When the selection already covers every
         * record, e.g. one preselected out of one, or zero of an empty list, the select-all icon
         * switches to selected. The check listener is attached after the adapter is set.
         */
        protected void onRecordsLoaded(List records) {
            super.onPostExecute(records);
            RecordDeleteActivity activity = (RecordDeleteActivity) this.activityRef.get();
            if (activity != null && records != null) {
                RecordDeleteActivity.setAdapter(activity, new HistoryDeleteAdapter(activity.getApplicationContext(), records, RecordDeleteActivity.getTheme(activity), RecordDeleteActivity.getCheckedStates(activity)));
                if (RecordDeleteActivity.hasSelectedIdOf(activity)) {
                    RecordDeleteActivity.getAdapter(activity).setCheckState(RecordDeleteActivity.getRecordId(activity), true);
                    RecordDeleteActivity.getSelectedRecords(activity).add((History) records.get(RecordDeleteActivity.getRecordId(activity)));
                    RecordDeleteActivity.getCheckedStates(activity).put(RecordDeleteActivity.getRecordId(activity), true);
                }

                RecordDeleteActivity.getRecyclerView(activity).setAdapter(RecordDeleteActivity.getAdapter(activity));
                if (RecordDeleteActivity.getSelectedRecords(activity).size() == RecordDeleteActivity.getRecords(activity).size()) {
                    RecordDeleteActivity.setAllSelected(activity, true);
                    RecordDeleteActivity.refreshSelectAllIconOf(activity);
                }

                RecordDeleteActivity.getAdapter(activity).setOnItemCheckListener(this);
                if (RecordDeleteActivity.hasSelectedIdOf(activity)) {
                    // jumpToPosition needs at least two entries here: [0] is the position and [1]
                    // the offset; the full redraw afterwards shows the preselected check.
                    RecordDeleteActivity.getLayoutManager(activity).scrollToPositionWithOffset(RecordDeleteActivity.getJumpToPosition(activity)[0], RecordDeleteActivity.getJumpToPosition(activity)[1]);
                    RecordDeleteActivity.getAdapter(activity).notifyDataSetChanged();
                }
            }

        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The raw-typed AsyncTask callbacks forward to the typed loadRecords and
            // onRecordsLoaded.
            return this.loadRecords((Void[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onRecordsLoaded((List) result);
        }
    }

    /**
     * Runs on the UI thread after deleteRecordFiles. Clearing the selection and refreshing the
     * title drops the count to zero and disables the buttons; the result code -1 is RESULT_OK,
     * telling the caller that records changed, and the screen then closes.
     */
    private void onDeleteFinished(DialogLoading dialog) {
        dialog.dismiss();
        if (this.adapter != null) {
            this.adapter.selectAll(false);
            this.adapter.notifyDataSetChanged();
        }

        this.selectedRecords.clear();
        this.refreshTitle();
        ToastHelper.show(this, this.theme, this.getString(R.string.delete_success));
        this.setResult(-1, new Intent());
        this.finish();
    }

    /**
     * Runs on the worker thread from startDeleteTask. For each selected record it removes the
     * local file when a path is set and the file exists, asks the backup repository to delete the
     * cloud copy by title and deletes the database row by id; File.delete's result is not checked.
     * The deleted records are then removed from records, and completion is posted to the UI thread
     * because the dialog and views must be touched there.
     */
    private void deleteRecordFiles(DialogLoading dialog) {
        int count = this.selectedRecords.size();
        for (int i = 0; i < count; ++i) {
            if (((History) this.selectedRecords.get(i)).getPath() != null) {
                File file = new File(((History) this.selectedRecords.get(i)).getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
            BackupRepository.Companion.getInstance(AnalyticsTracker.appContext).deleteCloudFile(((History) this.selectedRecords.get(i)).getTitle());
            HistoryRepository.getInstance(this.getApplicationContext()).deleteById(((History) this.selectedRecords.get(i)).getId());
        }

        this.records.removeAll(this.selectedRecords);
        this.runOnUiThread(() -> RecordDeleteActivity.this.onDeleteFinished(dialog));
    }

    private void updateBackupProgress(Integer current, Integer total, String message) {
        // Float division, e.g. 3 of 12 gives 0.25 and the dialog shows 25. The fraction is stored
        // even while the dialog is hidden, so a later cancel reports it.
        this.backupProgress = ((float) current) / total;
        if (this.backupDialog != null && this.backupDialog.isAdded() && this.backupDialog.isVisible()) {
            this.backupDialog.updateProgress((int) (this.backupProgress * 100.0F), message);
        }
    }

    /**
     * Progress callback for the repository; it hops to the UI thread and returns null in place of
     * a Unit value.
     */
    private Unit onBackupProgress(String message, Integer current, Integer total) {
        this.runOnUiThread(() -> RecordDeleteActivity.this.updateBackupProgress(current, total, message));
        return null;
    }

    /**
     * Shows the last reached percent with the cancel text, then resets the stored fraction to 0;
     * nothing changes while the dialog is not showing.
     */
    private void updateBackupCancelled() {
        if (this.backupDialog != null && this.backupDialog.isAdded() && this.backupDialog.isVisible()) {
            this.backupDialog.updateProgress((int) (this.backupProgress * 100.0F), this.getString(R.string.backup_cancel));
            this.backupProgress = 0.0F;
        }
    }

    private Unit onBackupCancel() {
        this.runOnUiThread(() -> RecordDeleteActivity.this.updateBackupCancelled());
        return null;
    }

    /**
     * Runs on the worker thread from startCloudBackup, passing the current selection with progress
     * and cancel callbacks; an exception is printed and the dialog is left as it is.
     */
    private void runCloudBackup(BackupRepository repository) {
        int count = this.selectedRecords.size();
        new StringBuilder().append("\u5907\u4efd:").append(count);
        try {
            repository.backup(0L, this.selectedRecords, (message, current, total) -> RecordDeleteActivity.this.onBackupProgress(message, current, total), () -> RecordDeleteActivity.this.onBackupCancel());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The loading dialog is shown first and handed to the worker so onDeleteFinished can dismiss
     * it.
     */
    private void startDeleteTask() {
        final DialogLoading dialog = DialogLoading.showLoading(new WeakReference<>(this), this.theme, this.getString(R.string.deleting), false, false);
        new Thread(() -> RecordDeleteActivity.this.deleteRecordFiles(dialog)).start();
    }

    /**
     * The dialog is created, stored in backupDialog and shown before the thread starts, so the
     * progress and cancel updates find it; they skip updates while it is not added and visible.
     */
    private void startCloudBackup(BackupRepository repository) {
        BackupProgressDialog.Builder builder = new BackupProgressDialog.Builder();
        builder.setMessage(this.getString(R.string.backup_cloud));
        this.backupDialog = builder.build();
        this.backupDialog.show(this);
        new Thread(() -> RecordDeleteActivity.this.runCloudBackup(repository)).start();
    }

    /**
     * A false login result returns without starting the backup.
     */
    private Unit onLoginResult(BackupRepository repository, Boolean success) {
        if (success) {
            this.startCloudBackup(repository);
        }

        return null;
    }

    private void onNavigationClick(View view) {
        this.onBackPressed();
    }

    /**
     * Clears the selection first so both branches start empty. allSelected is read before
     * refreshSelectAllIcon flips it: when true every record in the current, possibly filtered,
     * list is checked and added; otherwise all are unchecked and the selection stays empty. Needs
     * the adapter built by the load task.
     */
    private void selectAll() {
        this.selectedRecords.clear();
        if (this.allSelected) {
            this.adapter.selectAll(true);
            this.refreshSelectAllIcon();
            this.selectedRecords.addAll(this.records);
        } else {
            this.adapter.selectAll(false);
            this.refreshSelectAllIcon();
        }

        this.refreshTitle();
    }

    /**
     * Picks the delete bar background and divider colour for themes 1 to 3, with any other value
     * falling back to the fourth set.
     */
    private void applyThemeColors() {
        if (this.theme == 2) {
            this.deleteLayout.setBackgroundResource(R.drawable.theme_02_dialog_ripple_effect_border);
            this.bottomDivider.setBackgroundResource(R.color.theme_02_divider_color);
        } else if (this.theme == 1) {
            this.deleteLayout.setBackgroundResource(R.drawable.theme_01_dialog_ripple_effect_border);
            this.bottomDivider.setBackgroundResource(R.color.theme_01_divider_color);
        } else if (this.theme == 3) {
            this.deleteLayout.setBackgroundResource(R.drawable.theme_03_dialog_ripple_effect_border);
            this.bottomDivider.setBackgroundResource(R.color.theme_03_divider_color);
        } else {
            this.deleteLayout.setBackgroundResource(R.drawable.theme_04_dialog_ripple_effect_border);
            this.bottomDivider.setBackgroundResource(R.color.theme_04_divider_color);
        }

    }

    /**
     * Enables or disables both action buttons together and retints them: solid when enabled and
     * translucent when disabled, black on theme 2 and white otherwise.
     */
    private void setDeleteButtonsEnabled(boolean enabled) {
        if (enabled) {
            if (!this.deleteButton.isEnabled()) {
                this.deleteButton.setEnabled(true);
            }

            if (!this.cloudBackupButton.isEnabled()) {
                this.cloudBackupButton.setEnabled(true);
            }

            if (this.theme == 2) {
                ThemeIcons.setTintedIcon(this, R.drawable.ic_record_batchchoice_delete, this.deleteButton, this.getResources().getColor(R.color.black));
                ThemeIcons.setTintedIcon(this, R.drawable.ic_sidebar_cloud_backup, this.cloudBackupButton, this.getResources().getColor(R.color.black));
            } else {
                ThemeIcons.setTintedIcon(this, R.drawable.ic_record_batchchoice_delete, this.deleteButton, this.getResources().getColor(R.color.white));
                ThemeIcons.setTintedIcon(this, R.drawable.ic_sidebar_cloud_backup, this.cloudBackupButton, this.getResources().getColor(R.color.white));
            }
        } else {
            if (this.deleteButton.isEnabled()) {
                this.deleteButton.setEnabled(false);
            }

            if (this.cloudBackupButton.isEnabled()) {
                this.cloudBackupButton.setEnabled(false);
            }

            if (this.theme == 2) {
                ThemeIcons.setTintedIcon(this, R.drawable.ic_record_batchchoice_delete, this.deleteButton, this.getResources().getColor(R.color.black_translucent));
                ThemeIcons.setTintedIcon(this, R.drawable.ic_sidebar_cloud_backup, this.cloudBackupButton, this.getResources().getColor(R.color.black_translucent));
            } else {
                ThemeIcons.setTintedIcon(this, R.drawable.ic_record_batchchoice_delete, this.deleteButton, this.getResources().getColor(R.color.white_translucent));
                ThemeIcons.setTintedIcon(this, R.drawable.ic_sidebar_cloud_backup, this.cloudBackupButton, this.getResources().getColor(R.color.white_translucent));
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.record_delete_iv_delete) {
            this.showDeleteConfirm();
        } else if (view.getId() == R.id.record_delete_iv_cloud_backup) {
            if (DisplayUtils.isNetworkAvailable(this)) {
                BackupRepository repository = BackupRepository.Companion.getInstance(AnalyticsTracker.appContext);
                if (repository.isLoggedIn()) {
                    this.startCloudBackup(repository);
                } else {
                    repository.requestLogin(this.authHelper, (success) -> this.onLoginResult(repository, (Boolean) success));
                }
            } else {
                ToastUtil.show(this, this.getString(R.string.check_network_connect));
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_record_delete);
        this.bindViews();
        this.initUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_record_delete, menu);
        MenuItem giftItem = menu.findItem(R.id.record_delete_menu_gift);
        this.selectAllItem = menu.findItem(R.id.record_delete_menu_select_all);
        if (PromotionPolicy.isGiftEnabled(this) && !AppActions.isVip(this) && !AdHelper.isVip(this)) {
            giftItem.setVisible(true);
            View customView = LayoutInflater.from(this).inflate(net.fenvaro.promotionsdk.R.layout.layout_toolbar_gift_item, null);
            this.giftView = customView.findViewById(net.fenvaro.promotionsdk.R.id.iv_gift_cover);
            AppActions.setupGiftMenuItem(this, giftItem, this.giftView);
        } else {
            giftItem.setVisible(false);
        }

        this.refreshSelectAllIcon();
        this.selectAllItem.setOnMenuItemClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases the gift view, which exists only when the gift item was shown.
        super.onDestroy();
        if (this.giftView != null) {
            this.giftView.release();
            this.giftView = null;
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.record_delete_menu_select_all) {
            this.selectAll();
        }

        // Returns true for every item so the tap counts as handled.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; the screen stays on by default
        // unless the preference is false, and null preferences clear the flag.
        if (preferences != null && preferences.getBoolean("keep_screen_on", true)) {
            this.getWindow().addFlags(128);
        } else {
            this.getWindow().clearFlags(128);
        }

        ThemeUpdater.update(this, this.theme, preferences);
    }

    /**
     * These package-level static accessors let the nested load task read and change this
     * activity's private state through its weak reference.
     */
    static List getRecords(RecordDeleteActivity activity) {
        return activity.records;
    }

    static int getTheme(RecordDeleteActivity activity) {
        return activity.theme;
    }

    static SparseBooleanArray getCheckedStates(RecordDeleteActivity activity) {
        return activity.checkedStates;
    }

    static List getSelectedRecords(RecordDeleteActivity activity) {
        return activity.selectedRecords;
    }

    static boolean isAllSelected(RecordDeleteActivity activity) {
        return activity.allSelected;
    }

    static boolean hasSelectedIdOf(RecordDeleteActivity activity) {
        return activity.hasSelectedId;
    }

    static int getRecordId(RecordDeleteActivity activity) {
        return activity.recordId;
    }

    static HistoryDeleteAdapter getAdapter(RecordDeleteActivity activity) {
        return activity.adapter;
    }

    static LinearLayoutManager getLayoutManager(RecordDeleteActivity activity) {
        return activity.layoutManager;
    }

    static RecyclerView getRecyclerView(RecordDeleteActivity activity) {
        return activity.recyclerView;
    }

    static int[] getJumpToPosition(RecordDeleteActivity activity) {
        return activity.jumpToPosition;
    }

    static void refreshTitleOf(RecordDeleteActivity activity) {
        activity.refreshTitle();
    }

    static void refreshSelectAllIconOf(RecordDeleteActivity activity) {
        activity.refreshSelectAllIcon();
    }

    static String getSearchKeyword(RecordDeleteActivity activity) {
        return activity.searchKeyword;
    }

    static void setAllSelected(RecordDeleteActivity activity, boolean flag) {
        activity.allSelected = flag;
    }

    static void confirmDelete(RecordDeleteActivity activity) {
        activity.startDeleteTask();
    }

    static void setAdapter(RecordDeleteActivity activity, HistoryDeleteAdapter adapter) {
        activity.adapter = adapter;
    }

    static void setRecords(RecordDeleteActivity activity, List records) {
        activity.records = records;
    }
}
