/*
 * Draws one line of text with its own TextPaint, measured to the text's advance width and tight
 * glyph height. setText must come before measure and draw, since both read mText without a null
 * check. setTextAlign fixes the draw anchor from the bounds it sees at that moment, so it must run
 * after layout and again after any later layout.
 */
package app.selravio.launcher.theme.circle.time.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

public class WidgetTextView  extends WidgetView {
	
	protected CharSequence mText;
	
	protected TextPaint mTextPaint;
	
	private float mTextSize; 
	private int mTextColor;

	private float mX, mY; 
	
	public WidgetTextView(Context context) {
		super(context);
		Resources r = mContext.getResources();
		// The default size is 20sp converted to pixels through the display metrics, e.g. 40 px
		// when the font scale density is 2.
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, r.getDisplayMetrics()); 
		mTextColor = Color.WHITE;
        
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.density = r.getDisplayMetrics().density;
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
	}
	
	/**
	 * figure out child' size, as child view's text size is specified programmatically  
	 */
	@Override
	public void measure(int parentWidth, int parentHeight) {
		mMeasuredWidth = (int) mTextPaint.measureText(mText, 0, mText.length());
		final Rect textBound = new Rect();
		mTextPaint.getTextBounds(mText.toString(), 0, mText.length(), textBound);
		// getTextBounds gives the ink box of the glyphs, so this height leaves out unused ascent
		// and descent and varies with the characters.
		mMeasuredHeight = textBound.height();
	}
	
	@Override
	public void layout(int l, int t, int r, int b) {
		mLeft = l;
		mTop = t;
		mRight = mLeft + mMeasuredWidth;
		mBottom = mTop + mMeasuredHeight;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if( INVISIBLE != mVisibility ) {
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
	
	public void setTextSize(float textSize) {
		mTextSize = textSize;
		mTextPaint.setTextSize(mTextSize);
	}
	
	public void setTypeface(Typeface typeface) {
		mTextPaint.setTypeface(typeface);
	}
	
	public void setTextAlign(Paint.Align textAlign) {
		mTextPaint.setTextAlign(textAlign);
		if( Paint.Align.LEFT == textAlign ) { 
			// drawText treats mY as the baseline, so LEFT and RIGHT put the baseline on the bottom
			// edge, while CENTER puts it at the vertical middle.
			mX = mLeft; mY = mBottom;
		} else if ( Paint.Align.CENTER == textAlign ) { 
			mX = (mLeft + mRight) / 2; mY = (mTop + mBottom) / 2; 
		} else if ( Paint.Align.RIGHT == textAlign ) { 
			mX = mRight; mY = mBottom;
		} 
	}
}
