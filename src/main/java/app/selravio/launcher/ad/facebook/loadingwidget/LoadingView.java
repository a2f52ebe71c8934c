/*
 * Draws a 270-degree stroked arc centred in the largest square that fits the view. While the view
 * is shown, each draw moves the start angle on by 12 degrees and schedules another draw 16 ms
 * later, so one turn takes 30 frames, about 480 ms.
 */
package app.selravio.launcher.ad.facebook.loadingwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinner shown while an image or list loads: an arc that turns while the view is visible.
 */
public class LoadingView extends View {
    private static final int ARC_SWEEP = 270;
    private static final int STEP_DEGREES = 12;
    private static final long FRAME_DELAY = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int startAngle;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff4fc3f7);
        // The stroke is 3 dp, converted to pixels by screen density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole stroke width is used as the inset because half the stroke lies outside the
        // arc's bounds. In a 48x40 view at density 2, the stroke is 6, so size = 40 - 12 = 28,
        // left = 10 and top = 6.
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        canvas.drawArc(bounds, startAngle, ARC_SWEEP, false, paint);
        // Once the view is hidden, no further frame is scheduled; turning resumes from the stored
        // angle when a later draw finds it shown.
        if (isShown()) {
            startAngle = (startAngle + STEP_DEGREES) % 360;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
