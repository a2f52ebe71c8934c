/*
 * Sizes and positions each child as a fraction of this element's measured space, on top of normal
 * frame layout. Percent attributes are read into the nested LayoutParams when params are built
 * from a UIAttributeSet. On each measure pass onMeasure turns every non-negative fraction into
 * pixel width, height or margins and lets the frame superclass measure. It then measures again
 * with wrap_content for children that reported too small and were originally wrap_content. The
 * pixel values are written into the children's own params, so they are recomputed and replaced on
 * every pass.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.DensityUtil;
import unnamed.UIElement;
import unnamed.UIElementHost;

public class PercentElement extends FrameElement {

    public PercentElement(UIElementHost host) {
        this(host, (AttributeSet) null);
    }

    public PercentElement(UIElementHost host, AttributeSet attrs) {
        super(host, attrs);
    }

    public PercentElement(UIElementHost host, UIAttributeSet attrSet) {
        super(host, attrSet);
    }


    /**
     * The spec sizes are the base whatever the spec mode is: with widthPercent 0.5 and a width
     * spec size of 1080 the child width becomes 540, and a fraction of 0 yields 0 pixels because
     * only the -1 default is skipped.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            final UIElement child = getChildAt(i);
            // The cast expects every child to carry this class's LayoutParams, the only type
            // checkLayoutParams accepts.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.widthPercent >= 0) {
                lp.width = (int) (lp.widthPercent * parentWidth);
            }
            if (lp.heightPercent >= 0) {
                lp.height = (int) (lp.heightPercent * parentHeight);
            }
            if(lp.marginLeftPercent >=0) {
                lp.leftMargin = (int) (lp.marginLeftPercent * parentWidth);
            }
            if(lp.marginTopPercent >=0) {
                lp.topMargin = (int) (lp.marginTopPercent * parentHeight);
            }
            if(lp.marginRightPercent>=0) {
                lp.rightMargin = (int) (lp.marginRightPercent * parentWidth);
            }
            if(lp.marginBottomPercent>=0) {
                lp.bottomMargin = (int) (lp.marginBottomPercent * parentHeight);
            }
        }
        // Must run after the conversion loop so the frame measurement sees the pixel sizes just
        // written.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children that were too small for their percent size fall back to wrap_content
        boolean layo = false;
        for (int i = 0; i < count; ++i) {
            final UIElement child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Only children with a positive percent whose size was wrap_content when their params
            // were created get the fallback; a percent of exactly 0 never triggers it.
            if ((child.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL) == View.MEASURED_STATE_TOO_SMALL
                    && lp.widthPercent > 0
                    && lp.originalWidth == LayoutParams.WRAP_CONTENT
                    ) {
                lp.width = LayoutParams.WRAP_CONTENT;
                layo = true;
            }
            if ((child.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL) == View.MEASURED_STATE_TOO_SMALL
                    && lp.heightPercent > 0
                    && lp.originalHeight == LayoutParams.WRAP_CONTENT
                    ) {
                lp.height = LayoutParams.WRAP_CONTENT;
                layo = true;
            }
        }
        // A second measure pass is needed only when some size was reset, since the first pass
        // measured with the percent sizes.
        if(layo) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(UIAttributeSet attrs) {
        // The superclass reads the standard frame attributes first; copying them into this class's
        // params records that width and height as the original sizes.
        FrameLayout.LayoutParams layoutParams = super.generateLayoutParams(attrs);
        LayoutParams newParams = new LayoutParams(layoutParams);
        int size = attrs.attributeCount();
        for (int i = 0; i < size; ++i) {
            String key = attrs.attributeName(i);
            String value = attrs.attributeValue(i);
            if (key.equals("layout_widthPercent")) {
                newParams.widthPercent = DensityUtil.parsePercent(value);

            } else if (key.equals("layout_heightPercent")) {
                newParams.heightPercent = DensityUtil.parsePercent(value);
            } else if (key.equals("layout_marginPercent")) {
                // The shared margin fills only sides still at -1, while a side-specific attribute
                // overwrites whatever is there, so a side-specific value wins in either attribute
                // order.
                float marginPercent = DensityUtil.parsePercent(value);
                newParams.marginLeftPercent = (newParams.marginLeftPercent < 0) ? marginPercent : newParams.marginLeftPercent;
                newParams.marginTopPercent = (newParams.marginTopPercent < 0) ? marginPercent : newParams.marginTopPercent;
                newParams.marginRightPercent = (newParams.marginRightPercent < 0) ? marginPercent :newParams. marginRightPercent;
                newParams.marginBottomPercent = (newParams.marginBottomPercent < 0) ? marginPercent: newParams.marginBottomPercent;
            } else if (key.equals("layout_marginLeftPercent")) {
                newParams.marginLeftPercent = DensityUtil.parsePercent(value);
            } else if (key.equals("layout_marginTopPercent")) {
                newParams.marginTopPercent = DensityUtil.parsePercent(value);
            } else if (key.equals("layout_marginRightPercent")) {
                newParams.marginRightPercent = DensityUtil.parsePercent(value);
            } else if (key.equals("layout_marginBottomPercent")) {
                newParams.marginBottomPercent = DensityUtil.parsePercent(value);
            }
        }
        return newParams;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type fail this check, including plain FrameLayout params.
        return p instanceof PercentElement.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PercentElement.LayoutParams(p);
    }

    /**
     * Each percent field uses -1 to mean unset; originalWidth and originalHeight keep the width
     * and height present when the params were constructed, which onMeasure compares against
     * WRAP_CONTENT.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public float widthPercent = -1;
        public float heightPercent = -1;
        public float marginLeftPercent = -1;
        public float marginTopPercent = -1;
        public float marginRightPercent = -1;
        public float marginBottomPercent = -1;
        protected float originalWidth;
        protected float originalHeight;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            saveOriginalSize();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            saveOriginalSize();
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            saveOriginalSize();
        }

        public LayoutParams(FrameLayout.LayoutParams source) {
            // Goes through the margin constructor, which does not take gravity, so gravity is
            // copied afterwards.
            this((ViewGroup.MarginLayoutParams) source);
            this.gravity = source.gravity;
        }

        private void saveOriginalSize() {
            this.originalWidth = this.width;
            this.originalHeight = this.height;
        }
    }
}
