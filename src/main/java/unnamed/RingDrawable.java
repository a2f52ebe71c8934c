/*
 * Clips the wrapped drawable to a wedge from the centre of its bounds, sweeping the level's share
 * of the span between the two angles. Bounds, alpha, colour filter, size and redraw requests all
 * pass through to the wrapped drawable.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Shows a part of another drawable as a pie wedge that grows with the level, like a ring gauge.
 * Angles are in degrees, 0 at three o'clock, clockwise: from startAngle to endAngle at level 10000
 * (the full drawable for -90 to 270), nothing at level 0.
 */
public class RingDrawable extends Drawable implements Drawable.Callback {

    private final Drawable drawable;
    private final float startAngle;
    private final float endAngle;
    private final Path clipPath = new Path();
    private final RectF oval = new RectF();

    public RingDrawable(Drawable drawable, int startAngle, int endAngle) {
        this.drawable = drawable;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        // Becomes the wrapped drawable's callback, so its invalidate and schedule requests reach
        // this drawable's own callback through the three methods at the end.
        drawable.setCallback(this);
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: -90 to 270 at level 2500 gives 360 × 0.25 = 90 degrees, a quarter starting at
        // twelve o'clock; if endAngle is below startAngle the sweep is negative and runs
        // anticlockwise.
        float sweep = (endAngle - startAngle) * getLevel() / 10000f;
        if (sweep == 0) {
            return;
        }
        Rect bounds = getBounds();
        // The oval around the bounds' corners, so that the wedge covers the whole drawable.
        float radius = (float) Math.hypot(bounds.width(), bounds.height()) / 2;
        oval.set(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius,
                bounds.exactCenterX() + radius, bounds.exactCenterY() + radius);
        clipPath.reset();
        // arcTo takes the sweep modulo 360, so a full turn would give an empty wedge; the whole
        // oval is used instead.
        if (Math.abs(sweep) >= 360) {
            clipPath.addOval(oval, Path.Direction.CW);
        } else {
            clipPath.moveTo(bounds.exactCenterX(), bounds.exactCenterY());
            clipPath.arcTo(oval, startAngle, sweep);
            clipPath.close();
        }
        // Saving and restoring keeps the clip from affecting whatever is drawn on the canvas
        // afterwards.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The wrapped drawable draws in the same rectangle that the wedge is built around.
        drawable.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Redraws on every level change, and returning true tells Drawable that the appearance
        // changed.
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
