/*
 * setLayout inflates one corner layout and caches its views, and applySettings stores the field
 * choices, shows or hides views and sets the clock text. initContent applies them and starts a
 * main-thread loop that reads RecorderService's static values and the clock every 200 ms until
 * pauseUpdate. While a recording runs, the caller drives updateDecibel and updateRecordTime
 * itself. captureBitmap draws the current view into a bitmap turned to the capture's rotation.
 * Until setLayout has run, content is null and most calls only store values.
 */
package com.fenvaro.tools.soundmeter.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.recordmanager.RecorderService;
import com.fenvaro.tools.soundmeter.view.CameraVolumeSpectrumView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.TimeFormatter;

/**
 * The dB watermark over the camera preview, in one of four layouts (one per corner), with the
 * fields chosen in WaterMarkShowSettingDialog. Outside a recording it shows the sound meter's
 * running values (RecorderService) and the clock, refreshed five times a second; a recording
 * pauses that and feeds it through updateDecibel and updateRecordTime.
 */
public class WaterMarkView extends FrameLayout implements View.OnClickListener {
    /**
     * Indexed by layout - 1, so layouts 1 to 4 map to entries 0 to 3.
     */
    private static final int[] LAYOUTS = {R.layout.layout_water_mark_one, R.layout.layout_water_mark_two,
            R.layout.layout_water_mark_three, R.layout.layout_water_mark_four};
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy"};
    private static final String[] TIME_FORMATS = {"HH:mm", "hh:mm a"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks in pauseUpdate and resumeUpdate removes exactly
     * the posts made with it.
     */
    private final Runnable refresh = this::refresh;
    /**
     * Starts paused: no refresh runs until resumeUpdate.
     */
    private boolean paused = true;
    private boolean showCurrentDb = true;
    private boolean showAvgMinMax = true;
    private boolean showDuration = true;
    private boolean showDate = true;
    /**
     * An index into DATE_FORMATS, capped at the last entry in applySettings; timeFormat works the
     * same for TIME_FORMATS.
     */
    private int dateFormat;
    private boolean showTime = true;
    private int timeFormat;
    private boolean showLocation = true;
    private boolean showGraph = true;
    private String location = "";
    private int rotationAngle;
    private OnWaterMarkClickListener clickListener;
    private View content;
    private TextView currentDbText;
    private TextView avgText;
    private TextView minText;
    private TextView maxText;
    private TextView durationText;
    private TextView timeText;
    private TextView locationText;
    private CameraVolumeSpectrumView spectrumView;

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds layout 1 to 4; landscape is the preview's shape, which the layouts share.
     */
    public void setLayout(int layout, boolean landscape) {
        // Replaces any earlier layout; the stored visibility choices reach the new views only
        // through applySettings, which initContent calls.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(LAYOUTS[layout - 1], this, true);
        content = getChildAt(0);
        currentDbText = findViewById(R.id.water_mark_tv_current_db);
        avgText = findViewById(R.id.water_mark_tv_avg_db);
        minText = findViewById(R.id.water_mark_tv_min_db);
        maxText = findViewById(R.id.water_mark_tv_max_db);
        durationText = findViewById(R.id.water_mark_tv_duration);
        timeText = findViewById(R.id.water_mark_tv_time);
        locationText = findViewById(R.id.water_mark_tv_location);
        spectrumView = findViewById(R.id.water_mark_camera_volume_spectrum_view);
        findViewById(R.id.water_mark_iv_location).setOnClickListener(this);
        locationText.setOnClickListener(this);
        // Reapplies the stored rotation to the freshly inflated content.
        setRotationAngle(rotationAngle, false);
    }

    /**
     * Fills the fields and starts the refresh.
     */
    public void initContent() {
        applySettings(showCurrentDb, showAvgMinMax, showDuration, showDate, dateFormat, showTime, timeFormat,
                showLocation, showGraph, location, false);
        updateRecordTime(0);
        resumeUpdate();
    }

    /**
     * The nine choices of WaterMarkShowSettingDialog, and the place to show.
     */
    public void applySettings(boolean currentDb, boolean avgMinMax, boolean duration, boolean date, int dateFormat,
                              boolean time, int timeFormat, boolean location, boolean graph, String place,
                              boolean rebuild) {
        showCurrentDb = currentDb;
        showAvgMinMax = avgMinMax;
        showDuration = duration;
        showDate = date;
        // Values past the end take the last pattern: dateFormat 5 becomes 2, and timeFormat 3
        // becomes 1.
        this.dateFormat = Math.min(dateFormat, DATE_FORMATS.length - 1);
        showTime = time;
        this.timeFormat = Math.min(timeFormat, TIME_FORMATS.length - 1);
        showLocation = location;
        showGraph = graph;
        // Before setLayout the choices are only stored, for initContent to apply later.
        if (content == null) {
            return;
        }
        show(R.id.water_mark_tv_current_db, currentDb);
        show(R.id.water_mark_tv_db, currentDb);
        show(R.id.water_mark_ll_avg, avgMinMax);
        show(R.id.water_mark_ll_min, avgMinMax);
        show(R.id.water_mark_ll_max, avgMinMax);
        show(R.id.water_mark_tv_duration, duration);
        // One text holds both date and time, so it stays visible if either is on.
        show(R.id.water_mark_tv_time, date || time);
        show(R.id.water_mark_ll_location, location);
        show(R.id.water_mark_camera_volume_spectrum_view, graph);
        setLocation(place, rebuild);
        updateClock();
    }

    public void updateDecibel(float current, float average, float min, float max, boolean first) {
        if (content == null) {
            return;
        }
        currentDbText.setText(TimeFormatter.formatDecibel(current));
        avgText.setText(TimeFormatter.formatDecibel(average));
        minText.setText(TimeFormatter.formatDecibel(min));
        maxText.setText(TimeFormatter.formatDecibel(max));
        // first clears the graph before the value is added; the value is current / 120 clamped to
        // 0..1, e.g. 84 dB adds 0.7 and 130 dB adds 1.
        if (first) {
            spectrumView.reset();
        }
        // The graph spans 0 to 120 dB.
        spectrumView.addAmplitude(Math.max(0, Math.min(current / 120f, 1)));
    }

    public void updateRecordTime(int seconds) {
        // Does nothing before setLayout has created the text.
        if (durationText != null) {
            durationText.setText(TimeFormatter.formatDuration(seconds));
        }
    }

    /**
     * A new recording: its duration and graph start from zero.
     */
    public void resetRecordState() {
        updateRecordTime(0);
        if (spectrumView != null) {
            spectrumView.reset();
        }
    }

    public void pauseUpdate() {
        paused = true;
        handler.removeCallbacks(refresh);
    }

    public void resumeUpdate() {
        paused = false;
        // Dropping any pending post first keeps a single refresh chain however often this is
        // called; the first refresh runs on the next main-loop turn.
        handler.removeCallbacks(refresh);
        handler.post(refresh);
    }

    public void setLocation(String place, boolean first) {
        // Null becomes empty, which onClick treats as having no place yet.
        location = place == null ? "" : place;
        if (locationText != null) {
            locationText.setText(location);
        }
    }

    public void showLocationLoading() {
        if (content != null) {
            findViewById(R.id.water_mark_iv_location_show).setVisibility(VISIBLE);
        }
    }

    public void hideLocationLoading() {
        if (content != null) {
            findViewById(R.id.water_mark_iv_location_show).setVisibility(GONE);
        }
    }

    /**
     * Turns the watermark against the device's rotation (0, 90, 180 or 270), so that it reads
     * upright; first is the preview's first sizing.
     */
    public void setRotationAngle(int angle, boolean first) {
        // Negative angles count as 0; the content turns the other way, e.g. 90 rotates it by -90
        // degrees.
        rotationAngle = Math.max(angle, 0);
        if (content != null) {
            content.setRotation(-rotationAngle);
        }
    }

    /**
     * The watermark as seen with the device at rotation degrees, in the shape of a picture taken
     * so; a photo has no duration. Null before the view has a size.
     */
    public Bitmap captureBitmap(int rotation, boolean forVideo) {
        // Bitmap.createBitmap rejects zero sizes, hence null before layout.
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // e.g. a 1080 x 1920 view at rotation 450 gives angle 90, which counts as turned, and a
        // 1920 x 1080 bitmap.
        int angle = Math.max(rotation, 0) % 360;
        boolean turned = angle % 180 != 0;
        Bitmap bitmap = Bitmap.createBitmap(turned ? getHeight() : getWidth(), turned ? getWidth() : getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moves the origin to the bitmap's centre, rotates there, then moves back by half the
        // view's size, so the view's centre lands on the bitmap's centre.
        canvas.translate(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        canvas.rotate(angle);
        canvas.translate(-getWidth() / 2f, -getHeight() / 2f);
        boolean hideDuration = !forVideo && durationText != null && durationText.getVisibility() == VISIBLE;
        if (hideDuration) {
            // INVISIBLE keeps the duration's space, so the other fields do not shift in the
            // picture; its visibility is restored right after drawing.
            durationText.setVisibility(INVISIBLE);
        }
        draw(canvas);
        if (hideDuration) {
            durationText.setVisibility(VISIBLE);
        }
        return bitmap;
    }

    public void release() {
        pauseUpdate();
        if (spectrumView != null) {
            spectrumView.release();
        }
    }

    public void setWaterMarkViewClickListener(OnWaterMarkClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (clickListener == null) {
            return;
        }
        // The pin icon always locates; a tap on the text also locates while no place is known, and
        // otherwise opens editing.
        if (view.getId() == R.id.water_mark_iv_location || TextUtils.isEmpty(location)) {
            clickListener.onLocateClick();
        } else {
            clickListener.onLocationEditClick();
        }
    }

    private void refresh() {
        // Ends the chain until resumeUpdate posts again.
        if (paused || content == null) {
            return;
        }
        // Reads the meter's running values from RecorderService's static fields; first is false,
        // so the graph keeps its history.
        updateDecibel(RecorderService.currentValue, RecorderService.avgValue, RecorderService.minValue,
                RecorderService.maxValue, false);
        updateClock();
        // Reschedules itself 200 ms later; pauseUpdate removes this pending post.
        handler.postDelayed(refresh, 200);
    }

    private void updateClock() {
        if (content == null) {
            return;
        }
        // e.g. date format 1 and time format 1 give "MM/dd/yyyy hh:mm a"; date alone gives
        // "MM/dd/yyyy".
        String pattern = (showDate ? DATE_FORMATS[dateFormat] : "") + (showDate && showTime ? " " : "")
                + (showTime ? TIME_FORMATS[timeFormat] : "");
        // A new SimpleDateFormat on each call picks up the current default locale.
        timeText.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date()));
    }

    private void show(int id, boolean visible) {
        // Every id passed here must exist in each of the four layouts, since findViewById returns
        // null otherwise.
        findViewById(id).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The two taps of the location row: locate the device, or edit the shown place.
     */
    public interface OnWaterMarkClickListener {
        void onLocateClick();

        void onLocationEditClick();
    }
}
