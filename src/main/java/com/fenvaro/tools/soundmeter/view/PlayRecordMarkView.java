/*
 * Draws recording marks as ringed dots over a chart. x grows 2.5 px per unit of mark time from
 * startX and is mirrored in RTL; y places 120 dB at chartTop and 0 dB at chartTop + chartHeight.
 * setTimeList sets the measured width to the number of entries it builds. setMarks swaps the mark
 * list and redraws at once only in edit mode. Chart bounds come from onSizeChanged, while startX
 * and the RTL flag are fixed at construction.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.models.MarkModel;

import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordMarkView extends View {
    /**
     * Only the size of this list is read, as the measured width; the stored values are not.
     */
    private final ArrayList timeStamps = new ArrayList();
    private final Context context;
    private List marks = new ArrayList();
    private Paint normalPaint;
    private Paint maxPaint;
    private Paint minPaint;
    private Paint dotPaint;
    private boolean rtl;
    private float startX;
    private int chartTop;
    private int chartWidth;
    private int chartHeight;
    private int smallRadius;
    private int largeRadius;

    public PlayRecordMarkView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    private void drawMarks(Canvas canvas) {
        if (marks != null) {
            int markSize = marks.size();
            if (markSize == 0) {
                return;
            }

            for (int i = 0; i < markSize; i++) {
                MarkModel markModel = (MarkModel) marks.get(i);
                int markTime = markModel.getMarkTime();

                float finalMarkX;
                if (!rtl) {
                    finalMarkX = startX + markTime * 2.5f;
                } else {
                    finalMarkX = chartWidth - (startX + markTime * 2.5f);
                }

                float finalMarkY;
                // Example: with h 400 at density 3, chartTop = 100 + 30 = 130 and chartHeight =
                // 300 - 60 = 240, so 60 dB sits at 130 + 240 * 60 / 120 = 250.
                finalMarkY = chartTop + chartHeight * (120 - markModel.getMarkDb()) / 120f;

                // 2 selects the max colour, 1 the min colour and any other value the normal
                // colour. The larger white circle drawn first leaves a 2 dp white ring around each
                // dot.
                if (markModel.getMarkDbMaxOrMin() == 2) {
                    canvas.drawCircle(finalMarkX, finalMarkY, largeRadius, dotPaint);
                    canvas.drawCircle(finalMarkX, finalMarkY, smallRadius, maxPaint);
                } else if (markModel.getMarkDbMaxOrMin() == 1) {
                    canvas.drawCircle(finalMarkX, finalMarkY, largeRadius, dotPaint);
                    canvas.drawCircle(finalMarkX, finalMarkY, smallRadius, minPaint);
                } else {
                    canvas.drawCircle(finalMarkX, finalMarkY, largeRadius, dotPaint);
                    canvas.drawCircle(finalMarkX, finalMarkY, smallRadius, normalPaint);
                }
            }
        }
    }

    public void initPaints() {
        rtl = DisplayUtils.isRtlLayout(context);
        smallRadius = DisplayUtils.dpToPx(context, 3);
        largeRadius = DisplayUtils.dpToPx(context, 5);

        float screenWidth = DisplayUtils.getScreenWidth(context);
        // Half the screen width minus 32 dp, for example (1080 - 96) / 2 = 492 at density 3.
        startX = (screenWidth - DisplayUtils.dpToPx(context, 32)) / 2;
        normalPaint = new Paint();
        normalPaint.setColor(context.getResources().getColor(R.color.mark_color));
        normalPaint.setAntiAlias(true);
        normalPaint.setStrokeWidth(2);

        maxPaint = new Paint();
        maxPaint.setColor(context.getResources().getColor(R.color.mark_max_color));
        maxPaint.setAntiAlias(true);
        maxPaint.setStrokeWidth(2);

        minPaint = new Paint();
        minPaint.setColor(context.getResources().getColor(R.color.mark_min_color));
        minPaint.setAntiAlias(true);
        minPaint.setStrokeWidth(2);

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(2);
        dotPaint.setColor(context.getResources().getColor(R.color.white));
    }

    public void setMarks(List marks, boolean inEdit) {
        this.marks = marks;
        // Outside edit mode, the new list shows only on the next redraw triggered elsewhere.
        if (inEdit) {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMarks(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(timeStamps.size(), heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int marginTop = DisplayUtils.dpToPx(context, 10f);
        int marginBottom = DisplayUtils.dpToPx(context, 20f);

        chartWidth = w;
        chartTop = h / 4 + marginTop;
        chartHeight = h * 3 / 4 - marginBottom;
    }

    public void setTimeList(long duration) {
        timeStamps.clear();
        int count = 0;
        int screenWidth = 0;
        try {
            // Builds about duration + 2 * startX entries, for example 1000 + 984 = 1984, which
            // becomes the width in px after requestLayout. On OutOfMemoryError the entries built
            // so far are kept.
            while (count < duration + startX * 2) {
                timeStamps.add(screenWidth);
                count++;
                screenWidth += 40;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        requestLayout();
    }

    public PlayRecordMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }
}
