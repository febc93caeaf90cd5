/*
 * Runs the camera screen of a sound meter. The preview is drawn through a GL renderer, and a live
 * decibel watermark is overlaid on it, burned into saved photos and fed into recorded video
 * frames. onCreate binds views and calls initializeScreen. A one-shot global-layout listener then
 * sizes the preview to 4:3, builds the watermark and starts location lookup, and CooCamera.bind
 * lets the camera library pull sizes, surfaces and video parameters from cameraListener. During
 * recording, videoRecorderListener turns amplitude callbacks into running min, average and max
 * values. When recording stops it opens CameraPreviewActivity, and onActivityResult deletes the
 * temporary files. The anonymous listeners reach the activity's private state only through the
 * package-level static accessors at the end of the class.
 */
package com.fenvaro.tools.soundmeter.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.fenvaro.lib.cameracompat.AspectRatio;
import com.fenvaro.lib.cameracompat.CameraCapabilities;
import com.fenvaro.lib.cameracompat.CameraParams;
import com.fenvaro.lib.cameracompat.CameraSize;
import com.fenvaro.lib.cameracompat.CaptureRequest2;
import com.fenvaro.lib.cameracompat.CooCamera;
import com.fenvaro.lib.cameracompat.VideoRecorder;
import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.camera.view.WaterMarkView;
import com.fenvaro.tools.soundmeter.dialog.CameraPermissionDialog;
import com.fenvaro.tools.soundmeter.dialog.LocationDialog;
import com.fenvaro.tools.soundmeter.dialog.WaterMarkShowSettingDialog;
import com.fenvaro.tools.soundmeter.location.LocationHelper;
import com.fenvaro.tools.soundmeter.recordmanager.RecorderService;

import ads.appopen.AppOpenAdsManager;
import camerautil.CameraUtil;
import exif.ExifHelper;
import geo.LocationListener;
import geo.LocationResult;
import geo.LocationUtil;
import gl.CameraRenderer;
import lifecycle.LifecycleBinder;
import statusbar.StatusBarHelper;
import app.util.AdHelper;
import app.util.ClickGuard;
import app.util.DisplayUtils;
import app.util.DrawableTinter;
import app.util.LevelSmoother;
import util.MicPermission;
import util.PhotoSaver;
import app.util.RecordFileHelper;
import util.SettingsIntents;
import app.util.ThemeUpdater;
import app.util.TimeFormatter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Main camera host for photo, video and recording workflows.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These views are looked up once in bindViews, so every method that touches them assumes
     * onCreate has already run bindViews.
     */
    private LinearLayout rootLayout;
    private ImageView waterMarkLayoutTwo;
    private ImageView waterMarkLayoutThree;
    private ImageView waterMarkLayoutFour;
    private ImageView waterMarkHideButton;
    private ImageView cameraLayoutButton;
    private LinearLayout adView;
    public FrameLayout adContainer;
    private ImageView galleryButton;
    private ImageView backButton;
    private ImageView flipButton;
    private ImageView flashButton;
    private GLSurfaceView glSurfaceView;
    private LinearLayout previewLayout;
    private FrameLayout previewRootLayout;
    private LinearLayout rv_ll_recording_video_operation;
    private LinearLayout ll_bottom_nav_bar;
    private RelativeLayout rl_nav_bar_top;
    private RelativeLayout rl_nav_bar_middle_mode;
    private TextView tv_is_show_photo;
    private ImageView iv_is_show_photo;
    private TextView tvPhoto;
    private TextView tvVideo;
    private ImageView waterMarkLayoutOne;
    private ConstraintLayout cl_water_mark_layout;
    private TextView tv_layout;
    private ImageView showSettingButton;
    private ImageView cameraOperationButton;
    private LinearLayout recordTimeLayout;
    private ImageView recordingIcon;
    private TextView recordTimeText;
    private ConstraintLayout cl_nav_bar_camera;
    private ConstraintLayout cl_nav_bar_recording_video;
    private ImageView recordingCancelButton;
    private ImageView recordingButton;
    /**
     * Holds UI_STATE_PREVIEW, UI_STATE_RECORDING or UI_STATE_WATER_MARK_LAYOUT_SELECT. Only
     * setUiState(int) writes it, and onVideoStop and onBackPressed read it to decide whether the
     * controls must be switched back to the preview state.
     */
    private int uiState;

    private WaterMarkView waterMarkView;
    /**
     * Camera id handed to the library through getCameraId. The flip button toggles it between 0
     * and 1, and the flash button is enabled only while it is 0.
     */
    private int cameraFacing = 0;
    private OrientationEventListener orientationListener;
    private SurfaceTexture surfaceTexture;
    private CooCamera camera;
    /**
     * These three maps are keyed by aspect ratio and hold at most one 4:3 and one 16:9 size each.
     * onCameraOpened fills each one only while it is empty, so the sizes chosen for the first
     * opened camera stay in use after a lens flip.
     */
    private final HashMap<AspectRatio, CameraSize> photoSizes = new HashMap<>();
    private final HashMap<AspectRatio, CameraSize> previewSizes = new HashMap<>();
    private final HashMap<AspectRatio, CameraSize> videoSizes = new HashMap<>();
    /**
     * Device orientation in degrees as rounded by the orientation listener, or -1 until the first
     * reading. prepareVideo replaces -1 with 0 before it builds the orientation hint.
     */
    private int orientation = -1;
    private int theme;
    private CameraRenderer renderer;
    /**
     * Watermark table layout currently shown, from 1 to 4. The thumbnail click handlers compare
     * against it so that picking the current layout does not rebuild the watermark.
     */
    private int waterMarkLayoutIndex = 1;
    /**
     * Last non-empty address text shown on the watermark. An empty string means no location has
     * been applied yet, and setLocationName depends on that to tell the watermark it is the first
     * location.
     */
    private String location = "";
    /**
     * Created lazily by refreshWaterMark while recording. As long as it is non-null, the refresh
     * loop keeps rescheduling itself every 200 ms, until its callbacks are removed or onDestroy
     * clears it.
     */
    private Handler handler;
    private boolean isPhotoMode = true;
    /**
     * Set just before a recording is stopped by the cancel button or by back. onVideoStop reads
     * it, deletes the temporary files instead of opening the preview, and then clears it.
     */
    private boolean stoppingByUser = false;
    /**
     * Holds either FLASH_MODE_OFF or FLASH_MODE_TORCH. toggleFlash and resetFlashOff change it,
     * and setFlashMode maps it to the camera's flash mode.
     */
    private int flashMode = FLASH_MODE_OFF;
    private boolean isRecording = false;
    /**
     * While this is true, onRequestPermissionsResult forwards every permission result to
     * LocationHelper. The locate actions set it when location permission is missing, and the
     * camera permission dialogs clear it.
     */
    private boolean locationRequested = false;
    private boolean hasCameraPermission = false;
    private boolean hasAudioPermission = false;
    /**
     * Set when the user is sent to the system settings after a permanent audio denial. onResume
     * then checks the permission again and clears this only once audio is usable.
     */
    private boolean audioPermissionPending = false;
    /**
     * Snapshot of orientation taken when recording starts. It is passed to the preview screen as
     * the rotation extra, so later device turns do not change it.
     */
    private int videoRotation;
    /**
     * Number of accepted amplitude samples since the last reset. It is the divisor for
     * averageDecibel and is set back to zero in onVideoStop.
     */
    private int sampleCount;
    private String filePath;
    /**
     * Set when a recording is stopped by the pause state. onResume then opens the video preview
     * (after an interstitial) and clears it.
     */
    private boolean pendingPreview = false;
    private SharedPreferences preferences;
    /**
     * Set by the layout listener when the preview area is not taller than 4:3. resizePreview then
     * fits along the width instead of the height, and the watermark receives it in setLayout.
     */
    private boolean isLandscape = false;
    /**
     * Only the first resizePreview call passes true to setRotationAngle; every later call passes
     * false.
     */
    private boolean firstLayout = true;
    /**
     * startRecording sets this, so the first accepted amplitude sample of a recording calls
     * updateDecibel with true, and the flag is cleared right after.
     */
    private boolean resetGraphOnNextSample = true;
    /**
     * These display toggles mirror the watermark settings dialog. applyWaterMarkSettings stores
     * them so that selectWaterMarkLayout can reapply them to a freshly built layout.
     */
    private boolean showCurrentDb = true;
    private boolean showAvgMinMax = true;
    private boolean showDuration = true;
    private boolean showDate = true;
    private int dateFormat = 0;
    private boolean showTime = true;
    private int timeFormat = 0;
    private boolean showLocation = true;
    private boolean showGraph = true;
    /**
     * True until the first accepted sample after a reset. That sample seeds min, average and max;
     * see updateDecibelStats.
     */
    private boolean seedNextSample = true;
    /**
     * The decibel statistics hold values after the band offset and calibration offset have been
     * added. totalDecibel is their plain sum, used only to derive the average.
     */
    private float minDecibel = 0.0f;
    private float averageDecibel = 0.0f;
    private float maxDecibel = 0.0f;
    private float totalDecibel = 0.0f;
    private float currentDecibel = 0.0f;

    /**
     * Location callbacks may arrive off the main thread, so address, location and failure results
     * are moved onto the UI thread before they touch views. The layout listener registers this
     * with LocationUtil, and onDestroy removes it.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onAddress(String address) {
            super.onAddress(address);
            runOnUiThread(() -> handleAddress(address));
        }

        @Override
        public void onLocation(LocationResult locationResult) {
            runOnUiThread(() -> handleLocation(locationResult));
        }

        @Override
        public void onLocationFailed() {
            runOnUiThread(() -> showPositioningFailed());
        }

        @Override
        public void onLocationStopped() {
            getWaterMarkView(CameraActivity.this).hideLocationLoading();
        }

        @Override
        public void onPermissionChanged(boolean isForeground) {
            // no-op
        }

        @Override
        public void onLocationStarted() {
            getWaterMarkView(CameraActivity.this).showLocationLoading();
        }

        @Override
        public void onProviderChanged(boolean isSuccess) {
            // no-op
        }

        // An empty or null address only shows the failure toast, so existing watermark text is
        // never replaced by nothing.
        private void handleAddress(String address) {
            getWaterMarkView(CameraActivity.this).hideLocationLoading();
            if (!TextUtils.isEmpty(address)) {
                setLocationText(CameraActivity.this, address);
            } else {
                Toast.makeText(CameraActivity.this, getString(R.string.positioning_failed), Toast.LENGTH_SHORT).show();
            }
        }

        // A null result shows the failure toast and clears the loading indicator. A null Address
        // inside a non-null result throws, and the catch below handles it the same way.
        private void handleLocation(LocationResult locationResult) {
            if (locationResult == null) {
                Toast.makeText(CameraActivity.this, getString(R.string.positioning_failed), Toast.LENGTH_SHORT).show();
                getWaterMarkView(CameraActivity.this).hideLocationLoading();
                return;
            }
            try {
                Address address = locationResult.getAddress();
                String resolvedAddress;
                // The text is built as a primary area (the sub-locality, or else the locality)
                // plus, on a second line, the thoroughfare or else the feature name. When neither
                // area is known, the first address line is used alone.
                if (address.getSubLocality() != null) {
                    resolvedAddress = address.getSubLocality();
                    if (address.getThoroughfare() != null) {
                        resolvedAddress = resolvedAddress + "\n" + address.getThoroughfare();
                    } else if (address.getFeatureName() != null) {
                        resolvedAddress = resolvedAddress + "\n" + address.getFeatureName();
                    }
                } else if (address.getLocality() != null) {
                    resolvedAddress = address.getLocality();
                    if (address.getThoroughfare() != null) {
                        resolvedAddress = resolvedAddress + "\n" + address.getThoroughfare();
                    } else if (address.getFeatureName() != null) {
                        resolvedAddress = resolvedAddress + "\n" + address.getFeatureName();
                    }
                } else {
                    resolvedAddress = address.getAddressLine(0);
                }
                getWaterMarkView(CameraActivity.this).hideLocationLoading();
                setLocationText(CameraActivity.this, resolvedAddress);
            } catch (Exception e) {
                Toast.makeText(CameraActivity.this, getString(R.string.positioning_failed), Toast.LENGTH_SHORT).show();
                getWaterMarkView(CameraActivity.this).hideLocationLoading();
                e.printStackTrace();
            }
        }

        private void showPositioningFailed() {
            Toast.makeText(CameraActivity.this, getString(R.string.positioning_failed), Toast.LENGTH_SHORT).show();
            getWaterMarkView(CameraActivity.this).hideLocationLoading();
        }
    };

    /**
     * Given to CameraRenderer, which reports the GL-side SurfaceTexture here. The activity keeps
     * the current texture and tells the camera whether a surface exists to draw into.
     */
    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            setSurfaceTexture(CameraActivity.this, surface);
            if (getCamera(CameraActivity.this) != null) {
                getCamera(CameraActivity.this).setSurfaceReady(true);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            // Only the stored texture is refreshed on a resize; the ready flag stays as it was.
            setSurfaceTexture(CameraActivity.this, surface);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            if (getCamera(CameraActivity.this) != null) {
                getCamera(CameraActivity.this).setSurfaceReady(false);
            }
            setSurfaceTexture(CameraActivity.this, null);
            // Returning true tells the framework the SurfaceTexture may be released, which matches
            // clearing the stored reference just above.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            // no-op
        }
    };

    /**
     * Host interface that CooCamera queries for context, surfaces, sizes and video parameters, and
     * notifies about camera events. setupCameraCallbacks binds it, and most of its methods read or
     * write activity state through the static accessors.
     */
    private final CooCamera.CameraHost cameraListener = new CooCamera.CameraHost() {

        @Override
        public Context getContext() {
            return CameraActivity.this;
        }

        @Override
        public Rect getPreviewRect() {
            Rect rect = new Rect();
            // The preview root's own drawing rectangle starts at 0,0 and has the size set by the
            // layout listener or resizePreview.
            getPreviewRootLayout(CameraActivity.this).getDrawingRect(rect);
            return rect;
        }

        @Override
        public SurfaceTexture getSurfaceTexture() {
            // Asking for the surface also marks the camera's surface as ready whenever a texture
            // has already been delivered by the renderer.
            if (CameraActivity.getSurfaceTexture(CameraActivity.this) != null && getCamera(CameraActivity.this) != null) {
                getCamera(CameraActivity.this).setSurfaceReady(true);
            }
            return CameraActivity.getSurfaceTexture(CameraActivity.this);
        }

        @Override
        public int getCameraId() {
            return getCameraFacing(CameraActivity.this);
        }

        @Override
        public int getRotation() {
            // Converts the display's rotation constant into degrees, so the library receives 0,
            // 90, 180 or 270.
            return CameraUtil.rotationToDegrees(getWindowManager().getDefaultDisplay().getRotation());
        }

        @Override
        public void fillFrameSize(CooCamera.FrameSize frameSize) {
            // Uses the 4:3 preview size only, and also resizes the on-screen preview to it on the
            // UI thread.
            if (getPreviewSizes(CameraActivity.this).size() > 0) {
                frameSize.previewWidth = getPreviewSizes(CameraActivity.this).get(AspectRatio.FourThree).getWidth();
                frameSize.previewHeight = getPreviewSizes(CameraActivity.this).get(AspectRatio.FourThree).getHeight();
                setPreviewSize(CameraActivity.this, new CameraSize(frameSize.previewWidth, frameSize.previewHeight));
            }
        }

        // Called before each recording. It computes the orientation hint, creates a new output
        // path and attaches videoRecorderListener so amplitude and stop events reach this
        // activity.
        @Override
        public void prepareVideo(CooCamera.VideoParams videoParams) {
            if (getCamera(CameraActivity.this) == null) {
                return;
            }
            int orientation;
            // The orientation is combined with the sensor angle. For the branch the code labels
            // front, sensor 270 and device 90 give (270 − 90 + 360) % 360 = 180; for the other
            // lens, sensor 90 and device 90 give 180.
            if (getOrientation(CameraActivity.this) != -1) {
                boolean isFront = 1 == getCamera(CameraActivity.this).getLensFacingFor(getCameraFacing(CameraActivity.this));
                int sensorOrientation = getCamera(CameraActivity.this).getSensorOrientationFor(getCameraFacing(CameraActivity.this));
                if (isFront) {
                    orientation = (sensorOrientation - getOrientation(CameraActivity.this) + 360) % 360;
                } else {
                    orientation = (sensorOrientation + getOrientation(CameraActivity.this)) % 360;
                }
            } else {
                orientation = 0;
                setOrientation(CameraActivity.this, 0);
            }
            // When the library reports the second video API, the raw device orientation is used as
            // the hint instead of the sensor-combined value.
            if (getCamera(CameraActivity.this).isVideoApi2()) {
                videoParams.orientationHint = getOrientation(CameraActivity.this);
            } else {
                videoParams.orientationHint = orientation;
            }
            videoParams.videoMode = CooCamera.VideoMode.NORMAL;
            // A fresh path is made for every recording and stored in filePath; onVideoStop and the
            // preview intents read that stored path.
            setFilePath(CameraActivity.this, RecordFileHelper.createVideoPath(CameraActivity.this));
            videoParams.outputPath = getFilePath(CameraActivity.this);
            videoParams.muteAudio = false;
            videoParams.stateListener = getVideoRecorderListener(CameraActivity.this);
        }

        // Fills capture and video sizes from the 4:3 entries when photo sizes are known. The
        // capture size is also applied as the on-screen preview size, so the preview takes the
        // photo's ratio.
        @Override
        public void fillSizeOptions(CooCamera.SizeOptions sizeOptions) {
            if (!getPhotoSizes(CameraActivity.this).isEmpty()) {
                if (getPhotoSizes(CameraActivity.this).get(AspectRatio.FourThree) != null) {
                    sizeOptions.captureWidth = getPhotoSizes(CameraActivity.this).get(AspectRatio.FourThree).getWidth();
                    sizeOptions.captureHeight = getPhotoSizes(CameraActivity.this).get(AspectRatio.FourThree).getHeight();
                }
                // Video sizes are read for 4:3 only when a 4:3 video size was found.
                if (getVideoSizes(CameraActivity.this).get(AspectRatio.FourThree) != null) {
                    sizeOptions.videoWidth = getVideoSizes(CameraActivity.this).get(AspectRatio.FourThree).getWidth();
                    sizeOptions.videoHeight = getVideoSizes(CameraActivity.this).get(AspectRatio.FourThree).getHeight();
                }
                sizeOptions.format = ImageFormat.JPEG;
                setPreviewSize(CameraActivity.this, new CameraSize(sizeOptions.captureWidth, sizeOptions.captureHeight));
            }
        }

        public void onOrientationChanged(boolean isVertical) {
            // no-op
        }

        @Override
        public void onCameraReady(@NonNull CooCamera camera) {
            // The activity reaches the camera only through this stored reference, and every user
            // of it checks for null first.
            setCamera(CameraActivity.this, camera);
        }

        // Filters the camera's supported sizes into the three ratio maps the first time they are
        // empty, then starts the preview in the mode matching isPhotoMode.
        @Override
        public void onCameraOpened(int cameraId) {
            if (getCamera(CameraActivity.this) == null) {
                return;
            }
            CameraCapabilities cameraCapabilities = getCamera(CameraActivity.this).getCapabilities();
            if (cameraCapabilities == null) {
                return;
            }
            if (getPhotoSizes(CameraActivity.this).isEmpty()) {
                List<CameraSize> photoSizeList = cameraCapabilities.getSupportedPictureSizes();
                for (int index = 0; index < photoSizeList.size(); index++) {
                    CameraSize cameraSize = photoSizeList.get(index);
                    // A size is kept only if its height is at least the screen width in pixels and
                    // its ratio is 4:3 or 16:9. A later match with the same ratio overwrites an
                    // earlier one, so the last qualifying size in the list wins.
                    if (cameraSize.getHeight() >= getContext().getResources().getDisplayMetrics().widthPixels
                            && (AspectRatio.of(cameraSize.getWidth(), cameraSize.getHeight()) == AspectRatio.FourThree
                            || AspectRatio.of(cameraSize.getWidth(), cameraSize.getHeight()) == AspectRatio.SixteenNine)) {
                        getPhotoSizes(CameraActivity.this).put(AspectRatio.of(cameraSize.getWidth(), cameraSize.getHeight()), cameraSize);
                    }
                }
            }

            if (getVideoSizes(CameraActivity.this).isEmpty()) {
                List<CameraSize> videoSizeList = cameraCapabilities.getSupportedVideoSizes();
                for (int index = 0; index < videoSizeList.size(); index++) {
                    CameraSize cameraSize = videoSizeList.get(index);
                    if (cameraSize.getHeight() >= getContext().getResources().getDisplayMetrics().widthPixels
                            && (AspectRatio.of(cameraSize.getWidth(), cameraSize.getHeight()) == AspectRatio.FourThree
                            || AspectRatio.of(cameraSize.getWidth(), cameraSize.getHeight()) == AspectRatio.SixteenNine)) {
                        getVideoSizes(CameraActivity.this).put(AspectRatio.of(cameraSize.getWidth(), cameraSize.getHeight()), cameraSize);
                    }
                }
            }

            if (getPreviewSizes(CameraActivity.this).isEmpty()) {
                List<CameraSize> previewSizeList = cameraCapabilities.getSupportedPreviewSizes();
                // Sorting by area, largest first, combined with last-match-wins, keeps the
                // smallest qualifying preview size per ratio. For example, with 1920x1440 and
                // 1440x1080 on a 1080-pixel-wide screen, both pass and 1440x1080 is kept.
                previewSizeList.sort((o1, o2) -> o2.getWidth() * o2.getHeight() - o1.getWidth() * o1.getHeight());
                for (int index = 0; index < previewSizeList.size(); index++) {
                    CameraSize cameraSize = previewSizeList.get(index);
                    if (cameraSize.getHeight() >= getContext().getResources().getDisplayMetrics().widthPixels
                            && (AspectRatio.of(cameraSize.getWidth(), cameraSize.getHeight()) == AspectRatio.FourThree
                            || AspectRatio.of(cameraSize.getWidth(), cameraSize.getHeight()) == AspectRatio.SixteenNine)) {
                        getPreviewSizes(CameraActivity.this).put(AspectRatio.of(cameraSize.getWidth(), cameraSize.getHeight()), cameraSize);
                    }
                }
            }
            getCamera(CameraActivity.this).startPreview(false, getPhotoMode(CameraActivity.this) ? CooCamera.CameraMode.PHOTO : CooCamera.CameraMode.VIDEO);
        }

        @Override
        public void onPhotoReady(int id) {
            // no-op
        }

        @Override
        public void setController(CooCamera camera) {
            // Clears the stored camera, so click handlers and flash changes do nothing until
            // onCameraReady delivers one again.
            setCamera(CameraActivity.this, null);
        }

        public void onPreviewSizeChanged(int surfaceWidth, int surfaceHeight) {
            // no-op
        }

        @Override
        public void onPhotoData(byte[] photoData, int cameraId) {
            try {
                // Rotation is taken from the EXIF data in the JPEG; cameraId is not a rotation
                // and is not used.
                int degrees = ExifHelper.toDegrees(ExifHelper.readOrientation(photoData));
                String photoName = CameraUtil.formatFileName(System.currentTimeMillis());
                if (photoData != null) {
                    // The file name comes from the current time, and the degrees read from the
                    // EXIF data are used to rotate the decoded bitmap before the watermark is
                    // composed.
                    savePhoto(CameraActivity.this, photoData, degrees, photoName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void applyPhotoSettings(CooCamera.PhotoSettings options) {
            // Captures are tagged with the rounded device orientation kept by the orientation
            // listener, which is -1 before its first reading.
            options.rotation = getOrientation(CameraActivity.this);
        }

        @Override
        public boolean isSurfaceApi2() {
            return true;
        }

        @Override
        public void onFocusResult(boolean focusResult) {
            // no-op
        }

        public void onAutoFocusMoving(boolean focusResult) {
            // no-op
        }

        @Override
        public CaptureRequest2.Info getCaptureState() {
            return null;
        }

        @Override
        public void onPictureTaken() {
            // no-op
        }

        @Override
        public void onError(int cameraId, int error) {
            // no-op
        }

        @Override
        public void setBusy(boolean busy) {
            // no-op
        }

        @Override
        public void setPhotoMode(boolean is) {
            // no-op
        }

        public void onZoomChanged(int zoomLevel) {
            // no-op
        }
    };

    /**
     * Receives recorder events. It turns amplitudes into decibel statistics for the watermark,
     * manages audio focus, attaches the recording surface to the renderer, and decides after a
     * stop whether to discard or preview the file.
     */
    private VideoRecorder.StateListener videoRecorderListener = new VideoRecorder.StateListener() {
        @Override
        public int getAmplitudeInterval() {
            // Amplitude interval the recorder asks for; onAmplitude is driven at this spacing.
            return 200;
        }

        @Override
        public void onAmplitude(int amplitude) {
            // Amplitudes outside 1 to 999,999 leave level at 0, so the sample is dropped and no
            // statistic changes. For example, an amplitude of 1000 gives 20 × log10(1000) = 60 dB
            // before smoothing.
            float level = 0;
            if (amplitude > 0 && amplitude < 1000000) {
                float db = (float) Math.log10(amplitude) * 20.0F;
                LevelSmoother.updateLevel(db);
                level = LevelSmoother.level;
                // After smoothing, levels below 70 are kept as they are, 70 to under 80 gain 5, 80
                // to under 85 gain 10, and 85 or more gain 15. A smoothed 82 therefore becomes 92.
                if (level < 70) {

                } else if (level >= 70 && level < 80) {
                    level += 5;
                } else if (level >= 80 && level < 85) {
                    level += 10;
                } else if (level >= 85) {
                    level += 15;
                } else {
                    level = 0;
                }
            }
            if (level > 0) {
                // The stored calibration offset, default 0, is added after the band offset. With
                // an offset of −3, a banded 92 is recorded as 89.
                int calibrationOffset = getPreferences(CameraActivity.this).getInt(KEY_CALIBRATE_VALUE, 0);
                setCurrentDecibel(CameraActivity.this, level + calibrationOffset);
                // The running total and sample count must both be updated before updateDecibelStats,
                // because the average divides the total by the count.
                setTotalDecibel(CameraActivity.this, getTotalDecibel(CameraActivity.this) + getCurrentDecibel(CameraActivity.this));
                setSampleCount(CameraActivity.this, getSampleCount(CameraActivity.this) + 1);
                updateDecibelStats();
                // The first sample after startRecording calls updateDecibel with true, and every
                // later one with false.
                if (getResetGraphOnNextSample(CameraActivity.this)) {
                    getWaterMarkView(CameraActivity.this).updateDecibel(getCurrentDecibel(CameraActivity.this), getAverageDecibel(CameraActivity.this), getMinDecibel(CameraActivity.this),
                            getMaxDecibel(CameraActivity.this), true);
                    setResetGraphOnNextSample(CameraActivity.this, false);
                } else {
                    getWaterMarkView(CameraActivity.this).updateDecibel(getCurrentDecibel(CameraActivity.this), getAverageDecibel(CameraActivity.this),
                            getMinDecibel(CameraActivity.this), getMaxDecibel(CameraActivity.this), false);
                }

            }
        }

        @Override
        public void onRecordingEnd() {
            // Releases the focus requested in onRecordingStart, using the same listener instance
            // so the request is matched.
            if (getAudioManager(CameraActivity.this) != null) {
                getAudioManager(CameraActivity.this).abandonAudioFocus(getAudioFocusListener(CameraActivity.this));
            }
        }

        @Override
        public void onRecordingStart() {
            if (CameraActivity.this != null) {
                // The focus listener ignores the kind of change: any focus callback while video is
                // recording stops it with the focus-change state.
                setAudioFocusListener(CameraActivity.this, focus -> stopRecordingOnFocusChange(focus));
                setAudioManager(CameraActivity.this, (AudioManager) getSystemService(Context.AUDIO_SERVICE));
                if (getAudioManager(CameraActivity.this) != null) {
                    // Transient focus is requested on the music stream for the length of the
                    // recording.
                    getAudioManager(CameraActivity.this).requestAudioFocus(getAudioFocusListener(CameraActivity.this), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
        }

        @Override
        public void onRecordSurfaceReleased(Surface surface) {
            // Recording is marked off and the watermark refresh loop's pending posts are removed
            // before the renderer drops the recorder surface.
            setRecording(CameraActivity.this, false);
            cancelPendingUpdates(CameraActivity.this);
            getRenderer(CameraActivity.this).detachSurface();
        }

        @Override
        public void onRecordStarted(Surface surface) {
            // isRecording must be true before refreshWaterMark runs, because the loop creates its
            // handler and pushes bitmaps only while it is true. The surface is attached so GL
            // frames reach the recorder.
            setRecording(CameraActivity.this, true);
            updateCaptureUi(CameraActivity.this);
            getRenderer(CameraActivity.this).attachSurface(surface);
            setVideoRotation(CameraActivity.this, getOrientation(CameraActivity.this));
            getWaterMarkView(CameraActivity.this).pauseUpdate();
            startWaterMarkRefresh(CameraActivity.this);
        }

        @Override
        public void onRecordTime(long recordTime) {
            // The recorder reports milliseconds. Integer division gives whole seconds, so 65,400
            // ms shows as 65 seconds.
            getTimeText(CameraActivity.this).setText(TimeFormatter.formatDuration((int) (recordTime / 1000)));
            getWaterMarkView(CameraActivity.this).updateRecordTime((int) (recordTime / 1000));
        }

        @Override
        public void onVideoStop(VideoRecorder.VideoStopState stopState) {
            // Decibel statistics are cleared and seedNextSample is set back to true, so the next
            // recording starts seeding again from its first sample.
            resetCaptureState();
            // setUiState is called only when the controls are not already in the preview state.
            if (getUiState(CameraActivity.this) != UI_STATE_PREVIEW) {
                setUiState(CameraActivity.this, UI_STATE_PREVIEW);
            }
            getWaterMarkView(CameraActivity.this).resumeUpdate();
            // The static helper checks the same service state again before broadcasting.
            if (RecorderService.serviceState != 1) {
                sendRecorderIdleBroadcast(CameraActivity.this);
            }
            // A stop caused by pausing defers the preview to onResume, an error opens nothing, and
            // any other stop either discards the temporary files or shows an interstitial and then
            // the preview.
            if (stopState == VideoRecorder.VideoStopState.VIDEO_STOP_BY_ON_PAUSE_STATE) {
                setPendingPreview(CameraActivity.this, true);
            } else if (stopState == VideoRecorder.VideoStopState.VIDEO_STOP_ERROR_STATE) {
                // no preview for error
            } else {
                // With no output path there is nothing to preview or delete, so the method
                // returns.
                if (getFilePath(CameraActivity.this) == null) {
                    return;
                }
                if (getStoppingByUser(CameraActivity.this)) {
                    cleanTemporaryFiles(CameraActivity.this);
                    setStoppingByUser(CameraActivity.this, false);
                } else {
                    AdHelper.showInterstitial(CameraActivity.this, isAdLoaded -> openRecordingPreview(isAdLoaded));
                }
            }
        }

        private void resetCaptureState() {
            setCurrentDecibel(CameraActivity.this, 0);
            setMaxDecibel(CameraActivity.this, 0);
            setMinDecibel(CameraActivity.this, 0);
            setAverageDecibel(CameraActivity.this, 0);
            setTotalDecibel(CameraActivity.this, 0);
            setSampleCount(CameraActivity.this, 0);
            setSeedNextSample(CameraActivity.this, true);
        }

        // Opens the preview for the file just recorded with the rotation captured at record start,
        // and pauses watermark updates until onActivityResult resumes them.
        private void openRecordingPreview(boolean showAd) {
            Intent videoPreviewIntent = new Intent(CameraActivity.this, CameraPreviewActivity.class);
            videoPreviewIntent.putExtra(KEY_CAMERA_PREVIEW_FILE_PATH, getFilePath(CameraActivity.this));
            videoPreviewIntent.putExtra(KEY_CAMERA_PREVIEW_IS_PHOTO, false);
            videoPreviewIntent.putExtra(KEY_CAMERA_PREVIEW_ROTATION, getVideoRotation(CameraActivity.this));
            startActivityForResult(videoPreviewIntent, REQUEST_PREVIEW);
            getWaterMarkView(CameraActivity.this).pauseUpdate();
        }

        private void stopRecordingOnFocusChange(int focusChange) {
            if (getCamera(CameraActivity.this) != null && getCamera(CameraActivity.this).isRecordingVideo()) {
                getCamera(CameraActivity.this).stopVideoRecording(VideoRecorder.VideoStopState.VIDEO_STOP_BY_FOCUS_CHANGE_STATE);
            }
        }

        private void updateDecibelStats() {
            // seedNextSample is true only for the first sample after a reset. That sample seeds min,
            // average and max with its own value, so the initial zeros are never taken as a
            // minimum.
            if (getSeedNextSample(CameraActivity.this)) {
                setMinDecibel(CameraActivity.this, getCurrentDecibel(CameraActivity.this));
                setAverageDecibel(CameraActivity.this, getCurrentDecibel(CameraActivity.this));
                setMaxDecibel(CameraActivity.this, getCurrentDecibel(CameraActivity.this));
                setSeedNextSample(CameraActivity.this, false);
            } else {
                if (getCurrentDecibel(CameraActivity.this) < getMinDecibel(CameraActivity.this)) {
                    setMinDecibel(CameraActivity.this, getCurrentDecibel(CameraActivity.this));
                }
                if (getCurrentDecibel(CameraActivity.this) > getMaxDecibel(CameraActivity.this)) {
                    setMaxDecibel(CameraActivity.this, getCurrentDecibel(CameraActivity.this));
                }
                setAverageDecibel(CameraActivity.this, getTotalDecibel(CameraActivity.this) / getSampleCount(CameraActivity.this));
            }
        }
    };
    /**
     * Both are set in onRecordingStart and read in onRecordingEnd to abandon the same focus
     * request.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private AudioManager audioManager;
    private ImageView recordingOperationButton;
    /**
     * Records which ad placement was shown on this screen, so onDestroy calls the matching render
     * method.
     */
    private boolean bannerAdShown = false;

    /**
     * Applies theme-specific colors and icons.
     */
    private void updateThemeColors() {
        // Theme 2 uses a light status bar with dark icons. Themes 1 and 3 use their own
        // backgrounds, and any other theme value falls through to the theme 4 colours.
        if (theme == THEME_TYPE_02) {
            StatusBarHelper.setLightStatusBar(this);
            getWindow().setNavigationBarColor(getResources().getColor(R.color.theme_02_bg));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_02_bg));
            iv_is_show_photo.setImageResource(R.drawable.ic_circle_black);
            tvPhoto.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
            tvVideo.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
            recordTimeText.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
            cameraOperationButton.setBackgroundResource(R.drawable.theme_02_camera_operation_btn);
            recordingButton.setBackgroundResource(R.drawable.ic_circle_camera_operation_white_bg);
            rv_ll_recording_video_operation.setBackgroundResource(R.drawable.ic_circle_camera_operation_white_bg);
            tintIcons(getResources().getColor(R.color.theme_02_default_text));
        } else {
            StatusBarHelper.setDarkStatusBar(this);
            if (theme == THEME_TYPE_01) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.theme_01_bg));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_01_bg));
            } else if (theme == THEME_TYPE_03) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.theme_03_bg));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_03_bg));
            } else {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.theme_04_bg));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_04_bg));
            }
            iv_is_show_photo.setImageResource(R.drawable.ic_circle_white);
            tvPhoto.setTextColor(getResources().getColor(R.color.sound_meter_theme_01_nav_bar_default));
            tvVideo.setTextColor(getResources().getColor(R.color.sound_meter_theme_01_nav_bar_default));
            recordTimeText.setTextColor(getResources().getColor(R.color.sound_meter_theme_01_nav_bar_default));
            cameraOperationButton.setBackgroundResource(R.drawable.ic_circle_camera);
            rv_ll_recording_video_operation.setBackgroundResource(R.drawable.ic_circle_recording_video_operation_bg);
            tintIcons(getResources().getColor(R.color.white));
        }
    }

    /**
     * Updates the recording shutter icons based on recording state and theme.
     */
    private void updateRecordingIcons() {
        // Recording shows the green dot and the pause icon, and not recording shows the red dot
        // and the play icon. Theme 2 uses the black icon variants.
        if (isRecording) {
            recordingIcon.setImageResource(R.drawable.ic_circle_green);
            if (theme == THEME_TYPE_02) {
                recordingOperationButton.setImageResource(R.drawable.ic_home_pause_black);
            } else {
                recordingOperationButton.setImageResource(R.drawable.ic_home_pause);
            }
        } else {
            recordingIcon.setImageResource(R.drawable.ic_circle_red);
            if (theme == THEME_TYPE_02) {
                recordingOperationButton.setImageResource(R.drawable.ic_home_play_black);
            } else {
                recordingOperationButton.setImageResource(R.drawable.ic_home_play);
            }
        }
    }

    /**
     * Switches capture mode and requests a matching camera session when needed.
     */
    private void setCaptureMode(boolean photoSelected, boolean requirePermission) {
        // When requirePermission is true and camera permission is missing, the permission dialog
        // is shown and the mode is left unchanged. With no camera delivered yet, the method also
        // returns before any field or label changes.
        if (requirePermission && !checkCameraPermission()) {
            return;
        }
        if (camera == null) {
            return;
        }
        resetFlashOff();
        // The preview is restarted only when the mode actually changes, so tapping the active mode
        // only refreshes the labels.
        boolean needChangeMode = isPhotoMode != photoSelected;
        if (needChangeMode) {
            camera.startPreview(false, photoSelected ? CooCamera.CameraMode.PHOTO : CooCamera.CameraMode.VIDEO);
        }
        isPhotoMode = photoSelected;
        if (photoSelected) {
            // The label for the other mode is shown as the switch target, while the active mode's
            // own label is hidden.
            if (tvPhoto.getVisibility() == View.VISIBLE) {
                tvPhoto.setVisibility(View.GONE);
            }
            if (tvVideo.getVisibility() == View.GONE) {
                tvVideo.setVisibility(View.VISIBLE);
            }
            tv_is_show_photo.setText(R.string.photo);
            cameraOperationButton.setImageDrawable(null);
        } else {
            if (tvVideo.getVisibility() == View.VISIBLE) {
                tvVideo.setVisibility(View.GONE);
            }
            if (tvPhoto.getVisibility() == View.GONE) {
                tvPhoto.setVisibility(View.VISIBLE);
            }
            tv_is_show_photo.setText(R.string.video);
            cameraOperationButton.setImageResource(R.drawable.ic_camera_video);
        }
    }

    /**
     * Prepares the preview layout and waits for its final size so ratio and watermark fit correctly.
     */
    private void setupPreviewLayout() {
        // The preview's final size is known only after layout, so sizing, watermark construction
        // and location start wait for the first global layout.
        ViewTreeObserver previewObserver = previewLayout.getViewTreeObserver();
        previewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the block run only once, even though later
                // layouts would call it again.
                getPreviewLayout(CameraActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int previewLayoutWidth = getPreviewLayout(CameraActivity.this).getWidth();
                int previewLayoutHeight = getPreviewLayout(CameraActivity.this).getHeight();
                int cameraWidth = DisplayUtils.getScreenWidth(CameraActivity.this);
                int cameraHeight;
                // Keep the preview at 4:3 inside the available area.
                if (previewLayoutWidth * 4 < previewLayoutHeight * 3) {
                    // Here the area is taller than 4:3, so the full screen width is used. On a
                    // 1080x1800 area, 1080 × 4 = 4320 is less than 1800 × 3 = 5400, which gives a
                    // 1080x1440 preview.
                    cameraHeight = cameraWidth * 4 / 3;
                    setLandscape(CameraActivity.this, false);
                } else {
                    // Here the height limits the preview. On a 1080x1200 area, 4320 is not less
                    // than 3600, so the preview is 900x1200 and isLandscape becomes true.
                    cameraHeight = previewLayoutHeight;
                    cameraWidth = previewLayoutHeight * 3 / 4;
                    setLandscape(CameraActivity.this, true);
                }
                LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) getPreviewRootLayout(CameraActivity.this).getLayoutParams();
                rootParams.width = cameraWidth;
                rootParams.height = cameraHeight;
                getPreviewRootLayout(CameraActivity.this).setLayoutParams(rootParams);
                // The watermark is rebuilt after isLandscape is set, because setupWaterMarkView
                // passes that flag to setLayout.
                refreshWaterMarkBitmap(CameraActivity.this);
                LocationUtil.addListener(getLocationCallback(CameraActivity.this));
                // Location is requested automatically only when permission is already held;
                // otherwise it waits for the user's locate action.
                if (LocationHelper.getInstance().hasLocationPermission(CameraActivity.this)) {
                    LocationHelper.getInstance().requestLocation(new WeakReference<>(CameraActivity.this), getTheme(CameraActivity.this));
                }
            }
        });
    }

    /**
     * Registers the orientation listener, the GL renderer and the camera host.
     */
    private void setupCameraCallbacks() {
        // Tracks device rotation in rounded steps, and rotates the watermark and the layout
        // thumbnails whenever the rounded value changes.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // While recording video, orientation is frozen so the watermark keeps the rotation
                // the recording started with.
                if (!getPhotoMode(CameraActivity.this)) {
                    if (getRecording(CameraActivity.this)) {
                        return;
                    }
                }
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Normalises the reported angle into 0 to 359 before rounding it against the
                // previous orientation.
                int currentOrientation = (orientation + 360) % 360;
                int newOrientation = CameraUtil.roundOrientation(currentOrientation, getOrientation(CameraActivity.this));
                if (getOrientation(CameraActivity.this) != newOrientation) {
                    setOrientation(CameraActivity.this, newOrientation);
                    // Only a visible watermark is rotated; hidden ones pick up the value later
                    // from resizePreview or capture.
                    if (getWaterMarkView(CameraActivity.this).getVisibility() == View.VISIBLE) {
                        getWaterMarkView(CameraActivity.this).setRotationAngle(getOrientation(CameraActivity.this), false);
                    }
                    rotateWaterMarkLayouts(CameraActivity.this);
                }
            }
        };
        // The renderer gets textureListener so it can report its SurfaceTexture. The GL client
        // version must be set before setRenderer, and when-dirty mode draws only when the renderer
        // requests it.
        renderer = new CameraRenderer(glSurfaceView, textureListener);
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(renderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Binding happens last, so the camera host can already find the renderer and the
        // orientation listener when the library calls back.
        CooCamera.bind(this, cameraListener);
    }

    /**
     * Loads the theme, shows the banner, checks permissions and wires click handlers.
     */
    private void initializeScreen() {
        loadTheme();
        // For non-VIP users the stored counter makes screen creations alternate: a count of 0
        // shows the banner and stores 1, and a count of 1 resets it to 0 and shows the other ad.
        if (!AdHelper.isVip(this)) {
            int showFullAdNumber = preferences.getInt("show_banner_number", 0);
            if (showFullAdNumber == 1) {
                preferences.edit().putInt("show_banner_number", 0).apply();
                showFullAd();
            } else {
                preferences.edit().putInt("show_banner_number", showFullAdNumber + 1).apply();
                showBannerAd();
            }
        }
        // Permissions are checked before the theme and the camera setup. The permission dialog can
        // appear over the screen while setup continues underneath.
        checkPermissions();
        updateThemeColors();
        setupCameraUi();
        backButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        tvPhoto.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        cameraLayoutButton.setOnClickListener(this);
        cameraOperationButton.setOnClickListener(this);
        showSettingButton.setOnClickListener(this);
        recordingCancelButton.setOnClickListener(this);
        recordingButton.setOnClickListener(this);
        recordingOperationButton.setOnClickListener(this);
        waterMarkHideButton.setOnClickListener(this);
        waterMarkLayoutOne.setOnClickListener(this);
        waterMarkLayoutTwo.setOnClickListener(this);
        waterMarkLayoutThree.setOnClickListener(this);
        waterMarkLayoutFour.setOnClickListener(this);
    }

    /**
     * Loads the stored theme.
     */
    private void loadTheme() {
        // The shared preferences are loaded here, and both the ad counter and onResume read them,
        // so loadTheme must run first in initializeScreen.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        theme = preferences.getInt("theme", THEME_TYPE_01);
    }

    /**
     * Finds all runtime views after the content layout is created.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.camera_ll_root);
        backButton = findViewById(R.id.camera_iv_back);
        galleryButton = findViewById(R.id.camera_iv_photo);
        flipButton = findViewById(R.id.camera_iv_flip);
        flashButton = findViewById(R.id.camera_iv_flash);
        previewLayout = findViewById(R.id.camera_ll_camera_preview);
        previewRootLayout = findViewById(R.id.camera_preview_root_layout);
        glSurfaceView = findViewById(R.id.camera_gl_surface_view);
        waterMarkView = findViewById(R.id.camera_water_mark_view);
        ll_bottom_nav_bar = findViewById(R.id.camera_ll_bottom_nav_bar);
        rl_nav_bar_top = findViewById(R.id.camera_rl_nav_bar_top);
        rl_nav_bar_middle_mode = findViewById(R.id.camera_rl_switch_mode);
        tv_is_show_photo = findViewById(R.id.camera_tv_is_show_photo);
        iv_is_show_photo = findViewById(R.id.camera_iv_is_show_photo);
        tvPhoto = findViewById(R.id.camera_tv_photo);
        tvVideo = findViewById(R.id.camera_tv_video);
        recordTimeLayout = findViewById(R.id.camera_ll_record_time);
        recordingIcon = findViewById(R.id.camera_iv_recording_icon);
        recordTimeText = findViewById(R.id.camera_tv_record_time);
        cl_nav_bar_camera = findViewById(R.id.camera_cl_nav_bar_camera);
        cameraLayoutButton = findViewById(R.id.camera_iv_camera_layout);
        cameraOperationButton = findViewById(R.id.camera_iv_camera_operation);
        showSettingButton = findViewById(R.id.camera_iv_show_setting);
        cl_nav_bar_recording_video = findViewById(R.id.camera_cl_nav_bar_recording_video);
        recordingCancelButton = findViewById(R.id.camera_iv_recording_video_cancel);
        recordingButton = findViewById(R.id.camera_iv_recording_video);
        rv_ll_recording_video_operation = findViewById(R.id.camera_ll_recording_video_operation);
        recordingOperationButton = findViewById(R.id.camera_iv_recording_video_operation);
        cl_water_mark_layout = findViewById(R.id.camera_cl_water_mark_layout);
        tv_layout = findViewById(R.id.camera_tv_layout);
        waterMarkHideButton = findViewById(R.id.camera_iv_water_mark_hide);
        waterMarkLayoutOne = findViewById(R.id.camera_iv_water_mark_layout_one);
        waterMarkLayoutTwo = findViewById(R.id.camera_iv_water_mark_layout_two);
        waterMarkLayoutThree = findViewById(R.id.camera_iv_water_mark_layout_three);
        waterMarkLayoutFour = findViewById(R.id.camera_iv_water_mark_layout_four);
    }

    /**
     * Applies the active theme tint to all camera navigation and overlay icons.
     */
    private void tintIcons(int color) {
        // Each icon drawable is loaded freshly from resources before it is tinted, and the mode
        // and layout labels take the same colour.
        Drawable backDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_nav_cancel, null);
        backButton.setImageDrawable(DrawableTinter.tint(backDrawable, color));
        Drawable photoDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_camera_gallery, null);
        galleryButton.setImageDrawable(DrawableTinter.tint(photoDrawable, color));
        Drawable flipDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_camera_flip, null);
        flipButton.setImageDrawable(DrawableTinter.tint(flipDrawable, color));
        Drawable flashDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_camera_nav_flash, null);
        flashButton.setImageDrawable(DrawableTinter.tint(flashDrawable, color));
        Drawable layout = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_camera_layout, null);
        cameraLayoutButton.setImageDrawable(DrawableTinter.tint(layout, color));
        Drawable setting = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_camera_setting, null);
        showSettingButton.setImageDrawable(DrawableTinter.tint(setting, color));
        Drawable recordCancelDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_camera_return, null);
        recordingCancelButton.setImageDrawable(DrawableTinter.tint(recordCancelDrawable, color));
        Drawable hideDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_home_pack_up, null);
        waterMarkHideButton.setImageDrawable(DrawableTinter.tint(hideDrawable, color));
        tv_is_show_photo.setTextColor(color);
        tv_layout.setTextColor(color);
    }

    /**
     * Selects photo mode, sizes the preview, registers the camera callbacks and shows the preview controls.
     */
    private void setupCameraUi() {
        // Photo mode is requested before any camera exists, so only the preview sizing, the
        // callbacks and the preview controls take effect here.
        setCaptureMode(true, false);
        setupPreviewLayout();
        setupCameraCallbacks();
        setUiState(UI_STATE_PREVIEW);
    }

    /**
     * Applies all watermark toggle settings to the live overlay view.
     */
    private void applyWaterMarkSettings(boolean currentDbChecked, boolean avgMinMaxChecked, boolean durationChecked, boolean dateChecked, int dateFormat, boolean timeChecked, int timeFormat, boolean locationChecked, boolean graphChecked) {
        // The new choices are stored first, so a later layout switch can reapply them, and then
        // pushed to the live watermark with the current location.
        showCurrentDb = currentDbChecked;
        showAvgMinMax = avgMinMaxChecked;
        showDuration = durationChecked;
        showDate = dateChecked;
        this.dateFormat = dateFormat;
        showTime = timeChecked;
        this.timeFormat = timeFormat;
        showLocation = locationChecked;
        showGraph = graphChecked;
        waterMarkView.applySettings(currentDbChecked, avgMinMaxChecked, durationChecked, dateChecked, dateFormat, timeChecked, timeFormat, locationChecked, graphChecked, location, false);
    }

    /**
     * Saves the captured photo with the live camera watermark bitmap applied.
     */
    private void savePhotoWithWaterMark(byte[] photoData, int orientation, String photoName) {
        // The watermark is rendered using the stored device orientation, not the EXIF degrees
        // passed in. If it cannot be captured, the photo is not saved.
        Bitmap waterMark = waterMarkView.captureBitmap(this.orientation, false);
        if (waterMark == null) {
            return;
        }
        Bitmap photo = composePhoto(photoData, orientation, waterMark);
        if (photo != null) {
            // The preview opens only when the save returns a path, and it opens after the
            // interstitial callback.
            String path = PhotoSaver.save(this, photo, photoName, false);
            if (path != null) {
                try {
                    AdHelper.showInterstitial(this, isAdLoaded -> openPhotoPreview(path, isAdLoaded));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Composes the captured photo with the latest watermark bitmap.
     */
    private Bitmap composePhoto(byte[] photoData, int orientation, Bitmap waterMark) {
        // The photo is decoded, rotated and then copied onto an ARGB_8888 canvas with the
        // watermark stretched over the whole image. Any exception or out-of-memory error yields
        // null, so the caller saves nothing.
        Bitmap originalPhoto = null;
        Bitmap outputPhoto = null;
        Canvas canvas = null;
        try {
            originalPhoto = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
            originalPhoto = rotateBitmap(originalPhoto, orientation);
            if (originalPhoto != null) {
                int width = originalPhoto.getWidth();
                int height = originalPhoto.getHeight();
                outputPhoto = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(outputPhoto);
                canvas.drawBitmap(originalPhoto, 0, 0, null);
                int bitmapWidth = waterMark.getWidth();
                int bitmapHeight = waterMark.getHeight();
                Matrix scaleMatrix = new Matrix();
                // X and Y are scaled independently to cover the photo. A 1080x1440 watermark on a
                // 3000x4000 photo is scaled by about 2.78 on both axes, while a different ratio
                // would stretch it unevenly.
                float scaleWidth = (float) width / bitmapWidth;
                float scaleHeight = (float) height / bitmapHeight;
                scaleMatrix.postScale(scaleWidth, scaleHeight);
                Bitmap scaledWaterMark = Bitmap.createBitmap(waterMark, 0, 0, bitmapWidth, bitmapHeight, scaleMatrix, true);
                canvas.drawBitmap(scaledWaterMark, 0, 0, null);
                canvas.save();
                canvas.restore();
                return outputPhoto;
            }
            return null;
        } catch (Exception | OutOfMemoryError e) {
        }
        return null;
    }

    /**
     * Makes the status bar transparent before the content is created.
     */
    private void setupWindow() {
        // This must run before super.onCreate and setContentView, which is why onCreate calls it
        // first.
        StatusBarHelper.setTranslucent(this, 0, null);
    }

    /**
     * Pushes the watermark bitmap to the GL renderer every 200 ms while recording.
     */
    private void refreshWaterMark() {
        // Runs on the main looper. Each pass pushes the current watermark bitmap to the renderer
        // while recording, then posts itself again 200 ms later for as long as the handler exists.
        if (isRecording) {
            if (handler == null) {
                handler = new Handler(getMainLooper());
            }

            Bitmap waterMark = waterMarkView.captureBitmap(0, true);

            if (waterMark != null) {
                renderer.updateBitmap(waterMark);
            }

        }
        // Rescheduling continues even when not recording, until cancelHandlerCallbacks removes the
        // pending post or onDestroy clears the handler.
        if (handler != null) {
            handler.postDelayed(() -> refreshWaterMark(), 200);
        }
    }

    /**
     * Removes pending watermark refreshes.
     */
    private void cancelHandlerCallbacks() {
        // A null token removes every pending callback and message, which ends the refresh loop.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Opens the captured photo through the preview activity.
     */
    private void openPhotoPreview(String filePath, boolean isAdLoaded) {
        // The rotation extra is the current device orientation, and watermark updates pause until
        // onActivityResult.
        Intent photoPreviewIntent = new Intent(CameraActivity.this, CameraPreviewActivity.class);
        photoPreviewIntent.putExtra(KEY_CAMERA_PREVIEW_FILE_PATH, filePath);
        photoPreviewIntent.putExtra(KEY_CAMERA_PREVIEW_IS_PHOTO, true);
        photoPreviewIntent.putExtra(KEY_CAMERA_PREVIEW_ROTATION, orientation);
        startActivityForResult(photoPreviewIntent, REQUEST_PREVIEW);
        waterMarkView.pauseUpdate();
    }

    /**
     * Opens the recorded video through the preview activity.
     */
    private void openVideoPreview(boolean isAdLoaded) {
        // Used when the preview was deferred by a pause stop. It reads the stored filePath and
        // videoRotation from that recording.
        Intent videoPreviewIntent = new Intent(CameraActivity.this, CameraPreviewActivity.class);
        videoPreviewIntent.putExtra(KEY_CAMERA_PREVIEW_FILE_PATH, filePath);
        videoPreviewIntent.putExtra(KEY_CAMERA_PREVIEW_IS_PHOTO, false);
        videoPreviewIntent.putExtra(KEY_CAMERA_PREVIEW_ROTATION, videoRotation);
        startActivityForResult(videoPreviewIntent, REQUEST_PREVIEW);
        waterMarkView.pauseUpdate();
    }

    /**
     * Rotates a bitmap by the supplied preview or capture orientation in degrees.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
        // Returns a new rotated bitmap, or passes null straight through so composePhoto can check
        // it once.
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Checks camera and audio permissions and asks for the missing ones.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            hasAudioPermission = false;
        } else {
            // On Android O and later a granted permission is enough; on older versions
            // MicPermission.isAvailable must also pass.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hasAudioPermission = true;
            } else {
                hasAudioPermission = MicPermission.isAvailable();
            }
        }
        hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        // If either permission is missing, the dialog is shown and cannot be dismissed by touching
        // outside it. Any pending location permission forwarding is cancelled first.
        if (!hasCameraPermission || !hasAudioPermission) {
            if (locationRequested) {
                locationRequested = false;
            }
            Dialog permissionDialog = new CameraPermissionDialog(CameraActivity.this, this, theme, hasCameraPermission, hasAudioPermission);
            permissionDialog.show();
            permissionDialog.setCanceledOnTouchOutside(false);
        }
        // Once audio is usable, the idle broadcast is sent; the helper adds its own service-state
        // check.
        if (hasAudioPermission) {
            sendRecorderIdleBroadcast(CameraActivity.this);
        }
    }

    /**
     * Re-checks camera permission immediately before camera features are used.
     */
    private boolean checkCameraPermission() {
        hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasCameraPermission) {
            if (locationRequested) {
                locationRequested = false;
            }
            // Audio is passed as granted, so this dialog concerns the camera permission alone.
            Dialog permissionDialog = new CameraPermissionDialog(CameraActivity.this, this, theme, hasCameraPermission, true);
            permissionDialog.show();
            permissionDialog.setCanceledOnTouchOutside(false);
            return false;
        }
        return true;
    }

    /**
     * Shows the reusable location update dialog and forwards the selected result.
     */
    private void showLocationDialog() {
        // The dialog starts from the current address text. Relocate turns on permission forwarding
        // and starts a lookup, confirm applies any non-empty text, and cancel leaves everything as
        // it is.
        LocationDialog locationDialog = new LocationDialog(this, this, theme, location, new LocationDialog.LocationCallback() {
            @Override
            public void onRelocate() {
                if (!getLocationRequested(CameraActivity.this)) {
                    setLocationRequested(CameraActivity.this, true);
                }
                LocationHelper.getInstance().requestLocation(new WeakReference<>(CameraActivity.this), getTheme(CameraActivity.this));
            }

            @Override
            public void onConfirm(String location) {
                if (!TextUtils.isEmpty(location)) {
                    setLocationText(CameraActivity.this, location);
                }
            }

            @Override
            public void onCancel() {
                // no operation
            }
        });
        locationDialog.show();
    }

    /**
     * Shows watermark settings and applies all committed switch states to the overlay view.
     */
    private void showWaterMarkSettingDialog() {
        // Opens with the current toggles and formats, and applies every value the dialog commits
        // through applyWaterMarkSettings.
        WaterMarkShowSettingDialog waterMarkSettingsDialog = new WaterMarkShowSettingDialog(this, theme, showCurrentDb, showAvgMinMax, showDuration, showDate,
                dateFormat, showTime, timeFormat, showLocation, showGraph,
                (currentDbChecked, avgMinMaxChecked, durationChecked, dateChecked, dateFormat, timeChecked, timeFormat, locationChecked, graphChecked) ->
                        applyWaterMarkSettings(currentDbChecked, avgMinMaxChecked, durationChecked, dateChecked,
                                dateFormat, timeChecked, timeFormat, locationChecked, graphChecked));
        waterMarkSettingsDialog.show();
    }

    /**
     * Applies valid address text to the watermark and marks it as the active location.
     */
    private void setLocationName(String location) {
        if (!TextUtils.isEmpty(location)) {
            // The second argument is true only when no address had been applied before. Empty
            // input is ignored so a failed lookup never clears the text.
            waterMarkView.setLocation(location, TextUtils.isEmpty(this.location));
            this.location = location;
        }
    }

    /**
     * Rotates the watermark layout thumbnails to match the device orientation.
     */
    private void rotateWaterMarkLayouts() {
        if (cl_water_mark_layout.getVisibility() == View.VISIBLE) {
            int currentRotation = orientation;
            // Side orientations are shifted by 180, so 90 becomes −90 and 270 becomes 90, while 0
            // and 180 are applied unchanged. Nothing happens while the drawer is hidden.
            if (orientation == 90 || orientation == 270) {
                currentRotation -= 180;
            }
            waterMarkLayoutOne.setRotation(currentRotation);
            waterMarkLayoutTwo.setRotation(currentRotation);
            waterMarkLayoutThree.setRotation(currentRotation);
            waterMarkLayoutFour.setRotation(currentRotation);
        }
    }

    /**
     * Toggles the torch and updates the flash icon.
     */
    private void toggleFlash() {
        if (!checkCameraPermission()) {
            return;
        }
        // Flash alternates between off and torch, is pushed to the camera, and the icon is tinted
        // to match the theme.
        if (flashMode == FLASH_MODE_TORCH) {
            flashMode = FLASH_MODE_OFF;
        } else {
            flashMode = FLASH_MODE_TORCH;
        }
        setFlashMode(flashMode);
        int color;
        if (theme == CameraActivity.THEME_TYPE_02) {
            color = getResources().getColor(R.color.theme_02_default_text);
        } else {
            color = getResources().getColor(R.color.white);
        }
        Drawable flashDrawable;
        if (flashMode == FLASH_MODE_OFF) {
            flashDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_camera_nav_flash, null);
        } else {
            flashDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_camera_nav_flash_on, null);
        }
        flashButton.setImageDrawable(DrawableTinter.tint(flashDrawable, color));
    }

    /**
     * Reapplies the current flash mode to the camera.
     */
    private void applyFlashMode() {
        setFlashMode(flashMode);
    }

    /**
     * Sets flash state on the active camera when the camera has been opened.
     */
    private void setFlashMode(int flashMode) {
        // Without an open camera or readable params the request is dropped, though the caller's
        // flashMode field has already changed.
        CameraCapabilities.FlashMode cameraFlashMode = toFlashMode(flashMode);
        if (camera != null) {
            CameraParams cameraParams = camera.getParams();
            if (cameraParams != null) {
                cameraParams.setFlashMode(cameraFlashMode);
                camera.applyParams(cameraParams);
            }
        }
    }

    /**
     * Maps the flash toggle value to a camera flash mode.
     */
    private CameraCapabilities.FlashMode toFlashMode(int flashMode) {
        CameraCapabilities.FlashMode flash = CameraCapabilities.FlashMode.OFF;
        // Only the torch value maps to TORCH; every other value maps to OFF.
        return flashMode == FLASH_MODE_TORCH ? CameraCapabilities.FlashMode.TORCH : flash;
    }

    /**
     * Selects one of the four watermark table layouts and presents it in the drawer.
     */
    private void selectWaterMarkLayout(int layout) {
        // Updates are paused while the old views are removed and the chosen layout is built for
        // the current orientation flag. After resuming, all stored display settings are applied to
        // the new views.
        waterMarkLayoutIndex = layout;
        waterMarkView.pauseUpdate();
        waterMarkView.removeAllViews();
        waterMarkView.setLayout(waterMarkLayoutIndex, isLandscape);

        waterMarkView.resumeUpdate();

        waterMarkView.applySettings(showCurrentDb, showAvgMinMax, showDuration, showDate, dateFormat, showTime, timeFormat,
                showLocation, showGraph, location, true);
        // Only the selected thumbnail gets the highlight image, and the others are cleared. Themes
        // 1 and 2 share one highlight and the other themes use the second.
        if (layout == 1) {
            waterMarkLayoutOne.setImageResource(theme == THEME_TYPE_01 || theme == THEME_TYPE_02 ? R.drawable.theme_01_water_mark_layout_selected : R.drawable.theme_03_water_mark_layout_selected);
            waterMarkLayoutTwo.setImageDrawable(null);
            waterMarkLayoutThree.setImageDrawable(null);
            waterMarkLayoutFour.setImageDrawable(null);
        } else if (layout == 2) {
            waterMarkLayoutTwo.setImageResource(theme == THEME_TYPE_01 || theme == THEME_TYPE_02 ? R.drawable.theme_01_water_mark_layout_selected : R.drawable.theme_03_water_mark_layout_selected);
            waterMarkLayoutOne.setImageDrawable(null);
            waterMarkLayoutThree.setImageDrawable(null);
            waterMarkLayoutFour.setImageDrawable(null);
        } else if (layout == 3) {
            waterMarkLayoutThree.setImageResource(theme == THEME_TYPE_01 || theme == THEME_TYPE_02 ? R.drawable.theme_01_water_mark_layout_selected : R.drawable.theme_03_water_mark_layout_selected);
            waterMarkLayoutTwo.setImageDrawable(null);
            waterMarkLayoutOne.setImageDrawable(null);
            waterMarkLayoutFour.setImageDrawable(null);
        } else if (layout == 4) {
            waterMarkLayoutFour.setImageResource(theme == THEME_TYPE_01 || theme == THEME_TYPE_02 ? R.drawable.theme_01_water_mark_layout_selected : R.drawable.theme_03_water_mark_layout_selected);
            waterMarkLayoutTwo.setImageDrawable(null);
            waterMarkLayoutThree.setImageDrawable(null);
            waterMarkLayoutOne.setImageDrawable(null);
        }

    }

    /**
     * Starts video recording and switches to the recording controls.
     */
    private void startRecording() {
        // Set before the camera call so that the first amplitude sample of this recording resets
        // the graph.
        resetGraphOnNextSample = true;
        if (camera != null) {
            setUiState(UI_STATE_RECORDING);
            camera.startVideoRecording();
        }
    }

    /**
     * Asks the sound meter UI to update while the recorder service is not recording.
     */
    private void sendRecorderIdleBroadcast() {
        // Guarded by the recorder service state, so callers may call it freely. A
        // SecurityException from sendBroadcast is logged and ignored.
        if (RecorderService.serviceState != 1) {
            try {
                Intent intent = new Intent("com.android.soundmeter.broadcast");
                intent.putExtra("is_change_ui", 55);
                sendBroadcast(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the sound meter UI to update while the recorder service is recording.
     */
    private void sendRecorderActiveBroadcast() {
        // The reverse guard of sendRecorderIdleBroadcast: it broadcasts only when the service
        // state equals 1.
        if (RecorderService.serviceState == 1) {
            try {
                Intent intent = new Intent("com.android.soundmeter.broadcast");
                intent.putExtra("is_change_ui", 56);
                sendBroadcast(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the controls for the preview, recording or watermark layout state.
     */
    private void setUiState(int state) {
        // The new state is stored before any view changes. Each branch touches only views that are
        // in the wrong visibility, and the drawer state leaves the top bar and the capture bars as
        // they were.
        this.uiState = state;
        if (state == UI_STATE_PREVIEW) {
            if (cl_water_mark_layout.getVisibility() == View.VISIBLE) {
                cl_water_mark_layout.setVisibility(View.GONE);
            }
            if (ll_bottom_nav_bar.getVisibility() == View.GONE) {
                ll_bottom_nav_bar.setVisibility(View.VISIBLE);
            }
            if (cl_nav_bar_recording_video.getVisibility() == View.VISIBLE) {
                cl_nav_bar_recording_video.setVisibility(View.GONE);
            }
            if (rl_nav_bar_top.getVisibility() == View.INVISIBLE) {
                rl_nav_bar_top.setVisibility(View.VISIBLE);
            }
            if (recordTimeLayout.getVisibility() == View.VISIBLE) {
                recordTimeLayout.setVisibility(View.GONE);
            }
            if (rl_nav_bar_middle_mode.getVisibility() == View.GONE) {
                rl_nav_bar_middle_mode.setVisibility(View.VISIBLE);
            }

            if (cl_nav_bar_camera.getVisibility() == View.GONE) {
                cl_nav_bar_camera.setVisibility(View.VISIBLE);
            }

        } else if (state == UI_STATE_RECORDING) {
            if (cl_water_mark_layout.getVisibility() == View.VISIBLE) {
                cl_water_mark_layout.setVisibility(View.GONE);
            }
            if (ll_bottom_nav_bar.getVisibility() == View.GONE) {
                ll_bottom_nav_bar.setVisibility(View.VISIBLE);
            }
            if (cl_nav_bar_camera.getVisibility() == View.VISIBLE) {
                cl_nav_bar_camera.setVisibility(View.GONE);
            }
            if (rl_nav_bar_top.getVisibility() == View.INVISIBLE) {
                rl_nav_bar_top.setVisibility(View.VISIBLE);
            }
            if (rl_nav_bar_middle_mode.getVisibility() == View.VISIBLE) {
                rl_nav_bar_middle_mode.setVisibility(View.GONE);
            }
            if (recordTimeLayout.getVisibility() == View.GONE) {
                recordTimeLayout.setVisibility(View.VISIBLE);
            }
            if (cl_nav_bar_recording_video.getVisibility() == View.GONE) {
                cl_nav_bar_recording_video.setVisibility(View.VISIBLE);
            }
            updateRecordingIcons();
        } else if (state == UI_STATE_WATER_MARK_LAYOUT_SELECT) {
            if (ll_bottom_nav_bar.getVisibility() == View.VISIBLE) {
                ll_bottom_nav_bar.setVisibility(View.GONE);
            }
            if (cl_water_mark_layout.getVisibility() == View.GONE) {
                cl_water_mark_layout.setVisibility(View.VISIBLE);
                // The thumbnails are rotated when the drawer opens, because rotateWaterMarkLayouts
                // does nothing while it is hidden.
                rotateWaterMarkLayouts();
            }
        }
    }

    /**
     * Reacts to runtime permission responses and continues audio-initiated actions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location permission results are forwarded only while a location request is pending.
        if (locationRequested) {
            LocationHelper.getInstance().onRequestPermissionsResult(new WeakReference<>(CameraActivity.this), requestCode, grantResults, theme);
        }
        switch (requestCode) {
            // Only request code 103 is handled. The first denied entry ends the loop, either by
            // opening the settings or by showing the permission dialog again.
            case 103:
                for (int index = 0; index < grantResults.length; index++) {
                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                        // When no rationale is to be shown, the denial is final, so the user is
                        // sent to the permission settings screen (or the app details screen if
                        // none exists). The next app-open ad is skipped.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) {
                            AppOpenAdsManager.getInstance(getApplication()).markSkipNextShow();
                            Intent intent = SettingsIntents.getPermissionSettingsIntent(this);
                            if (intent == null) {
                                intent = SettingsIntents.getAppDetailsIntent(this);
                            }
                            try {
                                // The flag is set before leaving, so onResume checks the audio
                                // permission again on return.
                                audioPermissionPending = true;
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else {
                            checkPermissions();
                            return;
                        }
                    } else {
                        // A granted entry marks camera and then audio as granted if they were not
                        // already, and sends the idle broadcast once audio counts as granted.
                        if (!hasCameraPermission) {
                            hasCameraPermission = true;
                            if (hasAudioPermission) {
                                sendRecorderIdleBroadcast(CameraActivity.this);
                            }
                        }
                        if (!hasAudioPermission) {
                            hasAudioPermission = true;
                            sendRecorderIdleBroadcast(CameraActivity.this);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Releases the renderer, watermark, handler, location updates and ads.
     */
    @Override
    protected void onDestroy() {
        // Releases the renderer and watermark, stops the refresh loop, unregisters location
        // updates, and calls the ad manager's render method for whichever placement was shown
        // before clearing the ad views.
        super.onDestroy();
        if (renderer != null) {
            renderer.release();
        }
        if (waterMarkView != null) {
            waterMarkView.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (locationListener != null) {
            LocationUtil.removeListener(locationListener);
            LocationHelper.getInstance().release();
        }
        if (adView != null) {
            if (bannerAdShown) {
                AppOpenAdsManager.getInstance(getApplication()).renderBottomAd(adView);
            } else {
                AppOpenAdsManager.getInstance(getApplication()).renderTopAd(adView);
            }
            adView.removeAllViews();
            adView = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

    }

    /**
     * Delegates hardware back to an open watermark drawer before closing the page.
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open watermark drawer and restores the bottom bar. During recording
        // it stops and discards the video, and otherwise it leaves the screen.
        if (cl_water_mark_layout.getVisibility() == View.VISIBLE) {
            cl_water_mark_layout.setVisibility(View.GONE);
            if (ll_bottom_nav_bar.getVisibility() == View.GONE) {
                ll_bottom_nav_bar.setVisibility(View.VISIBLE);
            }

        } else if (cl_nav_bar_recording_video.getVisibility() == View.VISIBLE) {
            if (camera != null) {
                // Marking the stop as the user's makes onVideoStop delete the temporary files
                // instead of opening the preview.
                setStoppingByUser(CameraActivity.this, true);
                camera.stopVideoRecording(VideoRecorder.VideoStopState.VIDEO_STOP_BY_SHUTTER_STATE);
            }
            if (uiState != UI_STATE_PREVIEW) {
                setUiState(UI_STATE_PREVIEW);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Disables the orientation listener while the page is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The orientation listener is disabled while paused and enabled again in onResume.
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Re-enables orientation listener and checks deferred system permission results.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (orientationListener != null) {
            orientationListener.enable();
        }

        // Keep-screen-on defaults to true when the preference has never been set.
        if (preferences != null && preferences.getBoolean("keep_screen_on", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Re-checks audio after the user returns from the settings screen, with the same version
        // split as checkPermissions, and keeps the flag set until audio is usable.
        if (audioPermissionPending) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                hasAudioPermission = false;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    hasAudioPermission = true;
                    sendRecorderIdleBroadcast(CameraActivity.this);
                    audioPermissionPending = false;
                } else {
                    hasAudioPermission = MicPermission.isAvailable();
                    if (hasAudioPermission) {
                        sendRecorderIdleBroadcast(CameraActivity.this);
                        audioPermissionPending = false;
                    }
                }
            }
        }
        // The flag is cleared before the interstitial is shown, so the deferred preview opens only
        // once.
        if (pendingPreview) {
            pendingPreview = false;
            AdHelper.showInterstitial(CameraActivity.this, isAdLoaded -> {
                openVideoPreview(isAdLoaded);
            });
        }
        // The torch is reported off after every resume, and the theme updater runs with the stored
        // theme.
        resetFlashOff();
        ThemeUpdater.update(this, theme, preferences);
    }

    /**
     * Turns the torch off and restores the flash icon.
     */
    private void resetFlashOff() {
        // Only the field and the icon are reset here; no flash mode is sent to the camera.
        if (flashMode == FLASH_MODE_TORCH) {
            flashMode = FLASH_MODE_OFF;
            int color;
            if (theme == CameraActivity.THEME_TYPE_02) {
                color = getResources().getColor(R.color.theme_02_default_text);
            } else {
                color = getResources().getColor(R.color.white);
            }
            Drawable flashDrawable;
            flashDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_camera_nav_flash, null);
            flashButton.setImageDrawable(DrawableTinter.tint(flashDrawable, color));
        }
    }

    /**
     * Handles clicks on the camera controls.
     */
    @Override
    public void onClick(View view) {
        // Every control shares this handler, and rapid repeat taps are dropped before any branch
        // runs.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.camera_iv_back) {
            finish();
        } else if (view.getId() == R.id.camera_iv_photo) {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            startActivity(galleryIntent);
        } else if (view.getId() == R.id.camera_iv_flip) {
            if (!checkCameraPermission()) {
                return;
            }
            if (camera == null) {
                return;
            }
            // The facing alternates 0→1→0, and stopCamera is given the new id to switch lenses.
            cameraFacing = (cameraFacing + 1) % 2;
            camera.stopCamera(cameraFacing);
            if (cameraFacing == 0) {
                if (!flashButton.isEnabled()) {
                    flashButton.setEnabled(true);
                    flashButton.setAlpha(1F);
                }
                if (flashMode == FLASH_MODE_TORCH) {
                    // When returning to camera 0 with the torch on, the mode is applied again 500
                    // ms after the switch instead of immediately.
                    new Handler().postDelayed(() -> {
                        applyFlashMode();
                    }, 500);
                }
            } else {
                // On camera 1 the flash button is disabled and dimmed to half opacity.
                if (flashButton.isEnabled()) {
                    flashButton.setEnabled(false);
                    flashButton.setAlpha(0.5F);
                }
            }
        } else if (view.getId() == R.id.camera_iv_flash) {
            toggleFlash();
        } else if (view.getId() == R.id.camera_tv_photo) {
            setCaptureMode(true, true);
        } else if (view.getId() == R.id.camera_tv_video) {
            setCaptureMode(false, true);
        } else if (view.getId() == R.id.camera_iv_camera_layout) {
            setUiState(UI_STATE_WATER_MARK_LAYOUT_SELECT);
        } else if (view.getId() == R.id.camera_iv_camera_operation) {
            // Capture requires both permissions; otherwise the permission check and dialog run
            // again.
            if (hasCameraPermission && hasAudioPermission) {
                if (isPhotoMode) {
                    if (camera != null) {
                        camera.setMirrored(false);
                    }
                } else {
                    sendRecorderActiveBroadcast();
                    waterMarkView.resetRecordState();
                    // In video mode the active broadcast and the watermark record reset happen
                    // first, and recording starts 200 ms later.
                    new Handler().postDelayed(() -> startRecording(), 200);
                }
            } else {
                checkPermissions();
            }

        } else if (view.getId() == R.id.camera_iv_show_setting) {
            showWaterMarkSettingDialog();
        } else if (view.getId() == R.id.camera_iv_recording_video_cancel) {
            if (camera != null) {
                // Cancel stops the recording as a user discard. The stop button below stops
                // without that flag, so the preview opens after the interstitial.
                setStoppingByUser(CameraActivity.this, true);
                camera.stopVideoRecording(VideoRecorder.VideoStopState.VIDEO_STOP_BY_SHUTTER_STATE);
            }
        } else if (view.getId() == R.id.camera_iv_recording_video) {
            if (camera != null) {
                camera.stopVideoRecording(VideoRecorder.VideoStopState.VIDEO_STOP_BY_SHUTTER_STATE);
            }
        } else if (view.getId() == R.id.camera_iv_recording_video_operation) {
            if (camera != null) {
                // Flipping isRecording also changes whether refreshWaterMark pushes bitmaps and
                // whether the orientation listener is frozen, and the icons are updated to match.
                if (isRecording) {
                    camera.isVideoPaused();
                    isRecording = false;
                } else {
                    camera.canResumeVideo();
                    isRecording = true;
                }
                updateRecordingIcons();
            }
        } else if (view.getId() == R.id.camera_iv_water_mark_hide) {
            setUiState(UI_STATE_PREVIEW);
        } else if (view.getId() == R.id.camera_iv_water_mark_layout_one) {
            // Each thumbnail rebuilds the watermark only when it is not the current layout.
            if (waterMarkLayoutIndex != 1) {
                selectWaterMarkLayout(1);
            }
        } else if (view.getId() == R.id.camera_iv_water_mark_layout_two) {
            if (waterMarkLayoutIndex != 2) {
                selectWaterMarkLayout(2);
            }
        } else if (view.getId() == R.id.camera_iv_water_mark_layout_three) {
            if (waterMarkLayoutIndex != 3) {
                selectWaterMarkLayout(3);
            }
        } else if (view.getId() == R.id.camera_iv_water_mark_layout_four) {
            if (waterMarkLayoutIndex != 4) {
                selectWaterMarkLayout(4);
            }
        }
    }

    /**
     * Highlights the first watermark layout, wires the watermark click listener and builds the overlay.
     */
    private void setupWaterMarkView() {
        // The first layout is highlighted to match setLayout(1, ...) below, and layoutIndex
        // already starts at 1.
        waterMarkLayoutOne.setImageResource(theme == THEME_TYPE_01 || theme == THEME_TYPE_02 ? R.drawable.theme_01_water_mark_layout_selected : R.drawable.theme_03_water_mark_layout_selected);
        waterMarkView.setWaterMarkViewClickListener(new WaterMarkView.OnWaterMarkClickListener() {
            @Override
            public void onLocateClick() {
                // Permission forwarding is turned on only when location permission is missing. A
                // lookup is requested in every case.
                if (!LocationHelper.getInstance().hasLocationPermission(CameraActivity.this)
                        && !getLocationRequested(CameraActivity.this)) {
                    setLocationRequested(CameraActivity.this, true);
                }
                LocationHelper.getInstance().requestLocation(new WeakReference<>(CameraActivity.this), getTheme(CameraActivity.this));
            }

            @Override
            public void onLocationEditClick() {
                showLocationDialog(CameraActivity.this);
            }
        });
        // isLandscape has already been set by the layout listener that calls this, so the first
        // layout is built for the final preview shape.
        waterMarkView.setLayout(1, isLandscape);
        waterMarkView.initContent();
    }

    /**
     * Resizes the preview on the UI thread to match the chosen camera size.
     */
    private void applyPreviewSize(CameraSize cameraSize) {
        // The camera library may call the size hooks from another thread, so resizing is always
        // moved onto the UI thread.
        runOnUiThread(() -> resizePreview(cameraSize));
    }

    /**
     * Fits the preview to the camera size ratio along the free axis and rotates the watermark.
     */
    private void resizePreview(CameraSize cameraSize) {
        int width = previewLayout.getWidth();
        int height = previewLayout.getHeight();
        if (!isLandscape) {
            // Camera sizes are landscape-oriented, so width and height are swapped for the ratio.
            // A 1440x1080 size on a 1080-wide preview gives a height of 1440 × 1080 / 1080 = 1440;
            // in landscape a 1200-high preview gives a width of 1080 × 1200 / 1440 = 900.
            height = cameraSize.getWidth() * width / cameraSize.getHeight();
        } else {
            width = cameraSize.getHeight() * height / cameraSize.getWidth();
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previewRootLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        previewRootLayout.setLayoutParams(layoutParams);
        if (firstLayout) {
            firstLayout = false;
            waterMarkView.setRotationAngle(orientation, true);
        } else {
            waterMarkView.setRotationAngle(orientation, false);
        }
    }

    /**
     * Sets up the status bar, layout and camera screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window setup has to come before super.onCreate, and views are bound before
        // initializeScreen uses them.
        setupWindow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        bindViews();
        initializeScreen();
    }

    /**
     * Shows a banner ad below the camera.
     */
    public void showBannerAd() {
        // The flag is recorded before the VIP check, so onDestroy's choice of render method
        // follows the last placement attempted.
        bannerAdShown = false;
        if (!AdHelper.isVip(this)) {
            adContainer = findViewById(R.id.fl_google_ad);
            adView = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            adView.setLayoutParams(params);
            adContainer.addView(adView);
            AppOpenAdsManager.getInstance(getApplication()).showTopAd(getApplicationContext(), adView);
        }
    }

    /**
     * Shows the alternate banner ad and ties it to the activity lifecycle.
     */
    public void showFullAd() {
        bannerAdShown = true;
        if (!AdHelper.isVip(this)) {
            adContainer = findViewById(R.id.fl_google_ad);
            adView = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            adView.setLayoutParams(params);
            adContainer.addView(adView);
            AppOpenAdsManager.getInstance(getApplication()).showBottomAd(CameraActivity.this, adView);
            // Only this placement ties the ad container to the activity lifecycle.
            LifecycleBinder.bind(getLifecycle(), adContainer);
        }
    }

    /**
     * Cleans up temporary files and resumes the watermark after the preview closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the preview deletes the temporary files off the main thread. The
        // watermark resumes only when it is visible.
        if (requestCode == REQUEST_PREVIEW) {
            startCleanupThread();
            if (waterMarkView.getVisibility() == View.VISIBLE) {
                waterMarkView.resumeUpdate();
            }
        }

    }

    /**
     * Deletes the temporary files on a background thread.
     */
    private void startCleanupThread() {
        new Thread(() -> deleteTempFiles()).start();
    }

    /**
     * Deletes the temporary capture files.
     */
    private void deleteTempFiles() {
        // The whole temporary directory is deleted recursively, so every pending capture file goes
        // with it.
        String tempFileDir = getExternalFilesDir("TemporaryFile").getAbsolutePath();
        File file = new File(tempFileDir);
        if (file.exists()) {
            RecordFileHelper.deleteRecursive(file.getAbsolutePath());
        }
    }

    /**
     * Values for uiState, used by setUiState and the callbacks.
     */
    private static final int UI_STATE_PREVIEW = 1;
    private static final int UI_STATE_RECORDING = 2;
    private static final int UI_STATE_WATER_MARK_LAYOUT_SELECT = 3;
    /**
     * Preference key for the integer offset added to every accepted decibel sample.
     */
    private static final String KEY_CALIBRATE_VALUE = "calibrate_value";
    /**
     * Request code for CameraPreviewActivity, matched in onActivityResult to trigger cleanup.
     */
    private static final int REQUEST_PREVIEW = 166;
    private static final int FLASH_MODE_OFF = 0;
    /**
     * flashMode takes only these two values, and toFlashMode maps every value other than the torch
     * value to OFF.
     */
    private static final int FLASH_MODE_TORCH = 3;

    /**
     * Theme values read from the theme preference. Any other value gets the theme 4 colours in
     * updateThemeColors.
     */
    private static final int THEME_TYPE_01 = 1;
    private static final int THEME_TYPE_02 = 2;
    private static final int THEME_TYPE_03 = 3;
    /**
     * Extra keys for CameraPreviewActivity, carrying the file path, a photo-or-video flag and a
     * rotation in degrees.
     */
    private static final String KEY_CAMERA_PREVIEW_FILE_PATH = "enter_camera_preview_filepath";
    private static final String KEY_CAMERA_PREVIEW_IS_PHOTO = "enter_camera_preview_is_photo";
    private static final String KEY_CAMERA_PREVIEW_ROTATION = "enter_camera_preview_rotation";

    /**
     * The package-level static accessors below let the anonymous listeners and inner callbacks
     * read and write private state through the activity instance passed in. Most are plain field
     * access; the ones that call methods are noted.
     */
    static void setCamera(CameraActivity activity, CooCamera camera) {
        activity.camera = camera;
    }

    static void setCurrentDecibel(CameraActivity activity, float value) {
        activity.currentDecibel = value;
    }

    static float getCurrentDecibel(CameraActivity activity) {
        return activity.currentDecibel;
    }

    static void setAudioFocusListener(CameraActivity activity, AudioManager.OnAudioFocusChangeListener listener) {
        activity.audioFocusListener = listener;
    }

    /**
     * Runs the full visibility switch in setUiState(int), not just a field write.
     */
    static void setUiState(CameraActivity activity, int state) {
        activity.setUiState(state);
    }

    static void setRecording(CameraActivity activity, boolean value) {
        activity.isRecording = value;
    }

    static void setStoppingByUser(CameraActivity activity, boolean value) {
        activity.stoppingByUser = value;
    }

    static void setMaxDecibel(CameraActivity activity, float value) {
        activity.maxDecibel = value;
    }

    static void setMinDecibel(CameraActivity activity, float value) {
        activity.minDecibel = value;
    }

    static void setAverageDecibel(CameraActivity activity, float value) {
        activity.averageDecibel = value;
    }

    static void setTotalDecibel(CameraActivity activity, float value) {
        activity.totalDecibel = value;
    }

    static void setSampleCount(CameraActivity activity, int value) {
        activity.sampleCount = value;
    }

    static void setSeedNextSample(CameraActivity activity, boolean value) {
        activity.seedNextSample = value;
    }

    /**
     * Rebuilds the watermark through setupWaterMarkView: highlight, click listener, layout 1 and
     * initial content.
     */
    static void refreshWaterMarkBitmap(CameraActivity activity) {
        activity.setupWaterMarkView();
    }

    static void setLandscape(CameraActivity activity, boolean value) {
        activity.isLandscape = value;
    }

    /**
     * Passes through setLocationName, so empty text is ignored.
     */
    static void setLocationText(CameraActivity activity, String location) {
        activity.setLocationName(location);
    }

    static void setAudioManager(CameraActivity activity, AudioManager manager) {
        activity.audioManager = manager;
    }

    static void setLocationRequested(CameraActivity activity, boolean value) {
        activity.locationRequested = value;
    }

    static HashMap<AspectRatio, CameraSize> getPhotoSizes(CameraActivity activity) {
        return activity.photoSizes;
    }

    static HashMap<AspectRatio, CameraSize> getVideoSizes(CameraActivity activity) {
        return activity.videoSizes;
    }

    static void setResetGraphOnNextSample(CameraActivity activity, boolean value) {
        activity.resetGraphOnNextSample = value;
    }

    static void rotateWaterMarkLayouts(CameraActivity activity) {
        activity.rotateWaterMarkLayouts();
    }

    static int getTheme(CameraActivity activity) {
        return activity.theme;
    }

    static LocationListener getLocationCallback(CameraActivity activity) {
        return activity.locationListener;
    }

    static void setPendingPreview(CameraActivity activity, boolean value) {
        activity.pendingPreview = value;
    }

    static void setOrientation(CameraActivity activity, int value) {
        activity.orientation = value;
    }

    static boolean getResetGraphOnNextSample(CameraActivity activity) {
        return activity.resetGraphOnNextSample;
    }

    static void setSurfaceTexture(CameraActivity activity, SurfaceTexture surfaceTexture) {
        activity.surfaceTexture = surfaceTexture;
    }

    static void setVideoRotation(CameraActivity activity, int value) {
        activity.videoRotation = value;
    }

    static void setFilePath(CameraActivity activity, String path) {
        activity.filePath = path;
    }

    /**
     * Resizes the on-screen preview on the UI thread; it stores no size.
     */
    static void setPreviewSize(CameraActivity activity, CameraSize cameraSize) {
        activity.applyPreviewSize(cameraSize);
    }

    static boolean getRecording(CameraActivity activity) {
        return activity.isRecording;
    }

    static HashMap<AspectRatio, CameraSize> getPreviewSizes(CameraActivity activity) {
        return activity.previewSizes;
    }

    static float getTotalDecibel(CameraActivity activity) {
        return activity.totalDecibel;
    }

    static int getSampleCount(CameraActivity activity) {
        return activity.sampleCount;
    }

    static float getMinDecibel(CameraActivity activity) {
        return activity.minDecibel;
    }

    static float getMaxDecibel(CameraActivity activity) {
        return activity.maxDecibel;
    }

    static VideoRecorder.StateListener getVideoRecorderListener(CameraActivity activity) {
        return activity.videoRecorderListener;
    }

    static boolean getLocationRequested(CameraActivity activity) {
        return activity.locationRequested;
    }

    static boolean getSeedNextSample(CameraActivity activity) {
        return activity.seedNextSample;
    }

    /**
     * Removes all handler posts, which ends the watermark refresh loop.
     */
    static void cancelPendingUpdates(CameraActivity activity) {
        activity.cancelHandlerCallbacks();
    }

    static TextView getTimeText(CameraActivity activity) {
        return activity.recordTimeText;
    }

    static float getAverageDecibel(CameraActivity activity) {
        return activity.averageDecibel;
    }

    /**
     * Starts the self-repeating 200 ms watermark refresh loop.
     */
    static void startWaterMarkRefresh(CameraActivity activity) {
        activity.refreshWaterMark();
    }

    static LinearLayout getPreviewLayout(CameraActivity activity) {
        return activity.previewLayout;
    }

    static FrameLayout getPreviewRootLayout(CameraActivity activity) {
        return activity.previewRootLayout;
    }

    static AudioManager getAudioManager(CameraActivity activity) {
        return activity.audioManager;
    }

    static int getOrientation(CameraActivity activity) {
        return activity.orientation;
    }

    static SharedPreferences getPreferences(CameraActivity activity) {
        return activity.preferences;
    }

    /**
     * Sends the idle broadcast only when the recorder service state is not 1.
     */
    static void sendRecorderIdleBroadcast(CameraActivity activity) {
        activity.sendRecorderIdleBroadcast();
    }

    static int getCameraFacing(CameraActivity activity) {
        return activity.cameraFacing;
    }

    static AudioManager.OnAudioFocusChangeListener getAudioFocusListener(CameraActivity activity) {
        return activity.audioFocusListener;
    }

    static CooCamera getCamera(CameraActivity activity) {
        return activity.camera;
    }

    static CameraRenderer getRenderer(CameraActivity activity) {
        return activity.renderer;
    }

    static int getUiState(CameraActivity activity) {
        return activity.uiState;
    }

    static WaterMarkView getWaterMarkView(CameraActivity activity) {
        return activity.waterMarkView;
    }

    /**
     * Starts a background thread that deletes the whole temporary directory.
     */
    static void cleanTemporaryFiles(CameraActivity activity) {
        activity.startCleanupThread();
    }

    static int getVideoRotation(CameraActivity activity) {
        return activity.videoRotation;
    }

    static String getFilePath(CameraActivity activity) {
        return activity.filePath;
    }

    static SurfaceTexture getSurfaceTexture(CameraActivity activity) {
        return activity.surfaceTexture;
    }

    static boolean getPhotoMode(CameraActivity activity) {
        return activity.isPhotoMode;
    }

    static boolean getStoppingByUser(CameraActivity activity) {
        return activity.stoppingByUser;
    }

    /**
     * Composes the watermark onto the photo, saves it and opens the preview after the
     * interstitial.
     */
    static void savePhoto(CameraActivity activity, byte[] photoData, int orientation, String photoName) {
        activity.savePhotoWithWaterMark(photoData, orientation, photoName);
    }

    static void showLocationDialog(CameraActivity activity) {
        activity.showLocationDialog();
    }

    /**
     * Updates only the recording dot and play or pause icon.
     */
    static void updateCaptureUi(CameraActivity activity) {
        activity.updateRecordingIcons();
    }
}
