/*
 * Draws a gift box scaled to 60% of the view's smaller side, driven by two ValueAnimators whose
 * updates write fields read by onDraw. shakeAnimator rocks the box about its bottom centre, and
 * openAnimator lifts and fades the lid. stopAnimators, shared by startAnim, stopAnim and detach,
 * cancels whichever animator exists. A non-null openAnimator marks the box as opening or opened:
 * it stays set after the lid animation ends and is cleared only by the next stopAnimators.
 */
package app.selravio.launcher.ad.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gift box of the shuffle screen. startAnim makes the box shake while the content loads;
 * stopAnim lifts the lid, and once the lid is off the listener's onAnimFinish runs.
 */
public class ShuffleAnimView extends View {
    private static final long SHAKE_DURATION = 600;
    private static final long OPEN_DURATION = 500;
    private static final float SHAKE_DEGREES = 8f;

    public interface ShuffleAnimViewListener {
        void onAnimFinish();
    }

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ribbonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ValueAnimator shakeAnimator;
    private ValueAnimator openAnimator;
    private float shakeAngle;
    private float lidLift;
    private ShuffleAnimViewListener listener;

    public ShuffleAnimView(Context context) {
        this(context, null);
    }

    public ShuffleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setColor(0xffe53935);
        lidPaint.setColor(0xffc62828);
        ribbonPaint.setColor(0xffffd54f);
    }

    public void setShuffleAnimViewListener(ShuffleAnimViewListener listener) {
        this.listener = listener;
    }

    public void startAnim() {
        stopAnimators();
        // Resetting the lid closes a box opened by an earlier run.
        lidLift = 0;
        // With REVERSE and INFINITE, the angle swings from -8 to +8 degrees in 600 ms and back
        // again, a full rock every 1.2 s, until cancelled.
        shakeAnimator = ValueAnimator.ofFloat(-SHAKE_DEGREES, SHAKE_DEGREES);
        shakeAnimator.setDuration(SHAKE_DURATION);
        shakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shakeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shakeAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        shakeAnimator.start();
    }

    /** Ends the shaking and opens the box; later calls do nothing until the next startAnim. */
    public void stopAnim() {
        if (openAnimator != null) {
            return;
        }
        // Here only the shake can be running, since a non-null openAnimator returned above.
        stopAnimators();
        // The box is drawn upright while the lid lifts.
        shakeAngle = 0;
        openAnimator = ValueAnimator.ofFloat(0f, 1f);
        openAnimator.setDuration(OPEN_DURATION);
        openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lidLift = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        openAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimFinish fires only on a natural end; stopAnimators removes this listener
                // before cancelling, so a cancelled opening never reports.
                if (listener != null) {
                    listener.onAnimFinish();
                }
            }
        });
        openAnimator.start();
    }

    private void stopAnimators() {
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
            shakeAnimator = null;
        }
        if (openAnimator != null) {
            // Listeners go first because cancel() calls onAnimationEnd, which would otherwise run
            // onAnimFinish for an interrupted opening.
            openAnimator.removeAllListeners();
            openAnimator.cancel();
            openAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animators on detach so they no longer update or invalidate a view that is off
        // screen.
        stopAnimators();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 200x300 view, size is 120, cx is 100 and bottom is 210. The body spans 126 to 210,
        // the ribbon is 19.2 wide, and the closed lid spans 102 to 126. Fully open, the lid's top
        // reaches 30.
        float size = Math.min(getWidth(), getHeight()) * 0.6f;
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float bottom = getHeight() / 2f + size / 2;
        canvas.save();
        canvas.rotate(shakeAngle, cx, bottom);
        // box body
        rect.set(cx - size / 2, bottom - size * 0.7f, cx + size / 2, bottom);
        canvas.drawRect(rect, boxPaint);
        rect.set(cx - size * 0.08f, bottom - size * 0.7f, cx + size * 0.08f, bottom);
        canvas.drawRect(rect, ribbonPaint);
        // lid, lifted and faded while the box opens
        float lidTop = bottom - size * 0.9f - lidLift * size * 0.6f;
        // At lidLift 0 the alpha is 255, and at 1 it is 0. Since the alpha is set on every draw,
        // startAnim's reset of lidLift restores an opaque lid.
        lidPaint.setAlpha((int) (255 * (1 - lidLift)));
        rect.set(cx - size * 0.55f, lidTop, cx + size * 0.55f, lidTop + size * 0.2f);
        canvas.drawRect(rect, lidPaint);
        canvas.restore();
    }
}
