/*
 * Draws a sound recording's loudness as a line graph for a share thumbnail. setSoundFile smooths
 * the per-frame gains, maps them onto 0..1 through a percentile window and squares them, then
 * builds five zoom levels from the result. onSizeChanged sets margins and a baseline from the view
 * size and the saved theme. onDraw turns zoom level 3 into pixel heights on the first draw after
 * new data, then joins them with at most 999 line segments, mirrored in right-to-left layouts. The
 * theme preference, read once at construction, picks both the line colour and the margin layout.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;
import app.util.SoundData;

public class ShareAudioThumbnailView extends View {

    public ShareAudioThumbnailView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ShareAudioThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ShareAudioThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private final Context mContext;
    private SoundData mSoundFile;
    /**
     * Five zoom levels of 0..1 heights: level 0 has two entries per frame, level 1 one per frame,
     * and each later level half as many as the one before.
     */
    private double[][] mLevels = new double[5][];
    private int[] mFrameLengths;
    private float mLeftMargin;
    private float mTopMargin;
    private float mBaseY;
    private float mDrawWidth;
    private float mDrawHeight;
    private int mTheme;
    private Paint mPaint;
    private float mLastY;
    private float mViewWidth;
    private float mHalfViewHeight;
    private int[] mScaledHeights;

    /**
     * Each gain is averaged with its neighbours (one neighbour at the ends) and scaled down if the
     * peak passes 255. The window's low edge skips the quietest 5% of frames and its high edge the
     * loudest 1%; values are then mapped onto 0..1 across it and squared. For gains 10, 20, 30 the
     * averages are 15, 20, 25; with three frames both cutoffs are 0, so the window is 0..25 and
     * the results are 0.36, 0.64 and 1.0.
     */
    private void computeLevels() {

        int length = mSoundFile.getFrameCount();
        int[] dbValues = mSoundFile.getFrameGains();

        double[] heightsAtThisZoomLevel = new double[length];

        if (length == 1) {
            heightsAtThisZoomLevel[0] = dbValues[0];
        } else if (length == 2) {
            heightsAtThisZoomLevel[0] = dbValues[0];
            heightsAtThisZoomLevel[1] = dbValues[1];
        } else if (length > 2) {
            heightsAtThisZoomLevel[0] = dbValues[0] / 2.0 + dbValues[1] / 2.0;
            for (int i = 1; i < length - 1; i++) {
                heightsAtThisZoomLevel[i] = dbValues[i - 1] / 3.0 + dbValues[i] / 3.0 + dbValues[i + 1] / 3.0;
            }
            heightsAtThisZoomLevel[length - 1] = dbValues[length - 2] / 2.0 + dbValues[length - 1] / 2.0;
        }

        double maxHeight = 1;
        for (int i = 0; i < length; i++) {
            if (heightsAtThisZoomLevel[i] > maxHeight) {
                maxHeight = heightsAtThisZoomLevel[i];
            }
        }
        double yRange = 255;
        double heightScaling = 1;
        if (maxHeight > yRange) {
            heightScaling = yRange / maxHeight;
        }

        int[] histogram = new int[256];

        double maxOfAllLevels = 0.0;

        for (int i = 0; i < length; i++) {
            double h = heightsAtThisZoomLevel[i];
            h = h * heightScaling;
            int x = (int) h;
            if (x < 0) {
                x = 0;
            }
            if (x > 255) {
                x = 255;
            }
            if (x > maxOfAllLevels) {
                maxOfAllLevels = x;
            }
            histogram[x]++;
        }

        int sum = 0;
        // The low edge ends one bin past where at least length/20 frames have been counted, which
        // is 50 frames for 1000; with fewer than 20 frames the cutoff is 0 and the edge stays at
        // 0.
        int cutoff = (int) (length / 20);

        int windowStart = 0;
        while (windowStart < 255 && sum < cutoff) {
            sum += histogram[windowStart];
            windowStart++;
        }
        sum = 0;
        // The high edge walks down from the tallest bin until length/100 frames are passed,
        // stopping at 2.
        cutoff = (int) (length / 100);
        int windowEnd = (int) maxOfAllLevels;
        while (windowEnd > 2 && sum < cutoff) {
            sum += histogram[windowEnd];
            windowEnd--;
        }

        for (int i = 0; i < length; i++) {
            double value = heightsAtThisZoomLevel[i] * heightScaling;
            value = (value - windowStart) / (windowEnd - windowStart);
            if (value < 0)
                value = 0;
            if (value > 1)
                value = 1;
            // Squaring keeps 0 and 1 fixed but lowers middle values, so 0.5 becomes 0.25.
            heightsAtThisZoomLevel[i] = value * value;
        }

        // Create laid-out levels from the raw ones.

        mFrameLengths = new int[5];
        double[] frameGains = new double[5];
        mLevels = new double[5][];

        mFrameLengths[0] = length * 2;
        frameGains[0] = 2.0;
        mLevels[0] = new double[mFrameLengths[0]];

        if (length > 0) {
            mLevels[0][0] = 0.5 * heightsAtThisZoomLevel[0];
            mLevels[0][1] = heightsAtThisZoomLevel[0];
        }
        for (int i = 1; i < length; i++) {
            mLevels[0][2 * i] = 0.5 * (heightsAtThisZoomLevel[i - 1] + heightsAtThisZoomLevel[i]);
            mLevels[0][2 * i + 1] = heightsAtThisZoomLevel[i];
        }

        int nLevels = 5;

        mFrameLengths[1] = length;
        mLevels[1] = new double[mFrameLengths[1]];
        frameGains[1] = 1.0;
        for (int j = 0; j < mFrameLengths[1]; j++) {
            mLevels[1][j] = heightsAtThisZoomLevel[j];
        }
        // Each further level averages neighbouring pairs, and integer division drops an odd last
        // entry; 1000 frames give levels of 2000, 1000, 500, 250 and 125.
        for (int i = 2; i < nLevels; i++) {
            mFrameLengths[i] = mFrameLengths[i - 1] / 2;
            mLevels[i] = new double[mFrameLengths[i]];
            frameGains[i] = frameGains[i - 1] / 2.0;
            for (int j = 0; j < mFrameLengths[i]; j++) {
                mLevels[i][j] =
                        0.5 * (mLevels[i - 1][2 * j] + mLevels[i - 1][2 * j + 1]);
            }
        }
    }

    /**
     * Needs onSizeChanged to have set the half height first: in a 420-pixel-high view, a level-3
     * value of 0.5 becomes 105. Returns without building anything when no levels exist yet.
     */
    private void computeScaledHeights() {
        if (mFrameLengths == null) {
            return;
        }
        int len = mFrameLengths[3];

        mScaledHeights = new int[len];

        for (int i = 0; i < len; i++) {
            double value = mLevels[3][i];
            int y = (int) (value * mHalfViewHeight);
            mScaledHeights[i] = y;
        }
    }

    private void init() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mTheme = mPrefs.getInt("theme", 1);

        mPaint = new Paint();
        mPaint.setAntiAlias(false);
        mPaint.setStrokeWidth(2);
        applyTheme();
    }

    public void applyTheme() {
        if (mTheme == 1) {
            mPaint.setColor(getResources().getColor(R.color.sound_meter_theme_01_amplitude_line));
        } else if (mTheme == 2) {
            mPaint.setColor(getResources().getColor(R.color.sound_meter_theme_02_amplitude_line));
        } else if (mTheme == 3) {
            mPaint.setColor(getResources().getColor(R.color.sound_meter_theme_03_amplitude_line));
        } else if (mTheme == 4) {
            mPaint.setColor(getResources().getColor(R.color.sound_meter_theme_04_amplitude_line));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Heights are built here, not in setSoundFile, because they depend on the view height; a
        // failure skips this frame.
        try {
            if (mScaledHeights == null) {
                computeScaledHeights();
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return;
        }

        if (mScaledHeights == null) {
            return;
        }
        int len;
        try {
            len = mScaledHeights.length;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (len == 0) {
            return;
        }

        // At most 1000 points are drawn. Longer data is sampled every len/1000 entries, rounded
        // up, and each sample takes the peak of its step. For example, with len 2500 the step is 3.
        int maxCount = 1000;
        int step = 1;
        float widthPropagation;
        if (len > maxCount) {
            step = (len + maxCount - 1) / maxCount;
            // Spacing comes from the sampled point count, len/step rounded up: len 2500 with step
            // 3 gives 834 points, mDrawWidth/834 apart.
            widthPropagation = (mDrawWidth / ((len + step - 1) / step));
        } else {
            widthPropagation = mDrawWidth / len;
        }

        boolean isRTLLayout = DisplayUtils.isRtlLayout(mContext);
        int cot = 1;
        for (int i = 0; i < len - step; i += step) {

            float startY, stopY;

            // When sampled, each segment after the first ends at the tallest half-height in its
            // step and starts where the previous one ended. mLastY is already set here, because
            // the first pass (i == 0) takes the other branch.
            if (len > maxCount && i >= step) {
                int maxHeight = 0;
                for (int j = 0; j < step; j++) {
                    int data = mScaledHeights[i + j];
                    maxHeight = Math.max(data / 2, maxHeight);
                }
                startY = mLastY;
                stopY = mBaseY - maxHeight;
            } else {
                startY = mBaseY - mScaledHeights[i] / 2;
                stopY = mBaseY - mScaledHeights[i + step] / 2;
            }
            mLastY = stopY;
            float startX;
            float stopX;
            if (!isRTLLayout) {
                // Since cot starts at 1, x begins one spacing in from the left margin;
                // right-to-left layouts count the same distances back from the area's right edge.
                startX = cot * widthPropagation + mLeftMargin;
                stopX = (cot + 1) * widthPropagation + mLeftMargin;
            } else {
                startX = mDrawWidth + mLeftMargin - cot * widthPropagation;
                stopX = mDrawWidth + mLeftMargin - (cot + 1) * widthPropagation;
            }

            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
            cot++;

            // cot starts at 1, so this caps the output at 999 segments. The rounded-up step keeps
            // the segment count within that cap, so x stays within the area width.
            if (cot == maxCount) {
                break;
            }

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mHalfViewHeight = h / 2f;

        // Themes 1 and 2 scale from a 720 by 420 reference and other themes from 664 by 433. At
        // 720 by 420 with theme 1, the margins are 54 and 43, the area is 612 by 321, and mBaseY
        // is 321 * 3 / 4 + 43 = 283.75.
        if (mTheme == 1 || mTheme == 2) {
            mLeftMargin = 54 * w / 720f;
            mTopMargin = 43 * h / 420f;
            mDrawWidth = 612 * w / 720f;
            mDrawHeight = 321 * h / 420f;
        } else {
            mLeftMargin = 47 * w / 664f;
            mTopMargin = 53 * h / 433f;
            mDrawWidth = 570 * w / 664f;
            mDrawHeight = 307 * h / 433f;
        }

        mBaseY = mDrawHeight * 3 / 4 + mTopMargin;
    }

    /**
     * If computeLevels throws, the error is logged and nothing is undone. In every case the cached
     * heights are dropped and a redraw is requested, so onDraw rebuilds the heights from the
     * current levels.
     */
    public void setSoundFile(SoundData soundFile) {
        this.mSoundFile = soundFile;
        try {
            computeLevels();
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        mScaledHeights = null;
        invalidate();
    }

}
