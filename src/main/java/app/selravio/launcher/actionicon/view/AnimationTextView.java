/*
 * Draws a boost gauge: a background bitmap with a coloured arc and a percentage label on top. Both
 * constructors load the bitmap and create the paints. setProgress stores the value and
 * invalidates, so onDraw paints the bitmap unscaled at the top-left and drawProgress adds the arc
 * and the text. Unless the parent fixes the size, measuring requests the bitmap size plus padding.
 */
package app.selravio.launcher.actionicon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.selravio.launcher.R;

public class AnimationTextView extends View {

    public AnimationTextView(Context context) {
        super(context);

        // The bitmap must be loaded before measuring, since measureWidth and measureHeight read
        // its size directly.
        setBackgroundBitmap(R.drawable.boost_bg);
        initPaints();
    }

    private Paint arcPaint;
    private Rect srcRect;
    private Rect dstRect;
    private Bitmap backgroundBitmap;
    private Paint bitmapPaint;
    /**
     * Not clamped; 100 gives the full 278-degree sweep.
     */
    private int progress;

    public AnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundBitmap(R.drawable.boost_bg);
        initPaints();
    }

    /**
     * Replaces the bitmap without requesting a new layout or a redraw.
     */
    public void setBackgroundBitmap(int id) {
        backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), id);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Example: a 200 px bitmap with 10 px padding on each side wants 220; under AT_MOST 180 the
     * result is 180, and under UNSPECIFIED it is 220.
     */
    private int measureWidth(int measureSpec) {

        int result = 0;

        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be.
            result = specSize;
        } else {
            // Measure the background bitmap.
            result = backgroundBitmap.getWidth() + getPaddingLeft() + getPaddingRight();

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec.
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Same rules as measureWidth, using the bitmap height and the vertical padding.
     */
    private int measureHeight(int measureSpec) {

        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be.
            result = specSize;
        } else {
            // Measure the background bitmap.
            result = backgroundBitmap.getHeight() + getPaddingTop() + getPaddingBottom();

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec.
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    public void initPaints() {
        srcRect = new Rect();
        dstRect = new Rect();
        bitmapPaint = new Paint();
        arcPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backgroundBitmap != null) {
            // Source and destination are both the full bitmap size at the origin, so the bitmap is
            // drawn 1:1 and padding is ignored.
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = backgroundBitmap.getWidth();
            srcRect.bottom = backgroundBitmap.getHeight();

            dstRect.left = 0; // 当前View的Bitmap显示区域的边距
            dstRect.top = 0;
            dstRect.right = backgroundBitmap.getWidth();
            dstRect.bottom = backgroundBitmap.getHeight();

            canvas.drawBitmap(backgroundBitmap, srcRect, dstRect, bitmapPaint);
            drawProgress(canvas);
        }
    }

    private void drawProgress(Canvas canvas) {
        // The centre is shifted 5 px below the bitmap's middle; the arc's box is 82 px square
        // around it, in raw pixels with no density scaling.
        int mCentreX = dstRect.left + backgroundBitmap.getWidth() / 2; // 获取圆心的x坐标
        int mCentreY = dstRect.top + backgroundBitmap.getHeight() / 2 + 5; // 获取圆心的y坐标

        arcPaint.setStyle(Paint.Style.STROKE); // 设置空心
        arcPaint.setStrokeCap(Paint.Cap.ROUND); // 设置圆环的形状
        arcPaint.setStrokeWidth(9); // 设置圆环的宽度
        arcPaint.setAntiAlias(true); // 消除锯齿
        RectF oval = new RectF(mCentreX - 41, mCentreY - 41,
                mCentreX + 41, mCentreY + 41); // 用于定义的圆弧的形状和大小的界限

        // Colour bands are below 60, 60 to 79, and 80 and above.
        if (progress < 60) {
            arcPaint.setColor(Color.parseColor("#18deca")); // 设置进度颜色
        } else if (progress >= 60 && progress < 80) {
            arcPaint.setColor(Color.parseColor("#fee2b8")); // 设置进度颜色
        } else if (progress >= 80) {
            arcPaint.setColor(Color.parseColor("#fa8077"));
        }
        // Starts at 135 degrees (angles run clockwise from 3 o'clock) and uses integer division;
        // for example, progress 45 gives 45 * 278 / 100 = 125 degrees.
        canvas.drawArc(oval, 135, progress * 278 / 100, false, arcPaint); // 根据进度画圆弧

        // 百分比文字
        Paint textPaint = new Paint();
        textPaint.setTextSize(26);
        textPaint.setColor(Color.parseColor("#657f8d"));
        String text = progress + "%";
        // Half the measured width centres the text horizontally, and adding half the text size to
        // the baseline roughly centres it vertically.
        canvas.drawText(text,
                mCentreX - textPaint.measureText(text) / 2,
                mCentreY + textPaint.getTextSize() / 2, textPaint);
    }
}
