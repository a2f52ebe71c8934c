/*
 * Draws a half-circle gauge. The back colour strokes the top half of an oval, and the front colour
 * strokes an arc from the same start whose sweep scales with a level read as a percentage. measure
 * takes the whole parent size, and layout derives the oval from the smaller side. draw strokes
 * both arcs with one shared Paint, switching its colour in between, so layout must run before draw
 * or mOval is still null.
 */
package app.selravio.launcher.theme.circle.time.view;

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
    private RectF mOval;
    private Paint mPaint;
    private int mBatteryLevel = 0;
    
    public WidgetCircleView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineWidth);
    }
    
    @Override
    public void measure(int parentWidth, int parentHeight) {
        mMeasuredWidth = parentWidth;
        mMeasuredHeight = parentHeight;
    }
    
    @Override
    public void layout(int l, int t, int r, int b) {
        mLeft = l;
        mTop = t;
        mRight = mLeft + mMeasuredWidth;
        mBottom = mTop + mMeasuredHeight;
        
        int variant = Math.min(mMeasuredWidth, mMeasuredHeight);
        // The oval reaches diameter on each side of the centre, so diameter acts as a radius. For
        // example, a 200x100 px area at 0,0 and density 1 gives 70, cX 100, cY 75 and oval
        // (30,5,170,145), its top 5dp below mTop.
        int diameter = variant - DimenUtils.dp2px(30);
        int cX = ( mLeft + mRight ) / 2;
        int cY = mTop + diameter + DimenUtils.dp2px(5);
        mOval = new RectF(cX - diameter, cY - diameter, cX + diameter, cY + diameter);
    }
    
    @Override
    public void draw(Canvas canvas) {
        if ( INVISIBLE != mVisibility) {
            mPaint.setColor(mBackColor);
            canvas.drawArc(mOval, 180, 180, false, mPaint);
            mPaint.setColor(mFrontColor);
            // The sweep uses integer math, so level 50 gives 90°. The start angle 180° is the left
            // edge, and positive sweeps go clockwise over the top.
            canvas.drawArc(mOval, 180, 180 * mBatteryLevel / 100, false, mPaint);
        }
    }
    
    public void setBatteryLevel(int level) {
        mBatteryLevel = level;
    }
    
    public void setColor(int frontColor, int backColor) {
        mFrontColor = frontColor;
        mBackColor = backColor;
    }
    
    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        mPaint.setStrokeWidth(mLineWidth);
    }
    
    
}
