/*
 * Lays out child elements at fixed offsets, as the platform's AbsoluteLayout does. Each child's
 * position comes from AbsoluteLayout.LayoutParams, which generateLayoutParams builds from the
 * layout_x and layout_y attributes. onMeasure sizes the group to enclose every non-GONE child at
 * its offset. onLayout then places each such child at that offset, shifted by the left and top
 * padding. Both passes cast each child's params to AbsoluteLayout.LayoutParams, so children must
 * carry that type.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import unnamed.DensityUtil;
import unnamed.UIElement;
import unnamed.UIElementHost;

public class AbsoluteElement extends UIElementGroup {

    public AbsoluteElement(UIElementHost host) {
        super(host);
    }

    public AbsoluteElement(UIElementHost host,AttributeSet attrs) {
        super(host,attrs);
    }
    public AbsoluteElement(UIElementHost host, UIAttributeSet attrs) {
        super(host, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        int maxHeight = 0;
        int maxWidth = 0;

        // Find out how big everyone wants to be
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // Find rightmost and bottom-most child
        for (int i = 0; i < count; i++) {
            UIElement child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childRight;
                int childBottom;

                AbsoluteLayout.LayoutParams lp
                        = (AbsoluteLayout.LayoutParams) child.getLayoutParams();

                // A child's extent is its offset plus its measured size. For example, a child at
                // x=10 with width 50 and one at x=40 with width 30 give maxWidth 70, which becomes
                // 86 after adding 8px of left and right padding.
                childRight = lp.x + child.getMeasuredWidth();
                childBottom = lp.y + child.getMeasuredHeight();

                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }

        // Account for padding too
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // resolveSizeAndState caps the content size at an AT_MOST limit, or replaces it with the
        // size given by an EXACTLY spec.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(int l, int t, int r, int b) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            UIElement child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                AbsoluteLayout.LayoutParams lp =
                        (AbsoluteLayout.LayoutParams) child.getLayoutParams();

                // Offsets are relative to the padded content area, which matches the padding added
                // in onMeasure, so a child at x=0 starts at getPaddingLeft().
                int childLeft = lp.x + getPaddingLeft();
                int childTop = lp.y + getPaddingTop();

                child.layout(childLeft, childTop,
                         childLeft + child.getMeasuredWidth(),
                         childTop + child.getMeasuredHeight());

            }
        }


    }

    @Override
    public AbsoluteLayout.LayoutParams generateLayoutParams(UIAttributeSet attrs) {
        ViewGroup.LayoutParams lp = super.generateLayoutParams(attrs);

        // Width and height come from the base params. x and y start at 0 and change only if
        // layout_x or layout_y appear below. Other attribute names are ignored here.
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(lp);

        int attributeCount = attrs.attributeCount();
        for (int i = 0; i < attributeCount; i++) {
            String name = attrs.attributeName(i);
            String value = attrs.attributeValue(i);

            if (name.equals("layout_x")) {
                // DensityUtil.parseDimension turns the attribute text into a pixel value using the
                // current display metrics.
                layoutParams.x = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
            } else if (name.equals("layout_y")) {
                layoutParams.y = DensityUtil.parseDimension(value, getResources().getDisplayMetrics());
            }
        }

        return  layoutParams;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof AbsoluteLayout.LayoutParams;
    }

    /**
     * Wraps params of any other type in AbsoluteLayout.LayoutParams, the type that both layout
     * passes cast to.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new  AbsoluteLayout.LayoutParams(p);
    }
}
