/*
 * Opens CameraPreviewActivity directly with the extras the camera screen sends, once with a small
 * video file and once with no path. Before each test, WorkManager is made to run inline, the VIP
 * library is started and FileProvider's cache of path roots is emptied. Every page opened is kept
 * in pages and destroyed afterwards. The video test plays the clip, checks the share chooser's
 * content URI, then waits for the save to copy the file into DCIM/SoundMeter and close the page.
 */
package com.fenvaro.tools.soundmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.fenvaro.tools.soundmeter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.ClickGuard;
import fenvaro.iab.lib.vip.utils.startup.KuxunVipInitializer;

/**
 * The preview after a capture: play the video, save it to DCIM/SoundMeter, share it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {
    /**
     * Every controller opened, so closePages can destroy them all, including pages that finished
     * themselves.
     */
    private final List<ActivityController<CameraPreviewActivity>> pages = new ArrayList<>();

    /**
     * The VIP state that decides the ads, as the app's start makes it.
     */
    @Before
    public void startTheVipLibrary() {
        // A direct executor makes WorkManager run work on the calling thread, and setDelegate
        // makes getInstance return this instance before the VIP library starts.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        new KuxunVipInitializer().create(RuntimeEnvironment.getApplication());
        // FileProvider keeps the folders of the first test that shared a file; each test has folders of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void playsSavesAndSharesAVideo() throws Exception {
        // A short file in the TemporaryFile folder, the one the camera screen writes its captures
        // to.
        File video = tempFile("VID_1.mp4");
        CameraPreviewActivity activity = open(video.getAbsolutePath());
        View play = activity.findViewById(R.id.camera_preview_iv_video_view_play);
        VideoView videoView = activity.findViewById(R.id.camera_preview_video_view);
        assertEquals(View.VISIBLE, play.getVisibility());

        click(play);
        // The VideoView shadow records the requested state, so START shows that start was called;
        // the play button hides itself.
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(View.GONE, play.getVisibility());

        click(activity.findViewById(R.id.camera_preview_iv_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The activity starts a chooser whose EXTRA_INTENT holds the ACTION_SEND; its stream must
        // be a content URI from the app's FileProvider authority.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals("com.fenvaro.tools.soundmeter.fileprovider",
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        click(activity.findViewById(R.id.camera_preview_iv_save));
        // The save copies the file into DCIM/SoundMeter under its own name, toasts the full path
        // and finishes the page.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SoundMeter/VID_1.mp4");
        // The copy is not done when the tap returns, so the test waits up to about 2 s, idling
        // between sleeps, for the page to finish.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(saved.isFile());
        assertEquals(saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesWithoutAFile() {
        // With a null path the page toasts save_fail and finishes straight after setup.
        CameraPreviewActivity activity = open(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** A tap after the click guard's interval (its last tap may be on an earlier test's clock). */
    private static void click(View view) {
        // The guard is consulted once at the current clock; idleFor then moves Robolectric's clock
        // a second on before the real tap.
        ClickGuard.isFastClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** The VIP library refreshes purchases when the first page of the app is created: no page is left open. */
    @After
    public void closePages() {
        pages.forEach(ActivityController::destroy);
    }

    private CameraPreviewActivity open(String path) {
        // path == null also sets the photo flag, so the null case opens as a photo and a file
        // opens as a video.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class)
                .putExtra("enter_camera_preview_filepath", path)
                .putExtra("enter_camera_preview_is_photo", path == null);
        // setup runs the lifecycle to resumed; the controller is stored before the page is
        // returned, so closePages destroys it even if an assertion fails.
        pages.add(Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup());
        return pages.get(pages.size() - 1).get();
    }

    private static File tempFile(String name) throws IOException {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("TemporaryFile");
        // mkdirs makes the folder if it is missing; its false result when the folder exists is
        // ignored.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        return file;
    }
}
