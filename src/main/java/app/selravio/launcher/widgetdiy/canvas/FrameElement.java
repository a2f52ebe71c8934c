/*
 * Stacks its children on top of one another, like a FrameLayout. Measuring takes two passes.
 * First, each non-gone child is measured against the frame's spec, and the frame takes the largest
 * child plus margins plus padding. Then children with match_parent in either direction are
 * measured again with an exact size cut from the frame's final size. Layout reads the measured
 * sizes and positions each child within the padded box from its gravity. Children must carry
 * FrameLayout.LayoutParams, which generateLayoutParams builds from layout_gravity and the margin
 * attributes.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.UIElement;
import unnamed.UIElementHost;

/**
 * Stacks its children like a FrameLayout: each is placed by its layout_gravity (default top left)
 * inside the padding, moved by its margins.
 */
public class FrameElement extends UIElementGroup {

    public FrameElement(UIElementHost host) {
        super(host);
    }

    public FrameElement(UIElementHost host, AttributeSet attrs) {
        super(host, attrs);
    }

    public FrameElement(UIElementHost host, UIAttributeSet attrs) {
        super(host, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int maxWidth = 0;
        int maxHeight = 0;
        // Collects the children's too-small flags so the frame can report them upward.
        int childState = 0;

        for (int i = 0; i < count; i++) {
            final UIElement child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Passes 0 as the used width and height because the children overlap and none
                // takes space from another.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                // The cast expects params built by generateLayoutParams; any other type throws
                // ClassCastException.
                final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                childState |= child.getMeasuredState();
            }
        }

        // Padding is added after the maximum, so it counts once; children 80 and 120 wide with 8
        // padding per side give 136.
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // The height state is shifted back up because getMeasuredState stored it in the lower
        // bits.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << View.MEASURED_HEIGHT_STATE_SHIFT));

        // match_parent children take the size the frame ended with
        for (int i = 0; i < count; i++) {
            final UIElement child = getChildAt(i);
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            // GONE children are skipped here too, and children with no match_parent keep their
            // first measurement.
            if (child.getVisibility() != GONE
                    && (lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.height == ViewGroup.LayoutParams.MATCH_PARENT)) {
                // The match_parent side gets the frame size minus padding and margins, clamped at
                // 0; the other side is worked out again from the original spec. For example, a
                // frame 300 wide with 10 padding and 5 margins per side gives an exact 270.
                int widthSpec = lp.width == ViewGroup.LayoutParams.MATCH_PARENT
                        ? View.MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft()
                        - getPaddingRight() - lp.leftMargin - lp.rightMargin), View.MeasureSpec.EXACTLY)
                        : getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight()
                        + lp.leftMargin + lp.rightMargin, lp.width);
                int heightSpec = lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                        ? View.MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop()
                        - getPaddingBottom() - lp.topMargin - lp.bottomMargin), View.MeasureSpec.EXACTLY)
                        : getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom()
                        + lp.topMargin + lp.bottomMargin, lp.height);
                // The frame's own size is already set and is not revisited after this second
                // measurement.
                child.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected void onLayout(int l, int t, int r, int b) {
        // The bounds start at 0 because draw translates to the frame's origin before the children
        // are drawn.
        final int parentLeft = getPaddingLeft();
        final int parentRight = r - l - getPaddingRight();
        final int parentTop = getPaddingTop();
        final int parentBottom = b - t - getPaddingBottom();

        for (int i = 0, count = getChildCount(); i < count; i++) {
            final UIElement child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            // -1 means no layout_gravity was given, and it becomes top left.
            int gravity = lp.gravity == -1 ? Gravity.TOP | Gravity.LEFT : lp.gravity;
            int childLeft = childLeft(gravity, parentLeft, parentRight, width, lp);
            int childTop = childTop(gravity, parentTop, parentBottom, height, lp);
            // Right and bottom come from the measured size, so a child larger than the frame
            // reaches past its box.
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(UIAttributeSet attrs) {
        // Starts from the base class's params, then parses layout_gravity and offers every other
        // attribute to parseMargin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(super.generateLayoutParams(attrs));
        for (int i = 0, count = attrs.attributeCount(); i < count; i++) {
            String name = attrs.attributeName(i);
            String value = attrs.attributeValue(i);
            if (name.equals("layout_gravity")) {
                params.gravity = parseGravity(value);
            } else {
                parseMargin(params, name, value);
            }
        }
        return params;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only FrameLayout.LayoutParams pass, the type the casts in onMeasure and onLayout need.
        return p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Keeps the width and height of other params, with gravity -1 and no margins.
        return new FrameLayout.LayoutParams(p);
    }
}
