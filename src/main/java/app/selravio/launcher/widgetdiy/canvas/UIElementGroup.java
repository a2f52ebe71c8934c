/*
 * Keeps an ordered list of child elements and walks it, in the order added, to measure, draw, pass
 * on drawable-state changes, change host and search by type. Adding a child settles its layout
 * params (the child's own, else defaults, then the subclass's check and conversion), gives it this
 * group's host, appends it, and asks for layout and a redraw. Layout params come from a tag's
 * layout_width and layout_height, and child measure specs from the parent's spec by the platform
 * ViewGroup rule. Static gravity and placement helpers let subclasses position children inside
 * their bounds.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Set;

import unnamed.DensityUtil;
import unnamed.UIElement;
import unnamed.UIElementHost;
import unnamed.WidgetElementType;

/**
 * An element holding child elements, the way a ViewGroup holds views. Children get their layout
 * params from the layout_* attributes of their own tag: layout_width and layout_height here
 * (match_parent, fill_parent, wrap_content or a dimension), more in the subclasses.
 */
public abstract class UIElementGroup extends AbstractUIElement {

    /**
     * Insertion order is draw order, so a child added later paints over earlier ones; children
     * leave only all at once, through removeAllElement.
     */
    private final ArrayList<UIElement> mChildren = new ArrayList<UIElement>();

    public UIElementGroup(UIElementHost host) {
        super(host, (AttributeSet) null);
    }

    public UIElementGroup(UIElementHost host, AttributeSet attrs) {
        super(host, attrs);
    }

    public UIElementGroup(UIElementHost host, UIAttributeSet attrs) {
        super(host, attrs);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public UIElement getChildAt(int index) {
        return mChildren.get(index);
    }

    public void addElement(UIElement child) {
        // Uses the params the child already holds; if those are null, the two-argument form falls
        // back to WRAP_CONTENT both ways.
        addElement(child, child.getLayoutParams());
    }

    public void addElement(UIElement child, ViewGroup.LayoutParams params) {
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        // Subclasses override checkLayoutParams and generateLayoutParams to convert params to
        // their own type, such as the MarginLayoutParams that measureChildWithMargins casts to;
        // here any non-null params pass, so the conversion is never reached.
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        child.setLayoutParams(params);
        // A group child also passes the host on to its own children, so a whole subtree ends up on
        // the same host.
        child.swapHost(mHost);
        mChildren.add(child);
        requestLayout();
        invalidate();
    }

    public void removeAllElement() {
        // Removed children keep their params and host; the group just stops measuring and drawing
        // them.
        mChildren.clear();
        requestLayout();
        invalidate();
    }

    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return generateLayoutParams(new UIAttributeSet(attrs));
    }

    public ViewGroup.LayoutParams generateLayoutParams(UIAttributeSet attrs) {
        // Starting from the defaults means a missing layout_width or layout_height stays
        // WRAP_CONTENT, and a repeated attribute takes its last value; all other attributes are
        // ignored here.
        ViewGroup.LayoutParams params = generateDefaultLayoutParams();
        for (int i = 0, count = attrs.attributeCount(); i < count; i++) {
            String name = attrs.attributeName(i);
            String value = attrs.attributeValue(i);
            if (name.equals("layout_width")) {
                params.width = parseLayoutSize(value);
            } else if (name.equals("layout_height")) {
                params.height = parseLayoutSize(value);
            }
        }
        return params;
    }

    protected int parseLayoutSize(String value) {
        if ("match_parent".equals(value) || "fill_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else if ("wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Any other text, such as a dimension, is handed to DensityUtil.parseDimension with the
        // display metrics.
        return DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
    }

    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p != null;
    }

    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p;
    }

    protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        for (UIElement child : mChildren) {
            // GONE children are not measured and keep whatever size they had before.
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    protected void measureChild(UIElement child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Both paddings are taken off the parent's size: EXACTLY 300 with padding 10 on each side
        // gives EXACTLY 280 for MATCH_PARENT, AT_MOST 280 for WRAP_CONTENT, and EXACTLY 50 for a
        // width of 50.
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom(), lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    protected void measureChildWithMargins(UIElement child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        // The child's params must be MarginLayoutParams or the cast throws; widthUsed and
        // heightUsed are the room siblings already took, so AT_MOST 500 with margins 8 and 8 and
        // widthUsed 100 leaves AT_MOST 384.
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /** Same rule as ViewGroup.getChildMeasureSpec. */
    public static int getChildMeasureSpec(int spec, int padding, int childDimension) {
        return ViewGroup.getChildMeasureSpec(spec, padding, childDimension);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw onto the same canvas in list order; no translation or clipping is applied
        // here.
        for (UIElement child : mChildren) {
            child.draw(canvas);
        }
    }

    @Override
    public void drawableStateChanged() {
        for (UIElement child : mChildren) {
            child.drawableStateChanged();
        }
    }

    @Override
    public boolean swapHost(UIElementHost host) {
        // The result says only whether this group's own host changed; the children's results are
        // ignored.
        boolean changed = super.swapHost(host);
        for (UIElement child : mChildren) {
            child.swapHost(host);
        }
        return changed;
    }

    @Override
    public Set<UIElement> findElementByType(WidgetElementType type) {
        Set<UIElement> result = super.findElementByType(type);
        for (UIElement child : mChildren) {
            // Matches from every child subtree are added to the set super returned, so a search
            // reaches all descendants; this needs that set to be mutable.
            result.addAll(child.findElementByType(type));
        }
        return result;
    }

    /** Reads margins into params: layout_margin, layout_marginLeft/Top/Right/Bottom. */
    protected void parseMargin(ViewGroup.MarginLayoutParams params, String name, String value) {
        // Margin attributes apply in the order they are read: layout_margin sets all four sides,
        // so a side attribute read after it wins on that side, and one read before it is
        // overwritten.
        if (name.equals("layout_margin")) {
            int margin = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
            params.setMargins(margin, margin, margin, margin);
        } else if (name.equals("layout_marginLeft")) {
            params.leftMargin = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
        } else if (name.equals("layout_marginTop")) {
            params.topMargin = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
        } else if (name.equals("layout_marginRight")) {
            params.rightMargin = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
        } else if (name.equals("layout_marginBottom")) {
            params.bottomMargin = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
        }
    }

    /** Left edge of a child width wide between left and right, by its horizontal gravity and margins. */
    protected static int childLeft(int gravity, int left, int right, int width, ViewGroup.MarginLayoutParams lp) {
        // With left 0, right 100, width 40 and no margins, CENTER_HORIZONTAL gives 30 (40 with
        // leftMargin 10), RIGHT gives 60 less rightMargin, and LEFT or no horizontal gravity gives
        // leftMargin.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                return left + (right - left - width) / 2 + lp.leftMargin - lp.rightMargin;
            case Gravity.RIGHT:
                return right - width - lp.rightMargin;
            default:
                return left + lp.leftMargin;
        }
    }

    /** Top edge of a child height high between top and bottom, by its vertical gravity and margins. */
    protected static int childTop(int gravity, int top, int bottom, int height, ViewGroup.MarginLayoutParams lp) {
        // With top 0, bottom 200, height 50 and no margins, CENTER_VERTICAL gives 75, BOTTOM gives
        // 150 less bottomMargin, and TOP or no vertical gravity gives topMargin.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                return top + (bottom - top - height) / 2 + lp.topMargin - lp.bottomMargin;
            case Gravity.BOTTOM:
                return bottom - height - lp.bottomMargin;
            default:
                return top + lp.topMargin;
        }
    }

    /** "left|center_vertical" and the like, as android:gravity takes them. */
    protected static int parseGravity(String value) {
        int gravity = 0;
        // Tokens are not trimmed, so "left | top" matches nothing; unknown tokens are skipped, and
        // if none match the result is 0, which childLeft and childTop treat as left and top.
        for (String v : value.split("\\|")) {
            if ("left".equals(v)) {
                gravity |= Gravity.LEFT;
            } else if ("top".equals(v)) {
                gravity |= Gravity.TOP;
            } else if ("right".equals(v)) {
                gravity |= Gravity.RIGHT;
            } else if ("bottom".equals(v)) {
                gravity |= Gravity.BOTTOM;
            } else if ("center_horizontal".equals(v)) {
                gravity |= Gravity.CENTER_HORIZONTAL;
            } else if ("center_vertical".equals(v)) {
                gravity |= Gravity.CENTER_VERTICAL;
            } else if ("center".equals(v)) {
                gravity |= Gravity.CENTER;
            }
        }
        return gravity;
    }
}
