/*
 * Concrete binding for a restorable file row. It looks up the card root and three child views in
 * one pass and passes them to the superclass in that class's parameter order. It keeps a dirty
 * flag and has no variables or observed fields.
 */
package app.cloud.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.fenvaro.tools.soundmeter.R;
import com.google.android.material.card.MaterialCardView;

/**
 * DataBinding 生成的 View 绑定类。
 * 这个类把 XML 里的控件变成代码里可直接使用的对象。
 */
public class CloudRestoreFileItemBindingImpl extends CloudRestoreFileItemBinding
 {

    // 带 id 的控件及其在绑定数组中的下标。
    private static final SparseIntArray VIEW_INDEXES = new SparseIntArray();
    static 
    {
        // The cover, name and checkbox ids take slots 1, 2 and 3. The root card is slot 0.
        VIEW_INDEXES.put(R.id.file_cover_iv, 1);
        VIEW_INDEXES.put(R.id.file_name_tv, 2);
        VIEW_INDEXES.put(R.id.cb_audio_file, 3);
    }

    // 脏标记，非 0 表示还有待执行的绑定。
    private long dirtyFlags = -1L;

    @SuppressWarnings("unchecked")
    public CloudRestoreFileItemBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent,
                                @androidx.annotation.NonNull View root) {
        // Four slots are requested: the root plus the three mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, VIEW_INDEXES));
    }
    private CloudRestoreFileItemBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root, Object[] bindings) {
        // The slots are passed as checkbox (3), cover (1), card (0), then name (2). This follows
        // the superclass parameters, not the index order.
        super(bindingComponent, root, 0,
            (CheckBox) bindings[3],
            (AppCompatImageView) bindings[1],
            (MaterialCardView) bindings[0],
            (AppCompatTextView) bindings[2]
            );
        // The card is the root. Its layout tag is cleared, and this binding is then recorded on
        // the root.
        this.card.setTag(null);
        setRootTag(root);
        // 标记全部待刷新并请求重新绑定。
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A nonzero flag marks pending work. The starting value of -1 is replaced by 1
                // during construction.
                dirtyFlags = 1;
            }
            requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No view values are computed, so execution only clears the flag.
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
        // Returns true for every id and keeps no value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so nothing is observed and false is always returned.
        return false;
    }
}
