/*
 * Draws a ring split into equal chunks as a step progress indicator. The chunk angle is the
 * curving range divided by the chunk count, and it is recomputed whenever either of those setters
 * runs. Each draw strokes every chunk in the back colour, repaints the first value chunks in the
 * front colour, then repaints the last filled chunk in the head colour, all with one shared Paint.
 * layout must run before draw, since mOval stays null until then.
 */
package app.selravio.launcher.theme.circle.time.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;

import app.selravio.launcher.theme.common.utils.DimenUtils;

public class WidgetProgressCircleView extends WidgetView {
    private static final String TAG = "WidgetProgressCircleView";
    private static final boolean DEG = false;
    
    private int mChunksCount;
    /** progress of the current chunk , starting from #1 **/
    private int mCurrentChunk;
    private float mCurvingDegrees;
    private float mCurvingStartDegrees;
    private float mChunksDistanceDegress;
    
    // one chunk degrees , degree angle
    private float mOneChunkDegree;
    
    /**
     * This stays 0 until setLineWidth is called, so the constructor gives the Paint a 0 stroke
     * width, which Android draws as a hairline.
     */
    private float mLineWidth;
    private int mFrontColor = Color.WHITE;
    private int mBackColor = Color.YELLOW;
    private int mHeadColor = Color.BLUE;

    private RectF mOval;
    private Paint mPaint;
    private PathEffect mPathEffect;
    
    public WidgetProgressCircleView(Context context) {
        super(context);
        mCurvingDegrees = 360;
        mCurvingStartDegrees = -90;
        mChunksDistanceDegress = 1;
        mChunksCount = 1;
        mCurrentChunk = 0;
        // init to the whole circle
        mOneChunkDegree = 360;
        
        mPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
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
        
        // The radius is half the smaller side less 5dp, centred in the bounds; a 200x200 px area
        // at density 1 gives radius 95.
        int variant = Math.min(mMeasuredWidth, mMeasuredHeight);
        variant = variant / 2;
        variant -= DimenUtils.dp2px(5);
        int cX = ( mLeft + mRight ) / 2;
        int cY = ( mTop + mBottom ) / 2;
        mOval = new RectF(cX - variant, cY - variant, cX + variant, cY + variant);
    }
    
    @Override
    public void draw(Canvas canvas) {
        if (INVISIBLE != mVisibility) {
            float startDegree = 0;
            // background
            mPaint.setColor(mBackColor);
            startDegree = mCurvingStartDegrees;
            // chunks distance
            float chunkSweepAngle = mOneChunkDegree - mChunksDistanceDegress;
            // offset
            for ( int i = 0; i< mChunksCount; i++) {
                // Each chunk starts one full chunk angle after the previous one but sweeps only
                // that angle minus the gap. With 360° over 12 chunks and a 1° gap, chunks start at
                // -90, -60, -30 and so on, each sweeping 29°.
                startDegree =  mCurvingStartDegrees + i * mOneChunkDegree;
                canvas.drawArc(mOval, startDegree, chunkSweepAngle, false, mPaint);                
            }
            // arc
            if ( 0 != mCurrentChunk) {
                mPaint.setColor(mFrontColor);
                for ( int i = 0; i < mCurrentChunk; i++) {
                    startDegree = mCurvingStartDegrees + i * mOneChunkDegree;
                    canvas.drawArc(mOval, startDegree, chunkSweepAngle, false, mPaint);
                }
            }
            
            // head
            if ( 0 != mCurrentChunk ) {
                mPaint.setColor(mHeadColor);
                // value counts chunks from 1, so value 3 fills chunk indexes 0 to 2, and the head
                // repaints index 2 over its front colour.
                startDegree = mCurvingStartDegrees + ( mCurrentChunk - 1 ) * mOneChunkDegree;
                canvas.drawArc(mOval, startDegree, chunkSweepAngle, false, mPaint);
            }
        }
    }
    
    /**
     * set theme Value
     * @param value
     */
    public void setValue(int value) {
        mCurrentChunk = value;
    }

    /**
     *  total degrees from starting degree 
     * @param degrees
     */
    public void setCurvingDegrees(float degrees) {
        mCurvingDegrees = degrees;
        calcChunksPostion();
    }
    
    /**
     * start angle in degrees, as used by Canvas.drawArc
     * @param degrees
     */
    public void setCurvingStartDegrees(float degrees) {
        mCurvingStartDegrees = degrees;
    }
    
    public void setChunksCount(int chunksCount) {
        mChunksCount = chunksCount;
        calcChunksPostion();
    }
    
    public void setmChunksDistanceDegress(float mChunksDistanceDegress) {
        this.mChunksDistanceDegress = mChunksDistanceDegress;
    }
    
    /**
     * degrees covered by one chunk
     */
    private void calcChunksPostion() {
        // This is float division, so zero chunks give an infinite angle instead of an exception.
        // The start angle and gap setters need no recompute because draw reads those fields
        // directly.
        mOneChunkDegree = mCurvingDegrees / mChunksCount;
    }

    public void setColor(int frontColor, int backColor, int headColor) {
        mFrontColor = frontColor;
        mBackColor = backColor;
        mHeadColor = headColor;
    }
    
    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        mPaint.setStrokeWidth(mLineWidth);
    }
    
    public void setPathEffect(PathEffect effect) {
        mPathEffect = effect;
        mPaint.setPathEffect(mPathEffect);
    }
}
