/*
 * Gives widget canvas elements View-like measure, layout and draw steps without being Views; each
 * public step hands off to an overridable hook (onMeasure, onLayout, onDraw, dispatchDraw).
 * Measured size with its state bits, position, padding, visibility, background and rotation live
 * in fields here. The steps must run in order: groups place children from the sizes measure
 * stored, and draw translates to the position layout stored. Changes to visibility, background or
 * rotation go back to the host through requestLayout and invalidate, which do nothing while no
 * host is set.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import unnamed.BaseDrawable;
import unnamed.DensityUtil;
import unnamed.SolidColorDrawable;
import unnamed.UIElement;
import unnamed.UIElementHost;
import unnamed.WidgetElementType;

/**
 * Base of the widget canvas elements: a light View that measures, lays out and draws itself on
 * its host's canvas. Widget XML attributes read here: type, data (a JSON string the host reads
 * formats from), padding, paddingLeft/Top/Right/Bottom, visibility, background (a "#" colour or a
 * drawable file), pivotX and pivotY (rotation centre, default the middle).
 */
public abstract class AbstractUIElement implements UIElement {

    /**
     * Same values as View's visibility constants, so values from either side compare directly.
     */
    public static final int VISIBLE = View.VISIBLE;
    public static final int INVISIBLE = View.INVISIBLE;
    public static final int GONE = View.GONE;

    /**
     * Supplies context, resources and named drawables and receives layout and redraw requests;
     * swapHost can replace it.
     */
    protected UIElementHost mHost;

    private ViewGroup.LayoutParams mLayoutParams;
    /**
     * Packed as in View: the low bits hold the size and the high bits hold MEASURED_STATE flags,
     * which getMeasuredWidth and getMeasuredHeight mask off.
     */
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    /**
     * Position in the parent's coordinates, set by layout; width and height are derived as right
     * minus left and bottom minus top.
     */
    private int mLeft, mTop, mRight, mBottom;
    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    private int mVisibility = VISIBLE;
    private BaseDrawable mBackground;
    private WidgetElementType mType = WidgetElementType.UNKNOWN;
    private String mData;

    /**
     * Applied by draw only when nonzero; set only through setRotation.
     */
    private float mRotation;
    private float mRotationPivotX, mRotationPivotY;
    /**
     * Pivot from the attributes in pixels; -1 means not given, so getRotationPivot falls back to
     * the middle.
     */
    private float mPivotX = -1, mPivotY = -1;

    public AbstractUIElement(UIElementHost host, AttributeSet attrs) {
        mHost = host;
    }

    public AbstractUIElement(UIElementHost host, UIAttributeSet attrs) {
        mHost = host;
        // Attributes apply in document order, so a paddingLeft after padding overrides that one
        // side, while a padding after paddingLeft overwrites it again.
        for (int i = 0, count = attrs.attributeCount(); i < count; i++) {
            String name = attrs.attributeName(i);
            String value = attrs.attributeValue(i);
            if (name.equals("type")) {
                try {
                    // Upper-cased to match enum constant names; an unknown name leaves UNKNOWN
                    // instead of failing the whole element.
                    mType = WidgetElementType.valueOf(value.toUpperCase());
                } catch (IllegalArgumentException e) {
                    mType = WidgetElementType.UNKNOWN;
                }
            } else if (name.equals("data")) {
                mData = value;
            } else if (name.equals("padding")) {
                // Converted with the host's display metrics, and the one value is copied to all
                // four sides.
                int padding = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
                mPaddingLeft = mPaddingTop = mPaddingRight = mPaddingBottom = padding;
            } else if (name.equals("paddingLeft")) {
                mPaddingLeft = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
            } else if (name.equals("paddingTop")) {
                mPaddingTop = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
            } else if (name.equals("paddingRight")) {
                mPaddingRight = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
            } else if (name.equals("paddingBottom")) {
                mPaddingBottom = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
            } else if (name.equals("visibility")) {
                // Any value other than gone or invisible, a misspelling included, counts as
                // visible.
                if ("gone".equals(value)) {
                    mVisibility = GONE;
                } else if ("invisible".equals(value)) {
                    mVisibility = INVISIBLE;
                } else {
                    mVisibility = VISIBLE;
                }
            } else if (name.equals("background")) {
                // A leading # means a colour string for Color.parseColor, which throws
                // IllegalArgumentException on a colour it cannot read; any other value is looked
                // up by name on the host.
                if (value.startsWith("#")) {
                    SolidColorDrawable color = new SolidColorDrawable();
                    color.setColor(Color.parseColor(value));
                    mBackground = color;
                } else {
                    mBackground = host.findElement(value);
                }
            } else if (name.equals("pivotX")) {
                // Stored as a float from an int dimension; getRotationPivot treats only a negative
                // value as unset.
                mPivotX = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
            } else if (name.equals("pivotY")) {
                mPivotY = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
            }
        }
    }

    public Context getContext() {
        return mHost.getContext();
    }

    public Resources getResources() {
        return mHost.getResources();
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        mLayoutParams = params;
    }

    @Override
    public void onFinishInflate() {
    }

    @Override
    public int getVisibility() {
        return mVisibility;
    }

    public void setVisibility(int visibility) {
        // Only a real change asks for a new layout and a redraw, since GONE children take no space
        // in the groups and draw skips any element that is not VISIBLE.
        if (mVisibility != visibility) {
            mVisibility = visibility;
            requestLayout();
            invalidate();
        }
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getRight() {
        return mRight;
    }

    public int getBottom() {
        return mBottom;
    }

    public int getWidth() {
        return mRight - mLeft;
    }

    public int getHeight() {
        return mBottom - mTop;
    }

    /**
     * Strips the state bits; for example, a size of 120 with MEASURED_STATE_TOO_SMALL set returns
     * 120.
     */
    @Override
    public int getMeasuredWidth() {
        return mMeasuredWidth & View.MEASURED_SIZE_MASK;
    }

    @Override
    public int getMeasuredHeight() {
        return mMeasuredHeight & View.MEASURED_SIZE_MASK;
    }

    @Override
    public int getMeasuredWidthAndState() {
        return mMeasuredWidth;
    }

    @Override
    public int getMeasuredHeightAndState() {
        return mMeasuredHeight;
    }

    /**
     * Keeps the width state in the top byte and shifts the height state down into the lower bits,
     * the packing View uses, so a parent can pass the result on to resolveSizeAndState.
     */
    @Override
    public int getMeasuredState() {
        return (mMeasuredWidth & View.MEASURED_STATE_MASK)
                | ((mMeasuredHeight >> View.MEASURED_HEIGHT_STATE_SHIFT)
                & (View.MEASURED_STATE_MASK >> View.MEASURED_HEIGHT_STATE_SHIFT));
    }

    /**
     * Subclasses must call this from onMeasure; the values may carry state bits from
     * resolveSizeAndState.
     */
    protected final void setMeasuredDimension(int measuredWidth, int measuredHeight) {
        mMeasuredWidth = measuredWidth;
        mMeasuredHeight = measuredHeight;
    }

    /** Same rule as View.resolveSizeAndState. */
    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        return View.resolveSizeAndState(size, measureSpec, childMeasuredState);
    }

    @Override
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Default size: the background's intrinsic size, or the spec size when exact. */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A negative intrinsic size (no natural size) counts as 0 and padding is added; then the
        // spec decides: EXACTLY gives the spec size, AT_MOST caps the size and sets the too-small
        // bit when it is exceeded, and UNSPECIFIED keeps it. For example, a 48-pixel background
        // with 4 padding per side under AT_MOST 40 measures 40 with the flag set.
        int width = mBackground != null ? Math.max(mBackground.getIntrinsicWidth(), 0) : 0;
        int height = mBackground != null ? Math.max(mBackground.getIntrinsicHeight(), 0) : 0;
        setMeasuredDimension(resolveSizeAndState(width + mPaddingLeft + mPaddingRight, widthMeasureSpec, 0),
                resolveSizeAndState(height + mPaddingTop + mPaddingBottom, heightMeasureSpec, 0));
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Stored before the background is resized and before onLayout runs, so subclasses see the
        // new getWidth and getHeight.
        mLeft = l;
        mTop = t;
        mRight = r;
        mBottom = b;
        if (mBackground != null) {
            // The background fills the box from its own origin because draw translates the canvas
            // to the element's left and top first.
            mBackground.setBounds(new Rect(0, 0, r - l, b - t));
        }
        onLayout(l, t, r, b);
    }

    protected void onLayout(int l, int t, int r, int b) {
    }

    /**
     * Draws at the element's position, turned by the rotation set last: background, content, then
     * children (for groups).
     */
    @Override
    public void draw(Canvas canvas) {
        // INVISIBLE and GONE both draw nothing, children included.
        if (mVisibility != VISIBLE) {
            return;
        }
        // Saved so the translation and rotation stay local to this element and its children;
        // restoreToCount also drops any saves a subclass left open.
        int saveCount = canvas.save();
        canvas.translate(mLeft, mTop);
        if (mRotation != 0) {
            // The pivot is in element coordinates because the canvas is already translated; the
            // background turns together with the content.
            canvas.rotate(mRotation, mRotationPivotX, mRotationPivotY);
        }
        if (mBackground != null) {
            mBackground.draw(canvas);
        }
        onDraw(canvas);
        dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    protected void onDraw(Canvas canvas) {
    }

    protected void dispatchDraw(Canvas canvas) {
    }

    @Override
    public void drawableStateChanged() {
    }

    @Override
    public boolean swapHost(UIElementHost host) {
        // Returns whether the host changed; position and layout params are kept as they are.
        if (mHost == host) {
            return false;
        }
        mHost = host;
        return true;
    }

    @Override
    public WidgetElementType getType() {
        return mType;
    }

    @Override
    public String getData() {
        return mData;
    }

    @Override
    public Set<UIElement> findElementByType(WidgetElementType type) {
        // A leaf can match only itself; each call builds a new set, which is empty when the type
        // differs.
        Set<UIElement> result = new HashSet<UIElement>();
        if (getType() == type) {
            result.add(this);
        }
        return result;
    }

    public void setBackground(BaseDrawable background) {
        mBackground = background;
        if (background != null) {
            // Sized from the current bounds, which are 0 by 0 before the first layout; layout sets
            // them again.
            background.setBounds(new Rect(0, 0, getWidth(), getHeight()));
        }
        invalidate();
    }

    /** Turns the element by degrees around (px, py), in the element's own coordinates. */
    public void setRotation(float degrees, float px, float py) {
        mRotation = degrees;
        mRotationPivotX = px;
        mRotationPivotY = py;
        invalidate();
    }

    /** The pivotX/pivotY attributes, else the middle of the element. */
    public PointF getRotationPivot() {
        // For example, a 200 by 100 element with no pivot attributes turns around (100, 50); a
        // pivotX of 0 is kept, since only a negative value means unset.
        return new PointF(mPivotX >= 0 ? mPivotX : getWidth() / 2f,
                mPivotY >= 0 ? mPivotY : getHeight() / 2f);
    }

    public void requestLayout() {
        if (mHost != null) {
            // The request goes to the host as a whole; the element does not re-measure itself.
            mHost.requestLayout();
        }
    }

    public void invalidate() {
        if (mHost != null) {
            // The redraw covers the box stored by the last layout, in the parent's coordinates.
            mHost.invalidate(mLeft, mTop, mRight, mBottom);
        }
    }
}
