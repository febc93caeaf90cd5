/*
 * Builds a shareable image of one saved sound measurement and hands it to the system share sheet.
 * On creation it reads the history id from the launching intent, loads that record from
 * HistoryRepository and fills the summary views. It also parses the packed mark string into a list
 * of MarkModel and, for short non-mp3 recordings, decodes the audio on a worker thread to show a
 * waveform thumbnail. When the share menu item is pressed, the content layout and a separately
 * inflated footer are drawn into bitmaps, stacked, saved as WebP in the app's external pictures
 * folder and sent through a FileProvider URI. The selected theme number (1 to 4, stored in
 * preferences) decides every color, background and icon tint used both on screen and in the image.
 */
package com.fenvaro.tools.soundmeter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.base.BaseActivity;
import com.fenvaro.tools.soundmeter.dialog.DialogLoading;
import com.fenvaro.tools.soundmeter.models.History;
import com.fenvaro.tools.soundmeter.models.MarkModel;
import com.fenvaro.tools.soundmeter.view.MaxHeightRecyclerView;
import com.fenvaro.tools.soundmeter.view.ShareAudioThumbnailView;

import app.ui.mark.MarkShareAdapter;

import app.util.AdHelper;
import app.util.DrawableTinter;
import app.util.RecordFileHelper;
import app.util.SoundData;
import app.util.ThemeIcons;
import app.util.ThemeUpdater;
import app.util.TimeFormatter;

import database.HistoryRepository;

import promotion.AppActions;

import toast.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import promotion.PromotionPolicy;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class ShareActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener {
    private LinearLayout rootLayout;
    private Toolbar toolbar;
    private MenuItem dataMenuItem;
    private GiftSwitchView giftView;

    // share layout views
    private LinearLayout contentLayout;
    private TextView titleText;
    private TextView minLabel;
    private TextView minText;
    private TextView avgLabel;
    private TextView avgText;
    private TextView maxLabel;
    private TextView maxValueText;
    private TextView startTimeLabel;
    private TextView startTimeText;
    private TextView durationLabel;
    private TextView durationText;
    private TextView decibelLabel;
    private TextView decibelText;
    private LinearLayout remarkLayout;
    private TextView remarkLabel;
    private TextView remarkText;
    private ConstraintLayout audioThumbnailLayout;
    private ImageView axisImage;
    private ShareAudioThumbnailView thumbnailView;
    private LinearLayout markListLayout;
    private View markDivider;
    private TextView markListTitle;
    private ImageView markListToggle;
    private MaxHeightRecyclerView markRecyclerView;
    private TextView qrCodeText;
    private ImageView googlePlayIcon;
    private View dividerView;

    private MarkShareAdapter markAdapter;
    /**
     * Theme number read from preferences; 1, 2 and 3 pick their own resources and any other value
     * falls through to the theme 4 branches.
     */
    private int theme;
    /**
     * Record id taken from the "id" intent extra; it is 0 when the extra is absent.
     */
    private int historyId;
    private History history;
    private File recordingFile;
    /**
     * Written by the loading thread and later handed to the thumbnail view on the UI thread.
     */
    private SoundData soundFile;
    /**
     * Set true when decoding starts and false when the loading dialog is cancelled; the decoder's
     * progress callback returns it, and the worker checks it once decoding is done.
     */
    private boolean loading;
    private DialogLoading loadingDialog;
    /**
     * Created with the no-argument constructor while the activity is built, so it is tied to that
     * thread's looper and posted work runs there.
     */
    private Handler handler = new Handler();
    /**
     * Holds the MarkModel objects parsed from the record; it stays empty when the record has no
     * mark string.
     */
    private final List marks = new ArrayList();
    /**
     * True means the mark recycler is shown, false means it is hidden; the share path hides the
     * whole mark block only in the false case.
     */
    private boolean markListCollapsed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Views must be bound before setup, because setup themes them and fills them from the
        // loaded record.
        bindViews();
        setup();
    }

    /**
     * All initialization operations, such as initializing variables UI
     */
    private void setup() {
        // Switches the root layout to a software layer before any theming or content is applied.
        rootLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        loadTheme();

        // Banner selection alternates through the "show_banner_number" counter: with 0 stored the
        // normal banner shows and 1 is stored, with 1 stored the alternate banner shows and the
        // counter resets to 0.
        if (AdHelper.isAdEnabled(this)) {
            int intAd = preferences.getInt("show_banner_number", 0);
            if (intAd == 1) {
                preferences.edit().putInt("show_banner_number", 0).apply();
                showAlternateBannerAd();
            } else {
                preferences.edit().putInt("show_banner_number", intAd + 1).apply();
                showBannerAd();
            }
        }

        // The theme is applied before the record is loaded, and the loading dialog shown later
        // receives the same theme number.
        applyTheme(theme, rootLayout, toolbar);

        // Expects a record to exist for the id; the fields are read from the returned object
        // without a null check.
        loadHistory();

        setupToolbar();
        // Runs after setSupportActionBar so the tinted navigation icon is set on the toolbar that
        // acts as the action bar.
        applyToolbarTheme();
    }

    /**
     * Load theme
     */
    private void loadTheme() {
        // Defaults to theme 1 when no theme has been saved.
        theme = preferences.getInt("theme", 1);
    }

    /**
     * Bind Views
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.share_ll_root);
        toolbar = findViewById(R.id.share_toolbar);

        // share layout views
        contentLayout = findViewById(R.id.share_ll_content);
        titleText = findViewById(R.id.share_tv_title);
        minLabel = findViewById(R.id.share_tv_min_des);
        minText = findViewById(R.id.share_tv_min);
        avgLabel = findViewById(R.id.share_tv_avg_des);
        avgText = findViewById(R.id.share_tv_avg);
        maxLabel = findViewById(R.id.share_tv_max_des);
        maxValueText = findViewById(R.id.share_tv_max);
        startTimeLabel = findViewById(R.id.share_tv_start_time_des);
        startTimeText = findViewById(R.id.share_tv_start_time);
        durationLabel = findViewById(R.id.share_tv_duration_des);
        durationText = findViewById(R.id.share_tv_duration);
        decibelLabel = findViewById(R.id.share_tv_decibel_description_des);
        decibelText = findViewById(R.id.share_tv_decibel_description);
        remarkLayout = findViewById(R.id.share_ll_remark);
        remarkLabel = findViewById(R.id.share_tv_remark_des);
        remarkText = findViewById(R.id.share_tv_remark);
        audioThumbnailLayout = findViewById(R.id.share_cl_audio_thumbnail);
        axisImage = findViewById(R.id.share_iv_coordinate_axis);
        thumbnailView = findViewById(R.id.share_audio_thumbnail_view);

        markListLayout = findViewById(R.id.share_ll_mark_list);
        markDivider = findViewById(R.id.share_v_mark_divider);
        markListTitle = findViewById(R.id.share_tv_mark_list);
        markListToggle = findViewById(R.id.share_iv_mark_list_show);
        markRecyclerView = findViewById(R.id.share_recycle_view_mark_list);
    }

    /**
     * Create Menu：(use by xml)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        //Loaded GiftSwitchView
        MenuItem giftMenuItem = menu.findItem(R.id.share_menu_gift);
        dataMenuItem = menu.findItem(R.id.share_menu_data);
        // The gift item is shown only when the promotion policy allows it, AppActions does not
        // report it hidden and ads are enabled; in every other case it is hidden.
        if (PromotionPolicy.isGiftEnabled(this) && !AppActions.isGiftHidden() && AdHelper.isAdEnabled(this)) {
            giftMenuItem.setVisible(true);
            LayoutInflater inflater = LayoutInflater.from(this);
            // The gift view comes from a layout inflated without a parent; it is kept in a field
            // so onDestroy can release it.
            View menuItem = inflater.inflate(net.fenvaro.promotionsdk.R.layout.layout_toolbar_gift_item, null);
            giftView = menuItem.findViewById(net.fenvaro.promotionsdk.R.id.iv_gift_cover);
            AppActions.setupGiftMenuItem(this, giftMenuItem, giftView);
        } else {
            giftMenuItem.setVisible(false);
        }
        // Needs both dataMenuItem, assigned just above, and theme, loaded in onCreate, so it must
        // stay after the findItem call.
        applyMenuIconTheme();
        dataMenuItem.setOnMenuItemClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Menu item click event
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.share_menu_data) {
            // When the mark recycler has been hidden by the toggle, the whole mark block is
            // removed from the capture; the code below restores it once sharing has been started.
            if (!marks.isEmpty() && !markListCollapsed) {
                markListLayout.setVisibility(View.GONE);
            }
            shareImage();
            // The visibility check makes the restore apply only when the hide above actually
            // happened.
            if (!marks.isEmpty() && !markListCollapsed && markListLayout.getVisibility() == View.GONE) {
                markListLayout.setVisibility(View.VISIBLE);
            }
        }
        // Returns true for every item, so each click on an item wired to this listener counts as
        // handled.
        return true;
    }

    /**
     * Share One Image
     */
    private void shareImage() {
        // Sharing fails with a toast if saving returns no path or the written file cannot be
        // found.
        Bitmap bitmap = this.createShareBitmap();
        String file = saveBitmap(bitmap, false);
        if (file == null) {
            ToastHelper.show(this, theme, getString(R.string.sharing_failed));
            return;
        }
        File imageFile = new File(file);
        if (!imageFile.exists()) {
            ToastHelper.show(this, theme, getString(R.string.sharing_failed));
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The image goes out as a content URI from the FileProvider, not a raw file path, so the
        // receiving app can read it from the app's private external folder.
        shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(imageFile));
        shareIntent.setType("image/*");
        Intent resultIntent = Intent.createChooser(shareIntent, getString(R.string.share));
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(resultIntent);
        }
    }

    /**
     * Encapsulate format sharing
     *
     * @param file ：The file to share
     * @return ：Uri
     */
    public Uri getShareUri(File file) {
        // The authority is the package name plus ".fileprovider", which has to match a provider
        // declared for this package, or getUriForFile throws.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    /**
     * Combine pictures, the second one below the first
     *
     * @param bitmap1 ：Bitmap1
     * @param bitmap2 ：Bitmap2
     * @param horizontal ：true：scale to the wider of the two widths，false：scale to the narrower one
     * @param backgroundPaint ：paint
     * @return Bitmap
     */
    public Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2, boolean horizontal, Paint backgroundPaint) {
        // Returns null when either input is missing or already recycled.
        if (bitmap1 == null || bitmap1.isRecycled() || bitmap2 == null || bitmap2.isRecycled()) {
            return null;
        }
        // Image scaling
        int standardWidth = horizontal ? Math.max(bitmap1.getWidth(), bitmap2.getWidth()) : Math.min(bitmap1.getWidth(), bitmap2.getWidth());
        // Only one image is rescaled, keeping its aspect ratio. Example with horizontal true:
        // widths 1080 and 720 give standardWidth 1080; if bitmap1 is 1080 wide, bitmap2 at 720x300
        // becomes 1080 by (300/720)*1080 = 450.
        if (bitmap1.getWidth() != standardWidth) {
            bitmap1 = Bitmap.createScaledBitmap(bitmap1, standardWidth, (int) ((1.0f * bitmap1.getHeight() / bitmap1.getWidth()) * standardWidth), false);
        } else if (bitmap2.getWidth() != standardWidth) {
            bitmap2 = Bitmap.createScaledBitmap(bitmap2, standardWidth, (int) ((1.0f * bitmap2.getHeight() / bitmap2.getWidth()) * standardWidth), false);
        }

        int mergedBitmapWidth = standardWidth;
        // The output is exactly tall enough for the first image followed by the second.
        int mergedBitmapHeight = bitmap1.getHeight() + bitmap2.getHeight();

        Bitmap mergedBitmap = Bitmap.createBitmap(mergedBitmapWidth, mergedBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergedBitmap);
        Rect clipBounds = new Rect(0, 0, mergedBitmapWidth, mergedBitmapHeight);
        // The whole canvas is filled with the background paint first, so any area the images leave
        // uncovered shows the theme color.
        canvas.drawRect(clipBounds, backgroundPaint);

        Rect bitmap1Rect = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        Rect bitmap2Rect = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
        // The first image is drawn unscaled at the top-left; the second is drawn into the band
        // below it, stretched to the full merged width.
        Rect bitmap2RectDst = new Rect(0, bitmap1.getHeight(), mergedBitmapWidth, mergedBitmapHeight);
        canvas.drawBitmap(bitmap1, bitmap1Rect, bitmap1Rect, null);
        canvas.drawBitmap(bitmap2, bitmap2Rect, bitmap2RectDst, null);

        return mergedBitmap;
    }

    /**
     * Save Bitmap
     *
     * @param bm              ： 要保存的图片
     * @param isWriteToAlbums ：if true, compress the picture with quality 80, otherwise with quality 100
     * @return ：保存的路径
     */
    public String saveBitmap(Bitmap bm, Boolean isWriteToAlbums) {
        String fileName = null;
        try {
            // getExternalFilesDir returns null when shared storage is unavailable, and then
            // nothing is written.
            if (getExternalFilesDir(Environment.DIRECTORY_PICTURES) == null) {
                return null;
            }
            //In the case of scoped storage, the directory accessed by the app using getExternalFilesDir(String type) does not require any permissions
            String root = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "SoundMeter" + File.separator;
            File rootFile = new File(root);

            // The whole SoundMeter folder is deleted before each save, so only the newest shared
            // image stays on disk.
            if (rootFile.exists()) {
                RecordFileHelper.deleteRecursive(rootFile.getAbsolutePath());
                rootFile = new File(root);
            }
            //Create a .nomedia file
            rootFile.mkdir();
            // An empty .nomedia file tells the media scanner to skip this folder, so shared images
            // do not show up in gallery apps.
            File noMediaFile = new File(root + "/" + ".nomedia");
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            long dateTaken = System.currentTimeMillis();
            // The name comes from the current time in the pattern yyyyMMdd_HHmmss plus ".webp";
            // since the folder was just cleared, repeat saves within one second cannot collide
            // with an older file.
            fileName = dateFormat.format(new Date(dateTaken)) + ".webp";

            //Save to private directory
            File file = new File(rootFile.getAbsolutePath() + File.separator + fileName);
            String filePath = file.getAbsolutePath();

            FileOutputStream out = new FileOutputStream(file);
            // The flag only selects the WebP quality, 80 or 100; both branches write to the same
            // private path.
            if (isWriteToAlbums) {
                //Compression of pictures when saving
                bm.compress(Bitmap.CompressFormat.WEBP, 80, out);
            } else {
                bm.compress(Bitmap.CompressFormat.WEBP, 100, out);
            }
            out.flush();
            out.close();
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the gift view created in onCreateOptionsMenu, if one was created.
        if (giftView != null) {
            giftView.release();
            giftView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeping the screen on is the default when the "keep_screen_on" preference has never been
        // set.
        if (preferences != null && preferences.getBoolean("keep_screen_on", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        ThemeUpdater.update(this, theme, preferences);
    }

    /**
     * Apply the theme to the Toolbar included elements
     */
    private void applyToolbarTheme() {
        //Modify the color of the toolbar return icon
        Drawable backIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back, null);
        // Theme 2 gets a black back arrow and every other theme a white one.
        if (theme == 2) {
            toolbar.setNavigationIcon(DrawableTinter.tint(backIcon, getResources().getColor(R.color.black)));
        } else {
            toolbar.setNavigationIcon(DrawableTinter.tint(backIcon, getResources().getColor(R.color.white)));
        }
        //Modify the theme of the content page
        if (theme == 1) {
            // Each theme passes its dialog background drawable, main text color and label color to
            // applyTextTheme.
            applyTextTheme(R.drawable.dialog_theme_01_bg,
                    getResources().getColor(R.color.theme_01_default_text),
                    getResources().getColor(R.color.theme_01_describe_text));
        } else if (theme == 2) {
            applyTextTheme(R.drawable.dialog_theme_02_bg,
                    getResources().getColor(R.color.theme_02_default_text),
                    getResources().getColor(R.color.theme_02_describe_text));
        } else if (theme == 3) {
            applyTextTheme(R.drawable.dialog_theme_03_bg,
                    getResources().getColor(R.color.theme_03_default_text),
                    getResources().getColor(R.color.theme_03_describe_text));
        } else {
            applyTextTheme(R.drawable.dialog_theme_04_bg,
                    getResources().getColor(R.color.theme_04_default_text),
                    getResources().getColor(R.color.theme_04_describe_text));
        }
    }

    /**
     * Apply theme to elements in Bitmap
     *
     * @param bgRes background
     * @param textColor text color
     * @param describeColor description text color
     */
    private void applyTextTheme(int bgRes, int textColor, int describeColor) {
        contentLayout.setBackgroundResource(bgRes);
        titleText.setTextColor(textColor);
        minText.setTextColor(textColor);
        avgText.setTextColor(textColor);
        maxValueText.setTextColor(textColor);
        startTimeText.setTextColor(textColor);
        durationText.setTextColor(textColor);
        decibelText.setTextColor(textColor);
        remarkText.setTextColor(textColor);

        minLabel.setTextColor(describeColor);
        avgLabel.setTextColor(describeColor);
        maxLabel.setTextColor(describeColor);
        startTimeLabel.setTextColor(describeColor);
        durationLabel.setTextColor(describeColor);
        decibelLabel.setTextColor(describeColor);
        remarkLabel.setTextColor(describeColor);
    }

    /**
     * Apply the theme to the menu icon
     */
    private void applyMenuIconTheme() {
        //Modify the color of menu icons
        Drawable shareIcon = ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_nav_share, null);
        if (theme == 2) {
            dataMenuItem.setIcon(DrawableTinter.tint(shareIcon, this.getResources().getColor(R.color.theme_01_bg)));
        } else {
            dataMenuItem.setIcon(DrawableTinter.tint(shareIcon, this.getResources().getColor(R.color.white)));
        }
    }

    /**
     * Set Toolbar to display a navigation box
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    /**
     * Navigation bar return click event
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Load data
     */
    private void loadHistory() {
        Intent intent = getIntent();
        // Without an "id" extra, record 0 is requested.
        historyId = intent.getIntExtra("id", 0);

        HistoryRepository historyAPI = HistoryRepository.getInstance(this);
        history = historyAPI.getHistory(historyId);

        // Min, avg and max go through TimeFormatter.formatDecibel; the start time and status
        // strings are shown as stored.
        titleText.setText(history.getTitle());
        minText.setText(TimeFormatter.formatDecibel(history.getMinValue()));
        avgText.setText(TimeFormatter.formatDecibel(history.getAvgValue()));
        maxValueText.setText(TimeFormatter.formatDecibel(history.getMaxValue()));
        startTimeText.setText(history.getStartTime());
        durationText.setText(TimeFormatter.formatDuration(history.getDuration()));
        decibelText.setText(history.getStatus());

        // Without a remark, the whole remark row is removed from the layout instead of showing an
        // empty value.
        if (!TextUtils.isEmpty(history.getRemark())) {
            remarkText.setText(history.getRemark());
        } else {
            remarkLayout.setVisibility(View.GONE);
        }

        // The mark list is built only when a mark string is present.
        if (!TextUtils.isEmpty(history.getMark())) {
            parseMarks(history.getMark());
        }

        // No path means no waveform; the summary and marks above are still shown.
        if (history.getPath() == null) {
            return;
        }
        // Recordings longer than 60 * 60 = 3600 in the stored duration unit, or whose path
        // contains ".mp3", get no thumbnail and no decoding.
        if (history.getDuration() > 60 * 60 || history.getPath().contains(".mp3")) {
            return;
        }

        // The axis background is set before loading starts, so it is in place when the thumbnail
        // layout becomes visible.
        applyAxisBackground();

        loadSoundFile();
    }

    /**
     * Parse Mark
     */
    private void parseMarks(String marks) {
        // Entries are separated by ";" and fields by ","; for example "12,65;30,80,loud,1" gives
        // two marks, the second with a note "loud" and a max-or-min value of 1. String.split drops
        // trailing empty pieces, so a final ";" adds no entry.
        String[] entries = marks.split(";");
        for (String entry : entries) {
            String[] fields = entry.split(",");
            MarkModel markModel = new MarkModel();
            // Every entry needs at least two integer fields: a missing field or a non-number
            // throws here and stops the screen from being set up.
            markModel.setMarkTime(Integer.parseInt(fields[0]));
            markModel.setMarkDb(Integer.parseInt(fields[1]));
            // Three fields add an optional note, and four add a note plus an integer max-or-min
            // value; entries with any other number of fields keep only the time and decibel.
            if (fields.length == 3) {
                if (!TextUtils.isEmpty(fields[2])) {
                    markModel.setMarkNotes(fields[2]);
                }
            } else if (fields.length == 4) {
                if (!TextUtils.isEmpty(fields[2])) {
                    markModel.setMarkNotes(fields[2]);
                }
                if (!TextUtils.isEmpty(fields[3])) {
                    markModel.setMarkDbMaxOrMin(Integer.parseInt(fields[3]));
                }
            }
            // Each parsed entry is kept in the field list, which the adapter and the share path
            // both read.
            this.marks.add(markModel);
        }

        // The list only becomes visible once at least one mark was parsed, and the adapter gets
        // the same list instance.
        if (!this.marks.isEmpty()) {
            applyMarkListTheme();
            markListLayout.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            markRecyclerView.setLayoutManager(manager);
            markAdapter = new MarkShareAdapter(this, this.marks, theme);
            markRecyclerView.setAdapter(markAdapter);
            // Each tap flips markListCollapsed and shows or hides the recycler to match, then
            // updates the toggle icon.
            markListToggle.setOnClickListener(view -> {
                // Starting from true, the first tap sets false and hides the recycler; the next
                // tap sets true and shows it again.
                markListCollapsed = !markListCollapsed;
                if (markListCollapsed) {
                    if (markRecyclerView.getVisibility() == View.GONE) {
                        markRecyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (markRecyclerView.getVisibility() == View.VISIBLE) {
                        markRecyclerView.setVisibility(View.GONE);
                    }
                }
                updateToggleIcon(markListCollapsed);
            });
        }
    }

    /**
     * Load Audio File
     */
    private void loadSoundFile() {
        // Callers already return earlier on a null path, so this only covers direct calls.
        if (history.getPath() == null) {
            return;
        }
        recordingFile = new File(history.getPath());
        // Must be true before the thread starts, since the progress listener returns this flag.
        loading = true;

        // The dialog is given a weak reference to the activity, and cancelling it feeds
        // onLoadingCancelled.
        loadingDialog = DialogLoading.showLoading(new WeakReference<>(this),
                theme, getString(net.fenvaro.promotionsdk.R.string.fenvaro_loading), false, false);

        // Cancelling the dialog sets the loading flag to false, which the running decoder sees
        // through shouldContinueLoading.
        loadingDialog.setOnCancelListener(this::onLoadingCancelled);

        // Decoding runs off the UI thread; results come back through runOnUiThread and the
        // handler.
        final Thread loadThread = newThread(new WeakReference<>(this));
        loadThread.start();
    }

    /**
     * Create a loading thread
     *
     * @param weaksReference Weak Reference Hold Host
     * @return Loading thread
     */
    private Thread newThread(WeakReference<ShareActivity> weaksReference) {
        // The listener is bound to the activity when the thread is created, so SoundData.load
        // reports progress to shouldContinueLoading of this activity.
        SoundData.ProgressListener listener = weaksReference.get()::shouldContinueLoading;

        return new Thread() {

            @Override
            public void run() {
                try {
                    // A null result or any exception dismisses the dialog and ends the thread
                    // without showing the thumbnail.
                    soundFile = SoundData.load(recordingFile.getAbsolutePath(), listener);
                    if (soundFile == null) {
                        loadingDialog.dismiss();
                        return;
                    }
                } catch (final Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    return;
                }

                // On success the dialog is dismissed and the thumbnail container is made visible
                // on the UI thread before the loading flag is checked.
                loadingDialog.dismiss();
                runOnUiThread(() -> showThumbnailLayout());

                // If loading was cancelled while decoding, the activity finishes with
                // RESULT_CANCELED and the sound data is not applied.
                if (loading) {
                    Runnable runnable = () -> applySoundFile();
                    // Posting through the handler runs setSoundFile on the handler's thread
                    // instead of the worker.
                    handler.post(runnable);
                } else {
                    // Cancelling the loading dialog during decoding therefore closes the whole
                    // share screen.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            private void showThumbnailLayout() {
                audioThumbnailLayout.setVisibility(View.VISIBLE);
            }

            private void applySoundFile() {
                thumbnailView.setSoundFile(soundFile);
            }
        };
    }

    /**
     * Load cancellation listener
     */
    private void onLoadingCancelled(DialogInterface dialogInterface) {
        // Only clears the flag; the worker thread acts on it.
        loading = false;
    }

    /**
     * Condition for whether to continue loading
     *
     * @param fractionComplete Loading progress
     * @return Is the condition true
     */
    private boolean shouldContinueLoading(double fractionComplete) {
        // Ignores the progress fraction and just reports whether loading has been cancelled.
        return loading;
    }

    /**
     * Add a background image according to its theme
     */
    private void applyAxisBackground() {
        // Picks the axis drawable for the current theme, with theme 4 used for any value other
        // than 1, 2 or 3.
        if (theme == 1) {
            axisImage.setImageResource(R.drawable.theme01_bg_table_share);
        } else if (theme == 2) {
            axisImage.setImageResource(R.drawable.theme02_bg_table_share);
        } else if (theme == 3) {
            axisImage.setImageResource(R.drawable.theme03_bg_table_share);
        } else {
            axisImage.setImageResource(R.drawable.theme04_bg_table_share);
        }
    }

    /**
     * Apply theme to line splitter view
     */
    private void applyMarkListTheme() {
        if (theme == 1) {
            markDivider.setBackgroundColor(getResources().getColor(R.color.mark_list_divider_theme_01));
            markListTitle.setTextColor(getResources().getColor(R.color.theme_01_describe_text));
        } else if (theme == 2) {
            markDivider.setBackgroundColor(getResources().getColor(R.color.mark_list_divider_theme_02));
            markListTitle.setTextColor(getResources().getColor(R.color.theme_02_describe_text));
        } else if (theme == 3) {
            markDivider.setBackgroundColor(getResources().getColor(R.color.mark_list_divider_theme_03));
            markListTitle.setTextColor(getResources().getColor(R.color.theme_03_describe_text));
        } else {
            markDivider.setBackgroundColor(getResources().getColor(R.color.mark_list_divider_theme_04));
            markListTitle.setTextColor(getResources().getColor(R.color.theme_04_describe_text));
        }
        // Shows the icon for the initial state, which matches markListCollapsed starting as true.
        updateToggleIcon(true);
    }

    /**
     * Change the icon
     *
     * @param collapse Is it expanded?
     */
    private void updateToggleIcon(boolean collapse) {
        // Shows share_ic_visible when the flag is true and share_ic_invisible when it is false,
        // tinted black for theme 2 and white otherwise.
        if (theme == 2) {
            ThemeIcons.setTintedIcon(this, collapse ? R.drawable.share_ic_visible : R.drawable.share_ic_invisible,
                    markListToggle, getResources().getColor(R.color.black));
        } else {
            ThemeIcons.setTintedIcon(this, collapse ? R.drawable.share_ic_visible : R.drawable.share_ic_invisible,
                    markListToggle, getResources().getColor(R.color.white));
        }
    }

    /**
     * Create bitmap for share
     */
    private Bitmap createShareBitmap() {
        // The footer is inflated without a parent and never attached to the window, so it must be
        // measured and laid out by hand before it can be drawn.
        View view = View.inflate(this, R.layout.recording_data_layout, null);
        qrCodeText = view.findViewById(R.id.recording_data_tv_qr_code_des);
        googlePlayIcon = view.findViewById(R.id.recording_data_iv_google_play);
        dividerView = view.findViewById(R.id.recording_data_v_divider);
        Paint paint = new Paint();
        // Each theme sets the footer's text color, icon and divider, and a paint in the dialog
        // background color that fills the merged image.
        if (theme == 1) {
            applyRecordingTheme(getResources().getColor(R.color.theme_01_describe_text),
                    R.drawable.ic_google_play_white, R.color.divide_black);
            paint.setColor(getResources().getColor(R.color.dialog_theme_01_bg));
        } else if (theme == 2) {
            applyRecordingTheme(getResources().getColor(R.color.theme_02_describe_text),
                    R.drawable.ic_google_play, R.color.divide_white);
            paint.setColor(getResources().getColor(R.color.dialog_theme_02_bg));
        } else if (theme == 3) {
            applyRecordingTheme(getResources().getColor(R.color.theme_03_describe_text),
                    R.drawable.ic_google_play_white, R.color.divide_black);
            paint.setColor(getResources().getColor(R.color.dialog_theme_03_bg));
        } else {
            applyRecordingTheme(getResources().getColor(R.color.theme_04_describe_text),
                    R.drawable.ic_google_play_white, R.color.divide_black);
            paint.setColor(getResources().getColor(R.color.dialog_theme_04_bg));
        }

        // Measure the width and height of the layout
        int viewWidth = contentLayout.getWidth();
        // The footer is forced to the on-screen content width, so both parts of the image share
        // that width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
        // Before the first measure getMeasuredHeight is 0, and 0 as a measure spec means
        // UNSPECIFIED, so the footer takes its natural height.
        view.measure(widthMeasureSpec, view.getMeasuredHeight());
        // Layout the layout
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // get the width and height of the layout
        int width = view.getWidth();
        int height = view.getHeight();

        // Create a Bitmap bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The footer is drawn at its laid-out size into its own bitmap.
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        // Create a bitmap of the content layout, without the hidden mark list
        int viewHeight = contentLayout.getHeight();
        // If the mark block was hidden for the capture, its height is taken off the captured area,
        // so the bottom band it occupied is left out of the image.
        if (!marks.isEmpty() && !markListCollapsed) {
            viewHeight -= markListLayout.getHeight();
        }
        // This bitmap uses the live width and height of the content layout, so it can only be
        // built after the screen has been laid out.
        Bitmap markBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas markCanvas = new Canvas(markBitmap);
        // The on-screen content is drawn at its current state, including the visibility changes
        // made by onMenuItemClick, and the footer is stacked below it on the theme background.
        contentLayout.draw(markCanvas);

        // Put the content above the footer
        return mergeBitmaps(markBitmap, bitmap, true, paint);
    }

    /**
     * Apply theme to shared view controls
     *
     * @param color1 text color
     * @param resId1 Google Play icon
     * @param resId2 divider segment
     */
    private void applyRecordingTheme(int color1, int resId1, int resId2) {
        // Needs createShareBitmap to have bound the footer views first, since all three fields are
        // set there.
        qrCodeText.setTextColor(color1);
        googlePlayIcon.setImageResource(resId1);
        dividerView.setBackgroundResource(resId2);
    }
}
