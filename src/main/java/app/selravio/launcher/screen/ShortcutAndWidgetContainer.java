/*
 * Places a CellLayout's item views on a grid of fixed cells. setCellDimensions stores the cell
 * size, and onMeasure has each child's CellLayout.LayoutParams turn its cell and span into pixel
 * bounds. onLayout then puts each child at those bounds, and getChildAt(x, y) finds the child
 * covering a cell from the same params. Cell sizes start at zero, so they must be set before
 * measuring.
 */
package app.selravio.launcher.screen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The child of a CellLayout that holds its icons and widgets and places each at the cells its
 * CellLayout.LayoutParams name.
 */
public class ShortcutAndWidgetContainer extends ViewGroup {

    private int cellWidth;
    private int cellHeight;

    public ShortcutAndWidgetContainer(Context context) {
        super(context);
    }

    public void setCellDimensions(int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /**
     * The child that covers the cell, or null.
     */
    public View getChildAt(int x, int y) {
        // Scans children in index order and returns the first that covers the cell. Example: a 2x2
        // item at (1,1) covers columns 1–2 and rows 1–2, so (2,2) finds it and (3,1) does not.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
            if (lp.cellX <= x && x < lp.cellX + lp.cellHSpan
                    && lp.cellY <= y && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            measureChild(getChildAt(i));
        }
        // Takes the parent's sizes whatever the spec mode, so the container fills all the space
        // its CellLayout gives it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    public void measureChild(View child) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
        // lp.setup derives width, height, x and y from the cell size; onLayout relies on these
        // values being current.
        lp.setup(cellWidth, cellHeight);
        // Negative sizes are clamped to 0 so the exact spec stays valid.
        child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lp.width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, lp.height), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Gone children are not laid out and keep their earlier bounds.
            if (child.getVisibility() != GONE) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Press state shows at once instead of waiting to see whether the touch becomes a scroll.
        return false;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CellLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Children added with other params are converted, and children added without params get a
        // single cell at (0,0), so every child can be cast to CellLayout.LayoutParams.
        return new CellLayout.LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new CellLayout.LayoutParams(0, 0, 1, 1);
    }
}
