package app.selravio.launcher.theme.circle.time.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Draws a Drawable inside the laid-out bounds, either at its intrinsic size or filling the parent.
 */
public class WidgetImageView extends WidgetView {
  
	private int mDrawableWidth;
	private int mDrawableHeight;
	private Drawable mDrawable = null;
	private int mResource;
	// if fill parent
	private boolean mFillParent = false;
	private Rect mVisualRegion;
      
	public WidgetImageView(Context context) {
		 super(context);
	     mVisualRegion = new Rect();
	}
	
	@Override
	public void measure(int parentWidth, int parentHeight) {
		// Without fill-parent the size is the drawable's intrinsic size, or -1 after the drawable
		// has been cleared.
		if ( mFillParent ) {
			mMeasuredWidth = parentWidth;
			mMeasuredHeight = parentHeight;
		} else {
			mMeasuredWidth = mDrawableWidth;
			mMeasuredHeight = mDrawableHeight;
		}
	}

	/**
	 *  position the view and fit the drawable to its bounds
	 */
	@Override
	public void layout(int l, int t, int r, int b) {
		mLeft = l;
		mTop = t;
		mRight = mLeft + mMeasuredWidth;
		mBottom = mTop + mMeasuredHeight;
        // Drawable bounds are only set here, so a drawable set after layout keeps its own bounds
        // until the next layout.
        mVisualRegion.set(mLeft, mTop, mRight, mBottom);
        if ( null != mDrawable ) {
        	mDrawable.setBounds(mVisualRegion);
        }
        
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Zero-sized drawables are skipped.
		if ( INVISIBLE != mVisibility && null != mDrawable && mDrawableWidth != 0
                && mDrawableHeight != 0) {
            mDrawable.draw(canvas);
        }
	}
	
	public Drawable getDrawable() {
        return mDrawable;
    }
	
	/**
     * Sets a drawable as the content of this ImageView.
     *
     * @param resId the resource identifier of the the drawable
     *
     */
    public void setImageResource(int resId) {
        // Setting the same id again does not reload the drawable.
        if (mResource != resId) {
            // Clearing first is required because resolveUri only loads when mDrawable is null.
            updateDrawable(null);
            mResource = resId;
            resolveUri();
        }
    }

    /**
     * Sets the content of this ImageView to the specified Drawable.
     *
     * @param drawable The drawable to set to be the content of this ImageView.
     */
    public void setImageDrawable(Drawable drawable) {
        if (mDrawable != drawable) {
            // Resetting the id lets a later setImageResource with the previous id load it again.
            mResource = 0;
            updateDrawable(drawable);
        }
    }

    /**
     * Sets the content of this ImageView to the specified Bitmap
     *
     * @param bm The bitmap to set to be the content of this ImageView.
     */
    public void setImageBitmap(Bitmap bm) {
        // Wrapping with the context's Resources gives the BitmapDrawable the display density.
        setImageDrawable(new BitmapDrawable(mContext.getResources(), bm));
    }

    private void updateDrawable(Drawable d) {
        if (mDrawable != null) {
        	// Detach the old drawable so its invalidation callbacks no longer reach this view.
        	mDrawable.setCallback(null);
        }
        mDrawable = d;
        if ( null != d) {
        	mDrawableWidth = d.getIntrinsicWidth();
            mDrawableHeight = d.getIntrinsicHeight();
        } else {
        	// -1 marks "no drawable" for measure.
        	mDrawableHeight = mDrawableWidth = -1;
        }
    }
    
    private void resolveUri() {
        if (mDrawable == null) {
            Resources rsrc = mContext.getResources();
            if (rsrc == null) {
                return;
            }

            Drawable d = null;

            // Id 0 means no resource, leaving the drawable null.
            if (mResource != 0) {
                try {
                    d = rsrc.getDrawable(mResource);
                } catch (Exception e) {
                    // A failed lookup is only logged; updateDrawable then stores null and sizes
                    // become -1.
                    Log.w("ImageView", "Unable to find resource: " + mResource, e);
                }
                updateDrawable(d);
            }
        }
    }
    
    public void setFillParent(boolean fillParent) {
    	mFillParent = fillParent;
    }
    
}
