/*
 * Draws a battery gauge as an upper semicircular arc: a grey full track with a white partial arc
 * over it, filled in proportion to the level. The oval is computed in layout from the measured
 * size, so measure and layout must both run before draw; otherwise the oval is null.
 */
package app.selravio.launcher.theme.diamond.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.selravio.launcher.theme.common.utils.DimenUtils;

public class WidgetCircleView extends WidgetView {
	
	private float mLineWidth = DimenUtils.dp2px(3);
	
	private int mFrontColor = Color.WHITE;
	
	private int mBackColor = Color.GRAY;
	
	private int mBatteryLevel;	
	
	private Paint mPaint;
	
	private RectF mOval;	

	public WidgetCircleView(Context context) {
		super(context);		
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mLineWidth);
	}

	@Override
	public void measure(int width, int height) {
		mMeasuredWidth = width;
		mMeasuredHeight = height;
	}

	@Override
	public void layout(int left, int top, int right, int bottom) {
		mLeft = left;
		mTop = top;
		mRight = left + mMeasuredWidth;
		mBottom = top + mMeasuredHeight;
		// The smaller measured side, minus 30dp, is used directly as the radius. Example: at
		// 300x400 px with 30dp equal to 30px, the radius is 270.
		int radius = mMeasuredWidth <= mMeasuredHeight ? mMeasuredWidth : mMeasuredHeight;
		radius -= DimenUtils.dp2px(30);
		int centerX = (mLeft + mRight) / 2;
		// Places the circle's top edge 5dp below mTop, so the arc starts just under the widget's
		// top.
		int centerY = mTop + radius + DimenUtils.dp2px(5);
		
		mOval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mVisibility != INVISIBLE) {
			mPaint.setColor(mBackColor);
			// Canvas angles run clockwise from 3 o'clock, so starting at 180 and sweeping 180
			// covers the upper half.
			canvas.drawArc(mOval, 180, 180, false, mPaint);
			mPaint.setColor(mFrontColor);
			// Integer arithmetic: level 50 gives 90 degrees, which ends at the top. Level 1 gives
			// 1 degree. Levels are not clamped, so only 0 to 100 keeps the arc inside the track.
			canvas.drawArc(mOval, 180, 180 * mBatteryLevel / 100, false, mPaint);
		}
	}
	
	public void setBatteryLevel(int batteryLevel) {
		mBatteryLevel = batteryLevel;
	}
	
	public void setColor(int frontColor, int backColor) {
		mFrontColor = frontColor;
		mBackColor = backColor;
	}
	
	/**
	 * set the width of the line.
	 * @param width
	 */
	public void setLineWidth(float width) {
		mLineWidth = width;
		mPaint.setStrokeWidth(mLineWidth);
	}
}
