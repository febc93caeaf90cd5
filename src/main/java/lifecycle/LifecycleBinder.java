/*
 * Ties the children of a FrameLayout to a lifecycle. bind registers an observer whose onDestroy
 * removes every view from the container, so one bind call per page is enough.
 */
package lifecycle;

import android.widget.FrameLayout;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Empties an ad container when its page is destroyed, so the ad view does not outlive the page.
 */
public abstract class LifecycleBinder {
    public static void bind(Lifecycle lifecycle, FrameLayout container) {
        lifecycle.addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                container.removeAllViews();
            }
        });
    }
}
