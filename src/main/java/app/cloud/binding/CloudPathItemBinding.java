/*
 * Typed access to the item_cloud_direction_path layout: the card that forms its root and the path
 * text view. bind and bindWithComponent turn an inflated view of that layout into this type.
 */
package app.cloud.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.fenvaro.tools.soundmeter.R;
import com.google.android.material.card.MaterialCardView;

/**
 * DataBinding 生成的 View 绑定类。
 * 这个类把 XML 里的控件变成代码里可直接使用的对象。
 */
public abstract class CloudPathItemBinding extends ViewDataBinding {

    // 根布局卡片。
    public final MaterialCardView card;
    // 这里对应 XML 的 path_tv 控件。
    public final AppCompatTextView pathText;

    /**
     * The card comes first, followed by the text view. The implementation passes them from the
     * slots filled by mapBindings.
     */
    protected CloudPathItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        MaterialCardView card,
        AppCompatTextView pathText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.pathText = pathText;
    }

    @androidx.annotation.Nullable
    public static CloudPathItemBinding bind(@androidx.annotation.NonNull View view) {
        // 默认组件的返回值不使用，绑定时传入 null 组件。
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        // The default component is looked up but not used; binding continues with a null
        // component.
        return bindWithComponent(view, null);
    }

    @androidx.annotation.Nullable
    public static CloudPathItemBinding
            bindWithComponent(@androidx.annotation.NonNull View view,
                    @androidx.annotation.Nullable Object component) {
    // The general binding found for this layout id is cast to the path item type.
    return (CloudPathItemBinding)ViewDataBinding.bind(component, view,
                R.layout.item_cloud_direction_path);
  }

}
