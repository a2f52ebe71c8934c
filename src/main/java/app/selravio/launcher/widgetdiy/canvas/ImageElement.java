/*
 * Draws one drawable inside its content box. Measure sizes the element from the drawable's
 * intrinsic size plus padding, layout fits the drawable to the box inside the padding, and onDraw
 * paints it after the background. The level is kept on the element as well as on the drawable, so
 * a drawable set later picks up the current level.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import unnamed.BaseDrawable;
import unnamed.UIElementHost;

/**
 * Shows one drawable (the "src" attribute: an image or drawable file the host loads) stretched
 * over its content box. Its level (0 to 10000) picks what level-driven drawables such as clip
 * show.
 */
public class ImageElement extends AbstractUIElement {

    private BaseDrawable mDrawable;
    /**
     * Kept so setImageDrawable can apply it to a new drawable; starts at 0.
     */
    private int mLevel;

    public ImageElement(UIElementHost host) {
        // The cast selects the AttributeSet overload, which gets null.
        this(host, (AttributeSet) null);
    }

    public ImageElement(UIElementHost host, AttributeSet attrs) {
        super(host, attrs);
    }

    public ImageElement(UIElementHost host, UIAttributeSet attrs) {
        super(host, attrs);
        for (int i = 0, count = attrs.attributeCount(); i < count; i++) {
            if (attrs.attributeName(i).equals("src")) {
                // If several src attributes appear, the last one wins.
                setImageDrawable(host.findElement(attrs.attributeValue(i)));
            }
        }
    }

    public void setImageDrawable(BaseDrawable drawable) {
        mDrawable = drawable;
        if (drawable != null) {
            drawable.setLevel(mLevel);
            // Before the first layout the width is 0, so with 8 padding the box runs from 8 to -8
            // until onLayout sets it again.
            updateBounds();
        }
        // A new intrinsic size can change the measured size, so a layout is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setImageLevel(int level) {
        mLevel = level;
        if (mDrawable != null) {
            mDrawable.setLevel(level);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same rule as the base onMeasure, but taken from the drawable instead of the background.
        int width = mDrawable != null ? Math.max(mDrawable.getIntrinsicWidth(), 0) : 0;
        int height = mDrawable != null ? Math.max(mDrawable.getIntrinsicHeight(), 0) : 0;
        setMeasuredDimension(resolveSizeAndState(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec, 0),
                resolveSizeAndState(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(int l, int t, int r, int b) {
        updateBounds();
    }

    private void updateBounds() {
        if (mDrawable != null) {
            // The content box inside the padding; for example, 100 wide with 10 padding per side
            // gives 10 to 90.
            mDrawable.setBounds(new Rect(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }
}
