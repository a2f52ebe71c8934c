/*
 * Shows a single Drawable, loaded either from a resource id or supplied as a Drawable or Bitmap.
 * Setting an image caches the drawable's intrinsic size. Measure then uses that size, or the size
 * offered by the caller when fill-parent is on. Layout sets the drawable's bounds, so an image set
 * after layout is not positioned until layout runs again.
 */
package app.selravio.launcher.theme.diamond.battery.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class WidgetImageView extends WidgetView{
	
	private Drawable mDrawable = null;
	
	private int mResource;
	
	private int mDrawableWidth;
	
	private int mDrawableHeight;
	
	private Rect mVisualRegion;
	
	private boolean mFillParent = false;

	public WidgetImageView(Context context) {
		super(context);
		mVisualRegion = new Rect();
	}

	@Override
	public void measure(int width, int height) {
		// Without fill-parent, the offered width and height are ignored. With no image the size is
		// 0, or -1 after the image has been cleared.
		if (!mFillParent) {
			mMeasuredWidth = mDrawableWidth;
			mMeasuredHeight = mDrawableHeight;
		} else {
			mMeasuredWidth = width;
			mMeasuredHeight = height;
		}
	}

	@Override
	public void layout(int left, int top, int right, int bottom) {		
		mLeft = left;
		mTop = top;
		mRight = left + mMeasuredWidth;
		mBottom = top + mMeasuredHeight;
		mVisualRegion.set(mLeft, mTop, mRight, mBottom);
		if (mDrawable != null) {
			mDrawable.setBounds(mVisualRegion);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (mVisibility != INVISIBLE) {
			// Skips drawables that report zero size. A null drawable is the only case that carries
			// the -1 size.
			if (mDrawable != null && mDrawableWidth != 0 && mDrawableHeight != 0) {
				mDrawable.draw(canvas);
			}
		}
	}
	
	public Drawable getDrawable() {
		return mDrawable;
	}
	
	/**
	 * The old drawable is dropped first because resolveUri only loads when mDrawable is null.
	 * Repeating the current id does nothing.
	 */
	public void setImageResource(int resId) {
        if (mResource != resId) {
            updateDrawable(null);
            mResource = resId;
            resolveUri();
        }
    }
	
	public void setImageDrawable(Drawable drawable) {
        if (mDrawable != drawable) {
            // Resetting mResource means a later setImageResource with the earlier id reloads it,
            // instead of being treated as unchanged.
            mResource = 0;
            updateDrawable(drawable);
        }
    }
	
	public void setImageBitmap(Bitmap bm) {
		setImageDrawable(new BitmapDrawable(mContext.getResources(), bm));
    }
	
	/**
	 * Detaches the old drawable's callback so it stops invalidating this view. It also refreshes
	 * the cached intrinsic size that measure reads.
	 */
	private void updateDrawable(Drawable d) {
		if (mDrawable != null) {
			mDrawable.setCallback(null);
		}
		mDrawable = d;
		if (d != null) {
			mDrawableWidth = d.getIntrinsicWidth();
			mDrawableHeight = d.getIntrinsicHeight();
		} else {
			mDrawableWidth = mDrawableHeight = -1;
		}
	}
	
	/**
	 * If loading fails, the warning is logged and updateDrawable(null) leaves the view empty with
	 * a -1 size. A resource id of 0 loads nothing.
	 */
	private void resolveUri() {
		if (mDrawable == null) {
			Resources rsrc = mContext.getResources();
			if (rsrc == null) {
				return;
			}
			Drawable d = null;
			if (mResource != 0) {
				try {
					d = rsrc.getDrawable(mResource);
				} catch (Exception e) {
					Log.w("ImageView", "Unable to find resource: " + mResource, e);
				}
				updateDrawable(d);
			}
		}
	}
	
	/**
	 * 设置是否填充父容器；true 填充整个父容器；false 使用图片自身的尺寸
	 * @param fillParent
	 */
	public void setFillParent(boolean fillParent) {
		mFillParent = fillParent;
	}

}
