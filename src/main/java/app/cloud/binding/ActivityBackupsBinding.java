/*
 * A data binding class for the backup screen: the constructor looks up eight views by id through
 * mapBindings and keeps them in final fields, and setVariable stores the view model. No binding
 * expression runs, so invalidation and execution do nothing.
 */
package app.cloud.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaro.tools.soundmeter.BR;
import com.fenvaro.tools.soundmeter.R;

import restore.viewmodel.RestoreViewModel;

/**
 * Views of activity_backups, the cloud backup screen, and its view model variable; BackupsActivity observes the
 * view model itself, so the layout binds no expression.
 */
public class ActivityBackupsBinding extends ViewDataBinding {
    /**
     * Maps each view id to its slot in the array mapBindings fills; the slots run from 1 to 8
     * within the 9-slot array built below.
     */
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();

    static {
        VIEW_INDEXES.put(R.id.toolbar, 1);
        VIEW_INDEXES.put(R.id.google_account_layout, 2);
        VIEW_INDEXES.put(R.id.google_account_tv, 3);
        VIEW_INDEXES.put(R.id.google_account_state_tv, 4);
        VIEW_INDEXES.put(R.id.cloud_backup_layout, 5);
        VIEW_INDEXES.put(R.id.cloud_restore_layout, 6);
        VIEW_INDEXES.put(R.id.cloud_auto_backup_layout, 7);
        VIEW_INDEXES.put(R.id.cloud_auto_backup_switch, 8);
    }

    public final Toolbar toolbar;
    public final View accountLayout;
    public final TextView accountText;
    public final TextView accountStateText;
    public final View backupLayout;
    public final View restoreLayout;
    public final View autoBackupLayout;
    public final SwitchCompat autoBackupSwitch;
    public RestoreViewModel viewModel;

    public ActivityBackupsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, VIEW_INDEXES));
    }

    private ActivityBackupsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0: no observable is tracked, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0);
        toolbar = (Toolbar) bindings[1];
        accountLayout = (View) bindings[2];
        accountText = (TextView) bindings[3];
        accountStateText = (TextView) bindings[4];
        backupLayout = (View) bindings[5];
        restoreLayout = (View) bindings[6];
        autoBackupLayout = (View) bindings[7];
        autoBackupSwitch = (SwitchCompat) bindings[8];
        // The root's tag is cleared before setRootTag records this binding on it.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any id other than BR.viewModel is refused with false, telling the caller the variable
        // does not belong to this binding.
        if (variableId != BR.viewModel) {
            return false;
        }
        // An object that is not a RestoreViewModel fails the cast with a ClassCastException; null
        // is stored as is.
        viewModel = (RestoreViewModel) variable;
        return true;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
