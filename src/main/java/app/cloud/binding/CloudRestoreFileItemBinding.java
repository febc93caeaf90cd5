/*
 * Typed access to the views of one row in the item_cloud_restore_file layout: a checkbox, a cover
 * image, the card root and a file name text. bind and bindWithComponent turn an inflated row view
 * into this type so its four views can be used directly.
 */
package app.cloud.binding;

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
public abstract class CloudRestoreFileItemBinding extends ViewDataBinding {

    // 这里负责当前行的勾选状态展示。
    public final CheckBox checkBox;
    // 这里对应 XML 的 file_cover_iv 控件。
    public final AppCompatImageView fileCover;
    // 根布局卡片。
    public final MaterialCardView card;
    // 这里对应 XML 的 file_name_tv 控件。
    public final AppCompatTextView fileNameText;

    /**
     * The parameters are in field order: checkbox, cover, card, then name. The implementation
     * passes its array slots in that same order.
     */
    protected CloudRestoreFileItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CheckBox checkBox,
        AppCompatImageView fileCover,
        MaterialCardView card,
        AppCompatTextView fileNameText) {
        // Only the component, root and field count go to the base class. The views are kept in
        // this class's final fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
        this.fileCover = fileCover;
        this.card = card;
        this.fileNameText = fileNameText;
    }

    @androidx.annotation.Nullable
    public static CloudRestoreFileItemBinding bind(@androidx.annotation.NonNull View view) {
        // 默认组件的返回值不使用，绑定时传入 null 组件。
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        // The default component is fetched but ignored, and binding runs with a null component.
        return bindWithComponent(view, null);
    }

    @androidx.annotation.Nullable
    public static CloudRestoreFileItemBinding
            bindWithComponent(@androidx.annotation.NonNull View view,
                    @androidx.annotation.Nullable Object component) {
    // The general binding returned for this layout id is cast to the file item type.
    return (CloudRestoreFileItemBinding)ViewDataBinding.bind(component, view,
                R.layout.item_cloud_restore_file);
  }

}
