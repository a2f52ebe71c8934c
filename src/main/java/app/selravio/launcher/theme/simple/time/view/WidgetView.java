/*
 * Base class for the canvas widgets, holding bounds, measured size and visibility that subclasses
 * fill in during measure and layout. The measure, layout, draw and size-change hooks do nothing
 * here, so each subclass must override the ones it needs.
 */
package app.selravio.launcher.theme.simple.time.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

public abstract class WidgetView implements IWidgetView {

    /**
     * Subclasses draw whenever the visibility is not INVISIBLE, so any nonzero value acts as
     * visible.
     */
    public static final int VISIBLE = 0x00000001;
    public static final int INVISIBLE = 0x00000000;

    protected Context mContext;
    protected Resources mResources;

    protected int mVisibility = VISIBLE;
    /**
     * Bounds
     */
    protected int mLeft, mTop, mRight, mBottom;
    /**
     * measured size
     */
    protected int mMeasuredWidth, mMeasuredHeight;
    protected int mParentWidth, mParentHeight;

    public WidgetView(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    public final int getWidth() {
        // Width and height come from the layout bounds, so they read 0 until layout has run.
        return mRight - mLeft;
    }

    public final int getHeight() {
        return mBottom - mTop;
    }

    public final int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public final int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    public final int getLeft() {
        return mLeft;
    }

    public final int getTop() {
        return mTop;
    }

    public final int getRight() {
        return mRight;
    }

    public final int getBottom() {
        return mBottom;
    }

    @Override
    public void measure(int parentWidth, int parentHeight) {
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
    }

    @Override
    public void draw(Canvas c) {
    }

    @Override
    public int getVisibility() {
        return mVisibility;
    }

    @Override
    public void setVisibility(int visibility) {
        mVisibility = visibility;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public int getZIndex() {
        // Every widget reports z-index 0 unless a subclass overrides this.
        return 0;
    }
}
