/*
 * Base for the custom widgets, holding the Context, resources, measured size, laid-out bounds and
 * visibility. Subclasses override measure, layout and draw; the defaults here do nothing. Width
 * and height come from the bounds set in layout, not from the measured size.
 */
package app.selravio.launcher.theme.diamond.battery.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

public abstract class WidgetView implements IWidgetView {

	/**
	 * The draw methods in subclasses test only for INVISIBLE, so any value other than 0 is drawn.
	 */
	public static final int VISIBLE = 1;
	
	public static final int INVISIBLE = 0;
	
	protected Context mContext;
	
	protected Resources mResources;
	
	protected int mLeft;
	
	protected int mTop;
	
	protected int mRight;
	
	protected int mBottom;
	
	protected int mMeasuredWidth;
	
	protected int mMeasuredHeight;	
	
	protected int mParentWidth;
	
	protected int mParentHeight;
	
	protected int mVisibility = VISIBLE;
	
	public WidgetView(Context context) {
		mContext = context;
		mResources = mContext.getResources();
	}
	
	/**
	 * Stays 0 until a subclass's layout sets the bounds. It can differ from getMeasuredWidth if
	 * layout ignores the measured size.
	 */
	public final int getWidth() {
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

	@Override
	public void measure(int width, int height) {
		
	}

	@Override
	public void draw(Canvas canvas) {
		
	}

	@Override
	public void layout(int left, int top, int right, int bottom) {
		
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
		// All widgets share z-index 0 unless a subclass overrides it.
		return 0;
	}

}
