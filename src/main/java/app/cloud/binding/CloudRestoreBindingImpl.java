/*
 * Concrete binding for the dialog layout with the cloud path list, the cloud file list, a title
 * text, a select-all icon and a loading indicator. It looks up all six views in one pass and hands
 * them to the superclass in that class's constructor order. Like the item bindings, it keeps only
 * a dirty flag and has no variables or observed fields.
 */
package app.cloud.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tools.soundmeter.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * DataBinding 生成的 View 绑定类。
 * 这个类把 XML 里的控件变成代码里可直接使用的对象。
 */
public class CloudRestoreBindingImpl extends DialogCloudBackupAudioSelectedBinding
 {

    // 带 id 的控件及其在绑定数组中的下标。
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
    static 
    {
        // The five views with ids take slots 1 to 5. Slot 0 is the root ConstraintLayout.
        VIEW_INDEXES.put(R.id.coSkinCompatTextView, 1);
        VIEW_INDEXES.put(R.id.iv_select_all, 2);
        VIEW_INDEXES.put(R.id.cloud_path_list_view, 3);
        VIEW_INDEXES.put(R.id.cloud_file_list_view, 4);
        VIEW_INDEXES.put(R.id.loading_pb, 5);
    }

    // 脏标记，非 0 表示还有待执行的绑定。
    private long dirtyFlags = -1L;

    @SuppressWarnings("unchecked")
    public CloudRestoreBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent,
                                @androidx.annotation.NonNull View root) {
        // Six slots are requested: the root plus the five mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, VIEW_INDEXES));
    }
    private CloudRestoreBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root, Object[] bindings) {
        // The superclass order differs from the slot order. It is file list (slot 4), path list
        // (3), text (1), root (0), select-all icon (2), then progress indicator (5). Any
        // reordering must keep the casts in line with the superclass parameters.
        super(bindingComponent, root, 0,
            (RecyclerView) bindings[4],
            (RecyclerView) bindings[3],
            (AppCompatTextView) bindings[1],
            (ConstraintLayout) bindings[0], (ImageView) bindings[2], (CircularProgressIndicator) bindings[5]
            );
        // rootLayout is the root layout passed to the superclass as slot 0. Its tag is cleared
        // before this binding is recorded on the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // 标记全部待刷新并请求重新绑定。
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A nonzero value marks pending work. The starting value of -1 is replaced by 1
                // during construction.
                dirtyFlags = 1;
            }
            requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions are bound, so execution only clears the flag.
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        // Returns true for any id without storing the value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so false is always returned.
        return false;
    }
}
