/*
 * Draws a scrolling decibel chart: samples passed to addSample form a line with a gradient fill
 * under it, and marks from setMarkList are drawn as dots over it, inside a fixed-aspect plot area.
 * onSizeChanged calls calculateChartSize, which sets the shared geometry fields that all three
 * drawing methods use. Each draw call renders axis text first, then the line and fill, then the
 * marks on top. addSample moves the tick labels and baseTime together, so the x-axis labels, the
 * line and the marks stay aligned. resetState restores the starting axis, and setTheme changes
 * colours and, when asked, recomputes the layout.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.models.MarkModel;
import com.fenvaro.tools.soundmeter.models.SpectrumModel;

import app.util.DisplayUtils;
import app.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class VolumeSpectrumView extends View {
    private final Context mContext;
    private float mViewWidth;
    private float mViewHeight;
    private Paint mSpectrumTextPaint;
    private Paint mSpectrumUnitPaint;
    private Paint mSpectrumLinePaint;
    private Paint mMarkPaint;
    private Paint mRingPaint;
    private Paint mPaintBg;
    private Path path;
    private int mTime = 0;
    /**
     * Samples in arrival order, one per x slot; at most 150 slots span the plot width.
     */
    private List<SpectrumModel> mSpectrumList = new ArrayList<>();
    /**
     * Copy of mSpectrumList that drawSpectrum refills on every frame and then iterates.
     */
    private List<SpectrumModel> mSpectrumCopy = new ArrayList<>();
    private float leftX;
    private float rightX;
    private float topY;
    private float bottomY;
    /**
     * Width of one sample slot: spectrumWidth / 150.
     */
    private float spectrumStepX;
    private float spectrumHeight;
    /**
     * Text gap of one thirtieth of the fitted chart height, used to offset the axis labels.
     */
    private float txtTopX;
    /**
     * The four x-axis labels, spaced TICK_INTERVAL apart and drawn at 0, 1/3, 2/3 and the full
     * plot width.
     */
    private int tick0;
    private int tick1;
    private int tick2;
    private int tick3;
    private int mTheme;
    private int GradientStart;
    private int GradientEnd;
    private final int TICK_INTERVAL = 10;
    private boolean isRtl;
    private float spectrumWidth;
    /**
     * Time value at the left plot edge; mark x positions are measured from it.
     */
    private int baseTime = 0;
    private boolean isFirst = true;

    private List<MarkModel> markList = new ArrayList<>();

    public VolumeSpectrumView(Context context) {
        this(context, null);
    }

    public VolumeSpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Reads the saved theme, default 1; init needs it before any colours or layout are set.
        mTheme = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 1);
        init();
    }


    public void setOnSizeChangeCallBack(OnSizeChangeListener listener) {
    }

    public interface OnSizeChangeListener {
    }

    /**
     * Marks are read from the end of the list backwards, and the loop stops at the first mark at
     * or before baseTime, so the list must be in ascending time order. A mark 300 time units after
     * baseTime lands at leftX + 150 * step, the right edge. In RTL layouts x is mirrored against
     * the view width.
     */
    private void drawMark(Canvas canvas) {
        int markSize = markList.size();
        for (int i = 0; i < markSize; i++) {
            MarkModel mMark = markList.get(markSize - i - 1);
            int markTime = mMark.getMarkTime();
            if (markTime > baseTime) {
                int markVolume = mMark.getMarkDb();
                float markX;
                if (!isRtl) {
                    markX = (markTime - baseTime) * spectrumStepX / 2f + leftX;
                } else {
                    markX = getWidth() - leftX - ((markTime - baseTime) * spectrumStepX / 2f);
                }
                // 120 dB maps to topY and 0 dB to topY + spectrumHeight; for example 60 dB sits
                // halfway down.
                float markY = topY + spectrumHeight * ((120 - markVolume) / 120.0f);
                canvas.drawCircle(markX, markY, DisplayUtils.dpToPx(mContext, 5.0f), mRingPaint);
                canvas.drawCircle(markX, markY, DisplayUtils.dpToPx(mContext, 3.0f), mMarkPaint);
            } else if (markTime == 0 && baseTime == 0) {
                int markVolume = mMark.getMarkDb();
                float markX = leftX;
                float markY = topY + spectrumHeight * ((120 - markVolume) / 120.0f);
                canvas.drawCircle(markX, markY, DisplayUtils.dpToPx(mContext, 5.0f), mRingPaint);
                canvas.drawCircle(markX, markY, DisplayUtils.dpToPx(mContext, 3.0f), mMarkPaint);
            } else {
                break;
            }
        }
    }

    /**
     * Draws the four tick values under the axis, the seconds unit at the lower right, and the dB
     * unit plus the formatted elapsed time near the top. In RTL layouts each x position is
     * mirrored with getWidth() minus the left-to-right offset.
     */
    private void drawSpectrumTxt(Canvas canvas) {
        String currentTime = TimeFormatter.formatDuration(mTime);
        // The first label is left-aligned at leftX, the middle two are centred on their third of
        // the width, and the last is right-aligned at rightX.
        canvas.drawText(String.format("%d", tick0), isRtl ? getWidth() - leftX - getTextLengthWithPx(String.format("%d", tick0)) : leftX, bottomY + getTextHeightWithPx(String.valueOf(tick0)) + txtTopX, mSpectrumTextPaint);
        canvas.drawText(String.format("%d", tick1), isRtl ? getWidth() - leftX - spectrumWidth * 1 / 3 - getTextLengthWithPx(String.valueOf(tick1)) / 2 : leftX + spectrumWidth * 1 / 3 - getTextLengthWithPx(String.valueOf(tick1)) / 2, bottomY + getTextHeightWithPx(String.valueOf(tick1))
                + txtTopX, mSpectrumTextPaint);
        canvas.drawText(String.format("%d", tick2), isRtl ? getWidth() - leftX - spectrumWidth * 2 / 3 - getTextLengthWithPx(String.valueOf(tick2)) / 2 : leftX + spectrumWidth * 2 / 3 - getTextLengthWithPx(String.valueOf(tick2)) / 2, bottomY + getTextHeightWithPx(String.valueOf(tick2))
                + txtTopX, mSpectrumTextPaint);
        canvas.drawText(String.format("%d", tick3), isRtl ? getWidth() - rightX : rightX - getTextLengthWithPx(String.valueOf(tick3)), bottomY + getTextHeightWithPx(String.valueOf(tick3))
                + txtTopX, mSpectrumTextPaint);
        canvas.drawText(String.format("(%s)", mContext.getString(R.string.second)), isRtl ? getWidth() - rightX : rightX - getTextLengthWithPx(String.format("(%s)", mContext.getString(R.string.second))), bottomY - txtTopX, mSpectrumTextPaint);

        // Themes 1 and 2 place the dB unit and elapsed time above topY; the other themes place
        // them just below it.
        if (mTheme == 1 || mTheme == 2) {
            canvas.drawText(String.format("(%s)", mContext.getString(R.string.db)), isRtl ? getWidth() - leftX - getTextLengthWithPx(String.format("(%s)", mContext.getString(R.string.db))) : leftX, topY - getTextHeightWithPx(mContext.getString(R.string.db))
                    + txtTopX, mSpectrumTextPaint);
            float timeX = isRtl ? getWidth() - rightX : rightX - getTextLengthWithPx(currentTime);
            canvas.drawText(currentTime, timeX, topY - getTextHeightWithPx(currentTime) + txtTopX, mSpectrumUnitPaint);
        } else {
            canvas.drawText(String.format("(%s)", mContext.getString(R.string.db)), isRtl ? getWidth() - leftX - getTextLengthWithPx(String.format("(%s)", mContext.getString(R.string.db))) : leftX, topY + getTextHeightWithPx(mContext.getString(R.string.db))
                    + txtTopX, mSpectrumTextPaint);
            float timeX = isRtl ? getWidth() - rightX : rightX - getTextLengthWithPx(currentTime);
            canvas.drawText(currentTime, timeX, topY + getTextHeightWithPx(currentTime) + txtTopX, mSpectrumUnitPaint);
        }
    }

    /**
     * Each pair of neighbouring samples gives one line segment and one filled quadrilateral from
     * that segment down to bottomY. If anything throws, the rest of the frame's line is skipped,
     * because the exception is caught and printed.
     */
    private void drawSpectrum(Canvas canvas) {
        try {
            mSpectrumCopy.clear();
            mSpectrumCopy.addAll(mSpectrumList);
            int sizeOfX = mSpectrumCopy.size();
            for (int i = 0; i < (sizeOfX - 1); i++) {
                float startX;
                float startY;
                float endX;
                float endY;
                if (!isRtl) {
                    startX = leftX + i * spectrumStepX;
                    /**最后一段终点取右边界**/
                    endX = (i < 148) ? (leftX + spectrumStepX * (i + 1)) : rightX;
                } else {
                    startX = getWidth() - (leftX + i * spectrumStepX);
                    endX = getWidth() - ((i < 148) ? (leftX + spectrumStepX * (i + 1)) : rightX);
                }
                startY = topY + spectrumHeight * ((120 - mSpectrumCopy.get(i).getDb()) / 120f);
                endY = topY + spectrumHeight * ((120 - mSpectrumCopy.get(i + 1).getDb()) / 120f);
                //绘制线条
                canvas.drawLine(startX, startY,
                        endX, endY,
                        mSpectrumLinePaint);
                //绘制渐变渲染
                path.reset();
                // The fill starts 4 px below the line, matching the line's 4 px stroke width.
                path.moveTo(startX, startY + 4f);
                path.lineTo(endX, endY + 4f);
                path.lineTo(endX, bottomY);
                path.lineTo(startX, bottomY);
                path.close();
                // A new vertical gradient is built for each segment, running from the segment's
                // end point down to the axis; CLAMP keeps the end colours outside that span.
                mPaintBg.setShader(new LinearGradient(0, endY + 4f, 0, bottomY, GradientStart, GradientEnd, Shader.TileMode.CLAMP));
                canvas.drawPath(path, mPaintBg);
            }
        } catch (Exception e) {
            new StringBuilder().append("error:").append(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Both size helpers measure with mSpectrumUnitPaint; the text paint has the same 12 dp size,
     * so the results fit both paints.
     */
    private float getTextHeightWithPx(String text) {
        Rect rect = new Rect();
        mSpectrumUnitPaint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Returns the advance width from measureText, not the tight bounds.
     */
    private float getTextLengthWithPx(String text) {
        Rect rect = new Rect();
        mSpectrumUnitPaint.getTextBounds(text, 0, text.length(), rect);
        return mSpectrumUnitPaint.measureText(text);
    }

    /**
     * Paints are created before setTheme is called, because setTheme sets their colours. change is
     * false because the view has no size yet.
     */
    private void init() {
        isRtl = DisplayUtils.isRtlLayout(mContext);
        mSpectrumTextPaint = new Paint();
        mSpectrumTextPaint.setAntiAlias(true);
        mSpectrumTextPaint.setTextSize(DisplayUtils.dpToPx(mContext, 12.0f));

        mSpectrumUnitPaint = new Paint();
        mSpectrumUnitPaint.setAntiAlias(true);
        mSpectrumUnitPaint.setTextSize(DisplayUtils.dpToPx(mContext, 12.0f));

        mSpectrumLinePaint = new Paint();
        mSpectrumLinePaint.setAntiAlias(true);
        mSpectrumLinePaint.setStrokeWidth(4f);

        mMarkPaint = new Paint();
        mMarkPaint.setAntiAlias(true);
        mMarkPaint.setStrokeWidth(4f);
        mMarkPaint.setColor(getResources().getColor(R.color.mark_color));

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStrokeWidth(4f);
        mRingPaint.setColor(getResources().getColor(R.color.white));

        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        path = new Path();

        setTheme(mTheme, false);

        tick0 = 0;
        tick1 = 10;
        tick2 = 20;
        tick3 = 30;
    }

    /**
     * Fits a box of fixed aspect ratio (720:420 for themes 1 and 2, 664:433 otherwise) into w by h
     * and centres it. All plot edges are fixed fractions of that box. Example for theme 1 with
     * w=1440 and h=420: the ratio 3.43 is at least 1.714, so s=720 and offsetX=360, which gives
     * leftX = 114 + 360 = 474 and rightX = 660 + 360 = 1020.
     */
    private void calculateChartSize(int w, int h) {
        mViewWidth = w;
        mViewHeight = h;
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        if (mTheme == 1 || mTheme == 2) {
            float viewScale = 720.0f / 420.0f;
            float curViewScale = mViewWidth / mViewHeight;
            float s;

            // A view wider than the target ratio keeps full height and is padded left and right; a
            // taller one keeps full width and is padded top and bottom.
            if (curViewScale >= viewScale) {
                s = mViewHeight * viewScale;
                offsetY = 0.0f;
                offsetX = (mViewWidth - s) / 2.0f;

                mViewHeight = h;
                mViewWidth = s;
            } else {
                s = mViewWidth / viewScale;
                offsetY = (mViewHeight - s) / 2.0f;

                mViewWidth = w;
                mViewHeight = s;
            }
            txtTopX = mViewHeight / 30;

            leftX = mViewWidth * 114 / 720.0f + offsetX;
            rightX = offsetX + mViewWidth * 660 / 720.0f;

            topY = mViewHeight * 43 / 420.0f + offsetY;
            bottomY = offsetY + mViewHeight * 364 / 420.0f;

            spectrumWidth = mViewWidth * 546 / 720.0f;
            spectrumHeight = mViewHeight * 321 / 420.0f;
        } else {
            float viewScale = 664.0f / 433.0f;
            float curViewScale = mViewWidth / mViewHeight;
            float s;

            if (curViewScale >= viewScale) {
                s = mViewHeight * viewScale;
                offsetY = 0.0f;
                offsetX = (mViewWidth - s) / 2.0f;

                mViewHeight = h;
                mViewWidth = s;
            } else {
                s = mViewWidth / viewScale;
                offsetY = (mViewHeight - s) / 2.0f;

                mViewWidth = w;
                mViewHeight = s;
            }
            txtTopX = mViewHeight / 30;

            leftX = mViewWidth * 97 / 664.0f + offsetX;
            rightX = offsetX + mViewWidth * 617 / 664.0f;

            topY = mViewHeight * 53 / 433.0f + offsetY;
            bottomY = offsetY + mViewHeight * 360 / 433.0f;

            spectrumWidth = mViewWidth * 520 / 664.0f;
            spectrumHeight = mViewHeight * 307 / 433.0f;
        }
        // Divides the width into 150 slots, matching the sample count at which addSample starts
        // scrolling.
        spectrumStepX = spectrumWidth / 150;
    }

    /**
     * After this, addSample does nothing, because it checks mSpectrumList for null.
     */
    public void clearLists() {
        if (mSpectrumList != null) {
            mSpectrumList.clear();
            mSpectrumList = null;
        }
        if (mSpectrumCopy != null) {
            mSpectrumCopy.clear();
            mSpectrumCopy = null;
        }
    }

    public float getViewHeight() {
        return mViewHeight;
    }

    public float getViewWidth() {
        return mViewWidth;
    }

    /**
     * Restores the starting 0–30 axis and clears marks and samples; isFirst is left as it is.
     * postInvalidate can be called from any thread.
     */
    public void resetState() {
        tick0 = 0;
        tick1 = 10;
        tick2 = 20;
        tick3 = 30;
        mTime = 0;
        baseTime = 0;
        if (markList.size() > 0) {
            markList.clear();
        }
        mSpectrumList.clear();
        postInvalidate();
    }

    /**
     * Theme 2 reuses theme 1's gradient colours. Any value outside 1–4 keeps the current colours
     * but still becomes mTheme, and that selects the second layout in calculateChartSize. Pass
     * change=true only once the view has a size.
     */
    public void setTheme(int theme, boolean change) {
        this.mTheme = theme;
        if (theme == 1) {
            mSpectrumTextPaint.setColor(getResources().getColor(R.color.sound_meter_theme_01_amplitude_text));
            mSpectrumUnitPaint.setColor(getResources().getColor(R.color.white));
            mSpectrumLinePaint.setColor(getResources().getColor(R.color.sound_meter_theme_01_amplitude_line));
            GradientStart = getResources().getColor(R.color.sound_meter_theme_01_amplitude_gradient_bg_start);
            GradientEnd = getResources().getColor(R.color.sound_meter_theme_01_amplitude_gradient_bg_end);
        } else if (theme == 2) {
            mSpectrumTextPaint.setColor(getResources().getColor(R.color.sound_meter_theme_02_amplitude_text));
            mSpectrumUnitPaint.setColor(getResources().getColor(R.color.sound_meter_theme_02_amplitude_text));
            mSpectrumLinePaint.setColor(getResources().getColor(R.color.sound_meter_theme_02_amplitude_line));
            GradientStart = getResources().getColor(R.color.sound_meter_theme_01_amplitude_gradient_bg_start);
            GradientEnd = getResources().getColor(R.color.sound_meter_theme_01_amplitude_gradient_bg_end);
        } else if (theme == 3) {
            mSpectrumTextPaint.setColor(getResources().getColor(R.color.sound_meter_theme_03_amplitude_text));
            mSpectrumUnitPaint.setColor(getResources().getColor(R.color.sound_meter_theme_03_amplitude_text));
            mSpectrumLinePaint.setColor(getResources().getColor(R.color.sound_meter_theme_03_amplitude_line));
            GradientStart = getResources().getColor(R.color.sound_meter_theme_03_amplitude_gradient_bg_start);
            GradientEnd = getResources().getColor(R.color.sound_meter_theme_03_amplitude_gradient_bg_end);
        } else if (theme == 4) {
            mSpectrumTextPaint.setColor(getResources().getColor(R.color.sound_meter_theme_04_amplitude_text));
            mSpectrumUnitPaint.setColor(getResources().getColor(R.color.sound_meter_theme_04_amplitude_text));
            mSpectrumLinePaint.setColor(getResources().getColor(R.color.sound_meter_theme_04_amplitude_line));
            GradientStart = getResources().getColor(R.color.sound_meter_theme_04_amplitude_gradient_bg_start);
            GradientEnd = getResources().getColor(R.color.sound_meter_theme_04_amplitude_gradient_bg_end);
        }
        if (change) {
            calculateChartSize(getWidth(), getHeight());
            invalidate();
        }
    }

    /**
     * interval becomes the elapsed time shown as text and drives the tick labels. time is stored
     * with the sample and sets baseTime.
     */
    public void addSample(float volume, int interval, int time) {
        mTime = interval;
        if (mSpectrumList != null) {
            // Once elapsed time reaches the last tick and 150 samples are held, the oldest sample
            // is dropped. The ticks then end at the current time, and baseTime moves to time - 300
            // so marks scroll with the line. Example: at mTime = 42 the ticks become 12, 22, 32
            // and 42.
            if (mTime >= tick3) {
                if (mSpectrumList.size() == 150) {
                    mSpectrumList.remove(0);
                    tick3 = mTime;
                    tick2 = mTime - TICK_INTERVAL;
                    tick1 = mTime - 2 * TICK_INTERVAL;
                    tick0 = mTime - 3 * TICK_INTERVAL;
                    baseTime = time - 300;
                } else if (isFirst) {
                    tick0 = mTime;
                    tick1 = mTime + TICK_INTERVAL;
                    tick2 = mTime + 2 * TICK_INTERVAL;
                    tick3 = mTime + 3 * TICK_INTERVAL;
                    baseTime = time;
                    isFirst = false;
                }
                mSpectrumList.add(new SpectrumModel(time, volume));
            } else {
                mSpectrumList.add(new SpectrumModel(time, volume));
                // Starting with a positive elapsed time moves the axis to begin at it; starting at
                // zero keeps the default 0–30 axis with baseTime 0.
                if (mTime > 0) {
                    if (isFirst) {
                        tick0 = mTime;
                        tick1 = mTime + TICK_INTERVAL;
                        tick2 = mTime + 2 * TICK_INTERVAL;
                        tick3 = mTime + 3 * TICK_INTERVAL;
                        baseTime = time;
                        isFirst = false;
                    }
                } else {
                    if (isFirst) {
                        tick0 = 0;
                        tick1 = TICK_INTERVAL;
                        tick2 = 2 * TICK_INTERVAL;
                        tick3 = 3 * TICK_INTERVAL;
                        baseTime = 0;
                        isFirst = false;
                    }
                }
            }
            postInvalidate();
        }
    }

    /**
     * Draw order sets the layering: the line covers the labels, and the marks cover the line.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSpectrumTxt(canvas);
        drawSpectrum(canvas);
        drawMark(canvas);
    }

    /**
     * Every plot coordinate comes from this call, so nothing lines up until the view has been
     * measured.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateChartSize(w, h);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and redraws; drawMark needs the
     * list in ascending time order.
     */
    public void setMarkList(List<MarkModel> markList) {
        this.markList = markList;
        postInvalidate();
    }

}
