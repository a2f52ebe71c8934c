/*
 * Draws its text along an arc of the oval given by the left, top, right and bottom attributes,
 * from startAngle through sweepAngle degrees. The constructor taking a UIAttributeSet parses these
 * values and builds the path and bounds. onMeasure sizes the element to the oval's width and
 * height plus padding. onDraw shifts the canvas so the oval's top-left corner sits at the origin
 * before laying the text along the arc.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.UIElementHost;

/**
 * 弧形文字
 */
public class RadianTextElement extends TextElement {
    private float mStartAngle;
    private float mSweepAngle;
    private float mTop;
    private float mLeft;
    private float mRight;
    private float mBottom;
    private Path path; //用于弧形的canvas
    private RectF rect;
    private int contentWidth;
    private int contentHeight; //View的内容宽高

    public RadianTextElement(UIElementHost host) {
        this(host, (AttributeSet) null);
    }

    public RadianTextElement(UIElementHost host, AttributeSet attrs) {
        super(host, attrs);
    }

    public RadianTextElement(UIElementHost host, UIAttributeSet attrSet) {
        super(host, attrSet);

        // parse attribute
        int N = attrSet.attributeCount();
        // Each value goes through Float.parseFloat, so a non-numeric value throws
        // NumberFormatException; attributes that are not present keep their default of 0.
        for (int i = 0; i < N; i++) {
            String name = attrSet.attributeName(i);
            String value = attrSet.attributeValue(i);
            if (name.equals("left")) {
                mLeft = Float.parseFloat(value);
            } else if (name.equals("top")) {
                mTop = Float.parseFloat(value);
            } else if (name.equals("right")) {
                mRight = Float.parseFloat(value);
            } else if (name.equals("bottom")) {
                mBottom = Float.parseFloat(value);
            } else if (name.equals("startAngle")) {
                mStartAngle = Float.parseFloat(value);
            } else if (name.equals("sweepAngle")) {
                mSweepAngle = Float.parseFloat(value);
            }
        }
        //初始化变量
        path = new Path();
        rect = new RectF(mLeft, mTop, mRight, mBottom);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        //获取圆形字体距离顶部高度
        int startY = getTextHeight(mText.toString(), mPaint);
        //调整到正常坐标上，便于绘图，原点在手机左上角
        canvas.translate(-mLeft, -mTop);

        mPaint.setColor(mCurTextColor);
        mPaint.setTextAlign(Paint.Align.LEFT);
        // Only the UIAttributeSet constructor creates path and rect, so elements built by the
        // other constructors get them here, with all bounds still 0.
        if (path == null || rect == null) {
            path = new Path();
            rect = new RectF(mLeft, mTop, mRight, mBottom);
        }
        // The path is reset and the arc re-added on every draw, so changes to the angle fields
        // show on the next draw.
        path.reset();
        path.addArc(rect, mStartAngle, mSweepAngle);
        //SweepAngle < 0 和>=0时，文字绘制方向有变化
        if (mSweepAngle >= 0) {
            // The text height is used as the vertical offset only for a non-negative sweep; a
            // negative sweep draws with no offset.
            canvas.drawTextOnPath(mText.toString(), path, 0, startY, mPaint);
        } else {
            canvas.drawTextOnPath(mText.toString(), path, 0, 0, mPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        // The content size is the oval's span: with left 0, right 200, 10 padding on each side and
        // an AT_MOST spec of 150, the width is min(220, 150) = 150.
        contentWidth = (int) (mRight - mLeft);
        //Measure Width
        if (widthMode == View.MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(contentWidth + getPaddingLeft() + getPaddingRight(), widthSize);
        } else {
            //Be whatever you want
            width = contentWidth + getPaddingLeft() + getPaddingRight();
        }
        //Measure Height
        contentHeight = (int) (mBottom - mTop);
        if (heightMode == View.MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(contentHeight + getPaddingTop() + getPaddingBottom(), heightSize);
        } else {
            //Be whatever you want
            height = contentHeight + getPaddingTop() + getPaddingBottom();
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    /**
     * Returns the bounds' bottom plus their height; for text whose bounds run from -30 to 8 that
     * gives 8 + 38 = 46.
     */
    public int getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        int h = rect.bottom + rect.height();
        return h;
    }
}
