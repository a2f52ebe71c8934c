package unnamed;

import android.graphics.Point;

/**
 * A line segment between two integer points.
 */
public class Line {

    public int startX;

    public int startY;

    public int endX;

    public int endY;

    public Line() {
        super();
    }

    public Line(Point p1, Point p2) {
        setPoints(p1.x, p1.y, p2.x, p2.y);
    }

    public void setPoints(int x1, int y1, int x2, int y2) {
        this.startX = x1;
        this.startY = y1;
        this.endX = x2;
        this.endY = y2;
    }

    /**
     * Checks whether the given point lies on this line segment.
     */
    public boolean isPointOnLine(Point point) {
        return isPointOnLineAt(point.x, point.y);
    }

    /**
     * Checks whether the given point lies on this line segment. The point must be
     * inside the segment's bounding box and collinear with both end points.
     */
    public boolean isPointOnLineAt(float x, float y) {
        // Rejects any point outside the bounding box before dividing, e.g. (5,5) against
        // (0,0)-(4,4) returns false at once.
        if (x > Math.max(startX, endX) || x < Math.min(startX, endX)
            || y > Math.max(startY, endY) || y < Math.min(startY, endY)) {
            return false;
        }
        // Check for a vertical line.
        if (startX == endX) {
            if (startX == x) {
                return true;
            }
        }
        // Check for a horizontal line.
        if (startY == endY) {
            if (startY == y) {
                return true;
            }
        }
        // Collinearity as equal cross products of the x/y offsets to each end, e.g. (2,2) on
        // (0,0)-(4,4): -2*2 equals 2*-2.
        return ((double)(startX-x) * (double)(endY-y)) ==
            ((double)(endX-x) * (double)(startY-y));
    }

    /**
     * Overrides the default equals method to compare the points of this line to another
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        final Line line = (Line) o;
        // Equal only when all four coordinates match in the same order, so a reversed segment is
        // not equal.
        return startX != line.startX
            || startY != line.startY
            || endX != line.endX
            || endY != line.endY ? false : true;
    }

    /**
     * Overrides the default hashCode method to include this entity's relevant data
     */
    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, in the same order, so equal lines
        // share a hash.
        int result = (startX != +0.0f ? Float.floatToIntBits(startX) : 0);
        result = 31 * result + (startY != +0.0f ? Float.floatToIntBits(startY) : 0);
        result = 31 * result + (endX != +0.0f ? Float.floatToIntBits(endX) : 0);
        result = 31 * result + (endY != +0.0f ? Float.floatToIntBits(endY) : 0);
        return result;
    }

    /**
     * Overrides the default toString implementation of this class to include the relevant data of this class
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Line(");
        sb.append(startX);
        sb.append(", ").append(startY);
        sb.append(" - ").append(endX);
        sb.append(", ").append(endY);
        sb.append(')');
        return sb.toString();
    }
}
