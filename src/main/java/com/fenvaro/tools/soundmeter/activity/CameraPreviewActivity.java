/*
 * Shows a photo or video whose path and kind arrive as intent extras, and lets the user discard
 * it, save it to the public DCIM/SoundMeter folder or share it. A photo is decoded and handed to
 * FileUtils on the UI thread. A video is copied on a worker thread, then registered with the media
 * store and scanner back on the UI thread. Below Android 13 a save first needs storage permission.
 * It is requested with code 102, the result handler may point the user to settings, and onResume
 * retries the save. Non-VIP users get a native or banner ad, which onDestroy tears down.
 */
package com.fenvaro.tools.soundmeter.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.dialog.CommonDialog;

import ads.appopen.AppOpenAdsManager;

import app.util.AdHelper;
import app.util.ClickGuard;
import app.util.DrawableTinter;
import app.util.FileUtils;
import app.util.Permissions;
import app.util.ThemeUpdater;
import app.util.VideoController;

import java.io.File;

import lifecycle.LifecycleBinder;

import statusbar.StatusBarHelper;
import util.SettingsIntents;

public class CameraPreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout rootLayout;
    private ImageView photoView;
    private RelativeLayout videoContainer;
    private VideoView videoView;
    private ImageView playButton;
    private ImageView cancelButton;
    private ImageView saveButton;
    private ImageView shareButton;
    private SharedPreferences preferences;

    /**
     * Read from the intent in loadMedia. It picks the save path, the share MIME type and whether
     * onDestroy releases the video controller.
     */
    private boolean isPhoto;
    private String filePath;
    /**
     * saveDir plus the source file name is the path shown in success toasts and checked for
     * existence after a video copy. Both directory forms go to FileUtils.saveBitmapToGallery.
     */
    private String saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .toString() + "/SoundMeter/";
    private String relativeSaveDir = "DCIM/SoundMeter/";
    private VideoController videoController;
    private int theme;
    /**
     * Set when a runtime permission request goes out. onResume clears it and retries the save
     * once.
     */
    private boolean permissionRequested = false;
    /**
     * Whether a rationale could be shown for READ_EXTERNAL_STORAGE just before the request. After
     * a denial it helps tell a permanent refusal from a first one.
     */
    private boolean rationaleAtRequest;
    /**
     * Cleared on every resume, so it only carries state from a result to the resume that follows
     * it.
     */
    private boolean rationaleShownOnDenial;
    /**
     * Chooses which AppOpenAdsManager render call onDestroy makes for the ad view.
     */
    private boolean useNativeAd = false;
    public FrameLayout adContainer;
    private LinearLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the window's translucency is set
        // before any content is attached.
        setupStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        bindViews();
        // Must follow bindViews, because initView uses the view fields right away.
        initView();
    }

    @Override
    public void onClick(View view) {
        // Returns early when ClickGuard reports a rapid repeat, so a double tap does not start two
        // saves or two shares.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.camera_preview_iv_video_view_play) {
            if (videoController != null) {
                videoController.setPlaying(false);
            }
        } else if (view.getId() == R.id.camera_preview_video_view) {
            // setPlaying takes whether the video plays now: the overlay button (shown while the
            // video stands) plays it, and a tap on the playing video (overlay hidden) pauses it.
            if (videoController != null && playButton.getVisibility() == View.GONE) {
                videoController.setPlaying(true);
            }
        } else if (view.getId() == R.id.camera_preview_iv_save_cancel) {
            finish();
        } else if (view.getId() == R.id.camera_preview_iv_save) {
            // If permission is missing, a request is sent instead and the save is retried from
            // onResume.
            if (checkStoragePermission()) {
                saveMedia();
            }
        } else if (view.getId() == R.id.camera_preview_iv_share) {
            if (filePath != null) {
                shareFile(filePath);
            }
        }
    }

    private void initView() {
        // Must run first: it assigns preferences, which the ad counter below and onResume read.
        loadTheme();
        if (!AdHelper.isVip(this)) {
            // Alternates between the native ad and the banner ad on each visit
            int counterValue = preferences.getInt("show_banner_number", 0);
            if (counterValue == 1) {
                preferences.edit().putInt("show_banner_number", 0).apply();
                loadNativeAd();
            } else {
                preferences.edit().putInt("show_banner_number", counterValue + 1).apply();
                loadBannerAd();
            }
        }
        applyTheme();
        loadMedia();
        playButton.setOnClickListener(this);
        videoView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    private void loadMedia() {
        filePath = getIntent().getStringExtra("enter_camera_preview_filepath");
        // finish() does not stop this method, so execution goes on with a null path. That is why
        // the photo branch checks for null again.
        if (filePath == null) {
            Toast.makeText(this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
            finish();
        }
        // A missing extra counts as a photo.
        isPhoto = getIntent().getBooleanExtra("enter_camera_preview_is_photo", true);
        if (isPhoto) {
            videoContainer.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            if (filePath != null) {
                // decodeFile returns null if the file can't be decoded; the ImageView then shows
                // nothing.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                photoView.setImageBitmap(bitmap);
            }
        } else {
            photoView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            // The controller reports when its controls appear or disappear. The overlay play
            // button follows that, and its visibility changes only when it differs.
            videoController = new VideoController(this, videoView, new VideoController.Listener() {
                @Override
                public void onShow() {
                    if (playButton.getVisibility() == View.GONE) {
                        playButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onHide() {
                    if (playButton.getVisibility() == View.VISIBLE) {
                        playButton.setVisibility(View.GONE);
                    }
                }
            });
            videoController.setSource(filePath);
        }
    }

    private void loadTheme() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Default theme is 1. applyTheme maps 2 to a light scheme, 1 and 3 to their own
        // backgrounds, and any other value to theme 4's colours.
        theme = preferences.getInt("theme", 1);
    }

    private void applyTheme() {
        // Only theme 2 uses a light status bar, dark icon tint and a white save-button background;
        // every other theme uses a dark status bar and white icons.
        if (theme == 2) {
            StatusBarHelper.setLightStatusBar(this);
            getWindow().setNavigationBarColor(getResources().getColor(R.color.theme_02_bg));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_02_bg));
            tintButtons(getResources().getColor(R.color.theme_02_default_text));
            saveButton.setBackgroundResource(R.drawable.ic_circle_camera_operation_white_bg);
        } else {
            StatusBarHelper.setDarkStatusBar(this);
            if (theme == 1) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.theme_01_bg));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_01_bg));
            } else if (theme == 3) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.theme_03_bg));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_03_bg));
            } else {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.theme_04_bg));
                rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_04_bg));
            }
            tintButtons(getResources().getColor(R.color.white));
        }
    }

    private void setupStatusBar() {
        // Exceptions from setTranslucent are printed and swallowed, so the preview still opens.
        try {
            StatusBarHelper.setTranslucent(this, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the cancel and share icons are tinted. The save button keeps its icon, and only theme 2
     * changes its background.
     */
    private void tintButtons(int color) {
        Drawable cancelDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_camera_return, null);
        cancelButton.setImageDrawable(DrawableTinter.tint(cancelDrawable, color));

        Drawable shareDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_nav_share, null);
        shareButton.setImageDrawable(DrawableTinter.tint(shareDrawable, color));
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.camera_preview_ll_root);
        photoView = findViewById(R.id.camera_preview_iv_photo);
        videoContainer = findViewById(R.id.camera_preview_rl_video_view);
        videoView = findViewById(R.id.camera_preview_video_view);
        playButton = findViewById(R.id.camera_preview_iv_video_view_play);
        cancelButton = findViewById(R.id.camera_preview_iv_save_cancel);
        saveButton = findViewById(R.id.camera_preview_iv_save);
        shareButton = findViewById(R.id.camera_preview_iv_share);
    }

    /**
     * Reached from the save button and from onResume after a permission request.
     */
    private void saveMedia() {
        if (isPhoto) {
            // The saved copy keeps the source name. For example, a source named IMG_1.jpg is
            // reported as saveDir + "IMG_1.jpg".
            String fileName = new File(filePath).getName();
            File savedFile = new File(saveDir + fileName);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            boolean saved = FileUtils.saveBitmapToGallery(this, bitmap, fileName, saveDir, relativeSaveDir);
            if (saved) {
                // Success shows the destination path and closes the screen. Failure leaves the
                // preview open so the user can try again.
                Toast.makeText(this, savedFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The copy runs on a new thread so large videos don't block the UI.
            new Thread(() -> saveVideoFile()).start();
        }
    }

    private void saveVideoFile() {
        File tempFile = new File(filePath);
        String fileName = tempFile.getName();
        File savedFile = new File(saveDir + fileName);
        // The returned path is used only for the media scan. Success is judged later by whether
        // the expected destination file exists.
        String savedPath = FileUtils.copyFile(filePath, saveDir);
        // Toasts, finish() and the content resolver are used back on the UI thread.
        runOnUiThread(() -> onVideoSaved(savedFile, fileName, savedPath));
    }

    private void onVideoSaved(File savedFile, String fileName, String savedPath) {
        // Only a regular file at saveDir plus the source name counts as saved. A copy that landed
        // elsewhere is treated as a failure.
        if (savedFile.exists() && savedFile.isFile()) {
            // Below Android Q a MediaStore row is inserted with the absolute path, size and a
            // fixed video/mp4 type, and a scan broadcast is sent for the returned uri. On Q and
            // later only scanFile runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, savedFile.getAbsolutePath());
                values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Video.Media.SIZE, savedFile.length());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
            scanMediaFile(savedPath);
            Toast.makeText(this, savedFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private void scanMediaFile(String path) {
        // Skips the scan when copyFile returned no path.
        if (path == null) {
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{path}, null, (scannedPath, uri) -> onMediaScanned(scannedPath, uri));
    }

    private static void onMediaScanned(String path, Uri uri) {
        new StringBuilder().append("Finished scanning ").append(path);
    }

    /**
     * Android 13 and later skip the legacy storage permissions entirely. Below that, the method
     * returns false only when both WRITE and READ are denied, so a grant of either one lets the
     * save go ahead.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        int writeState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writeState != PackageManager.PERMISSION_GRANTED
                && readState != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
            }
            // Captured before the request, since the rationale state after a denial means
            // something different.
            rationaleAtRequest =
                    ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Code 102 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                    this, Permissions.storagePermissions, 102);
            return false;
        }
        return true;
    }

    /**
     * Explains that storage permission is needed. OK calls markSkipNextShow and then opens
     * permission settings, falling back to the app-details screen when no settings intent is
     * returned.
     */
    private void showPermissionDialog() {
        CommonDialog dialog = new CommonDialog(this, theme, true, getString(R.string.tip), getString(R.string.storage_permission),
                getString(R.string.ok), new CommonDialog.OnCommonClickListener() {
            @Override
            public void onOk() {
                AppOpenAdsManager.getInstance(getApplication()).markSkipNextShow();
                Intent intent = SettingsIntents.getPermissionSettingsIntent(CameraPreviewActivity.this);
                if (intent == null) {
                    intent = SettingsIntents.getAppDetailsIntent(CameraPreviewActivity.this);
                }
                // A failure to start the settings screen is caught, so the dialog click can't
                // crash the activity.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stops at the first denied entry. Trace: first ever denial gives rationale now true, so
        // the flag is set and no dialog shows. A request that starts with no rationale and ends
        // denied with no rationale (a permanent refusal) opens the settings dialog. If a rationale
        // was possible at request time, no dialog shows.
        if (102 == requestCode) {
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        if (!rationaleShownOnDenial && !rationaleAtRequest) {
                            showPermissionDialog();
                        }
                        rationaleShownOnDenial = false;
                    } else {
                        rationaleShownOnDenial = true;
                    }
                    // When every entry is granted nothing happens here; the save resumes through
                    // onResume.
                    return;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keep-screen-on defaults to true. The null check covers a resume before preferences is
        // loaded.
        if (preferences != null && preferences.getBoolean("keep_screen_on", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The permission prompt pauses and resumes the activity. This retries the save once if
        // either storage permission is now granted.
        if (permissionRequested) {
            permissionRequested = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                int writeState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (writeState == PackageManager.PERMISSION_GRANTED
                        || readState == PackageManager.PERMISSION_GRANTED) {
                    saveMedia();
                }
            }
        }
        rationaleShownOnDenial = false;
        // Applies any theme change using the theme read at creation and the current preferences.
        ThemeUpdater.update(this, theme, preferences);
    }

    public void shareFile(String path) {
        if (path != null) {
            File file = new File(path);
            // A missing file makes sharing a silent no-op.
            if (!file.exists()) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The authority is the package name plus ".fileprovider". It must match a provider
            // declared for the app, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (isPhoto) {
                intent.setType("image/*");
            } else {
                intent.setType("video/*");
            }
            // setFlags replaces the read grant added above, so the grant is added again on the
            // next line.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only video mode created a controller, so only then is it released.
        if (!isPhoto && videoController != null) {
            videoController.release(videoView);
        }
        if (adView != null) {
            // Calls the render method that matches how the ad was shown, then empties and drops
            // the view.
            if (useNativeAd) {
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
     * Both ad loaders add a full-width LinearLayout to fl_google_ad and hand it to
     * AppOpenAdsManager. The banner is given the application context; the native ad is given the
     * activity, and its container is bound to the lifecycle.
     */
    public void loadBannerAd() {
        useNativeAd = false;
        if (!AdHelper.isVip(this)) {
            adContainer = findViewById(R.id.fl_google_ad);
            adView = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(adParam);
            adContainer.addView(adView);
            AppOpenAdsManager.getInstance(getApplication()).showTopAd(getApplicationContext(), adView);
        }
    }

    public void loadNativeAd() {
        useNativeAd = true;
        if (!AdHelper.isVip(this)) {
            adContainer = findViewById(R.id.fl_google_ad);
            adView = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(adParam);
            adContainer.addView(adView);
            AppOpenAdsManager.getInstance(getApplication()).showBottomAd(this, adView);
            // Binds the ad container to this activity's lifecycle, which the banner path does not
            // do.
            LifecycleBinder.bind(getLifecycle(), adContainer);
        }
    }
}
