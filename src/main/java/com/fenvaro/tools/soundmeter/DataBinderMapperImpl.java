/*
 * Maps seven layouts to their data-binding classes for the data-binding framework. getDataBinder
 * turns a layout resource id into an index from 1 to 7 through layoutIds. It then checks that the
 * root view's tag reads "layout/<name>_0" before it builds the matching binding. getLayoutId goes
 * the other way, from a tag string back to a layout id, through LayoutTagMap. The two tables and
 * the switch must list the same layouts, so adding a layout means an entry in each of the three.
 * convertBrIdToString gives names for two BR ids.
 */
package com.fenvaro.tools.soundmeter;

import app.cloud.binding.ActivityBackupsBinding;
import app.cloud.binding.DialogBackupProgressBinding;
import app.cloud.binding.CloudRestoreBindingImpl;
import app.cloud.binding.BackupDescriptionBindingImpl;
import app.cloud.binding.CloudPathItemBindingImpl;
import app.cloud.binding.CloudRestoreFileItemBindingImpl;
import app.cloud.binding.CloudRestoreEmptyItemBindingImpl;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps layout resource ids to the internal index used in getDataBinder.
    private static final SparseIntArray layoutIds = new SparseIntArray(7);

    static {
        // These indices must match the case numbers in getDataBinder's switch, and none may be 0,
        // because 0 means the layout is unknown.
        layoutIds.put(R.layout.activity_backups, 1);
        layoutIds.put(R.layout.dialog_backup_progress, 2);
        layoutIds.put(R.layout.dialog_cloud_backup_audio_selected, 3);
        layoutIds.put(R.layout.item_backup_description, 4);
        layoutIds.put(R.layout.item_cloud_direction_path, 5);
        layoutIds.put(R.layout.item_cloud_restore_file, 6);
        layoutIds.put(R.layout.item_cloud_restore_file_empty, 7);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // No other mapper is chained: the base adapters library has no layouts here.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, so a layout not in the table skips the
        // block and the method returns null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // An untagged root view throws here, while an unknown layout id only returns null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // For example, R.layout.activity_backups maps to index 1, and only a view
                    // tagged exactly "layout/activity_backups_0" gives an ActivityBackupsBinding;
                    // any other tag throws.
                    if("layout/activity_backups_0".equals(tag)) {
                        return new ActivityBackupsBinding(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_backups is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/dialog_backup_progress_0".equals(tag)) {
                        return new DialogBackupProgressBinding(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_backup_progress is invalid. Received: " + tag);
                }
                case  3: {
                    // Index 3 builds CloudRestoreBindingImpl, so the binding class here does not
                    // follow the layout's name.
                    if("layout/dialog_cloud_backup_audio_selected_0".equals(tag)) {
                        return new CloudRestoreBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_cloud_backup_audio_selected is invalid. Received: " + tag);
                }
                case  4: {
                    if("layout/item_backup_description_0".equals(tag)) {
                        return new BackupDescriptionBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for item_backup_description is invalid. Received: " + tag);
                }
                case  5: {
                    if("layout/item_cloud_direction_path_0".equals(tag)) {
                        return new CloudPathItemBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for item_cloud_direction_path is invalid. Received: " + tag);
                }
                case  6: {
                    if("layout/item_cloud_restore_file_0".equals(tag)) {
                        return new CloudRestoreFileItemBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for item_cloud_restore_file is invalid. Received: " + tag);
                }
                case  7: {
                    if("layout/item_cloud_restore_file_empty_0".equals(tag)) {
                        return new CloudRestoreEmptyItemBindingImpl(mapper, view);
                    }
                    throw new IllegalArgumentException("The tag for item_cloud_restore_file_empty is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layouts absent from layoutIds, since each of the cases 1 to 7 either
        // returns or throws.
        return null;
    }

    // No merged layouts are bound here; only the tag of the first view is validated.
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views, int layoutId) {
        // A null or empty array returns null before any table lookup, so views[0] below is always
        // present.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        // For a known layout a missing tag on the first view throws; otherwise the method returns
        // null whether or not a tag is found.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // The viewModel id is checked first, then _all; any other id gives null.
        return localId == BR.viewModel ? "viewModel" : localId == BR._all ? "_all" : null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag returns 0, the same result as a tag that is not in the map.
        if (tag == null) {
            return 0;
        }
        // Reverse of getDataBinder's tag check, e.g. "layout/activity_backups_0" gives
        // R.layout.activity_backups.
        Integer tmpVal = LayoutTagMap.layoutTags.get(tag);
        return tmpVal == null ? 0 : tmpVal.intValue();
    }

    private abstract static class LayoutTagMap {
        /**
         * Keys must match the tag strings in getDataBinder exactly. The map is filled when the
         * nested class is first used, that is, on the first getLayoutId call that passes a
         * non-null tag.
         */
        static final HashMap<String, Integer> layoutTags = new HashMap<String, Integer>(7);

        static {
            layoutTags.put("layout/activity_backups_0", R.layout.activity_backups);
            layoutTags.put("layout/dialog_backup_progress_0", R.layout.dialog_backup_progress);
            layoutTags.put("layout/dialog_cloud_backup_audio_selected_0", R.layout.dialog_cloud_backup_audio_selected);
            layoutTags.put("layout/item_backup_description_0", R.layout.item_backup_description);
            layoutTags.put("layout/item_cloud_direction_path_0", R.layout.item_cloud_direction_path);
            layoutTags.put("layout/item_cloud_restore_file_0", R.layout.item_cloud_restore_file);
            layoutTags.put("layout/item_cloud_restore_file_empty_0", R.layout.item_cloud_restore_file_empty);
        }
    }
}
