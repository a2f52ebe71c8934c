/*
 * Base for the widget's hand-drawn elements: it holds the measured size, the laid-out bounds and a
 * visibility flag, and it leaves measure, layout and draw empty for subclasses. Subclasses derive
 * the bounds in layout from the measured size, so measure has to run first. getWidth and getHeight
 * read the laid-out bounds, while the measured getters return what measure stored.
 */
package app.selravio.launcher.theme.circle.time.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

public abstract class WidgetView implements IWidgetView{

	/**
	 * INVISIBLE is 0 here, unlike android.view.View where VISIBLE is 0, so passing that View
	 * constant hides the widget; the draw methods skip only when the value equals INVISIBLE.
	 */
	public final static int INVISIBLE = 0x0;
	public final static int VISIBLE = 0x1;
	
	protected int mLeft;
	protected int mTop;
	protected int mRight;
	protected int mBottom;
	
	protected int mMeasuredWidth;
	protected int mMeasuredHeight;
	
	protected int mParentWidth;
	protected int mParentHeight;
	protected int mVisibility = VISIBLE;
	
	protected Resources mResources; 
	protected Context mContext;
	
	public WidgetView(Context context){
		mContext = context;
		mResources = mContext.getResources();
	}
	
	public final  int getWidth(){
		return ( mRight - mLeft );
	}
	
	public final int getHeight(){
		return ( mBottom - mTop );
	}
	
	public final int getMeasuredWidth(){
		return mMeasuredWidth;
	}
	
	public final int getMeasuredHeight(){
		return mMeasuredHeight;
	}
	
	public final int getLeft(){
		return mLeft;
	}
	
	public final int getTop(){
		return mTop;
	}
	
	public final int getRight(){
		return mRight;
	}
	
	public final int getBottom(){
		return mBottom;
	}
	
	@Override
	public void measure(int parentWidth, int parentHeight) {

	}
	
	@Override
	public void layout(int l, int t, int r, int b) {

	}

	@Override
	public void draw(Canvas canvas) {
		
	}

	@Override
	public int getVisibility() {
		return mVisibility;
	}
	
	@Override
	public void setVisibility(int visibility){
		mVisibility = visibility;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		
	}

	@Override
	public int getZIndex() {
		return 0;
	}
	
}
