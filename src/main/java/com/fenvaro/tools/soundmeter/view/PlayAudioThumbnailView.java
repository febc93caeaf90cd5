/*
 * Draws a compact waveform outline of a SoundFile's per-frame gains. setSoundFile runs
 * computeLevels, which smooths the gains, normalises them into 0 to 1 against trimmed extremes,
 * squares them and builds five resolutions. setSoundFile then clears the cached pixel heights and
 * requests a redraw. onDraw lazily turns the fourth resolution into pixel heights scaled by the
 * baseline that onSizeChanged sets. It then joins consecutive heights with line segments, mirrored
 * for right-to-left layouts. setSoundFile must be called before the first draw, since onDraw
 * relies on the levels it builds.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import base.common.core.app.util.ScreenUtil;
import base.common.core.app.util.SoundFile;

import soundmeter.noisedetector.decibel.R;

public class PlayAudioThumbnailView extends View {
    public Paint paint;
    public SoundFile soundFile;
    public Context context;
    /**
     * levelSizes[k] is the length of levels[k]; index 0 holds twice the frame count, and each
     * index from 2 on holds half the previous size, rounded down.
     */
    public int[] levelSizes;
    public double[][] levels;
    public int width;
    /**
     * Cached point heights; null means they are rebuilt on the next draw.
     */
    public int[] pixelHeights;
    /**
     * Three quarters of the view height, set in onSizeChanged; it serves as both the height scale
     * and the bottom line of the trace.
     */
    public float baseline;

    public PlayAudioThumbnailView(Context context) {
        super(context);
        this.context = context;
        // initPaint reads the context field, so each constructor assigns it first.
        initPaint();
    }

    public PlayAudioThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public PlayAudioThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    public final void computeLevels() {
        double[] heights;
        int numFrames = this.soundFile.getNumFrames();
        int[] frameGains = this.soundFile.getFrameGains();
        double[] smoothedGains = new double[numFrames];
        // Smooth the gains with a three-frame moving average
        if (numFrames == 1) {
            // With one or two frames no frame has neighbours on both sides, so the gains are
            // copied unchanged; zero frames leave the array empty.
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            // The end frames average with their single neighbour: gains 10 and 20 give 15.
            smoothedGains[0] = (frameGains[0] / 2.0) + (frameGains[1] / 2.0);
            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] = (frameGains[i - 1] / 3.0) + (frameGains[i] / 3.0) + (frameGains[i + 1] / 3.0);
            }
            smoothedGains[numFrames - 1] = (frameGains[numFrames - 2] / 2.0) + (frameGains[numFrames - 1] / 2.0);
        }
        // Starting at 1.0 keeps the maximum positive, so silent input still gets a scaleFactor of
        // 1.0.
        double maxGain = 1.0;
        for (int i = 0; i < numFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }
        double scaleFactor = 1.0;
        // Loud input is only scaled down, never up: a maximum of 510 gives a factor of 0.5, which
        // maps it to 255.
        if (maxGain > 255.0) {
            scaleFactor = 255.0 / maxGain;
        }

        int[] histogram = new int[256];
        double maxHistGain = 0.0;
        for (int i = 0; i < numFrames; i++) {
            int smoothedGain = (int) (smoothedGains[i] * scaleFactor);

            // The clamp keeps each bucket index within 0..255 after truncation to int.
            int smoothedGain2 = smoothedGain < 0 ? 0 : smoothedGain;
            if (smoothedGain2 > 255) {
                smoothedGain2 = 255;
            }

            if (smoothedGain2 > maxHistGain) {
                maxHistGain = smoothedGain2;
            }
            histogram[smoothedGain2] = histogram[smoothedGain2] + 1;
        }

        // Ignore the quietest 5% and the loudest 1% of frames when normalizing
        double minGain = 0.0;
        int lowerCumFrame = 0;
        // minGain ends one above the bucket where the running count first reaches numFrames / 20,
        // which is 50 for 1000 frames; below 20 frames the threshold is 0 and minGain stays 0.
        while (minGain < 255.0 && lowerCumFrame < numFrames / 20) {
            lowerCumFrame += histogram[(int) minGain];
            minGain += 1.0;
        }
        int upperCumFrame = 0;
        // Mirrors the lower scan from the top with a threshold of numFrames / 100 (10 for 1000
        // frames), stopping once the value reaches 2.
        while (maxHistGain > 2.0 && upperCumFrame < numFrames / 100) {
            upperCumFrame += histogram[(int) maxHistGain];
            maxHistGain -= 1.0;
        }
        double[] smoothedGains2 = new double[numFrames];
        double range = maxHistGain - minGain;
        for (int i = 0; i < numFrames; i++) {
            // Each value is mapped linearly from [minGain, maxHistGain] to [0, 1] and clamped, so
            // the trimmed outliers sit at the ends.
            double value = ((smoothedGains[i] * scaleFactor) - minGain) / range;

            value = value < 0.0 ? 0.0 : value;

            if (value > 1.0) {
                value = 1.0;
            }
            // Squaring stretches the contrast: 0.5 becomes 0.25 while 1.0 stays 1.0.
            smoothedGains2[i] = (value * value);
        }
        // Level 0 doubles the resolution, each following level halves the previous one
        this.levelSizes = new int[5];
        this.levels = new double[5][];
        int[] iArr = this.levelSizes;
        iArr[0] = numFrames * 2;
        this.levels[0] = new double[iArr[0]];
        if (numFrames > 0) {
            heights = smoothedGains2;
            // Level 0 places a midpoint before each value: heights 0.2 and 0.4 give 0.1, 0.2, 0.3,
            // 0.4, with the first midpoint taken against zero.
            this.levels[0][0] = heights[0] * 0.5;
            this.levels[0][1] = heights[0];
        } else {
            heights = smoothedGains2;
        }
        for (int i = 1; i < numFrames; i++) {
            this.levels[0][i * 2] = (heights[i - 1] + heights[i]) * 0.5;
            this.levels[0][(i * 2) + 1] = heights[i];
        }
        int[] iArr2 = this.levelSizes;
        iArr2[1] = numFrames;
        this.levels[1] = new double[iArr2[1]];
        for (int i = 0; i < this.levelSizes[1]; i++) {
            this.levels[1][i] = heights[i];
        }
        for (int i = 2; i < 5; i++) {
            // Each coarser entry averages a pair from the level above, and with an odd size the
            // last entry is left out; 1000 frames give 2000, 1000, 500, 250 and 125 entries.
            this.levelSizes[i] = this.levelSizes[i - 1] / 2;
            this.levels[i] = new double[this.levelSizes[i]];
            for (int j = 0; j < this.levelSizes[i]; j++) {
                this.levels[i][j] = (this.levels[i - 1][j * 2] + this.levels[i - 1][(j * 2) + 1]) * 0.5;
            }
        }
    }

    public final void computePixelHeights() {
        // Only level 3, a quarter of the frame count, is drawn: 1000 frames give 250 points.
        this.pixelHeights = new int[this.levelSizes[3]];
        for (int x = 0; x < this.levelSizes[3]; x++) {
            // Level values lie in 0..1, so heights run from 0 up to the baseline.
            this.pixelHeights[x] = (int) (this.levels[3][x] * this.baseline);
        }
    }

    public final void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(false);
        this.paint.setColor(ContextCompat.getColor(context, R.color.play_audio_thumbnail_spectrum));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.pixelHeights == null) {
            // Rebuilding here means the heights use the current baseline.
            computePixelHeights();
        }
        int lineLength = this.pixelHeights.length;
        if (lineLength == 0) {
            return;
        }
        // The points are spread over the width: 250 points across 500 px give 2 px each. Only
        // lineLength - 1 segments are drawn, so the outline ends one step short of the far edge.
        float pixPerLine = this.width / ((float) lineLength);
        boolean rtl = ScreenUtil.isRtl(context);
        for (int i = 0; i < lineLength - 1; i++) {
            // The height is halved as an int before the float subtraction; y rises from the
            // baseline by at most half of it, so the trace stays between half the baseline and the
            // baseline.
            float startHeight = this.baseline - (this.pixelHeights[i] / 2);
            float endHeight = this.baseline - (this.pixelHeights[i + 1] / 2);
            // In right-to-left layouts x is measured from the right edge, which mirrors the trace.
            float startX = rtl ? this.width - (i * pixPerLine) : i * pixPerLine;
            float endX = rtl ? this.width - ((i + 1) * pixPerLine) : (i + 1) * pixPerLine;
            canvas.drawLine(startX, startHeight, endX, endHeight, this.paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        // For example, a 200 px tall view gives a baseline of 150.
        this.baseline = (h * 3.0f) / 4.0f;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        computeLevels();
        // Cleared after the levels are rebuilt, so onDraw recomputes the heights from the new
        // data.
        this.pixelHeights = null;
        invalidate();
    }

}
