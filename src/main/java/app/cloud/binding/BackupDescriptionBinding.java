/*
 * Holds the one text view of the item_backup_description layout and turns an already inflated view
 * of that layout into a typed binding. bind uses no binding component, and bindWithComponent takes
 * one supplied by the caller.
 */
package app.cloud.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.fenvaro.tools.soundmeter.R;

/**
 * DataBinding 生成的 View 绑定类。
 * 这个类把 XML 里的控件变成代码里可直接使用的对象。
 */
public abstract class BackupDescriptionBinding extends ViewDataBinding {

    // 这里对应 XML 的 description_tv 控件。
    public final AppCompatTextView description;

    /**
     * A subclass passes in the text view it has already found. The base constructor receives the
     * component, the root view and the number of observed fields.
     */
    protected BackupDescriptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AppCompatTextView description) {
        super(_bindingComponent, _root, _localFieldCount);
        this.description = description;
    }

    @androidx.annotation.Nullable
    public static BackupDescriptionBinding bind(@androidx.annotation.NonNull View view) {
        // 默认组件的返回值不使用，绑定时传入 null 组件。
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        // Binding with a null component is the same as calling bindWithComponent(view, null).
        return bindWithComponent(view, null);
    }

    @androidx.annotation.Nullable
    public static BackupDescriptionBinding
            bindWithComponent(@androidx.annotation.NonNull View view,
                    @androidx.annotation.Nullable Object component) {
    // The base-class lookup returns a general binding for the given layout id, so the result is
    // cast to this type.
    return (BackupDescriptionBinding)ViewDataBinding.bind(component, view,
                R.layout.item_backup_description);
  }

}
