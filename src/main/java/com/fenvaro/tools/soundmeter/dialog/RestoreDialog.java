/*
 * Lists the entries of BackupFiles.backupDir in a dialog, newest first, sized to 86% of the screen
 * width and styled by an integer theme. onCreate inflates the layout and binds the views, then
 * initWindow applies the theme and shows either the file list or an empty-state message, depending
 * on whether the directory has any entries. A tap on a row comes back through onFileClick, which
 * starts a RestoreTask for that file on a thread pool and closes the dialog. The listener given to
 * the constructor is not called here; it is handed on to that task.
 */
package com.fenvaro.tools.soundmeter.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.models.RestoreModel;

import app.util.DisplayUtils;
import app.util.DrawableTintUtil;
import app.util.FileSizeUtil;

import app.ui.mark.RestoreFileAdapter;

import backup.BackupFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import restore.RestoreContract;
import restore.RestoreTask;

/**
 * Acts as its own row-click listener, so the adapter reports tapped positions back into models.
 */
public class RestoreDialog extends AlertDialog implements RestoreFileAdapter.OnFileClickListener {
    private Context context;
    private int theme;
    private LinearLayout rootLayout;
    private TextView titleText;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private LinearLayout noFileLayout;
    private ImageView noFileIcon;
    private TextView noFileText, noFilePathText;
    /**
     * Filled by showFileList and passed to the adapter as the same list, so an adapter position
     * indexes straight into it in sorted order.
     */
    private List<RestoreModel> models = new ArrayList<>();
    /**
     * Used only in the empty-state text; the directory actually scanned is BackupFiles.backupDir.
     */
    private String filePath;
    /**
     * Not called by this dialog; passed to each RestoreTask started from onFileClick.
     */
    private RestoreContract.OnRestoreListener restoreListener;

    public RestoreDialog(Context context, int theme, String filePath, RestoreContract.OnRestoreListener restoreListener) {
        super(context);
        this.context = context;
        this.theme = theme;
        this.filePath = filePath;
        this.restoreListener = restoreListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_restore);
        bindViews();
        // bindViews must run first because initWindow and applyTheme use the bound views.
        initWindow();
    }

    private void initWindow() {
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // Example: on a 1080-pixel-wide screen, 1080 × 0.86 = 928.8, which the cast truncates
            // to 928.
            int width = (int) (DisplayUtils.getScreenWidth(context) * 0.86f);
            params.width = width;
            window.setAttributes(params);
        }
        applyTheme();
        File dir = BackupFiles.backupDir;
        // A missing directory, a listing that returns null and an empty directory all lead to the
        // empty-state view.
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length != 0) {
                showFileList(true);
            } else {
                showFileList(false);
            }
        } else {
            showFileList(false);
        }
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void showFileList(boolean hasFile) {
        if (hasFile) {
            if (noFileLayout.getVisibility() == View.VISIBLE) {
                noFileLayout.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            // The directory is listed again below, so the rows reflect its contents at this point
            // rather than at the earlier check.
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(OrientationHelper.VERTICAL);
            recyclerView.setLayoutManager(manager);
            File dir = BackupFiles.backupDir;
            File[] files = dir.listFiles();
            for (File file : files) {
                RestoreModel model = new RestoreModel();
                model.setFile(file);
                model.setFileName(file.getName());
                // lastModified returns milliseconds since the epoch, which is the key the sort
                // below uses.
                model.setTime(file.lastModified());
                String fileSize = FileSizeUtil.formatMb(file.getAbsolutePath(), 3) + "MB";
                model.setFileSize(fileSize);
                models.add(model);
            }
            // Sorting before the adapter is built keeps row positions and models indexes aligned,
            // which onFileClick depends on.
            Collections.sort(models, (m1, m2) -> compareByTimeDesc(m1, m2));
            RestoreFileAdapter adapter = new RestoreFileAdapter(context, models, theme, this);
            recyclerView.setAdapter(adapter);
        } else {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
            if (noFileLayout.getVisibility() == View.GONE) {
                noFileLayout.setVisibility(View.VISIBLE);
            }

            // The message string is joined directly to filePath, with nothing inserted between
            // them.
            String tips = context.getResources().getString(R.string.dialog_restore_no_file) + filePath;
            noFilePathText.setText(tips);
        }
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.dialog_restore_ll_root);
        titleText = findViewById(R.id.dialog_restore_tv_title);
        closeButton = findViewById(R.id.dialog_restore_iv_close);
        recyclerView = findViewById(R.id.dialog_restore_recycle_view);
        noFileLayout = findViewById(R.id.dialog_restore_ll_no_file);
        noFileIcon = findViewById(R.id.dialog_restore_iv_no_file);
        noFileText = findViewById(R.id.dialog_restore_tv_no_file);
        noFilePathText = findViewById(R.id.dialog_restore_tv_no_file_path);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The arguments are swapped in Long.compare so that larger, newer times come first. For times
     * 100 and 200, compare(200, 100) returns 1, which places the 200 entry ahead.
     */
    private static int compareByTimeDesc(RestoreModel o1, RestoreModel o2) {
        return Long.compare(o2.getTime(), o1.getTime());
    }

    private void applyTheme() {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_nav_cancel, null);
        // Theme 2 is the only theme with a black close icon; every other value, unknown ones
        // included, gets white.
        if (theme == 2) {
            closeButton.setImageDrawable(DrawableTintUtil.tint(
                    drawable, context.getResources().getColor(R.color.black)));
        } else {
            closeButton.setImageDrawable(DrawableTintUtil.tint(
                    drawable, context.getResources().getColor(R.color.white)));
        }

        if (theme == 1) {
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_01_bg);
            titleText.setTextColor(context.getResources().getColor(R.color.theme_01_default_text));
            noFileIcon.setImageResource(R.drawable.ic_no_history);
            noFileText.setTextColor(context.getResources().getColor(R.color.theme_01_default_text));
            noFilePathText.setTextColor(context.getResources().getColor(R.color.theme_01_default_text));
        } else if (theme == 2) {
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_02_bg);
            titleText.setTextColor(context.getResources().getColor(R.color.theme_02_default_text));
            // Theme 2 alone uses the dark variant of the empty-history icon.
            noFileIcon.setImageResource(R.drawable.ic_no_history_dark);
            noFileText.setTextColor(context.getResources().getColor(R.color.theme_02_default_text));
            noFilePathText.setTextColor(context.getResources().getColor(R.color.theme_02_default_text));
        } else if (theme == 3) {
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_03_bg);
            titleText.setTextColor(context.getResources().getColor(R.color.theme_03_default_text));
            noFileIcon.setImageResource(R.drawable.ic_no_history);
            noFileText.setTextColor(context.getResources().getColor(R.color.theme_03_default_text));
            noFilePathText.setTextColor(context.getResources().getColor(R.color.theme_03_default_text));
        } else {
            // Any theme value other than 1, 2 or 3 lands here and uses the theme 04 resources.
            rootLayout.setBackgroundResource(R.drawable.dialog_theme_04_bg);
            titleText.setTextColor(context.getResources().getColor(R.color.theme_04_default_text));
            noFileIcon.setImageResource(R.drawable.ic_no_history);
            noFileText.setTextColor(context.getResources().getColor(R.color.theme_04_default_text));
            noFilePathText.setTextColor(context.getResources().getColor(R.color.theme_04_default_text));
        }
    }

    @Override
    public void onFileClick(int position) {
        // position comes from the adapter that was built over this same models list.
        RestoreModel model = models.get(position);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new RestoreTask(context, theme, model.getFile(), restoreListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The dialog closes at once; the restore outcome goes to restoreListener through the task,
        // not through this dialog.
        dismiss();
    }
}
