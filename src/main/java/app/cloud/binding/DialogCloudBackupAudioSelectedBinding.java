/*
 * An abstract data binding class for the restore picker: a subclass finds the six views and passes
 * them to the constructor, which keeps them in final fields for the binding's life. bind returns
 * whatever binding the layout id maps to, typed as this class.
 */
package app.cloud.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tools.soundmeter.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Views of dialog_cloud_backup_audio_selected, the cloud restore picker; CloudRestoreBindingImpl looks them up.
 */
public abstract class DialogCloudBackupAudioSelectedBinding extends ViewDataBinding {
    public final RecyclerView fileRecycler;
    public final RecyclerView directoryRecycler;
    public final AppCompatTextView titleText;
    public final ConstraintLayout rootLayout;
    public final ImageView selectAllIcon;
    public final CircularProgressIndicator loadingView;

    protected DialogCloudBackupAudioSelectedBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView fileRecycler,
        RecyclerView directoryRecycler,
        AppCompatTextView titleText,
        ConstraintLayout rootLayout,
        ImageView selectAllIcon,
        CircularProgressIndicator loadingView) {
        // The binding component and local field count pass straight to ViewDataBinding; this class
        // adds no variable of its own.
        super(_bindingComponent, _root, _localFieldCount);
        this.fileRecycler = fileRecycler;
        this.directoryRecycler = directoryRecycler;
        this.titleText = titleText;
        this.rootLayout = rootLayout;
        this.selectAllIcon = selectAllIcon;
        this.loadingView = loadingView;
    }

    public static DialogCloudBackupAudioSelectedBinding bind(View view) {
        // The view must be the root of an inflated dialog_cloud_backup_audio_selected layout for
        // the cast to hold.
        return (DialogCloudBackupAudioSelectedBinding) ViewDataBinding.bind(null, view,
                R.layout.dialog_cloud_backup_audio_selected);
    }
}
