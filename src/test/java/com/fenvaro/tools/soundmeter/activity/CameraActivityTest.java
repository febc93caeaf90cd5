/*
 * Drives CameraActivity end to end on Robolectric's camera2 shadows. setUp makes WorkManager run
 * work inline, starts the VIP library, grants camera and microphone and registers a back camera.
 * openWithPreview then fills the size maps, starts the activity and hands it a SurfaceTexture. The
 * RecordingSession shadow logs each request in RecordingSession.sent, and tests wait on that list,
 * on the controller's isPreviewing or on started intents through await, which alternates
 * main-looper idling with real sleeps so other threads can progress. Every test must call
 * openWithPreview, because tearDown destroys the controller it sets.
 */
package com.fenvaro.tools.soundmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.fenvaro.lib.cameracompat.AspectRatio;
import com.fenvaro.lib.cameracompat.CameraSize;
import com.fenvaro.tools.soundmeter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import com.fenvaro.lib.cameracompat.CooCameraTest.JpegImage;
import com.fenvaro.lib.cameracompat.CooCameraTest.RecordingSession;
import com.fenvaro.lib.cameracompat.CooCameraTest.StillReader;

import app.util.ClickGuard;
import fenvaro.iab.lib.vip.utils.startup.KuxunVipInitializer;

/**
 * The camera screen on Robolectric's camera2 shadows: a photo and a video with the dB watermark,
 * each leading to the preview, the switches to video and to the front camera and back, and the
 * watermark's layouts and settings. The GL view draws nothing here, so the test hands the screen its
 * texture; the session's stills come from the test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RecordingSession.class, StillReader.class, CameraActivityTest.SlowClose.class})
public class CameraActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Set by openWithPreview; tearDown assumes every test has opened the screen through it.
    private ActivityController<CameraActivity> controller;

    @Before
    public void setUp() {
        // sent is static and shared by all tests, so it is emptied first; tests then compare
        // against its size taken just before an action.
        RecordingSession.sent.clear();
        // A direct executor makes WorkManager run work on the calling thread, so work it schedules
        // is done before the next line.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        // setDelegate makes this instance the one WorkManager.getInstance returns, since
        // Robolectric runs no androidx.startup provider here.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // The VIP library is started by hand after WorkManager, in the order the app's own start
        // uses.
        new KuxunVipInitializer().create(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Only this back camera with a 90 degree sensor exists unless a test adds another.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
    }

    private void addCamera(String id, int facing, int orientation) {
        // Each characteristic is set on an empty object; the 4000x3000 active array is 4:3, like
        // the photo size given in openWithPreview.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadowOf(camera).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, camera);
    }

    @After
    public void tearDown() {
        // pause, stop and destroy run in lifecycle order so the activity fully shuts down before
        // the next test registers cameras again.
        controller.pause().stop().destroy();
    }

    @Test
    public void takesAPhotoWithTheWatermarkAndOpensItsPreview() throws Exception {
        CameraActivity activity = openWithPreview();
        // Takes the newest broadcast the app has sent by the time the preview runs and checks its
        // is_change_ui extra.
        Intent meter = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(55, meter.getIntExtra("is_change_ui", 0));

        // Counting requests before the tap lets the wait below see the capture request the shutter
        // sends.
        int sent = RecordingSession.sent.size();
        click(activity.findViewById(R.id.camera_iv_camera_operation));
        await(() -> RecordingSession.sent.size() > sent);
        // The still to deliver goes into StillReader.next first; then the newest request's second
        // element, the reader's listener, is called with a new 120x90 JPEG reader, acting as the
        // camera handing over a still.
        StillReader.next = jpeg(120, 90);
        ((ImageReader.OnImageAvailableListener) RecordingSession.sent.get(RecordingSession.sent.size() - 1)[1])
                .onImageAvailable(ImageReader.newInstance(120, 90, ImageFormat.JPEG, 1));
        // The save and the start of the preview come some time after the still arrives, so the
        // test polls for the intent.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("enter_camera_preview_is_photo", false));
        File photo = new File(preview.getStringExtra("enter_camera_preview_filepath"));
        assertTrue(photo.isFile());
        // The photo must already be a file inside a TemporaryFile folder when the preview is
        // started.
        assertEquals("TemporaryFile", photo.getParentFile().getName());

        // The captured intent is replayed into a real CameraPreviewActivity to check that the file
        // decodes into a bitmap with a width.
        ActivityController<CameraPreviewActivity> page = Robolectric.buildActivity(CameraPreviewActivity.class, preview).setup();
        ImageView shown = page.get().findViewById(R.id.camera_preview_iv_photo);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > 0);
        page.destroy();
    }

    @Test
    public void recordsAVideoAndOpensItsPreview() throws Exception {
        CameraActivity activity = openWithPreview();
        int sent = RecordingSession.sent.size();
        click(activity.findViewById(R.id.camera_tv_video));
        // the camera reopens for video before it records
        await(() -> RecordingSession.sent.size() > sent + 2);

        click(activity.findViewById(R.id.camera_iv_camera_operation));
        // 250 ms of main-looper time lets the posted UI work show the recording bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_cl_nav_bar_recording_video).getVisibility());

        // Stopping hides the bar and starts the preview with is_photo false and an .mp4 path.
        click(activity.findViewById(R.id.camera_iv_recording_video));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.camera_cl_nav_bar_recording_video).getVisibility());
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(preview.getBooleanExtra("enter_camera_preview_is_photo", true));
        assertTrue(preview.getStringExtra("enter_camera_preview_filepath").endsWith(".mp4"));
    }

    @Test
    public void opensThePreviewAgainAfterVideoAndBack() throws Exception {
        CameraActivity activity = openWithPreview();
        // Each mode switch closes and reopens the camera; SlowClose holds each close for 200 ms so
        // the reopen overlaps it, and awaitPreview after each switch requires the preview to run
        // again.
        click(activity.findViewById(R.id.camera_tv_video));
        awaitPreview(activity);
        click(activity.findViewById(R.id.camera_tv_photo));
        awaitPreview(activity);
    }

    @Test
    public void flipsToTheFrontAndBackWithThePreviewAndTheTorch() throws Exception {
        // The front camera with a 270 degree sensor is added before the screen opens, so the
        // screen finds two cameras.
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270);
        CameraActivity activity = openWithPreview();
        ImageView flash = activity.findViewById(R.id.camera_iv_flash);

        click(activity.findViewById(R.id.camera_iv_flip));
        awaitPreview(activity);
        // On the front camera the flash button is disabled; flipping back must restore it fully,
        // with alpha 1 and image alpha 255, not only enabled.
        assertFalse(flash.isEnabled());
        click(activity.findViewById(R.id.camera_iv_flip));
        awaitPreview(activity);
        assertTrue(flash.isEnabled());
        assertEquals(1F, flash.getAlpha(), 0);
        assertEquals(255, flash.getImageAlpha());
    }

    @Test
    public void switchesTheWatermarkLayoutAndItsFields() throws Exception {
        CameraActivity activity = openWithPreview();
        ViewGroup waterMark = activity.findViewById(R.id.camera_water_mark_view);
        // The watermark's first child identifies the layout: start-top by default, end-bottom
        // after layout four is chosen.
        assertEquals(R.id.water_mark_cl_start_top, waterMark.getChildAt(0).getId());

        click(activity.findViewById(R.id.camera_iv_camera_layout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_cl_water_mark_layout).getVisibility());
        click(activity.findViewById(R.id.camera_iv_water_mark_layout_four));
        assertEquals(R.id.water_mark_cl_end_bottom, waterMark.getChildAt(0).getId());
        // Back closes the layout panel rather than the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.camera_cl_water_mark_layout).getVisibility());

        click(activity.findViewById(R.id.camera_iv_show_setting));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out, so getLineCount reflects real wrapping; the third date
        // format must fit on one line.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((TextView) dialog.findViewById(R.id.rb_date_format_three)).getLineCount());
        click(dialog.findViewById(R.id.ll_graph));
        click(dialog.findViewById(R.id.tv_ok));
        // After the graph row and OK, the spectrum view is hidden while the current dB text stays
        // visible.
        assertEquals(View.GONE, waterMark.findViewById(R.id.water_mark_camera_volume_spectrum_view).getVisibility());
        assertEquals(View.VISIBLE, waterMark.findViewById(R.id.water_mark_tv_current_db).getVisibility());
    }

    /**
     * Starts the screen with a camera's sizes, gives it the texture its GL view would make, and waits
     * for the preview.
     */
    private CameraActivity openWithPreview() throws InterruptedException {
        // The activity is built but not created, so its size maps can be filled before setup runs
        // its lifecycle.
        controller = Robolectric.buildActivity(CameraActivity.class);
        CameraActivity activity = controller.get();
        // the 4:3 sizes a camera lists; Robolectric's characteristics list none
        for (String sizes : new String[]{"photoSizes", "videoSizes", "previewSizes"}) {
            // Each named field is a map from aspect ratio to size; the photo map gets 4000x3000,
            // matching the active array, and video and preview get 1440x1080.
            HashMap<AspectRatio, CameraSize> map = ReflectionHelpers.getField(activity, sizes);
            map.put(AspectRatio.FourThree, sizes.equals("photoSizes") ? new CameraSize(4000, 3000) : new CameraSize(1440, 1080));
        }
        controller.setup();
        TextureView.SurfaceTextureListener textures = ReflectionHelpers.getField(activity, "textureListener");
        textures.onSurfaceTextureAvailable(new SurfaceTexture(0), 0, 0);
        // Returns only after the session has sent its first request.
        await(() -> !RecordingSession.sent.isEmpty());
        return activity;
    }

    /**
     * Waits until the camera is open again and its preview runs.
     */
    private static void awaitPreview(CameraActivity activity) throws InterruptedException {
        // The camera field and its controller are read once by reflection, so the poll assumes the
        // controller object survives a reopen while isPreviewing goes false and back to true.
        Object controller = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "camera"), "controller");
        await(() -> ReflectionHelpers.<Boolean>callInstanceMethod(controller, "isPreviewing"));
    }

    /**
     * A device whose close keeps its caller a while after the close is sent, as a busy device may: the
     * camera thread reopens the camera meanwhile.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class SlowClose extends ShadowCameraDeviceImpl {
        @Implementation
        protected void close() {
            // super.close runs first so the close is sent; the 200 ms sleep then keeps the calling
            // thread busy, and an interrupt is restored rather than lost.
            super.close();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * A tap that ClickGuard lets through: Robolectric's clock stands still between taps.
     */
    private static void click(View view) {
        // Setting lastClickTime a second back lets each tap pass, provided the guard's interval is
        // under a second.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", SystemClock.elapsedRealtime() - 1000);
        view.performClick();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idle and a 10 ms sleep, about 10 s, so other threads can post
        // results that the main looper then runs.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs whatever the last round posted; the assertion fails the test if the
        // condition never held instead of letting it go on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * A w x h JPEG as a camera's reader holds it: the whole file in plane 0.
     */
    private static Image jpeg(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap encoded at quality 90; JpegImage wraps the bytes with the given width and
        // height.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return new JpegImage(out.toByteArray(), w, h);
    }
}
