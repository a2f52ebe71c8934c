/*
 * Shows only part of a child drawable, a part whose size follows the level on a 0 to 10,000 scale
 * and which grows from the side or centre chosen by a set of direction bits. Inflation reads the
 * child, the direction and the rounded-corner flag from XML. A change of level or bounds passes
 * the value on to the child, then updateClip recomputes clipRect, and clipPath when corners are
 * rounded, from the inherited bounds and level. draw only reads that shared state, so the clip
 * stays as the last level or bounds change left it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Draws a child drawable clipped in a given direction. The level ranges
 * from 0 to 10,000, 5,000 meaning half of the child is drawn.
 */

public class ClipDrawable extends BaseDrawable implements Cloneable {

    /** Direction flags used by the "direction" attribute */
    private static final class Gravity {
        /**
         * Each axis uses two bits, and the centre value of an axis is the OR of its two ends, so
         * "left|right" gives the same 3 as "center-horizontal"; the masks pick one axis out of a
         * combined value.
         */
        static final int LEFT = 1;
        static final int RIGHT = 2;
        static final int CENTER_HORIZONTAL = 3;
        static final int HORIZONTAL_GRAVITY_MASK = 3;
        static final int TOP = 0x1000;
        static final int BOTTOM = 0x2000;
        static final int CENTER_VERTICAL = 0x3000;
        static final int VERTICAL_GRAVITY_MASK = 0x3000;
        /**
         * Sets both centre values at once, 0x3000 | 0x0003.
         */
        static final int CENTER = 0x3003;
    }

    /**
     * Drawable being clipped; when it is null, draw only sets up a clip and the intrinsic sizes
     * report -1.
     */
    private BaseDrawable child;

    /**
     * OR of Gravity bits; a horizontal part of 0 keeps the full width and a vertical part of 0
     * keeps the full height.
     */
    private int gravity;

    /**
     * Reused by every updateClip call and read by draw when corners are square.
     */
    private RectF clipRect = new RectF();

    // Rounded Corners

    private boolean roundedCorners;

    /**
     * Reset and rebuilt from clipRect by updateClip only while roundedCorners is set.
     */
    private Path clipPath = new Path();

    /**
     * No clip is computed here; clipRect stays empty until applyLevel or applyBounds runs.
     */
    public ClipDrawable(BaseDrawable d, int direction) {
        child = d;
        this.gravity = direction;
    }

    public ClipDrawable() {
        this(null, 0);
    }

    @Override
    public void inflate(UIElementHost host, XmlPullParser parser,
            AttributeSet attrs) throws IOException, XmlPullParserException {
        int count = attrs.getAttributeCount();
        for (int x = 0; x < count; x++) {
            String uri = attrs.getAttributeName(x);
            String value = attrs.getAttributeValue(x);

            // Looks the child up by name on the host; a nested element read below replaces it.
            if (uri.equals("image")) {
                child = host.findElement(value);
            } else if (uri.equals("direction")) {
                // Tokens are split on '|' and ORed together, so "left|top" yields 0x1001; unknown
                // tokens add nothing.
                String[] elements = value.split("\\|");

                // Cleared first so the attribute replaces any direction given to the constructor
                // instead of adding to it.
                gravity = 0;

                for (String s : elements) {
                    if (s.equals("left")) {
                        gravity |= Gravity.LEFT;
                    } else if (s.equals("right")) {
                        gravity |= Gravity.RIGHT;
                    } else if (s.equals("center-horizontal")) {
                        gravity |= Gravity.CENTER_HORIZONTAL;
                    } else if (s.equals("top")) {
                        gravity |= Gravity.TOP;
                    } else if (s.equals("bottom")) {
                        gravity |= Gravity.BOTTOM;
                    } else if (s.equals("center-vertical")) {
                        gravity |= Gravity.CENTER_VERTICAL;
                    } else if (s.equals("center")) {
                        gravity |= Gravity.CENTER;
                    }
                }
            } else if (uri.equals("isRoundedCorners")) {
                // Any other value leaves the flag as it was, false unless set earlier.
                if (value.equals("true"))
                    this.roundedCorners = true;
            }
        }

        // The loop ends at the end tag at this element's own depth, so end tags of nested elements
        // do not stop it; each start tag it sees replaces child, so the last one wins.
        int depth = parser.getDepth();
        int next;
        while (((next = parser.next()) != XmlPullParser.END_DOCUMENT) &&
                (next != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (next != XmlPullParser.START_TAG) {
                continue;
            }
            child = inflateChild(host, parser, attrs);
        }

        if (child == null) {
            Log.w(tag, "No image specified for <clip>");
        }

        // Recompute the clip now that the direction and the child may have changed.
        applyLevel(getLevel());
    }

    @Override
    public void draw(Canvas canvas) {
        // Restoring to this saved count below keeps the clip from applying to whatever is drawn
        // after this drawable.
        int count = canvas.save();

        if (roundedCorners) {
            canvas.clipPath(clipPath);
        } else {
            canvas.clipRect(clipRect);
        }

        if (child != null)
            child.draw(canvas);

        canvas.restoreToCount(count);
    }

    @Override
    protected boolean applyLevel(int level) {
        // The child gets the level first, then the clip is rebuilt from it and a redraw is
        // requested; true reports a change on every call.
        if (child != null)
            child.setLevel(level);

        updateClip();
        invalidateSelf();
        return true;
    }

    @Override
    protected void applyBounds(Rect bounds) {
        // The child is laid out over the whole bounds and the clip hides part of it, so the level
        // never resizes the child itself.
        if (child != null)
            child.setBounds(bounds);

        updateClip();
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return child != null ? child.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return child != null ? child.getIntrinsicHeight() : -1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Computes the clip rectangle from the bounds, the level and the direction,
     * and adds the rounded outline to the clip path when enabled.
     */

    private void updateClip() {

        // The level sets the visible fraction: with RIGHT, bounds 0 to 200 and level 2500, left
        // becomes 0 + 200 * 7500 / 10000 = 150, so the right 50 px show; level 10000 shows all of
        // it.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                clipRect.left = bounds.left + bounds.width() * 1.0f * (10000 - level) / 10000.0f;
                clipRect.right = bounds.right;
                break;
            case Gravity.CENTER_HORIZONTAL:
                // Centre trims half of the hidden part from each side: width 200 at level 5000
                // gives left 50 and right 150.
                clipRect.left = bounds.left + bounds.width() * 0.5f * (10000 - level) / 10000.0f;
                clipRect.right = bounds.right - bounds.width() * 0.5f * (10000 - level) / 10000.0f;
                break;
            case Gravity.LEFT:
                clipRect.left = bounds.left;
                clipRect.right = bounds.right - bounds.width() * 1.0f * (10000 - level) / 10000.0f;
                break;
            default:
                // no horizontal direction: full width
                clipRect.left = bounds.left;
                clipRect.right = bounds.right;
        }

        // same thing for vertical

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            // Same scheme on the height: BOTTOM keeps the lower part and moves top down, TOP keeps
            // the upper part and moves bottom up.
            case Gravity.BOTTOM:
                clipRect.top = bounds.top + bounds.height() * 1.0f * (10000 - level) / 10000.0f;
                clipRect.bottom = bounds.bottom;
                break;
            case Gravity.CENTER_VERTICAL:
                clipRect.top = bounds.top + bounds.height() * 0.5f * (10000 - level) / 10000.0f;
                clipRect.bottom = bounds.bottom - bounds.height() * 0.5f * (10000 - level) / 10000.0f;
                break;
            case Gravity.TOP:
                clipRect.top = bounds.top;
                clipRect.bottom = bounds.bottom - bounds.height() * 1.0f * (10000 - level) / 10000.0f;
                break;
            default:
                // no vertical direction: full height
                clipRect.top = bounds.top;
                clipRect.bottom = bounds.bottom;
        }

        // Each horizontal end is a half circle of radius height / 2 centred on the clipped edge,
        // so it reaches past clipRect by that radius: a rect 20 tall clipped with LEFT at level 0
        // still shows a half circle 10 px wide.
        if (roundedCorners) {
            clipPath.reset();
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT: {
                // rounded right end
                clipPath.moveTo(clipRect.right, clipRect.top);
                RectF destRect = new RectF();
                destRect.left = clipRect.right - clipRect.height() / 2;
                destRect.top = clipRect.top;
                destRect.right = clipRect.right + clipRect.height() / 2;
                destRect.bottom = clipRect.bottom;
                // Sweeping +180 from -90 runs clockwise from the top of the oval through its
                // rightmost point to the bottom, so the cap bulges to the right.
                clipPath.arcTo(destRect, -90, 180);

                clipPath.lineTo(clipRect.left, clipRect.bottom);
                clipPath.lineTo(clipRect.left, clipRect.top);
                clipPath.close();
                break;
            }
            case Gravity.RIGHT: {
                // rounded left end
                clipPath.moveTo(clipRect.left, clipRect.top);

                RectF destRect = new RectF();
                destRect.left = clipRect.left - clipRect.height() / 2;
                destRect.top = clipRect.top;
                destRect.right = clipRect.left + clipRect.height() / 2;
                destRect.bottom = clipRect.bottom;
                // Sweeping -180 from -90 runs counterclockwise through the leftmost point, so this
                // cap bulges to the left.
                clipPath.arcTo(destRect, -90, -180);

                clipPath.lineTo(clipRect.right, clipRect.bottom);
                clipPath.lineTo(clipRect.right, clipRect.top);
                clipPath.close();
                break;
            }
            case Gravity.CENTER_HORIZONTAL: {
                // both ends rounded
                clipPath.moveTo(clipRect.right, clipRect.top);
                RectF destRect = new RectF();
                destRect.left = clipRect.right - clipRect.height() / 2;
                destRect.top = clipRect.top;
                destRect.right = clipRect.right + clipRect.height() / 2;
                destRect.bottom = clipRect.bottom;
                clipPath.arcTo(destRect, -90, 180);

                clipPath.lineTo(clipRect.left, clipRect.bottom);

                destRect = new RectF();
                destRect.left = clipRect.left - clipRect.height() / 2;
                destRect.top = clipRect.top;
                destRect.right = clipRect.left + clipRect.height() / 2;
                destRect.bottom = clipRect.bottom;
                // Starting at 90, the bottom, and sweeping 180 passes through the leftmost point
                // up to the top, closing the outline on the left.
                clipPath.arcTo(destRect, 90, 180);

                clipPath.lineTo(clipRect.left, clipRect.top);
                break;
            }
            default:
                break;
            }

        // Vertical caps use radius width / 2 and are appended to the same path, so when both axes
        // have a direction the clip holds two contours.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP: {
                // rounded bottom end
                clipPath.moveTo(clipRect.left, clipRect.bottom);

                RectF destRect = new RectF();
                destRect.left = clipRect.left;
                destRect.top = clipRect.bottom - clipRect.width() / 2;
                destRect.right = clipRect.right;
                destRect.bottom = clipRect.bottom + clipRect.width() / 2;
                // From the oval's left point, a -180 sweep passes through its bottom, so the cap
                // hangs below clipRect.bottom.
                clipPath.arcTo(destRect, 180, -180);

                clipPath.lineTo(clipRect.right, clipRect.top);
                clipPath.lineTo(clipRect.left, clipRect.top);
                clipPath.close();
                break;
            }
            case Gravity.BOTTOM: {
                // rounded top end
                clipPath.moveTo(clipRect.left, clipRect.top);

                RectF destRect = new RectF();
                destRect.left = clipRect.left;
                destRect.top = clipRect.top - clipRect.width() / 2;
                destRect.right = clipRect.right;
                destRect.bottom = clipRect.top + clipRect.width() / 2;
                // A +180 sweep from the left point passes through the top, bulging above
                // clipRect.top.
                clipPath.arcTo(destRect, 180, 180);

                clipPath.lineTo(clipRect.right, clipRect.bottom);
                clipPath.lineTo(clipRect.left, clipRect.bottom);
                clipPath.close();
                break;
            }
            case Gravity.CENTER_VERTICAL: {
                // both ends rounded
                clipPath.moveTo(clipRect.left, clipRect.bottom);

                RectF destRect = new RectF();
                destRect.left = clipRect.left;
                destRect.top = clipRect.bottom - clipRect.width() / 2;
                destRect.right = clipRect.right;
                destRect.bottom = clipRect.bottom + clipRect.width() / 2;
                clipPath.arcTo(destRect, 180, -180);

                clipPath.lineTo(clipRect.right, clipRect.top);

                destRect = new RectF();
                destRect.left = clipRect.left;
                destRect.top = clipRect.top - clipRect.width() / 2;
                destRect.right = clipRect.right;
                destRect.bottom = clipRect.top + clipRect.width() / 2;
                // From the right point, -180 passes through the top to the left point, where close
                // joins the contour back to its start.
                clipPath.arcTo(destRect, 0, -180);

                clipPath.close();
                break;
            }
            default:
                break;
        	}
        }
    }
}
