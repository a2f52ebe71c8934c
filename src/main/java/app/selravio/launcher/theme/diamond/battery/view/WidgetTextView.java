/*
 * Draws one line of text with a TextPaint that starts as white 20sp. Measure sizes the widget from
 * the text. Layout stores its bounds. setTextAlign then turns those bounds into the draw anchor,
 * so the call order is setText, measure, layout, setTextAlign, then draw.
 */
package app.selravio.launcher.theme.diamond.battery.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

public class WidgetTextView extends WidgetView {

	protected CharSequence mText;
	
	protected TextPaint mTextPaint;
	
	private int mTextColor;
	
	private float mTextSize;
	
	private float mX;
	
	private float mY;
	
	public WidgetTextView(Context context) {
		super(context);
		Resources rsrc = mContext.getResources();
		mTextSize = 20;
		// Converts 20sp to pixels for the current display, so the default size scales with the
		// user's font setting.
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize, rsrc.getDisplayMetrics());
		mTextColor = Color.WHITE;
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.density = rsrc.getDisplayMetrics().density;
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(mTextSize);	
	}

	@Override
	public void measure(int width, int height) {
		// Throws NullPointerException if setText has not been called. Width is the text's advance,
		// while height is the tight glyph bounds, so both change with the text.
		mMeasuredWidth = (int)mTextPaint.measureText(mText, 0, mText.length());
		Rect rect = new Rect();
		mTextPaint.getTextBounds(mText.toString(), 0, mText.length(), rect);
		mMeasuredHeight = rect.height();
	}

	@Override
	public void layout(int left, int top, int right, int bottom) {
		mLeft = left;
		mTop = top;
		mRight = left + mMeasuredWidth;
		mBottom = top + mMeasuredHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mVisibility != INVISIBLE) {
			canvas.drawText(mText, 0, mText.length(), mX, mY, mTextPaint);
		}
	}
	
	public void setText(CharSequence text) {
		mText = text;
	}
	
	public void setTextColor(int color) {
		mTextColor = color;
		mTextPaint.setColor(mTextColor);
	}
	
	
	public void setTextSize(float textSize){
		mTextSize = textSize;
		mTextPaint.setTextSize(mTextSize);
	}
	
	public void setTypeface(Typeface tf){
		mTextPaint.setTypeface(tf);
	}
	
	/**
	 * Reads the current bounds, so it must be called after layout. Until then mX and mY stay 0.
	 * LEFT and RIGHT use mBottom as the baseline, and CENTER uses the vertical midpoint. Example:
	 * bounds 10,0,110,20 with CENTER give an anchor of (60,10). An alignment set before layout
	 * does not follow later layouts.
	 */
	public void setTextAlign(Align align) {
		mTextPaint.setTextAlign(align);
		if(align == Align.LEFT){
			mX = mLeft;
			mY = mBottom;
		}else if(align == Align.CENTER){
			mX = (mLeft + mRight) / 2;
			mY = (mTop + mBottom) / 2;
		}else if(align == Align.RIGHT){
			mX = mRight;
			mY = mBottom;
		}
	}


}
