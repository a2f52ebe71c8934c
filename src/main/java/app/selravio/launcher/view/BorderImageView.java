/*
 * An ImageView that draws a rectangular stroke border over its image, color and width settable.
 * The border rectangle follows the view's size in onSizeChanged, and onDraw paints it after the
 * image so it sits on top.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BorderImageView extends ImageView {
    private Paint borderPaint;
    private Rect borderRect;

    public BorderImageView(Context context) {
        super(context);
        initBorder();
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBorder();
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBorder();
    }

    private void initBorder() {
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        // Stroke width stays 0 until setBorderWidth is called, which Android draws as a one-pixel
        // hairline.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderRect = new Rect();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(borderRect, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The stroke is centered on the rectangle edge, so half of its width lies outside the view
        // bounds.
        borderRect.set(0, 0, w, h);
    }
}
