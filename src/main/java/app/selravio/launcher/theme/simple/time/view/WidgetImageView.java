package app.selravio.launcher.theme.simple.time.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class WidgetImageView extends WidgetView {

    private Drawable mDrawable = null;
    private int mResource;
    private int mDrawableWidth;
    private int mDrawableHeight;
    private boolean mFillParent = false;
    private Rect mVisualRegion = new Rect();

    public WidgetImageView(Context context) {
        super(context);
    }

    @Override
    public void measure(int parentWidth, int parentHeight) {
        if (mFillParent) {
            mMeasuredWidth = parentWidth;
            mMeasuredHeight = parentHeight;
        } else {
            mMeasuredWidth = mDrawableWidth;
            mMeasuredHeight = mDrawableHeight;
        }
    }

    public void layout(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        // Right and bottom come from the measured size, not from the right and bottom arguments.
        // Those arguments are ignored, so measure must run first.
        mRight = mLeft + mMeasuredWidth;
        mBottom = mTop + mMeasuredHeight;
        mVisualRegion.set(mLeft, mTop, mRight, mBottom);
        if (mDrawable != null) {
            // Bounds are set only here. A drawable assigned after layout keeps its previous bounds
            // until the next layout.
            mDrawable.setBounds(mVisualRegion);
        }
    }

    @Override
    public void draw(Canvas c) {
        if (mVisibility != WidgetView.INVISIBLE) {
            // A drawable with a zero intrinsic size is skipped. One reporting -1 (no intrinsic
            // size) is still drawn.
            if (mDrawable != null && mDrawableWidth != 0 && mDrawableHeight != 0) {
                mDrawable.draw(c);
            }
        }
    }

    /**
     * Return the view's drawable, or null if no drawable has been assigned.
     *
     * @return the view's drawable, or null if no drawable has been assigned
     */
    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * Sets a drawable as the content of this ImageView.<br>
     *
     * @param resId the resource identifier of the drawable
     */
    public void setImageResource(int resId) {
        if (mResource != resId) {
            // Clearing first matters because resolveUri only loads when no drawable is set.
            updateDrawable(null);
            mResource = resId;
            resolveUri();
        }
    }

    /**
     * Sets the content of this ImageView to the specified Drawable.<br>
     *
     * @param drawable the Drawable to set, or null to clear the content
     */
    public void setImageDrawable(Drawable drawable) {
        if (mDrawable != drawable) {
            // The resource id is reset, so a later setImageResource with the same id reloads it.
            mResource = 0;
            updateDrawable(drawable);
        }
    }

    /**
     * Sets a Bitmap as the content of this ImageView.
     *
     * @param bmp The bitmap to set
     */
    public void setImageBitmap(Bitmap bmp) {
        // Each call wraps the bitmap in a new BitmapDrawable, so the identity check in
        // setImageDrawable always sees a change.
        setImageDrawable(new BitmapDrawable(mContext.getResources(), bmp));
    }

    private void updateDrawable(Drawable drawable) {
        if (mDrawable != null) {
            // Detach the outgoing drawable so it no longer reports to a callback.
            mDrawable.setCallback(null);
        }
        mDrawable = drawable;
        if (drawable != null) {
            mDrawableWidth = mDrawable.getIntrinsicWidth();
            mDrawableHeight = mDrawable.getIntrinsicHeight();
        } else {
            // -1 marks "no drawable". In non-fill mode measure then yields a -1 width and height.
            mDrawableWidth = mDrawableHeight = -1;
        }
    }

    private void resolveUri() {
        if (mDrawable == null) {
            Resources rsrc = mContext.getResources();
            if (rsrc != null) {
                Drawable d = null;
                // Resource id 0 means none, and the view stays cleared.
                if (mResource != 0) {
                    try {
                        d = rsrc.getDrawable(mResource);
                    } catch (Exception e) {
                        Log.w("ImageView", "Unable to find resource: " + mResource, e);
                    }
                    // If the lookup failed, d is null and the view is left cleared.
                    updateDrawable(d);
                }
            }
        }
    }

    public void setFillParent(boolean fillParent) {
        mFillParent = fillParent;
    }

}
