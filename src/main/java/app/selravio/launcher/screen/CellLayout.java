/*
 * Lays out one page of a launcher grid of countX by countY equal cells, and keeps every item view
 * in a single ShortcutAndWidgetContainer child that it measures and places inside its padding.
 * onMeasure splits the padded space into cell sizes and passes them to the container, so the
 * cell-to-pixel helpers and the drop searches give meaningful pixels only after a measure pass. On
 * each touch down it records the touched cell in clickCell and in a reused CellInfo set as the
 * view's tag, without claiming the touch. It also draws edit-mode crosses on free cells and the
 * drop outline, and hides reorderable items while unlocked.
 */
package app.selravio.launcher.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.selravio.launcher.datamode.LauncherModel;

import unnamed.AppCore;
import unnamed.DeviceProfile;
import unnamed.ItemInfo;

/**
 * One page of the workspace (or the hotseat's row): a grid of countX by countY cells whose items
 * live in a ShortcutAndWidgetContainer. Views added to the CellLayout itself go into that
 * container.
 */
public class CellLayout extends ViewGroup {

    /**
     * Grid columns and rows, taken from the device profile at construction (4 when there is none
     * or it reports no positive value) and changed by setGridSize.
     */
    private int countX;
    private int countY;
    /**
     * Pixel size of one cell, set in onMeasure and zero before the first measure; every
     * cell-to-pixel conversion here multiplies by these.
     */
    private int cellWidth;
    private int cellHeight;
    private boolean isHotseat;
    private boolean showCross;
    /**
     * Starts true, so items are visible until unlockItems runs.
     */
    private boolean itemsLocked = true;

    private final ShortcutAndWidgetContainer shortcutsAndWidgets;
    /**
     * Refilled on each touch down and handed out by getClickCell as this same array, so a caller
     * holding it sees it change with the next touch.
     */
    private final int[] clickCell = new int[2];
    /**
     * In this view's coordinates; when empty, nothing is drawn.
     */
    private final Rect dragOutline = new Rect();
    private final Paint dragPaint = new Paint();
    private final Paint crossPaint = new Paint();
    /**
     * One instance reused for every touch down and set as this view's tag, so a reader keeping it
     * sees later touches overwrite it.
     */
    private final CellInfo cellInfo = new CellInfo();

    /**
     * What a touch down landed on: an item view (cell) or an empty cell.
     */
    public static final class CellInfo {
        /**
         * Null when the touch hit no visible item; the cell fields then hold the touched empty
         * cell with a 1 by 1 span.
         */
        public View cell;
        public int cellX = -1;
        public int cellY = -1;
        public int spanX;
        public int spanY;
        /**
         * Filled from the item's ItemInfo tag when it has one, otherwise from where this layout
         * sits.
         */
        public long screenId;
        public long container;

        @Override
        public String toString() {
            return "Cell[view=" + (cell == null ? "null" : cell.getClass()) + ", x=" + cellX + ", y=" + cellY + "]";
        }
    }

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default; without this the crosses and the drag outline would
        // never be drawn.
        setWillNotDraw(false);
        setClipToPadding(false);
        // With no AppCore instance or no profile, the grid falls back to 4 by 4.
        DeviceProfile profile = AppCore.getInstance() != null ? AppCore.getInstance().getDeviceProfile() : null;
        countX = profile != null && profile.numColumns > 0 ? profile.numColumns : 4;
        countY = profile != null && profile.numRows > 0 ? profile.numRows : 4;
        dragPaint.setColor(0x5533B5E5);
        crossPaint.setColor(0x99FFFFFF);
        // A stroke of 2 density-independent pixels keeps the crosses the same physical width
        // across screen densities.
        crossPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shortcutsAndWidgets = new ShortcutAndWidgetContainer(context);
        // super.addView goes straight to ViewGroup, bypassing this class's override that routes
        // views into the container.
        super.addView(shortcutsAndWidgets, -1, new LayoutParams(0, 0, countX, countY));
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return shortcutsAndWidgets;
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * Pixel sizes only change once the requested layout reruns onMeasure and recomputes cellWidth
     * and cellHeight; the children's own cell positions are not adjusted.
     */
    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        requestLayout();
        shortcutsAndWidgets.requestLayout();
        invalidate();
    }

    public void setIsHotseat(boolean hotseat) {
        // Only stored; onInterceptTouchEvent tells desktop from hotseat by the parent, not by this
        // flag.
        isHotseat = hotseat;
    }

    public boolean isHotseat() {
        return isHotseat;
    }

    /**
     * Layout editing: empty cells are marked with a cross.
     */
    public void setShowCross() {
        showCross = true;
        invalidate();
    }

    /**
     * Shows every item.
     */
    public void lockItems() {
        itemsLocked = true;
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            // Every child is made visible, whatever hid it.
            shortcutsAndWidgets.getChildAt(i).setVisibility(VISIBLE);
        }
    }

    /**
     * Hides every item that may move, leaving the fixed ones (the all apps button).
     */
    public void unlockItems() {
        itemsLocked = false;
        for (int i = 0; i < shortcutsAndWidgets.getChildCount(); i++) {
            View child = shortcutsAndWidgets.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Children with canReorder false keep their visibility, which is how the fixed items
            // stay on screen.
            if (lp.canReorder) {
                child.setVisibility(INVISIBLE);
            }
        }
    }

    public boolean areItemsLocked() {
        return itemsLocked;
    }

    public int[] getClickCell() {
        return clickCell;
    }

    public View getChildAt(int x, int y) {
        return shortcutsAndWidgets.getChildAt(x, y);
    }

    /**
     * Adds the child at the cells its params name. Fails (false) when the cell is off the grid.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params,
                                       boolean markCells) {
        final LayoutParams lp = params;
        // Only the origin cell is checked against the grid bounds; the spans are taken as given.
        if (lp.cellX >= 0 && lp.cellX <= countX - 1 && lp.cellY >= 0 && lp.cellY <= countY - 1) {
            // A negative span means the whole row or column: with countX 5, a cellHSpan of -1
            // becomes 5.
            if (lp.cellHSpan < 0) {
                lp.cellHSpan = countX;
            }
            if (lp.cellVSpan < 0) {
                lp.cellVSpan = countY;
            }
            // -1 leaves the view's existing id in place.
            if (childId != -1) {
                child.setId(childId);
            }
            // A view can have only one parent and addView throws if it already has one, so it is
            // detached from any earlier parent first.
            if (child.getParent() instanceof ViewGroup) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            shortcutsAndWidgets.addView(child, index, lp);
            // Items added while unlocked are hidden just as unlockItems hides existing ones.
            if (!itemsLocked && lp.canReorder) {
                child.setVisibility(INVISIBLE);
            }
            return true;
        }
        return false;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The container is the one view kept as a direct child.
        if (child == shortcutsAndWidgets) {
            super.addView(child, index, params);
            return;
        }
        LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        shortcutsAndWidgets.addView(child, index, lp);
    }

    @Override
    public void removeView(View view) {
        // The removal overrides act on the container's children, so the container itself stays
        // attached.
        shortcutsAndWidgets.removeView(view);
    }

    @Override
    public void removeViewInLayout(View view) {
        shortcutsAndWidgets.removeViewInLayout(view);
    }

    @Override
    public void removeAllViews() {
        shortcutsAndWidgets.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        shortcutsAndWidgets.removeAllViewsInLayout();
    }

    public boolean isOccupied(int x, int y, View ignore) {
        View child = shortcutsAndWidgets.getChildAt(x, y);
        // The ignored view counts as free, which lets an item test the cells it already covers.
        return child != null && child != ignore;
    }

    /**
     * True when every cell of the span is free of other items and on the grid.
     */
    public boolean isRegionVacant(int x, int y, int spanX, int spanY, View ignore) {
        // Spans past the edge fail: with countX 4, x 3 and spanX 2 give 5 > 4.
        if (x < 0 || y < 0 || x + spanX > countX || y + spanY > countY) {
            return false;
        }
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (isOccupied(i, j, ignore)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The first free span, row by row; false when there is none.
     */
    public boolean findCellForSpan(int[] cellXY, int spanX, int spanY) {
        // Rows are scanned top to bottom and each row left to right, so the top-left-most free
        // span wins; cellXY is untouched when false is returned.
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (isRegionVacant(x, y, spanX, spanY, null)) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The free span whose centre is nearest the point (in this view's coordinates); null when
     * the page is full.
     */
    public int[] findNearestVacantArea(int pixelX, int pixelY, int spanX, int spanY, View ignore, int[] result) {
        // Each vacant origin is scored by the distance from its region's centre to the point; only
        // a strictly smaller distance replaces the best, so ties keep the earlier one in row
        // order.
        double best = Double.MAX_VALUE;
        int[] found = null;
        int[] center = new int[2];
        for (int y = 0; y + spanY <= countY; y++) {
            for (int x = 0; x + spanX <= countX; x++) {
                if (!isRegionVacant(x, y, spanX, spanY, ignore)) {
                    continue;
                }
                regionToCenterPoint(x, y, spanX, spanY, center);
                double d = Math.hypot(center[0] - pixelX, center[1] - pixelY);
                if (d < best) {
                    best = d;
                    // A caller-supplied result is filled and returned; on a full page it is left
                    // as is and null comes back.
                    found = result != null ? result : new int[2];
                    found[0] = x;
                    found[1] = y;
                }
            }
        }
        return found;
    }

    /**
     * The cell under the point (in this view's coordinates), clamped to the grid.
     */
    public void pointToCellExact(int x, int y, int[] result) {
        final int hStartPadding = getPaddingLeft();
        final int vStartPadding = getPaddingTop();
        // Padding is removed, then integer division: with left padding 10 and cellWidth 100, x 265
        // gives 255 / 100 = 2. Zero cell sizes before a measure give cell 0.
        result[0] = cellWidth > 0 ? (x - hStartPadding) / cellWidth : 0;
        result[1] = cellHeight > 0 ? (y - vStartPadding) / cellHeight : 0;
        // Points in the padding or past the last cell map to the nearest edge cell: x 5 gives -5 /
        // 100 = 0, and x 900 on a 4-column grid gives 3.
        result[0] = Math.max(0, Math.min(result[0], countX - 1));
        result[1] = Math.max(0, Math.min(result[1], countY - 1));
    }

    public void cellToPoint(int cellX, int cellY, int[] result) {
        // Top-left pixel of the cell in this view's coordinates, ignoring any span.
        result[0] = getPaddingLeft() + cellX * cellWidth;
        result[1] = getPaddingTop() + cellY * cellHeight;
    }

    public void regionToCenterPoint(int cellX, int cellY, int spanX, int spanY, int[] result) {
        // Integer division: spanX 1 with cellWidth 101 puts the centre 50 pixels in.
        result[0] = getPaddingLeft() + cellX * cellWidth + spanX * cellWidth / 2;
        result[1] = getPaddingTop() + cellY * cellHeight + spanY * cellHeight / 2;
    }

    /**
     * The spans a widget of this size needs on a grid of columns by rows filling this page.
     */
    public int[] getSpanForSize(int width, int height, int columns, int rows) {
        // Cell size comes from the measured size divided by the requested columns and rows, which
        // can differ from this page's grid; before a measure it falls back to the current cell
        // size, at least 1.
        int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int w = columns > 0 && availableWidth > 0 ? availableWidth / columns : Math.max(1, cellWidth);
        int h = rows > 0 && availableHeight > 0 ? availableHeight / rows : Math.max(1, cellHeight);
        // Rounds up so the item fits: width 250 over cells of 100 needs ceil(2.5) = 3 columns,
        // then clamped between 1 and the column (or row) count.
        int spanX = (int) Math.ceil(width / (float) Math.max(1, w));
        int spanY = (int) Math.ceil(height / (float) Math.max(1, h));
        spanX = Math.max(1, Math.min(spanX, columns));
        spanY = Math.max(1, Math.min(spanY, rows));
        return new int[]{spanX, spanY};
    }

    public int[] getSpanForSize(int width, int height) {
        return getSpanForSize(width, height, countX, countY);
    }

    /**
     * Marks the cells where a drop would land; a negative cell clears the mark.
     */
    public void showDragOutline(int cellX, int cellY, int spanX, int spanY) {
        if (cellX < 0) {
            dragOutline.setEmpty();
        } else {
            int[] p = new int[2];
            cellToPoint(cellX, cellY, p);
            // Spans become pixels: a 2 by 1 outline with cells of 100 by 120 covers 200 by 120.
            dragOutline.set(p[0], p[1], p[0] + spanX * cellWidth, p[1] + spanY * cellHeight);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Scroll is added so the point is in the same content coordinates as the cells.
            final int x = (int) ev.getX() + getScrollX();
            final int y = (int) ev.getY() + getScrollY();
            pointToCellExact(x, y, clickCell);
            cellInfo.cell = null;
            Rect frame = new Rect();
            // Children are walked last to first so the one drawn on top wins where frames overlap;
            // invisible ones, such as items hidden while unlocked, can't be picked.
            for (int i = shortcutsAndWidgets.getChildCount() - 1; i >= 0; i--) {
                final View child = shortcutsAndWidgets.getChildAt(i);
                if (child.getVisibility() != VISIBLE) {
                    continue;
                }
                child.getHitRect(frame);
                // getHitRect gives the frame in the container's coordinates, so it is shifted by
                // the container's offset inside the padding before testing the touch point.
                frame.offset(shortcutsAndWidgets.getLeft(), shortcutsAndWidgets.getTop());
                if (frame.contains(x, y)) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    cellInfo.cell = child;
                    cellInfo.cellX = lp.cellX;
                    cellInfo.cellY = lp.cellY;
                    cellInfo.spanX = lp.cellHSpan;
                    cellInfo.spanY = lp.cellVSpan;
                    break;
                }
            }
            if (cellInfo.cell == null) {
                cellInfo.cellX = clickCell[0];
                cellInfo.cellY = clickCell[1];
                cellInfo.spanX = 1;
                cellInfo.spanY = 1;
            }
            if (cellInfo.cell != null && cellInfo.cell.getTag() instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) cellInfo.cell.getTag();
                cellInfo.screenId = info.screenId;
                cellInfo.container = info.container;
            } else if (getParent() instanceof Workspace) {
                cellInfo.screenId = ((Workspace) getParent()).getScreenIdForPage(this);
                cellInfo.container = LauncherModel.CONTAINER_DESKTOP;
            } else {
                // Only container is set here; screenId keeps the value of the last touch that set
                // it.
                cellInfo.container = LauncherModel.CONTAINER_HOTSEAT;
            }
            setTag(cellInfo);
        }
        // Always false: the layout only observes the touch down and never takes the gesture from
        // its children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch on an empty spot still records the cell for a click.
            onInterceptTouchEvent(ev);
        }
        // View's own handling consumes the gesture only when this layout is clickable or
        // long-clickable.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int hSpace = widthSize - getPaddingLeft() - getPaddingRight();
        int vSpace = heightSize - getPaddingTop() - getPaddingBottom();
        // Leftover pixels stay unused: a padded width of 1000 over 3 columns gives cells of 333,
        // leaving 1 pixel at the end.
        cellWidth = countX > 0 ? Math.max(0, hSpace) / countX : 0;
        cellHeight = countY > 0 ? Math.max(0, vSpace) / countY : 0;
        // The container gets the cell size before it is measured in the same pass.
        shortcutsAndWidgets.setCellDimensions(cellWidth, cellHeight);
        shortcutsAndWidgets.measure(MeasureSpec.makeMeasureSpec(Math.max(0, hSpace), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, vSpace), MeasureSpec.EXACTLY));
        // The spec sizes are taken as given, whatever their mode, so the page fills what its
        // parent offers.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Placing the container inside the padding keeps its origin at getPaddingLeft and
        // getPaddingTop, which the conversion methods assume.
        shortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showCross && cellWidth > 0 && cellHeight > 0) {
            // Arm length is a tenth of the shorter cell side: cells of 200 by 180 give crosses 36
            // pixels across.
            float arm = Math.min(cellWidth, cellHeight) / 10f;
            int[] c = new int[2];
            for (int x = 0; x < countX; x++) {
                for (int y = 0; y < countY; y++) {
                    if (isOccupied(x, y, null)) {
                        continue;
                    }
                    regionToCenterPoint(x, y, 1, 1, c);
                    canvas.drawLine(c[0] - arm, c[1], c[0] + arm, c[1], crossPaint);
                    canvas.drawLine(c[0], c[1] - arm, c[0], c[1] + arm, crossPaint);
                }
            }
        }
        // Drawn after the crosses; both end up under the items, since a ViewGroup draws its
        // children after onDraw.
        if (!dragOutline.isEmpty()) {
            canvas.drawRect(dragOutline, dragPaint);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Presses on items show at once rather than waiting to see whether the touch scrolls.
        return false;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Views added without params land at cell (0, 0) spanning one cell.
        return new LayoutParams(0, 0, 1, 1);
    }

    /**
     * Place (cellX, cellY) and span (cellHSpan, cellVSpan) of one item, and its pixel frame once
     * setup has run.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public int cellX;
        public int cellY;
        /**
         * Used by setup instead of cellX and cellY while useTmpCoords is set; the four-argument
         * constructor starts them equal.
         */
        public int tmpCellX;
        public int tmpCellY;
        public boolean useTmpCoords;
        public int cellHSpan;
        public int cellVSpan;
        /**
         * When false, setup leaves the pixel frame alone.
         */
        public boolean isLockedToGrid = true;
        public boolean canReorder = true;
        public boolean dropped;
        /**
         * Pixel offset of the item's top left inside the container, written by setup.
         */
        public int x;
        public int y;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            cellHSpan = 1;
            cellVSpan = 1;
        }

        /**
         * Only width and height, cell position, spans, temporary cells and canReorder are copied;
         * margins start at zero and isLockedToGrid, useTmpCoords and dropped keep their defaults.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            cellHSpan = 1;
            cellVSpan = 1;
            if (source instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) source;
                cellX = lp.cellX;
                cellY = lp.cellY;
                cellHSpan = lp.cellHSpan;
                cellVSpan = lp.cellVSpan;
                tmpCellX = lp.tmpCellX;
                tmpCellY = lp.tmpCellY;
                canReorder = lp.canReorder;
            }
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // Width and height stay MATCH_PARENT until setup overwrites them.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.tmpCellX = cellX;
            this.tmpCellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        public void setup(int cellWidth, int cellHeight) {
            if (isLockedToGrid) {
                final int myCellX = useTmpCoords ? tmpCellX : cellX;
                final int myCellY = useTmpCoords ? tmpCellY : cellY;
                // Margins come out of the span: 2 cells of 100 with 5-pixel side margins give
                // width 190, and x becomes cellX * 100 + 5.
                width = cellHSpan * cellWidth - leftMargin - rightMargin;
                height = cellVSpan * cellHeight - topMargin - bottomMargin;
                x = myCellX * cellWidth + leftMargin;
                y = myCellY * cellHeight + topMargin;
            }
        }

        @Override
        public String toString() {
            return "(" + cellX + ", " + cellY + ")";
        }
    }
}
