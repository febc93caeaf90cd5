// Stand-in for androidx.databinding (the data-binding runtime is not served): binds an inflated layout through the
// app's mapper, com.fenvaro.tools.soundmeter.DataBinderMapperImpl, which the data-binding build would register.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new com.fenvaro.tools.soundmeter.DataBinderMapperImpl();
    private static DataBindingComponent sDefaultComponent = null;

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    /** The binding of a view inflated from one of the mapped layouts, found by the tag on its root. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        Object tag = root.getTag();
        // A non-String tag goes to getLayoutId as null, unchecked; the library throws
        // IllegalArgumentException for a view that is not a binding layout.
        return bind(sDefaultComponent, root, sMapper.getLayoutId(tag instanceof String ? (String) tag : null));
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        return (T) sMapper.getDataBinder(component, root, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return bind(sDefaultComponent, content.getChildAt(0), layoutId);
    }
}
