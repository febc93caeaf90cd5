/*
 * Starts the app in the order the platform uses and checks its wiring. The Robolectric application
 * must be the manifest's MyApplication, and it must have published itself through
 * MyApplication.getAppContext and AnalyticsTracker.appContext. The launcher intent names the first
 * activity, which is built only after the androidx.startup provider has run. Its decor view is
 * then drawn with native graphics and written out as a PNG.
 */
package com.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.startup.InitializationProvider;

import com.fenvaro.tools.soundmeter.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import analytics.AnalyticsTracker;

/**
 * Starts the app as Android does: the manifest's Application, then its launcher activity, whose screen it saves
 * to target/screenshot.png (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void startsTheApplicationAndTheLauncher() throws Exception {
        // The cast throws ClassCastException if the manifest names another Application class.
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(application, MyApplication.getAppContext());
        assertSame(application, AnalyticsTracker.appContext);

        // getLaunchIntentForPackage returns null when no activity has the MAIN and LAUNCHER
        // filter, so the assertion fails clearly before getComponent is reached.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertNotNull(launcher);
        // Android creates the manifest's providers before the first activity: androidx.startup's starts WorkManager,
        // the process lifecycle and the VIP library.
        Robolectric.setupContentProvider(InitializationProvider.class, application.getPackageName() + ".androidx-startup");
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the decor view is attached
        // and laid out.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        View decor = activity.getWindow().getDecorView();
        assertNotNull(decor);
        // createBitmap throws on a zero width or height, so this also fails if the window was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the run's working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
