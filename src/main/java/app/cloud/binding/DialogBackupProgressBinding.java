/*
 * A data binding class for the progress dialog: mapBindings fills a 5-slot array, the constructor
 * casts each slot to its view, and bind attaches a binding to an inflated dialog_backup_progress
 * view. With no variables or expressions, the update hooks do nothing and setVariable refuses
 * every id.
 */
package app.cloud.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tools.soundmeter.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Views of dialog_backup_progress, the backup and restore progress dialog. The layout binds no variable.
 */
public class DialogBackupProgressBinding extends ViewDataBinding {
    /**
     * View ids to slots 1 to 4; slot 0 is read as backgroundView below.
     */
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();

    static {
        VIEW_INDEXES.put(R.id.title_tv, 1);
        VIEW_INDEXES.put(R.id.progress_pb, 2);
        VIEW_INDEXES.put(R.id.progress_tv, 3);
        VIEW_INDEXES.put(R.id.backup_tip_list_view, 4);
    }

    public final View backgroundView;
    public final TextView titleText;
    public final LinearProgressIndicator progressIndicator;
    public final TextView percentText;
    public final RecyclerView recyclerView;

    public DialogBackupProgressBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEW_INDEXES));
    }

    private DialogBackupProgressBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        backgroundView = (View) bindings[0];
        titleText = (TextView) bindings[1];
        progressIndicator = (LinearProgressIndicator) bindings[2];
        percentText = (TextView) bindings[3];
        recyclerView = (RecyclerView) bindings[4];
        // Only backgroundView's tag is cleared here; the root view is then tagged by setRootTag.
        backgroundView.setTag(null);
        setRootTag(root);
    }

    public static DialogBackupProgressBinding bind(View view) {
        // The view must be the root of an inflated dialog_backup_progress layout, since the cast
        // to this class relies on the layout id matching.
        return (DialogBackupProgressBinding) ViewDataBinding.bind(null, view, R.layout.dialog_backup_progress);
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
        // Always false, since this class holds no variable.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
