/*
 * Concrete binding for the backup description item. It finds the views once, when it is built, and
 * keeps a dirty flag that marks pending work. It has no variables and no observed fields, so
 * running the bindings only clears that flag.
 */
package app.cloud.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.fenvaro.tools.soundmeter.R;

/**
 * DataBinding 生成的 View 绑定类。
 * 这个类把 XML 里的控件变成代码里可直接使用的对象。
 */
public class BackupDescriptionBindingImpl extends BackupDescriptionBinding
 {

// 根布局。
    private final FrameLayout container;
    // 带 id 的控件及其在绑定数组中的下标。
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
    static 
    {
        // description_tv is placed in slot 1 of the array that mapBindings fills. Slot 0 is kept
        // for the root layout.
        VIEW_INDEXES.put(R.id.description_tv, 1);
    }

    // 脏标记，非 0 表示还有待执行的绑定。
    private long dirtyFlags = -1L;

    @SuppressWarnings("unchecked")
    public BackupDescriptionBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent,
                                @androidx.annotation.NonNull View root) {
        // Two slots are requested: the root at index 0 and description_tv at index 1, as
        // VIEW_INDEXES maps them.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, VIEW_INDEXES));
    }
    private BackupDescriptionBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root, Object[] bindings) {
        super(bindingComponent, root, 0,
            (AppCompatTextView) bindings[1]
            );
        this.container = (FrameLayout) bindings[0];
        // Clears the root's tag, which mapBindings reads to recognise the layout. setRootTag then
        // records this binding on the root view.
        this.container.setTag(null);
        setRootTag(root);
        // 标记全部待刷新并请求重新绑定。
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means work is pending. During construction this replaces the
                // starting value of -1 with 1.
                dirtyFlags = 1;
            }
            requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No variables are pushed into views, so executing the bindings only sets the flag
            // back to 0.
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
        // Reports every variable id as accepted, whatever the id or value, and stores nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so there are no observed fields and no change is ever
        // reported.
        return false;
    }
}
