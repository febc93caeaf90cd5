/*
 * Plots a scrolling amplitude trace. Each addAmplitude call appends a point 5 px to the right of
 * the previous one. Once the trace reaches maxX, every point moves 5 px left and the head of the
 * list is dropped, so the right edge stays in place and the list stops growing. onDraw draws a
 * line segment between consecutive points and fills the area under each segment down to bottomY
 * with a vertical gradient. onSizeChanged supplies marginLeft, maxX and bottomY; until it runs,
 * maxX is 0 and every call takes the shifting branch. Colours come from the theme read from
 * default shared preferences under "theme" at construction.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.models.CameraSpectrumModel;

import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraVolumeSpectrumView extends View {
    private final Context context;
    /**
     * Point list whose index 0 starts as a (0, 0) entry; onDraw draws that entry with zero size,
     * so the first visible segment begins at index 1.
     */
    private List models = new ArrayList<>();
    private List drawModels = new ArrayList<>();
    /**
     * Scratch list used only while shifting in addAmplitude; it is emptied again before that call
     * returns.
     */
    private List tempModels = new ArrayList<>();

    private float baseY;
    private float bottomY;

    private Paint linePaint, fillPaint;
    private Path fillPath;

    private float maxX;
    private float marginLeft;

    private int gradientStartColor;
    private int gradientEndColor;

    private int theme;

    public CameraVolumeSpectrumView(Context context) {
        this(context, null);
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(4);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        fillPath = new Path();
        setTheme(theme);

        // Seed entry, so models is not empty when addAmplitude reads its last element.
        models.add(new CameraSpectrumModel(0, 0));
    }

    /**
     * After this, addAmplitude returns without effect because it checks models for null.
     */
    public void release() {
        if (models != null) {
            models.clear();
            models = null;
        }

        if (drawModels != null) {
            drawModels.clear();
            drawModels = null;
        }

        if (tempModels != null) {
            tempModels.clear();
            tempModels = null;
        }
    }

    public void reset() {
        models.clear();
        models.add(new CameraSpectrumModel(0, 0));
        postInvalidate();
    }

    /**
     * Amplitude should be in 0..1 for the point to stay inside the view, since y = baseY + (1 -
     * amplitude) * getHeight(). With a height of 400, 1 maps to 0 (top), 0.75 maps to 100 and 0
     * maps to 400 (bottom).
     */
    public void addAmplitude(float amplitude) {
        if (models != null) {
            if (models.size() == 0) {
                models.add(new CameraSpectrumModel(0, 0));
            }
        }

        if (models != null) {
            float screenHeight = getHeight();
            int modelsSize = models.size();
            // Example: with maxX 1000 and the last x at 996, 996 + 5 >= 1000, so all points from
            // index 1 move to x - 5 and the new point lands at the old last x, 996.
            if (((CameraSpectrumModel) models.get(modelsSize - 1)).getWidth() + 5 >= maxX) {
                for (int i = 1; i < modelsSize; i++) {
                    float width = ((CameraSpectrumModel) models.get(i)).getWidth();
                    ((CameraSpectrumModel) models.get(i)).setWidth(width - 5);
                }

                // Copying from index 1 drops the head entry, so the length stays the same once the
                // new point is added.
                for (int i = 1; i < modelsSize; i++) {
                    tempModels.add((CameraSpectrumModel) models.get(i));
                }
                tempModels.add(new CameraSpectrumModel(baseY + (1 - amplitude) * screenHeight,
                        ((CameraSpectrumModel) models.get(models.size() - 1)).getWidth() + 5));

                models.clear();
                models.addAll(tempModels);
                tempModels.clear();
            } else if (((CameraSpectrumModel) models.get(models.size() - 1)).getWidth() < marginLeft) {
                models.add(new CameraSpectrumModel(baseY + (1 - amplitude) * screenHeight, marginLeft + 5));
            } else {
                models.add(new CameraSpectrumModel(baseY + (1 - amplitude) * screenHeight,
                        ((CameraSpectrumModel) models.get(models.size() - 1)).getWidth() + 5));
            }

            // postInvalidate lets this be called from a thread other than the UI thread.
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean rtl = DisplayUtils.isRtlLayout(context);

        try {

            // Drawing uses a copy taken here, so the size read on the next line matches the list
            // the loop reads even if models changes during the pass.
            drawModels.clear();
            drawModels.addAll(models);
            int drawModelsSize = drawModels.size();

            float startX, startY, stopX, stopY;

            for (int i = 0; i < drawModelsSize; i++) {
                // For i > 1, each segment joins the previous point to this one; in RTL both x
                // values are mirrored as getWidth() - x.
                if (i > 1) {
                    if (!rtl) {
                        startX = ((CameraSpectrumModel) drawModels.get(i - 1)).getWidth();
                        stopX = ((CameraSpectrumModel) drawModels.get(i)).getWidth();
                    } else {
                        startX = getWidth() - ((CameraSpectrumModel) drawModels.get(i - 1)).getWidth();
                        stopX = getWidth() - ((CameraSpectrumModel) drawModels.get(i)).getWidth();
                    }
                    startY = ((CameraSpectrumModel) drawModels.get(i - 1)).getHeight();
                    stopY = ((CameraSpectrumModel) drawModels.get(i)).getHeight();
                } else if (i == 1) {
                    if (!rtl) {
                        startX = marginLeft;
                        stopX = ((CameraSpectrumModel) drawModels.get(i)).getWidth();
                    } else {
                        startX = getWidth() - marginLeft;
                        stopX = getWidth() - ((CameraSpectrumModel) drawModels.get(i)).getWidth();
                    }
                    startY = ((CameraSpectrumModel) drawModels.get(i)).getHeight();
                    stopY = ((CameraSpectrumModel) drawModels.get(i)).getHeight();
                } else {
                    // Index 0 gives a zero-length line and a zero-width fill.
                    startX = 0;
                    stopX = 0;
                    startY = 0;
                    stopY = 0;
                }
                canvas.drawLine(startX, startY, stopX, stopY, linePaint);
                fillPath.reset();
                // The fill starts 4 px below the line, matching the 4 px stroke width, and closes
                // down to bottomY.
                fillPath.moveTo(startX, startY + 4);
                fillPath.lineTo(stopX, stopY + 4);
                fillPath.lineTo(stopX, bottomY);
                fillPath.lineTo(startX, bottomY);
                fillPath.close();

                // A new gradient is made for each segment, running from that segment's right-hand
                // y down to the bottom, so each strip's colour starts at the line above it.
                fillPaint.setShader(new LinearGradient(0, stopY + 4, 0, bottomY,
                        gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
                canvas.drawPath(fillPath, fillPaint);
            }
        } catch (Exception e) {
            // A failure anywhere in the loop ends the pass after its stack trace is printed.
            new StringBuilder().append("error:").append(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The margin is reserved on both sides: points start at marginLeft, and shifting begins
        // once the trace reaches w - marginLeft.
        marginLeft = context.getResources().getDimension(R.dimen.watermark_margin);
        maxX = w - marginLeft;
        baseY = 0;
        bottomY = h;
    }

    /**
     * Themes 1 and 2 share gradient colours and differ only in line colour; any value other than 1
     * to 4 keeps the previous colours.
     */
    public void setTheme(int theme) {
        this.theme = theme;
        if (theme == 1) {
            linePaint.setColor(getResources().getColor(R.color.sound_meter_theme_01_amplitude_line));
            gradientStartColor = getResources().getColor(R.color.camera_theme_01_amplitude_gradient_bg_start);
            gradientEndColor = getResources().getColor(R.color.camera_theme_01_amplitude_gradient_bg_end);
        } else if (theme == 2) {
            linePaint.setColor(getResources().getColor(R.color.sound_meter_theme_02_amplitude_line));
            gradientStartColor = getResources().getColor(R.color.camera_theme_01_amplitude_gradient_bg_start);
            gradientEndColor = getResources().getColor(R.color.camera_theme_01_amplitude_gradient_bg_end);
        } else if (theme == 3) {
            linePaint.setColor(getResources().getColor(R.color.sound_meter_theme_03_amplitude_line));
            gradientStartColor = getResources().getColor(R.color.camera_theme_03_amplitude_gradient_bg_start);
            gradientEndColor = getResources().getColor(R.color.camera_theme_03_amplitude_gradient_bg_end);
        } else if (theme == 4) {
            linePaint.setColor(getResources().getColor(R.color.sound_meter_theme_04_amplitude_line));
            gradientStartColor = getResources().getColor(R.color.camera_theme_04_amplitude_gradient_bg_start);
            gradientEndColor = getResources().getColor(R.color.camera_theme_04_amplitude_gradient_bg_end);
        }
        invalidate();
    }

    public CameraVolumeSpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // theme must be read before initPaints, which applies it through setTheme; setTheme in
        // turn needs linePaint to exist.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        theme = sharedPreferences.getInt("theme", 1);

        initPaints();
    }
}
