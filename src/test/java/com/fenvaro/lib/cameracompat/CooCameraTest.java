/*
 * Drives CooCamera end to end on Robolectric. The RecordingSession shadow logs every request with
 * its callback, and StillReader supplies a prepared still image; each test plays the camera's part
 * by calling the logged callbacks. setUp registers a back and a front camera and binds the library
 * to a test lifecycle. Each test resumes that lifecycle and waits through await for the camera to
 * open and preview. It then checks still capture, the torch and camera switching, or surface video
 * recording and its stop on pause. Host stands in for the camera screen and records what the
 * library reports.
 */
package com.fenvaro.lib.cameracompat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The camera library as the camera screen drives it: CooCamera over Camera2Impl on Robolectric's
 * camera2 shadows. Robolectric delivers no capture results or images, so the tests hand them to
 * the callbacks the session was given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CooCameraTest.RecordingSession.class, CooCameraTest.StillReader.class})
public class CooCameraTest {
    /**
     * Keeps every request sent to a session with its callback; every sequence id is 1. Stopping
     * the repeating request and aborting captures do nothing.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class RecordingSession extends ShadowCameraCaptureSessionImpl {
        /**
         * Static so the shadow instances and the test share it; setUp clears it, and lastCallback
         * reads its last entry.
         */
        public static final List<Object[]> sent = new CopyOnWriteArrayList<>();

        /**
         * Logs the repeating request instead of sending it, so entry order is send order.
         */
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            sent.add(new Object[]{request, callback});
            return 1;
        }

        /**
         * Single captures go into the same log, so a still shows up as one new entry.
         */
        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            sent.add(new Object[]{request, callback});
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
        }

        @Implementation
        protected void abortCaptures() {
        }
    }

    /**
     * Gives the test's image to whoever reads a reader. Every reader stays reachable: its finalizer would
     * close it natively once other tests' shadows are in place, which crashes the VM.
     */
    @Implements(ImageReader.class)
    public static class StillReader extends ShadowImageReader {
        /**
         * Static; a test sets it before announcing an image, and every reader returns it.
         */
        public static Image next;
        /**
         * Never cleared, so readers stay referenced for the whole run.
         */
        static final List<ImageReader> kept = new CopyOnWriteArrayList<>();
        @RealObject
        ImageReader reader;

        /**
         * Keeps the real reader when its surface is fetched, then defers to the stock shadow for
         * the surface itself.
         */
        @Implementation
        protected Surface nativeGetSurface() {
            kept.add(reader);
            return super.nativeGetSurface();
        }

        @Implementation
        protected Image acquireNextImage() {
            return next;
        }
    }

    // Robolectric's test Application: the cameras and the permission are set up on it, and the
    // host hands it out as context.
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private LifecycleRegistry lifecycle;

    @Before
    public void setUp() {
        // The log is static, so it is emptied before each test.
        RecordingSession.sent.clear();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" faces back with sensor 90, and "1" faces front with sensor 270; the flip test
        // expects exactly these values.
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 270));
        // The lambda reads the lifecycle field only when called, so the field can be assigned on
        // the next line.
        LifecycleOwner owner = () -> lifecycle;
        lifecycle = new LifecycleRegistry(owner);
        // Binding happens before any lifecycle event; each test starts the camera by resuming the
        // lifecycle.
        CooCamera.bind(owner, host);
    }

    @After
    public void tearDown() {
        // Destroying the lifecycle tells whatever the library bound to it that the page is gone,
        // before the next test begins.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Test
    public void opensPreviewsAndTakesAPhotoThroughFocusAndExposure() throws Exception {
        openAndPreview();
        // Taken once the preview is up, so this is the callback of the latest request, which the
        // test drives as the preview's result monitor.
        CameraCaptureSession.CaptureCallback monitor = lastCallback();

        host.camera.setMirrored(false);
        // autofocus settles, exposure converges, then locks: the still follows
        monitor.onCaptureCompleted(null, null, result(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, null));
        monitor.onCaptureCompleted(null, null, result(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED,
                CaptureResult.CONTROL_AE_STATE_CONVERGED));
        // Measured just before the locking result, so the assertion below sees exactly the one
        // request that result caused.
        int before = RecordingSession.sent.size();
        monitor.onCaptureCompleted(null, null, result(CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED,
                CaptureResult.CONTROL_AE_STATE_LOCKED));
        assertEquals(before + 1, RecordingSession.sent.size());
        // The new entry sits at index before, the first slot past the old size.
        CaptureRequest still = (CaptureRequest) RecordingSession.sent.get(before)[0];
        // back camera at 90 degrees, device upright
        assertEquals(Integer.valueOf(90), still.get(CaptureRequest.JPEG_ORIENTATION));

        // Arbitrary bytes; the test only checks that they reach onPhotoData unchanged.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        // Set before the listener fires, since StillReader returns it from acquireNextImage; its
        // 4x3 size matches the reader made below.
        StillReader.next = new JpegImage(jpeg, 4, 3);
        ((ImageReader.OnImageAvailableListener) lastCallback())
                .onImageAvailable(ImageReader.newInstance(4, 3, ImageFormat.JPEG, 1));
        // The photo may arrive on another thread, so the test waits for it.
        await(() -> host.photo != null);
        assertArrayEquals(jpeg, host.photo);
    }

    @Test
    public void turnsTheTorchOnAndFlipsToTheFrontCamera() throws Exception {
        openAndPreview();
        // Flash mode changes go through a params object that is read, changed and applied back.
        CameraParams params = host.camera.getParams();
        params.setFlashMode(CameraCapabilities.FlashMode.TORCH);
        host.camera.applyParams(params);
        // applyParams must resend the preview request with the torch set, which makes it the
        // latest logged entry.
        CaptureRequest preview = (CaptureRequest) RecordingSession.sent.get(RecordingSession.sent.size() - 1)[0];
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH), preview.get(CaptureRequest.FLASH_MODE));

        // Set first, so the host's getCameraId agrees with the id passed to stopCamera.
        host.cameraId = 1;
        assertTrue(host.camera.stopCamera(1));
        // Reopening shows up as onCameraOpened(1), which also starts a new preview.
        await(() -> host.opened.contains(1));
        // The library reports the front camera as facing 1, not camera2's LENS_FACING_FRONT value
        // of 0.
        assertEquals(1, host.camera.getLensFacingFor(1));
        assertEquals(270, host.camera.getSensorOrientationFor(1));
    }

    @Test
    public void recordsVideoIntoTheHostsSurfaceAndStopsOnPause() throws Exception {
        // Makes isSurfaceApi2 answer true, which the check below expects to give a SURFACE video
        // source.
        host.surfaceRecorder = true;
        host.mode = CooCamera.CameraMode.VIDEO;
        openAndPreview();

        assertTrue(host.camera.startVideoRecording());
        // The recorder is read from the private field videoRecorder, so renaming that field breaks
        // this test.
        MediaRecorder recorder = ((VideoRecorder) ReflectionHelpers.getField(host.camera, "videoRecorder")).mediaRecorder;
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, shadow.getVideoSource());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        // the 1280x720 preview, upright
        assertEquals(720, shadow.getVideoWidth());
        assertEquals(1280, shadow.getVideoHeight());
        // Already recorded by the time startVideoRecording returns: start, started, then one time
        // tick.
        assertEquals(List.of("start", "started", "time"), host.events);

        assertTrue(host.camera.isVideoPaused());
        assertTrue(host.camera.canResumeVideo());
        // Stopping by shutter adds a second tick, releases the surface, ends, and names the stop
        // reason last.
        assertTrue(host.camera.stopVideoRecording(VideoRecorder.VideoStopState.VIDEO_STOP_BY_SHUTTER_STATE));
        assertEquals(List.of("start", "started", "time", "time", "released", "end", "VIDEO_STOP_BY_SHUTTER_STATE"), host.events);
        // After stopping, the recorder is back in its initial state.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadow.getState());

        // Cleared so the second recording's events are checked on their own.
        host.events.clear();
        assertTrue(host.camera.startVideoRecording());
        // Pausing the page alone stops the recording, reported as VIDEO_STOP_BY_ON_PAUSE_STATE and
        // with no second tick.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        assertEquals(List.of("start", "started", "time", "released", "end", "VIDEO_STOP_BY_ON_PAUSE_STATE"), host.events);
    }

    private void openAndPreview() throws InterruptedException {
        // The registry moves from INITIALIZED straight to RESUMED, dispatching create, start and
        // resume in turn.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        // Waits for the open callback for the host's camera and for the first logged request.
        await(() -> host.opened.contains(host.cameraId) && !RecordingSession.sent.isEmpty());
        // the first frame of the preview's repeating request
        lastCallback().onCaptureCompleted(null, null, result(CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN, null));
        // onPhotoReady sets previewing, the sign that the library accepted that first frame.
        await(() -> host.previewing);
    }

    // The callback of the newest logged request; callers rely on send order.
    private static CameraCaptureSession.CaptureCallback lastCallback() {
        return (CameraCaptureSession.CaptureCallback) RecordingSession.sent.get(RecordingSession.sent.size() - 1)[1];
    }

    private static TotalCaptureResult result(int afState, Integer aeState) {
        // Sequence id 1 is the id every RecordingSession call returns, so the result matches the
        // logged requests.
        TotalCaptureResultBuilder builder = TotalCaptureResultBuilder.newBuilder().setSequenceId(1)
                .set(CaptureResult.CONTROL_AF_STATE, afState);
        // A null aeState leaves CONTROL_AE_STATE out of the result altogether.
        if (aeState != null) {
            builder.set(CaptureResult.CONTROL_AE_STATE, aeState);
        }
        return builder.build();
    }

    private static CameraCharacteristics camera(int facing, int orientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        // Besides facing and orientation, each camera gets a FULL hardware level and a 4000x3000
        // active array.
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        return characteristics;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of draining the main looper and sleeping 10ms, about three seconds,
        // while other threads catch up.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last drain, then the condition must hold or the test fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * A JPEG still as a camera's reader holds it: the whole file in plane 0.
     */
    public static class JpegImage extends Image {
        private final byte[] jpeg;
        private final int width;
        private final int height;

        public JpegImage(byte[] jpeg, int width, int height) {
            this.jpeg = jpeg;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            // A single plane; each getBuffer call wraps the same array afresh at position 0, so
            // repeated reads see every byte.
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(jpeg);
                }
            }};
        }

        /**
         * Closing does nothing, so the library may close the image freely.
         */
        @Override
        public void close() {
        }
    }

    /**
     * The camera screen's side, reduced to what the library tells it.
     */
    private class Host implements CooCamera.CameraHost, VideoRecorder.StateListener {
        /**
         * A texture with name 0 that serves as the preview target.
         */
        final SurfaceTexture texture = new SurfaceTexture(0);
        final List<Integer> opened = new CopyOnWriteArrayList<>();
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Volatile because library callbacks may write these fields off the test thread while
         * await polls them.
         */
        volatile CooCamera camera;
        volatile int cameraId;
        volatile boolean previewing;
        volatile byte[] photo;
        /**
         * PHOTO by default; the video test switches to VIDEO before opening.
         */
        CooCamera.CameraMode mode = CooCamera.CameraMode.PHOTO;
        boolean surfaceRecorder;

        @Override
        public CaptureRequest2.Info getCaptureState() {
            return null;
        }

        @Override
        public void onCameraReady(CooCamera controller) {
            // onCameraOpened calls camera.startPreview, so this must arrive before the first open.
            camera = controller;
        }

        @Override
        public void onCameraOpened(int id) {
            opened.add(id);
            // Starts the preview at once in the host's mode; openAndPreview waits for the request
            // this produces.
            camera.startPreview(false, mode);
        }

        @Override
        public void onPhotoReady(int id) {
            previewing = true;
        }

        @Override
        public void onFocusResult(boolean success) {
        }

        @Override
        public void onPhotoData(byte[] data, int id) {
            photo = data;
        }

        @Override
        public void onPictureTaken() {
        }

        @Override
        public void onError(int cameraId, int error) {
        }

        @Override
        public void fillSizeOptions(CooCamera.SizeOptions params) {
            // Asks for JPEG stills, the format JpegImage reports.
            params.format = ImageFormat.JPEG;
        }

        @Override
        public void fillFrameSize(CooCamera.FrameSize params) {
        }

        @Override
        public int getRotation() {
            return 0;
        }

        @Override
        public int getCameraId() {
            return cameraId;
        }

        @Override
        public void prepareVideo(CooCamera.VideoParams params) {
            // Video goes to video.mp4 in the app's cache folder, and this host receives the
            // recorder's state events.
            params.outputPath = app.getCacheDir() + "/video.mp4";
            params.stateListener = this;
        }

        @Override
        public Context getContext() {
            return app;
        }

        @Override
        public void setBusy(boolean busy) {
        }

        @Override
        public void setController(CooCamera controller) {
        }

        @Override
        public void applyPhotoSettings(CooCamera.PhotoSettings params) {
        }

        @Override
        public void setPhotoMode(boolean is) {
        }

        @Override
        public boolean isSurfaceApi2() {
            return surfaceRecorder;
        }

        @Override
        public SurfaceTexture getSurfaceTexture() {
            return texture;
        }

        @Override
        public Rect getPreviewRect() {
            return new Rect(0, 0, 300, 400);
        }

        @Override
        public boolean shouldCatchCrashes() {
            return false;
        }

        @Override
        public int getAmplitudeInterval() {
            return 200;
        }

        @Override
        public void onAmplitude(int amplitude) {
        }

        @Override
        public void onRecordingStart() {
            // Each recorder callback logs a fixed word, and the video test compares these words in
            // order.
            events.add("start");
        }

        @Override
        public void onRecordStarted(Surface surface) {
            events.add("started");
        }

        @Override
        public void onRecordSurfaceReleased(Surface surface) {
            events.add("released");
        }

        @Override
        public void onRecordTime(long recordTime) {
            events.add("time");
        }

        @Override
        public void onRecordingEnd() {
            events.add("end");
        }

        @Override
        public void onVideoStop(VideoRecorder.VideoStopState state) {
            events.add(state.name());
        }
    }
}
