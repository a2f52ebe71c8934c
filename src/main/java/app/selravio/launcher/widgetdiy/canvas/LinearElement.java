/*
 * Places its children one after another along the orientation axis, with their margins between
 * them, and positions each across the axis from its gravity. The first measuring pass gives each
 * non-gone child its natural size and passes on the space used so far. When any child has weight
 * and the spec along the axis is exact, a second pass gives each weighted child an exact size: its
 * first size plus its share of the space left. Layout then walks the children in order with a
 * running position, using the measured sizes. Children need LinearLayout.LayoutParams, built by
 * generateLayoutParams.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.UIElement;
import unnamed.UIElementHost;

/**
 * Lines its children up in a row (orientation="horizontal", the default) or a column
 * (orientation="vertical") like a LinearLayout. Space left over under an exact size goes to the
 * children by layout_weight; layout_gravity places a child across the line.
 */
public class LinearElement extends UIElementGroup {

    /**
     * Horizontal unless an orientation attribute says vertical.
     */
    private int mOrientation = LinearLayout.HORIZONTAL;

    public LinearElement(UIElementHost host) {
        super(host);
    }

    public LinearElement(UIElementHost host, AttributeSet attrs) {
        super(host, attrs);
        for (int i = 0, count = attrs == null ? 0 : attrs.getAttributeCount(); i < count; i++) {
            if (attrs.getAttributeName(i).equals("orientation")) {
                String value = attrs.getAttributeValue(i);
                // This form also accepts the numeric constant as text, so "1" means vertical; any
                // other value means horizontal.
                mOrientation = "vertical".equals(value) || String.valueOf(LinearLayout.VERTICAL).equals(value)
                        ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
            }
        }
    }

    public LinearElement(UIElementHost host, UIAttributeSet attrs) {
        super(host, attrs);
        for (int i = 0, count = attrs.attributeCount(); i < count; i++) {
            if (attrs.attributeName(i).equals("orientation")) {
                // Only the word vertical is recognised here, so "1" stays horizontal.
                mOrientation = "vertical".equals(attrs.attributeValue(i))
                        ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        final int count = getChildCount();
        int used = 0;
        int across = 0;
        // Sum of the weights of non-gone children; in the second pass it shrinks as each share is
        // handed out.
        float totalWeight = 0;

        for (int i = 0; i < count; i++) {
            final UIElement child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            totalWeight += lp.weight;
            if (horizontal) {
                // used is passed as the space taken so far along the axis, so each child is
                // measured against what earlier siblings left.
                measureChildWithMargins(child, widthMeasureSpec, used, heightMeasureSpec, 0);
                used += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                across = Math.max(across, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, used);
                used += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                across = Math.max(across, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
        }

        final int alongSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
        final int alongPadding = horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        final int acrossPadding = horizontal ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();

        // Leftover space under an exact size is shared out by weight.
        if (totalWeight > 0 && View.MeasureSpec.getMode(alongSpec) == View.MeasureSpec.EXACTLY) {
            // Negative when the children already overflow, so weighted children then shrink, but
            // never below 0.
            int remaining = View.MeasureSpec.getSize(alongSpec) - alongPadding - used;
            // The totals restart because every child, weighted or not, is added back with its
            // final size.
            used = 0;
            across = 0;
            for (int i = 0; i < count; i++) {
                final UIElement child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                int size = horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
                if (lp.weight > 0) {
                    // Each share is the remaining space times this weight over the weight still
                    // unassigned, so rounding leftovers roll on to later children; 100 pixels over
                    // weights 1, 1, 1 gives 33, then 33 (67 * 1 / 2), then 34.
                    int share = (int) (remaining * lp.weight / totalWeight);
                    remaining -= share;
                    totalWeight -= lp.weight;
                    size = Math.max(0, size + share);
                    // Weighted children get an exact size along the axis and a fresh spec across
                    // it from their own width or height.
                    int exact = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
                    if (horizontal) {
                        child.measure(exact, getChildMeasureSpec(heightMeasureSpec,
                                acrossPadding + lp.topMargin + lp.bottomMargin, lp.height));
                    } else {
                        child.measure(getChildMeasureSpec(widthMeasureSpec,
                                acrossPadding + lp.leftMargin + lp.rightMargin, lp.width), exact);
                    }
                }
                // Unweighted children keep their first-pass size here.
                used += size + (horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin);
                across = Math.max(across, horizontal
                        ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                        : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
        }

        // Along and across are mapped back to width and height; a horizontal row using 150 with 4
        // padding per side measures 158 wide before the spec is applied.
        int width = horizontal ? used + alongPadding : across + acrossPadding;
        int height = horizontal ? across + acrossPadding : used + alongPadding;
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(int l, int t, int r, int b) {
        final boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        // Advances by margin, size and margin for each child, so the margins of neighbours add up
        // instead of overlapping.
        int pos = horizontal ? getPaddingLeft() : getPaddingTop();
        final int acrossStart = horizontal ? getPaddingTop() : getPaddingLeft();
        // The across bounds are local, from the padding to the element's size minus padding.
        final int acrossEnd = horizontal ? b - t - getPaddingBottom() : r - l - getPaddingRight();

        for (int i = 0, count = getChildCount(); i < count; i++) {
            final UIElement child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            // -1 means no layout_gravity was given, and it is treated as top left.
            final int gravity = lp.gravity == -1 ? Gravity.TOP | Gravity.LEFT : lp.gravity;
            if (horizontal) {
                // Gravity is used only across the axis; along it, the running position decides.
                int childTop = childTop(gravity, acrossStart, acrossEnd, height, lp);
                pos += lp.leftMargin;
                child.layout(pos, childTop, pos + width, childTop + height);
                pos += width + lp.rightMargin;
            } else {
                int childLeft = childLeft(gravity, acrossStart, acrossEnd, width, lp);
                pos += lp.topMargin;
                child.layout(childLeft, pos, childLeft + width, pos + height);
                pos += height + lp.bottomMargin;
            }
        }
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(UIAttributeSet attrs) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(super.generateLayoutParams(attrs));
        for (int i = 0, count = attrs.attributeCount(); i < count; i++) {
            String name = attrs.attributeName(i);
            String value = attrs.attributeValue(i);
            if (name.equals("layout_weight")) {
                // Float.parseFloat throws NumberFormatException for a weight that is not a number.
                params.weight = Float.parseFloat(value);
            } else if (name.equals("layout_gravity")) {
                params.gravity = parseGravity(value);
            } else {
                // Every attribute other than these two is offered to parseMargin.
                parseMargin(params, name, value);
            }
        }
        return params;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only LinearLayout.LayoutParams pass, matching the casts in onMeasure and onLayout.
        return p instanceof LinearLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Keeps the width and height of other params, with weight 0, gravity -1 and no margins.
        return new LinearLayout.LayoutParams(p);
    }
}
