/*
 * Draws a dial pointer bitmap rotated about the view centre by an angle converted per theme.
 * Nothing is drawn until setTheme has been called. The bitmap is built lazily in onDraw at the
 * view's current size, and onSizeChanged or setImageResourceId discards it so the next draw
 * rebuilds it. onMeasure forces a square size derived from the screen dimensions, not from the
 * parent's constraints.
 */
package com.fenvaro.tools.soundmeter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvaro.tools.soundmeter.R;

import app.util.DisplayUtils;
import app.util.TextScaleUtils;

/**
 * @description: 指针
 */
public class DialPointerView extends AppCompatImageView {
    private final Context context;
    private final Matrix matrix = new Matrix();
    private Bitmap pointerBitmap;
    private float angle;
    private Paint textPaint = new Paint();
    private int imageResId = R.drawable.theme01_bg_pointer;
    private float centerX;
    private float centerY;

    /* 下次绘制时将指针复位到 0 */
    private boolean resetPending = true;

    private int theme;
    private boolean themeSet = false;

    public DialPointerView(Context context) {
        super(context);
        this.context = context;
        initTextPaint();
    }

    /**
     * Maps the input angle to degrees of rotation, with each RTL formula giving the same range
     * reversed. For theme 3, angle 0 gives 225 in LTR and 495 in RTL, while angle 120 gives 495
     * and 225. Themes 1 and 2 span 300 to 420, and other themes span 284 to 436.
     */
    private float computeRotation(float angle) {
        float rotation = 0;
        if (theme == 1 || theme == 2) {
            if (DisplayUtils.isRtlLayout(context)) {
                rotation = 420 - angle;
            } else {
                rotation = 300 + angle;
            }
        } else if (theme == 3) {
            if (DisplayUtils.isRtlLayout(context)) {
                rotation = (220 - angle) * 270F / 120;
            } else {
                rotation = angle / 120 * 270 + 225;
            }
        } else {
            if (DisplayUtils.isRtlLayout(context)) {
                rotation = (344.2105F - angle) * 152 / 120;
            } else {
                rotation = angle / 120 * 152 + 284;
            }
        }
        return rotation;
    }

    private void initTextPaint() {
        textPaint = new Paint();
        textPaint.setTextSize(40 * TextScaleUtils.getTextScale(getContext()));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
    }

    /**
     * Stretches the resource to exactly the view's width and height, then recycles the decoded
     * source. With a zero-sized view createBitmap throws; onDraw catches this and leaves
     * pointerBitmap null, so the next draw tries again.
     */
    private void loadBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageResId);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        //scale bitmap to view size
        pointerBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pointerBitmap);
        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmapWidth, bitmapHeight),
                new RectF(0, 0, this.getWidth(), this.getHeight()), null);

        bitmap.recycle();
    }

    public void recycleBitmap() {
        if (pointerBitmap != null) {
            pointerBitmap.recycle();
            pointerBitmap = null;
        }
    }

    /**
     * Redraws about 20 ms later through a posted invalidate, so it can be called off the UI
     * thread.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        postInvalidateDelayed(20);
    }

    /**
     * Returns one side of a square: when width * 0.8 > height the side scales the height,
     * otherwise it scales the width. Example: width 1080, height 700, theme 1 gives 864 > 700, so
     * the side is 700 * 1.2 = 840. The int *= float steps truncate.
     */
    public int computeSize(int width, int height) {
        int imageWidth = 0;
        int imageHeight = 0;
        if (width * 0.8f > height) {
            imageHeight = height;
            if (theme == 1 || theme == 2) {
                imageHeight *= 1.2f;
            } else if (theme == 3) {
                imageHeight *= 0.74f;
            } else {
                imageHeight *= 1.02f;
            }
            imageWidth = imageHeight;
        } else {
            imageWidth = width;
            if (theme == 1 || theme == 2) {
                imageWidth *= 0.86f;
            } else if (theme == 3) {
                imageWidth *= 0.56f;
            } else {
                imageWidth *= 0.66f;
            }
            imageHeight = imageWidth;
        }

        return imageWidth;
    }

    /**
     * The next draw uses the rotation for angle 0 regardless of what setAngle sets before it.
     */
    public void resetPointer() {
        resetPending = true;
        this.angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (themeSet) {
            if (pointerBitmap == null) {
                try {
                    loadBitmap();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // resetPending starts true, so the first draw also shows angle 0 even if setAngle ran
            // earlier; only later draws follow angle.
            if (resetPending) {
                matrix.setRotate(computeRotation(0), centerX, centerY);
            } else {
                matrix.setRotate(computeRotation(angle), centerX, centerY);
            }
            resetPending = false;

            if (pointerBitmap != null) {
                // textPaint serves here only as the bitmap paint.
                canvas.drawBitmap(pointerBitmap, matrix, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are EXACTLY the computed side, based on the screen width and half the screen
        // height minus 120 dp. If setTheme has not run yet, theme is 0 and the factors of the last
        // branch apply.
        int sizeSpec = MeasureSpec.makeMeasureSpec(computeSize(DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context) / 2 - DisplayUtils.dpToPx(context, 120f)),
                MeasureSpec.EXACTLY);

        super.onMeasure(sizeSpec, sizeSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // These are the rotation pivot used by onDraw's matrix.
        centerX = this.getWidth() / 2f;
        centerY = this.getHeight() / 2f;

        if (pointerBitmap != null) {
            pointerBitmap.recycle();
            pointerBitmap = null;
        }
        matrix.reset();
    }

    public void setImageResourceId(int id) {
        this.imageResId = id;

        if (pointerBitmap != null) {
            pointerBitmap.recycle();
            pointerBitmap = null;
        }
        matrix.reset();
    }

    public void setTheme(int theme) {
        // Enables drawing in onDraw; computeRotation and computeSize read the new theme on their
        // next call.
        this.theme = theme;
        this.themeSet = true;
    }

    public DialPointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initTextPaint();
    }
}
