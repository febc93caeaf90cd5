/*
 * Draws a horizontally scrolling timeline for one recording inside a MyHorizontalScrollView, at
 * one pixel per 40 ms of time, with second-based tick labels. It draws either a smoothed amplitude
 * curve built from SoundData or, in label mode, a polyline through numeric label values.
 * setSoundData prepares the data and setTimeList fixes the view width, which onMeasure reports.
 * onSizeChanged computes the vertical layout, and onDraw lazily turns the prepared levels into
 * pixel heights. Scroll positions are converted to a millisecond offset and reported through
 * ScrollCallback, and after a drag or fling a main-thread runnable waits for the position to
 * settle, then snaps it.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;
import app.util.SoundData;
import app.util.TimeFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PlaySoundRecordView extends View {
    private final Context context;
    /**
     * One Integer per horizontal pixel, holding that pixel's time in ms, which rises by 40 per
     * entry, so the list size is the measured view width.
     */
    private final ArrayList timeList = new ArrayList();
    private Handler handler = null;
    private Paint amplitudePaint, majorTickPaint, minorTickPaint;
    private Paint textPaint;
    private int baseline, graphTop, graphHeight;
    private int scaleStep;
    private int viewWidth;
    private SoundData soundData;
    private int[] amplitudes;
    private int scrollOffset;
    /**
     * padding is half the content width, so time zero sits that many pixels in from the left and
     * appears centred in the visible area when scrolled to the start.
     */
    private float contentWidth, padding;
    private MyHorizontalScrollView scrollView;
    /**
     * Sentinel that no real scroll position matches, so the first run of scrollRunnable always
     * records a position and reposts instead of snapping.
     */
    private int lastScrollX = -999999999;
    private int theme;
    /**
     * Five resolutions of the normalised amplitude: index 0 has two values per frame, index 1 one
     * per frame, and each later index halves the one before.
     */
    private double[][] levels = new double[5][];
    private int[] levelLengths;
    private boolean rtl;
    private final DecimalFormat formatter = new DecimalFormat("0.0");
    private boolean labelMode;
    private String[] timeLabels;
    /**
     * labelIndex counts the label segments drawn in the current onDraw pass, and onDraw resets it
     * to 0 before each pass.
     */
    private int labelIndex = 0, labelValue;
    private float lineStartX, lineEndX, lineStartY, lineEndY, prevLineX, prevLineY;
    private int textBaseline, upperTickTop, upperTickBottom, lowerTickTop, lowerTickBottom, minorUpperTickTop, minorUpperTickBottom, minorLowerTickTop, minorLowerTickBottom;
    private long lastTickTime;
    int scrollX = 0;
    private ScrollCallback scrollCallback;
    // Snaps the scroll position to the nearest scale step once scrolling has stopped
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Two reads one main-loop turn apart are equal only once scrolling has stopped, and
            // only then is the position snapped.
            if (lastScrollX == scrollView.getScrollX()) {
                try {
                    float index = (float) scrollView.getScrollX() / (scaleStep * 4);
                    // The position is divided by 20, rounded to one decimal by formatter, and
                    // multiplied by 20 again, so it lands on a multiple of 2 px; 130 gives 6.5,
                    // which maps back to 130. If parsing fails, the exception is logged and no
                    // snap happens.
                    int i = (int) (Double.parseDouble(formatter.format(index)) * scaleStep * 4);
                    scrollView.smoothScrollTo(i, 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(this);
            } else {
                // Still moving: store the position and check again on the next turn of the main
                // looper.
                lastScrollX = scrollView.getScrollX();
                handler.post(this);
            }
        }
    };

    public PlaySoundRecordView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PlaySoundRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Normalises the frame gains into levels. It smooths them, scales them to 0..255, trims the
     * quietest 5% and loudest 1% through a histogram, and maps the rest to 0..1 squared, which
     * pushes quiet frames further down.
     */
    private void buildAmplitudeLevels() {
        int count = soundData.getFrameCount();
        int[] sd = soundData.getFrameGains();
        double max = 1;
        double[] processedData = new double[count];

        // Three-point moving average, using two points at each end. With one or two frames the
        // values are copied unchanged.
        if (count == 1) {
            processedData[0] = sd[0];
        } else if (count == 2) {
            processedData[0] = sd[0];
            processedData[1] = sd[1];
        } else if (count > 2) {
            processedData[0] = (double) sd[0] / 2.0d + (double) sd[1] / 2.0d;
            for (int i = 1; i < count - 1; i++) {
                processedData[i] = (double) sd[i - 1] / 3.0d + (double) sd[i] / 3.0d + (double) sd[i + 1] / 3.0d;
            }
            processedData[count - 1] = (double) sd[count - 2] / 2.0d + (double) sd[count - 1] / 2.0d;
        }

        for (int i = 0; i < count; i++) {
            if (processedData[i] > max) {
                max = processedData[i];
            }
        }
        // Scales the values down to at most 255 so each one fits a histogram bucket. Because max
        // starts at 1, values are never scaled up.
        double sgf;
        if (max > 255.0) {
            sgf = 255.0 / max;
        } else {
            sgf = 1.0;
        }

        // sound data amplitude statistics
        int[] d = new int[256];
        double e = 0;
        for (int i = 0; i < count; i++) {
            int x = (int) (processedData[i] * sgf);
            if (x < 0) {
                x = 0;
            }
            if (x > 255) {
                x = 255;
            }
            if (x > e) {
                e = x;
            }
            d[x]++;
        }

        // Lower bound: skip the quietest 5% of samples
        double f = 0;
        int g = 0;
        while (f < 255 && g < count / 20) {
            g = g + d[(int) f];
            f++;
        }

        // Upper bound: skip the loudest 1% of samples
        int h = 0;
        // e starts at the highest bucket in use and walks down until count/100 frames are passed,
        // stopping at 2. With fewer than 100 frames count/100 is 0, so e stays at the maximum.
        while (e > 2 && h < count / 100) {
            h = h + d[(int) e];
            e--;
        }

        double[] scaledData = new double[count];
        // Values at or below f become 0 and those at or above e become 1. Squaring then maps a
        // middle value of 0.5 to 0.25.
        double rangeOffset = e - f;
        for (int i = 0; i < count; i++) {
            double val = ((processedData[i] * sgf) - f) / rangeOffset;
            if (val < 0) {
                val = 0;
            }
            if (val > 1) {
                val = 1;
            }
            scaledData[i] = val * val;
        }

        if (levelLengths == null) {
            levelLengths = new int[5];
        }
        if (levels == null) {
            levels = new double[5][];
        }

        // Doubles the resolution by inserting the mean of each pair of neighbours. The first slot
        // takes half of the first frame.
        levelLengths[0] = count * 2;
        levels[0] = new double[levelLengths[0]];
        if (count > 0) {
            levels[0][0] = scaledData[0] * 0.5;
            levels[0][1] = scaledData[0];
        }
        for (int i = 1; i < count; i++) {
            levels[0][2 * i] = (scaledData[i - 1] + scaledData[i]) * 0.5;
            levels[0][2 * i + 1] = scaledData[i];
        }

        levelLengths[1] = count;
        levels[1] = new double[count];
        for (int i = 0; i < levelLengths[1]; i++) {
            levels[1][i] = scaledData[i];
        }

        // Each coarser level averages adjacent pairs and drops an odd last element. For 100 frames
        // the lengths are 200, 100, 50, 25 and 12.
        for (int level = 2; level < 5; level++) {
            levelLengths[level] = levelLengths[level - 1] / 2;
            levels[level] = new double[levelLengths[level]];
            for (int i = 0; i < levelLengths[level]; i++) {
                levels[level][i] = (levels[level - 1][i * 2] + levels[level - 1][i * 2 + 1]) * 0.5;
            }
        }
    }

    /**
     * Takes the level-3 values, each about four frames, and scales them by baseline into pixel
     * heights. The result is only meaningful once onSizeChanged has set baseline.
     */
    private void buildAmplitudePoints() {
        if (levelLengths == null) {
            return;
        }
        int countPoint = levelLengths[3] + 1;
        amplitudes = new int[countPoint - 1];
        for (int i = 0; i < countPoint - 1; i++) {
            amplitudes[i] = (int) (levels[3][i] * baseline);
        }
    }

    private void drawBackground(Canvas canvas) {
        int save = canvas.save();
        // The fill is limited to the band from graphTop down to the lower major tick, leaving the
        // text row above it unpainted.
        canvas.clipRect(new Rect(0, graphTop, viewWidth, lowerTickBottom));
        if (theme == 1 || theme == 3) {
            canvas.drawColor(getResources().getColor(R.color.theme_01_content_bg));
        } else if (theme == 2) {
            canvas.drawColor(getResources().getColor(R.color.theme_02_content_bg));
        } else {
            canvas.drawColor(getResources().getColor(R.color.theme_04_content_bg));
        }
        canvas.restoreToCount(save);
    }

    /**
     * Label mode draws one segment per call, 5 px wide, from the previous end point. Because
     * labelIndex and i both advance once per call until an early return, and the return conditions
     * then stay true, they stay equal.
     */
    private void drawAmplitudeLine(Canvas canvas, int i) {
        if (timeLabels.length == 0) {
            return;
        }
        if (labelIndex == timeLabels.length) {
            return;
        }
        float offset = padding + labelIndex * 5;
        if (offset >= viewWidth - padding) {
            return;
        }
        // A label written as "a,b" plots b, and any other label is parsed whole as an integer.
        if (timeLabels[labelIndex].contains(",")) {
            labelValue = Integer.parseInt(timeLabels[labelIndex].split(",")[1]);
        } else {
            labelValue = Integer.parseInt(timeLabels[labelIndex]);
        }
        if (labelIndex == 0) {
            // Maps a value from 0 to 120 onto the graph, with 120 at graphTop and 0 at its bottom.
            // For graphHeight 300, the value 60 lands at graphTop + 150.
            lineStartY = graphTop + graphHeight * (120 - labelValue) / 120f;
            if (!rtl) {
                lineStartX = padding;
                lineEndX = lineStartX + 5;
            } else {
                lineStartX = viewWidth - padding;
                lineEndX = viewWidth - (padding + 5);
            }
        } else {
            // Later segments start where the previous one ended, so the segments join into one
            // polyline.
            lineStartY = prevLineY;
            lineStartX = prevLineX;
            if (!rtl) {
                lineEndX = padding + (i + 1) * 5;
            } else {
                lineEndX = viewWidth - (padding + (i + 1) * 5);
            }
        }
        prevLineX = lineEndX;
        prevLineY = lineEndY = graphTop + graphHeight * (120 - labelValue) / 120f;
        labelIndex++;
        canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, amplitudePaint);
    }

    /**
     * Draws one 2 px segment for every fourth amplitude point, so the curve is half as wide as the
     * point count. Each segment starts at the previous end height.
     */
    private void drawAmplitudeBar(Canvas canvas, int i) {
        if (i % 4 != 0) {
            return;
        }
        float stopX;
        float startX;
        if (!rtl) {
            // For i = 8 the segment runs from padding + 4 to padding + 6, and in RTL the same
            // offsets are measured from the right edge.
            startX = padding + i / 2f;
            stopX = padding + (i + 4) / 2f;
        } else {
            startX = viewWidth - (padding + i / 2f);
            stopX = viewWidth - (padding + (i + 4) / 2f);
        }
        float startY;
        int height;
        if (i == 0) {
            startY = baseline - (height = this.amplitudes[i] / 2);
        } else {
            // Uses the peak of the four points up to i, so short spikes stay visible. Half the
            // amplitude is drawn upward from baseline.
            int[] sub = new int[4];
            sub[0] = this.amplitudes[i];
            sub[1] = this.amplitudes[i - 1];
            sub[2] = this.amplitudes[i - 2];
            sub[3] = this.amplitudes[i - 3];
            startY = prevLineY;
            height = findMax(sub) / 2;
        }
        prevLineY = baseline - height;
        canvas.drawLine(startX, startY, stopX, prevLineY, amplitudePaint);
    }

    /**
     * Converts pixel i to the time since the start of the recording by subtracting the time of the
     * padding pixels. A major tick with a label falls every 8000 ms (200 px), and a minor tick
     * every 2000 ms (50 px).
     */
    private void drawTimeTick(Canvas canvas, int i) {
        lastTickTime = (long) (((Integer) timeList.get(i)) - padding * 40);
        if (lastTickTime % 8000L == 0) {

            if (!rtl) {
                lineStartX = i;
            } else {
                lineStartX = viewWidth - i;
            }
            // Ticks inside the leading padding have negative times and get a line but no label.
            if (lastTickTime >= 0) {
                canvas.drawText(TimeFormatter.formatDuration((int) (lastTickTime / 1000)), lineStartX, textBaseline, textPaint);
            }
            canvas.drawLine(lineStartX, upperTickTop, lineStartX, upperTickBottom, majorTickPaint);
            canvas.drawLine(lineStartX, lowerTickTop, lineStartX, lowerTickBottom, majorTickPaint);
        } else if (lastTickTime % 2000L == 0) {
            if (!rtl) {
                lineStartX = i;
            } else {
                lineStartX = viewWidth - i;
            }
            canvas.drawLine(lineStartX, minorUpperTickTop, lineStartX, minorUpperTickBottom, minorTickPaint);
            canvas.drawLine(lineStartX, minorLowerTickTop, lineStartX, minorLowerTickBottom, minorTickPaint);
        }
    }

    /**
     * The array must have at least one element, because a[0] is read without a check.
     */
    public static int findMax(int[] a) {
        int max = a[0];
        for (int i = 1; i < a.length; i++) {
            if (a[i] > max) {
                max = a[i];
            }
        }
        return max;
    }

    /**
     * Themes 1, 2 and 3 have their own colours, and every other value falls back to the theme-4
     * colours.
     */
    private void setTheme(int theme) {
        if (theme == 1) {
            amplitudePaint.setColor(getResources().getColor(R.color.sound_meter_theme_01_amplitude_line));
            majorTickPaint.setColor(getResources().getColor(R.color.theme_01_describe_text));
            minorTickPaint.setColor(getResources().getColor(R.color.theme_01_describe_text));
            textPaint.setColor(getResources().getColor(R.color.theme_01_describe_text));
        } else if (theme == 2) {
            amplitudePaint.setColor(getResources().getColor(R.color.sound_meter_theme_02_amplitude_line));
            majorTickPaint.setColor(getResources().getColor(R.color.theme_02_describe_text));
            minorTickPaint.setColor(getResources().getColor(R.color.theme_02_describe_text));
            textPaint.setColor(getResources().getColor(R.color.theme_02_describe_text));
        } else if (theme == 3) {
            amplitudePaint.setColor(getResources().getColor(R.color.sound_meter_theme_03_amplitude_line));
            majorTickPaint.setColor(getResources().getColor(R.color.theme_03_describe_text));
            minorTickPaint.setColor(getResources().getColor(R.color.theme_03_describe_text));
            textPaint.setColor(getResources().getColor(R.color.theme_03_describe_text));
        } else {
            amplitudePaint.setColor(getResources().getColor(R.color.sound_meter_theme_04_amplitude_line));
            majorTickPaint.setColor(getResources().getColor(R.color.theme_04_describe_text));
            minorTickPaint.setColor(getResources().getColor(R.color.theme_04_describe_text));
            textPaint.setColor(getResources().getColor(R.color.theme_04_describe_text));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        int scaleCount = viewWidth;
        int tickCount = timeList.size();
        // Outside label mode, data is required and the amplitude points are built lazily here. A
        // build failure, including running out of memory, is reported as onNoData rather than
        // thrown.
        if (!labelMode) {
            if (soundData == null) {
                scrollCallback.onNoData();
                return;
            }
            if (amplitudes == null) {
                try {
                    buildAmplitudePoints();
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    scrollCallback.onNoData();
                    return;
                }
            }
            if (amplitudes == null) {
                scrollCallback.onNoData();
                return;
            }
            // Points are indexed per step of the bar loop, and only every fourth one starts a
            // segment.
            scaleCount = amplitudes.length;
        } else {
            // Restarts the label polyline on every redraw.
            labelIndex = 0;
        }
        if (labelMode) {
            for (int i = 0; i < tickCount; i++) {
                drawTimeTick(canvas, i);
                drawAmplitudeLine(canvas, i);
            }
        } else {
            for (int i = 0; i < tickCount; i++) {
                drawTimeTick(canvas, i);
            }
            for (int i = 0; i < scaleCount - 1; i++) {
                drawAmplitudeBar(canvas, i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is one pixel per timeList entry, so a longer recording gives a wider view to
        // scroll across.
        setMeasuredDimension((int) (timeList.size() * 1f), heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int pMajorTickHalf = DisplayUtils.dpToPx(context, 10);
        int pText = DisplayUtils.dpToPx(context, 20);
        int pMinorTickHalf = DisplayUtils.dpToPx(context, 16);
        int pMinorTickHalf2 = DisplayUtils.dpToPx(context, 6);
        viewWidth = w;
        // Vertical layout: a text row of 20 dp at the top, the graph starting 10 dp below the
        // quarter line, and the amplitude baseline three quarters of the way down the graph. With
        // h = 400 and 1 px per dp, graphTop is 110, graphHeight is 280 and baseline is 320.
        graphHeight = h * 3 / 4 - pText;
        graphTop = h / 4 + pMajorTickHalf;
        baseline = graphHeight * 3 / 4 + graphTop;
        textBaseline = pText;
        upperTickTop = graphTop - pMajorTickHalf;
        upperTickBottom = graphTop;
        lowerTickTop = h - pText;
        lowerTickBottom = h - pMajorTickHalf;
        minorUpperTickTop = graphTop - pMinorTickHalf2;
        minorUpperTickBottom = graphTop;
        minorLowerTickTop = h - pMinorTickHalf;
        minorLowerTickBottom = h - pMajorTickHalf;
    }

    public void init() {
        rtl = DisplayUtils.isRtlLayout(context);
        scaleStep = 5;
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int pFullHalf = DisplayUtils.dpToPx(context, 32);
        contentWidth = screenWidth - pFullHalf;
        // setTimeList depends on this value, so init must run before the time list is built.
        padding = contentWidth / 2f;
        handler = new Handler(context.getMainLooper());

        amplitudePaint = new Paint();
        amplitudePaint.setStrokeWidth(4f);

        majorTickPaint = new Paint();
        majorTickPaint.setStrokeWidth(2f);
        majorTickPaint.setAntiAlias(true);

        minorTickPaint = new Paint();
        minorTickPaint.setAntiAlias(true);
        minorTickPaint.setStrokeWidth(2f);

        textPaint = new Paint();
        textPaint.setTextSize(DisplayUtils.dpToPx(context, 13));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void updateScrollOffset(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!rtl) {
            this.scrollX = scrollX;
        } else {
            this.scrollX = viewWidth - (int) contentWidth - scrollX;
        }
        // Converts pixels to ms, 40 per pixel: a scrollX of 25 gives (int)250 × 4 = 1000. In RTL
        // the position is first mirrored against the scrollable range.
        scrollOffset = ((int) ((float) this.scrollX / 100f * 1000f)) * 4;
    }

    /**
     * flag selects label mode, where only the labels are stored. Otherwise the levels are rebuilt,
     * and an out-of-memory failure is logged and leaves the previous levels.
     */
    public void setSoundData(SoundData sd, boolean flag, int theme, String[] array) {
        labelMode = flag;
        this.theme = theme;
        if (!flag) {
            soundData = sd;
            try {
                buildAmplitudeLevels();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // Clearing the points forces onDraw to rebuild them from the new levels at the current
            // baseline.
            amplitudes = null;
        } else {
            timeLabels = array;
        }
        setTheme(theme);
    }

    public void setDefaultScaleValue(int value) {
        // The value is divided by 4 to give a pixel position, so 1000 scrolls to 250. RTL
        // positions are mirrored as in updateScrollOffset.
        int scrollX = value / 4;
        if (!rtl) {
            scrollView.smoothScrollTo(scrollX, 0);
        } else {
            scrollView.smoothScrollTo(viewWidth - (int) contentWidth - scrollX, 0);
        }
    }

    public void setHorizontalScrollView(MyHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
        scrollView.setOnScrollListener(new MyHorizontalScrollView.ScrollListener() {
            @Override
            public void onScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                scrollCallback.onScrolled(scrollX, scrollY, oldScrollX, oldScrollY);
                updateScrollOffset(scrollX, scrollY, oldScrollX, oldScrollY);
            }

            @Override
            public void onTouchDown() {
                scrollCallback.onScrollStarted();
            }

            @Override
            public void onScrollStateChanged(MyHorizontalScrollView.ScrollType scrollState) {
                // Both user-driven states report the current offset and start the snap polling.
                if (scrollState == MyHorizontalScrollView.ScrollType.FLING || scrollState == MyHorizontalScrollView.ScrollType.TOUCH_SCROLL) {
                    if (scrollCallback != null) {
                        scrollCallback.onScrollFlinged(scrollOffset);
                    }
                    // Removing before posting keeps at most one snap runnable queued.
                    handler.removeCallbacks(scrollRunnable);
                    handler.post(scrollRunnable);
                } else if (scrollState == MyHorizontalScrollView.ScrollType.IDLE && scrollCallback != null) {
                    scrollCallback.onScrollIdle();
                }
            }
        });
    }

    public void setOnScrollListenerCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * Adds entries until their count reaches duration plus twice the padding, so the padding on
     * each side can scroll past the ends. If memory runs out, the partial list is kept.
     */
    public void setTimeList(long duration) {
        timeList.clear();
        int time = 0;
        int index = 0;
        try {
            while ((float) index < duration + padding * 2f) {
                timeList.add(time);
                time = time + 40;
                index++;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Makes onMeasure run again so the new width takes effect.
        requestLayout();
    }

    /**
     * Receives scroll events from this view; onNoData is also called from onDraw when there is
     * nothing to plot.
     */
    public interface ScrollCallback {
        void onScrollFlinged(int scrollOffset);

        void onScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onScrollIdle();

        void onScrollStarted();

        void onNoData();
    }
}
