/*
 * Draws a bitmap as a floating view inside the drag layer, scaled from its top-left corner, and
 * keeps the registration point under the touch position. show adds the view to the layer, sizes it
 * to the bitmap and places it. move is then called for each new touch point, and remove takes the
 * view out again. setColor swaps the color filter on the paint that onDraw uses.
 */
package app.selravio.launcher.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.FrameLayout;

import app.selravio.launcher.screen.DragLayer;

/**
 * The picture of a dragged item that follows the finger inside the drag layer. The registration
 * point is the spot of the bitmap that stays under the finger.
 */
public class DragView extends View {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int registrationX;
    private final int registrationY;
    private final float initialScale;
    private DragLayer dragLayer;

    public DragView(Context context, DragLayer dragLayer, Bitmap bitmap, int registrationX, int registrationY,
                    float initialScale) {
        super(context);
        this.dragLayer = dragLayer;
        this.bitmap = bitmap;
        this.registrationX = registrationX;
        this.registrationY = registrationY;
        this.initialScale = initialScale;
        setScaleX(initialScale);
        setScaleY(initialScale);
        // The pivot sits at the top-left corner so scaling grows right and down from the
        // translation origin, which the offset arithmetic in move depends on.
        setPivotX(0);
        setPivotY(0);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getInitialScale() {
        return initialScale;
    }

    public void resetInitialScale() {
        setScaleX(initialScale);
        setScaleY(initialScale);
    }

    /**
     * Tints the picture; 0 takes the tint off.
     */
    public void setColor(int color) {
        if (color != 0) {
            // SRC_ATOP paints the color only over the bitmap's non-transparent pixels, so the
            // item's outline keeps its shape.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        } else {
            paint.setColorFilter(null);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    /**
     * Adds the view to the drag layer with its registration point at the touch point.
     */
    public void show(int touchX, int touchY) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        dragLayer.addView(this, lp);
        // Zero specs are enough because onMeasure ignores them and always reports the bitmap size.
        // Laying out at the origin leaves all positioning to the translation set in move.
        measure(0, 0);
        layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
        move(touchX, touchY);
    }

    public void move(int touchX, int touchY) {
        // The registration offset is scaled because the pivot is at the corner. For example, touch
        // at 300, registrationX 40 and scale 1.5 give a translation of 300 - 60 = 240, so scaled
        // pixel 40 lands at 300.
        setTranslationX(touchX - registrationX * getScaleX());
        setTranslationY(touchY - registrationY * getScaleY());
    }

    public void remove() {
        // The parent check makes remove do nothing when the view was never shown or was already
        // removed.
        if (getParent() != null) {
            dragLayer.removeView(this);
        }
    }
}
