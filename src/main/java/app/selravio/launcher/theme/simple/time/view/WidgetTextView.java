/*
 * Draws a single line of text onto a Canvas with a configurable TextPaint. The width is measured
 * from the text's advance and the height from its tight glyph bounds. Layout sets bounds from
 * those measurements, and setTextAlign turns the bounds into the draw anchor. The order measure,
 * layout, setTextAlign is needed for the text to land inside its bounds.
 */
package app.selravio.launcher.theme.simple.time.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

public class WidgetTextView extends WidgetView {

    private float mX, mY;
    private float mTextSize;
    private int mTextColor;
    protected CharSequence mText;
    protected TextPaint mTextPaint;

    public WidgetTextView(Context context) {
        super(context);
        Resources res = mContext.getResources();
        // The default size is 20sp converted to pixels with the display density, so it scales with
        // the user's font setting.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, res
                .getDisplayMetrics());
        mTextColor = Color.WHITE;

        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mTextPaint.density = res.getDisplayMetrics().density;
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
    }

    @Override
    public void measure(int parentWidth, int parentHeight) {
        // mText must be set before measuring; a null text throws NullPointerException here and in
        // draw.
        mMeasuredWidth = (int)mTextPaint.measureText(mText, 0, mText.length());
        Rect rect = new Rect();
        mTextPaint.getTextBounds(mText.toString(), 0, mText.length(), rect);
        // Height comes from the glyphs' tight bounds, so "ace" measures shorter than "Ag".
        mMeasuredHeight = rect.height();
    }

    public void layout(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        // The right and bottom arguments are ignored; the bounds always equal the measured size
        // from left and top.
        mRight = mLeft + mMeasuredWidth;
        mBottom = mTop + mMeasuredHeight;
    }

    public void draw(Canvas c) {
        if (mVisibility != WidgetView.INVISIBLE) {
            // mX and mY are assigned only in setTextAlign, so they stay at 0 until it runs after
            // layout.
            c.drawText(mText, 0, mText.length(), mX, mY, mTextPaint);
        }
    }

    public void setText(CharSequence text) {
        mText = text;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        mTextPaint.setColor(mTextColor);
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
        mTextPaint.setTextSize(mTextSize);
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
    }

    public void setTextAlign(Paint.Align align) {
        mTextPaint.setTextAlign(align);
        if (align == Paint.Align.LEFT) {
            mX = mLeft;
            // For LEFT the baseline sits on the bottom edge, so descenders fall below the bounds.
            mY = mBottom;
        } else if (align == Paint.Align.CENTER) {
            // Integer division before the float assignment truncates, e.g. left 10 and right 111
            // give mX 60.
            mX = (mLeft + mRight) / 2;
            mY = (mTop + mBottom) / 2;
        } else if (align == Paint.Align.RIGHT) {
            mX = mRight;
            mY = mBottom;
        }
    }
}
