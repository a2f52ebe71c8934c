/*
 * Lays out child views on a fixed grid of cells and tracks which cells are taken. Each child's
 * LayoutParams holds a cell position and span. onMeasure sizes the cells and has each LayoutParams
 * turn its cell data into a pixel size and offset, which onLayout then uses to place the child,
 * optionally shifted to center the group. The occupied array is kept apart from the children:
 * addView, placeView and the occupy and free methods mark or clear it, while findVacantCell and
 * the placeholder drawing read it. In deletable mode the page also draws crosses at the grid
 * corners and a placeholder icon in each free cell, and a touch tracker maps the last press to a
 * cell.
 */
package app.selravio.launcher.widgetdiy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;

import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.layout.PlaceLayout;

import unnamed.DeviceProfile;
import unnamed.GridConfig;
import unnamed.Logger;

public class PageLayout extends ViewGroup {

    /**
     * Column count; it is the bound of the first index of occupied and of every column loop.
     */
    private int cellCountX;

    /**
     * Row count; it is the bound of the second index of occupied.
     */
    private int cellCountY;

    /**
     * Pixel size of one cell, without gaps. onMeasure may overwrite it from the measured space.
     */
    private int cellWidth;

    private int cellHeight;

    /**
     * Horizontal space between neighbouring cells. It is added between cells and never after the
     * last one.
     */
    private int cellGapX;

    private int cellGapY;


    /**
     * Both start at -1, and while either is negative onMeasure recomputes the cell size on every
     * pass.
     */
    private int gridInitX = -1, gridInitY = -1;

    private Drawable fakeIcon;

    /**
     * Scratch output for cellToPixel, reused for each free cell while drawing.
     */
    private final int[] tempCoords = new int[2];

    /**
     * Records where the last press went down, so that getClickCell can turn it into a cell.
     */
    private TouchTracker touchTracker;

    /**
     * Which cells are occupied by a child
     */
    boolean[][] occupied;

    /**
     * Half the length of each stroke of a grid-corner cross; separatorWidth is the stroke width.
     */
    private float separatorRadius;
    private float separatorWidth;
    private Paint gridPaint;

    /**
     * When set, onLayout shifts all children horizontally so their combined extent is centered.
     */
    private boolean centerContent;

    public PageLayout(Context context) {
        this(context, null);
    }

    public PageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Deletable mode turns on the corner crosses and placeholder icons, and is passed to
     * PlaceLayout children.
     */
    private boolean childrenDeletable = false;

    public PageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        fakeIcon = res.getDrawable(R.drawable.ic_fake);

        touchTracker = new TouchTracker(context);
        // Children draw directly rather than from a cached bitmap.
        setAlwaysDrawnWithCacheEnabled(false);
        // A ViewGroup skips onDraw unless told otherwise, and none of this one's layouts gives it a
        // background; onDraw draws the grid markers in deletable mode.
        setWillNotDraw(false);

        // The initial grid comes from the shared GridConfig, with its horizontal padding used as
        // the page's side padding.
        GridConfig config = GridConfig.getInstance();
        setCellDimensions(config.cellWidth, config.cellHeight, config.gapX, config.gapY,
                config.countX, config.countY, config.paddingX, 0);

        separatorRadius = res.getDimension(R.dimen.dynamic_grid_separator_radius);
        separatorWidth = res.getDimension(R.dimen.dynamic_grid_separator_width);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(separatorWidth);
        // A white, anti-aliased stroke paint of separatorWidth is used for the corner crosses in
        // onDraw.
        gridPaint.setColor(res.getColor(R.color.white));

    }

    /**
     * Set how many columns and rows its children has
     *
     * @param x how many columns
     * @param y how many rows
     */
    public void setGridSize(int x, int y) {
        // Keeps the current cell size and gaps, but passes 0 for padding, so the page loses its
        // horizontal padding.
        setCellDimensions(cellWidth, cellHeight, cellGapX, cellGapY, x, y, 0, 0);
    }

    /**
     * Set every dimension properties of its children cell
     *
     * @param width      a cell's width, excluding padding
     * @param height     a cell's height, excluding padding
     * @param horGap     a cell's horizontal gap (a cell's left and right space)
     * @param verGap     a cell's vertical gap (a cell's top and bottom space)
     * @param countX     how many columns
     * @param countY     how many rows
     * @param cellPaddingX horizontal padding of the page
     * @param cellPaddingY not used
     */
    public void setCellDimensions(int width, int height, int horGap,
                                  int verGap, int countX, int countY, int cellPaddingX, int cellPaddingY) {
        // The same cellPaddingX is applied to both left and right; top and bottom padding are set
        // to 0.
        this.cellWidth = width;
        this.cellHeight = height;

        this.cellGapX = horGap;
        this.cellGapY = verGap;

        this.cellCountX = countX;
        this.cellCountY = countY;

        // A new array replaces the old one, so every occupancy mark is lost. It is indexed
        // [column][row].
        occupied = new boolean[cellCountX][cellCountY];

        setPadding(cellPaddingX, 0, cellPaddingX, 0);

        // Cell size feeds measureChildCell and onLayout, so a new layout pass is needed for
        // children to move.
        requestLayout();
    }

    @Override
    public void addView(View child) {
        // The super call must come first, because occupyViewCellsIn only marks cells for a view
        // whose parent is already this page.
        super.addView(child);

        occupyViewCells(child);
    }

    public boolean isChildrenDeletable() {
        return childrenDeletable;
    }

    /**
     * Clears the cells recorded in the child's current LayoutParams, then marks the given region.
     * Neither the child's LayoutParams nor its position is changed here.
     */
    public void placeView(View child, int x, int y, int spanX, int spanY) {
        freeViewCells(child);
        setRegionOccupied(x, y, spanX, spanY, true);
        invalidate();
    }

    public void occupyViewCells(View v) {
        occupyViewCellsIn(v, occupied);
    }

    /**
     * Marks the cells from the view's LayoutParams in any array of the same shape, such as a copy
     * of occupied. A null view, or a view held by another parent, leaves the array unchanged.
     */
    public void occupyViewCellsIn(View v, boolean[][] target) {
        if (v != null) {
            if (v.getParent() == this) {
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                fillRegion(lp.cellX, lp.cellY, lp.cellSpanX, lp.cellSpanY, target, true);
            }
        }
    }

    /**
     * set whether an area is occupied
     *
     * @param cellX    left cell
     * @param cellY    top cell
     * @param cellSpanX  how many cells does it span
     * @param cellSpanY  how many cells does it span
     * @param val      whether an area is occupied or not
     */
    public void setRegionOccupied(int cellX, int cellY, int cellSpanX, int cellSpanY, boolean val) {
        // A negative start writes nothing. Spans that run past the grid are clipped, so (3, 0, 2,
        // 1) on a 4-column grid marks only column 3.
        if (cellX < 0 || cellY < 0) {
            return;
        }
        for (int x = cellX; x < cellX + cellSpanX && x < cellCountX; x++) {
            for (int y = cellY; y < cellY + cellSpanY && y < cellCountY; y++) {
                occupied[x][y] = val;
            }
        }
    }

    public void freeViewCells(View v) {
        freeViewCellsIn(v, occupied);
    }

    /**
     * Mirror of occupyViewCellsIn: it clears the view's cells in target, under the same parent
     * check.
     */
    public void freeViewCellsIn(View v, boolean[][] target) {
        if (v != null && v.getParent() == this) {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            fillRegion(lp.cellX, lp.cellY, lp.cellSpanX, lp.cellSpanY, target, false);
        }
    }

    /**
     * The last argument shadows the field of the same name, so the loop writes this flag and not
     * the page's array. Its bounds check and clipping match setRegionOccupied.
     */
    private void fillRegion(int cellX, int cellY, int cellSpanX, int cellSpanY, boolean[][] target, boolean occupied) {
        if (cellX < 0 || cellY < 0) {
            return;
        }
        for (int x = cellX; x < cellX + cellSpanX && x < cellCountX; x++) {
            for (int y = cellY; y < cellY + cellSpanY && y < cellCountY; y++) {
                target[x][y] = occupied;
            }
        }
    }

    /**
     * Find a free cell, starting at the given one: first the rest of its row,
     * then the following rows, then the whole grid from the top.
     *
     * @param cell the start cell; it is overwritten with the result
     * @return the free cell, or null if every cell is occupied
     */
    public int[] findVacantCell(int[] cell) {
        // The start cell must lie inside the grid; the first lookup indexes occupied with it
        // directly.
        int cellX = cell[0];
        int cellY = cell[1];
        if (!occupied[cellX][cellY]) {
            return cell;
        }
        // On a 4×4 grid, starting at occupied (3, 1), this pass is skipped because column 3 is the
        // last one. Rows 2 and 3 are searched next, and only then the whole grid from (0, 0).
        if (cellX < cellCountX - 1) {
            for (int x = cellX + 1; x < cellCountX; x++) {
                if (!occupied[x][cellY]) {
                    cell[0] = x;
                    cell[1] = cellY;
                    return cell;
                }
            }
        }
        for (int y = cellY + 1; y < cellCountY; y++) {
            for (int x = 0; x < cellCountX; x++) {
                if (!occupied[x][y]) {
                    cell[0] = x;
                    cell[1] = y;
                    return cell;
                }
            }
        }
        // This pass rescans every cell from the top, including the ones already checked, so it
        // only adds the cells before the start row.
        for (int y = 0; y < cellCountY; y++) {
            for (int x = 0; x < cellCountX; x++) {
                if (!occupied[x][y]) {
                    cell[0] = x;
                    cell[1] = y;
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * @return the child covering the given cell, or null
     */
    public View getChildAtCell(int cellX, int cellY) {
        // Children are tested in child order, so if spans overlap, the earlier child wins. GONE
        // children are included.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.cellX <= cellX && cellX < lp.cellX + lp.cellSpanX && lp.cellY <= cellY
                    && cellY < lp.cellY + lp.cellSpanY) {
                return child;
            }
        }
        return null;
    }

    /**
     * Holds a child's cell position and span. pixelX, pixelY, width and height are derived from
     * them by resolveLayout during measure.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * Which column the view is in
         */
        @ViewDebug.ExportedProperty
        public int cellX;
        /**
         * Which row the view is in
         */
        @ViewDebug.ExportedProperty
        public int cellY;

        @ViewDebug.ExportedProperty
        public int cellSpanX;

        @ViewDebug.ExportedProperty
        public int cellSpanY;

        @ViewDebug.ExportedProperty
        public int pixelX;
        @ViewDebug.ExportedProperty
        public int pixelY;

        public LayoutParams() {
            // Both spans default to 1 and both cell coordinates to 0, so a view added without its
            // own params takes cell (0, 0).
            super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            cellSpanX = 1;
            cellSpanY = 1;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            cellSpanX = 1;
            cellSpanY = 1;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);

            cellSpanX = 1;
            cellSpanY = 1;
        }

        /**
         * Copies the cell position and span. pixelX and pixelY are left at 0 until the next
         * resolveLayout.
         */
        public LayoutParams(LayoutParams source) {
            super(source);

            cellX = source.cellX;
            cellY = source.cellY;
            cellSpanX = source.cellSpanX;
            cellSpanY = source.cellSpanY;
        }

        /**
         * @param cellX     which column the view is in
         * @param cellY     which row the view is in
         * @param cellHSpan how many columns the view spans
         * @param cellVSpan how many rows the view spans
         */
        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellSpanX = cellHSpan;
            this.cellSpanY = cellVSpan;
        }

        /**
         * @param cellWidth   a single cell's width
         * @param cellHeight  a single cell's height
         * @param widthGap    a single cell's horizontal gap
         * @param heightGap   a single cell's vertical gap
         * @param hStart      start
         * @param vStart      start
         */
        public void resolveLayout(Context context, int cellWidth, int cellHeight, int widthGap,
                                  int heightGap, int hStart, int vStart) {
            final int myCellHSpan = cellSpanX;
            final int myCellVSpan = cellSpanY;
            int myCellX = cellX;
            int myCellY = cellY;

            // Width covers the spanned cells and the gaps between them, less the horizontal
            // margins. Span 2, cell 100, gap 10 and no margins give 2·100 + 1·10 = 210.
            width = myCellHSpan * cellWidth + ((myCellHSpan - 1) * widthGap)
                    - (leftMargin + rightMargin);
            height = myCellVSpan * cellHeight + ((myCellVSpan - 1) * heightGap)
                    - (topMargin + bottomMargin);

            // The offset steps one cell plus one gap per column from hStart. Cell 100, gap 10,
            // cellX 3 and hStart 24 give 110·3 + 24 = 354.
            pixelX = (cellWidth + widthGap) * myCellX
                    + leftMargin + hStart;
            pixelY = (cellHeight + heightGap) * myCellY
                    + topMargin + vStart;
        }

        @Override
        public String toString() {
            return "(" + this.cellX + ", " + this.cellY + ", " + this.cellSpanX
                    + ", " + this.cellSpanY + ")";
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int paddingHeight = getPaddingTop() + getPaddingBottom();
        int widthWithoutPadding = widthSpecSize - paddingWidth;
        int heightWithoutPadding = heightSpecSize - paddingHeight;

        // Cell sizes are derived from the given space, so an unbounded measure spec is rejected.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
        }
        if (gridInitX < 0 || gridInitY < 0) {
            // Cell width is computed by DeviceProfile.divideOrFour from the width inside the
            // padding and the column count, and cell height likewise by DeviceProfile.divideOrSix.
            int cellWidth = DeviceProfile.divideOrFour(widthWithoutPadding, this.cellCountX);
            int cellHeight = DeviceProfile.divideOrSix(heightWithoutPadding, this.cellCountY);

            if (cellWidth != this.cellWidth || cellHeight != this.cellHeight) {
                this.cellWidth = cellWidth;
                this.cellHeight = cellHeight;
            }
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildCell(child);
            }
        }

        // The page always takes the full size it is offered, whatever its children need.
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    public void measureChildCell(View child) {
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;

        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // Updates the child's own LayoutParams in place, so onLayout later reads the pixelX,
        // pixelY, width and height computed here.
        lp.resolveLayout(getContext(), cellWidth, cellHeight, this.cellGapX, this.cellGapY,
                getPaddingLeft(), getPaddingTop());
        // Every child is given half of GridConfig's paddingX on each side, replacing its own
        // padding; paddingX 30 gives 15 left and 15 right.
        int finalPaddingX = (int) (GridConfig.getInstance().paddingX / 2f);

        Logger.logTagged("PageLayout", "cellPaddingY:0, cellPaddingX: " + finalPaddingX);

        child.setPadding(finalPaddingX, 0, finalPaddingX, 0);
        // The child is forced to exactly its span size, with no say in its dimensions.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
                MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
                MeasureSpec.EXACTLY);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    int getContentWidth() {
        // Grid width plus both side paddings.
        return getWidthBeforeFirstLayout() + getPaddingLeft() + getPaddingRight();
    }

    int getContentHeight() {

        // Cells and inner gaps stacked vertically, with negative gaps counted as 0. Vertical
        // padding is not added.
        int contentHeight = 0;
        if (cellCountY > 0) {
            contentHeight = cellHeight * cellCountY + (cellCountY - 1) * Math.max(0, cellGapY);
        }

        return contentHeight;
    }

    int getWidthBeforeFirstLayout() {
        int contentWidth = 0;
        if (cellCountX > 0) {
            // For 4 columns of 200 with a gap of 10: 4·200 + 3·10 = 830. An empty grid gives 0.
            contentWidth = cellWidth * cellCountX + (cellCountX - 1) * Math.max(0, cellGapX);
        }

        return contentWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        int offsetX = 0;
        // Finds the left edge and the right edge spanned by visible children, both already
        // including padding and margins.
        if (centerContent && (count > 0)) {
            int maxRight = 0;
            int minLeft = Integer.MAX_VALUE;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    minLeft = Math.min(minLeft, lp.pixelX);
                    maxRight = Math.max(maxRight, lp.pixelX + lp.width);
                }
            }
            // Measured width 1080, minLeft 24 and maxRight 800 give (1080 − 776) / 2 = 152, which
            // is then added to every child's pixelX.
            offsetX = (getMeasuredWidth() - (maxRight - minLeft)) / 2; // horizontal center
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // pixelX and pixelY come from the latest measureChildCell, so onLayout depends on
                // a preceding measure pass.
                int childLeft = offsetX + lp.pixelX;
                int childTop = lp.pixelY;
                child.layout(childLeft, childTop,
                        childLeft + lp.width, childTop + lp.height);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Placeholders are drawn after the children, so they appear on top of them.
        super.dispatchDraw(canvas);
        if (childrenDeletable) {
            drawFakeIcons(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!childrenDeletable) {
            return;
        }
        // The bounds are inclusive, giving (cellCountX + 1)·(cellCountY + 1) crosses. They are
        // placed every cellWidth and cellHeight from the padded origin, with no gap added.
        for (int x = 0; x <= cellCountX; x++) {
            for (int y = 0; y <= cellCountY; y++) {
                // Horizontal stroke of the cross, 2·separatorRadius long, shifted down by half the
                // stroke width.
                canvas.drawLine(x * cellWidth + getPaddingLeft() - separatorRadius, y
                        * cellHeight + getPaddingTop() + separatorWidth
                        / 2, x * cellWidth + getPaddingLeft() + separatorRadius, y
                        * cellHeight + getPaddingTop() + separatorWidth / 2, gridPaint);
                // Vertical stroke of the cross, centered on the same corner.
                canvas.drawLine(x * cellWidth + getPaddingLeft(), y * cellHeight
                        + getPaddingTop() - separatorRadius, x * cellWidth + getPaddingLeft(),
                        y * cellHeight + getPaddingTop() + separatorRadius, gridPaint);
            }
        }
    }


    /**
     * Inner class, so it reads the page's scroll offset and cell geometry directly.
     */
    public class TouchTracker {
        private int downX;
        private int downY;
        private int touchSlop;

        public TouchTracker(Context cxt) {
            touchSlop = ViewConfiguration.get(cxt).getScaledPagingTouchSlop();
        }

        public void recordTouch(MotionEvent e) {
            Logger.logTagged("PageLayout", "onTouchPoint :" + e);
            // Only the press position is kept; moves and releases leave it unchanged.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) e.getX();
                downY = (int) e.getY();
            }
        }

        public int[] findTouchedCell() {
            // Converts the view coordinates of the press into content coordinates by adding the
            // scroll offset.
            int x = downX + getScrollX();
            int y = downY + getScrollY();
            Logger.logTagged("PageLayout", "touch X:" + x + ", Y:" + y);
            Rect cellRect = new Rect();
            for (int i = 0; i < cellCountX; i++) {
                for (int j = 0; j < cellCountY; j++) {
                    getCellRect(i, j, 1, 1, cellRect);
                    Logger.logTagged("PageLayout", "outRect :" + cellRect);
                    // A point in a gap, or outside the grid, matches no cell and ends in {-1, -1}.
                    // Rect.contains includes the left and top edges but excludes the right and
                    // bottom.
                    if (cellRect.contains(x, y)) {
                        Logger.logTagged("PageLayout", "cellX:" + i + ", cellY:" + j);
                        return new int[]{i, j};
                    }
                }
            }
            return new int[]{-1, -1};
        }

    }

    /**
     * Children that are not PlaceLayout keep their own state. The invalidate redraws the corner
     * crosses and placeholders, or removes them.
     */
    public void setChildrenDeletable(boolean i) {
        this.childrenDeletable = i;
        int count = getChildCount();
        for (int j = 0; j < count; j++) {
            View childView = getChildAt(j);
            if (childView instanceof PlaceLayout) {
                PlaceLayout icon = (PlaceLayout) childView;
                icon.setDeletable(i);
            }
        }
        invalidate();
    }

    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);
            // Update the drawing caches
            if (!view.isHardwareAccelerated()) {
                view.buildDrawingCache(true);
            }
        }
    }

    private void drawFakeIcons(Canvas canvas) {
        // Each free cell gets the icon centered horizontally and offset from the cell top. With
        // cellWidth 200, iconSize 120 and a cell left edge of 24, the icon spans from 64 to 184.
        final int iconSize = GridConfig.getInstance().iconSize;
        final int topOffset = GridConfig.getInstance().iconTopOffset;
        for (int x = 0; x < cellCountX; x++) {
            for (int y = 0; y < cellCountY; y++) {
                if (!occupied[x][y]) {
                    cellToPixel(x, y, tempCoords);
                    fakeIcon.setBounds(
                            tempCoords[0] + cellWidth / 2 - iconSize / 2,
                            tempCoords[1] + topOffset,
                            tempCoords[0] + cellWidth / 2 + iconSize / 2,
                            tempCoords[1] + topOffset + iconSize);
                    fakeIcon.draw(canvas);
                }
            }
        }
    }

    /**
     * Writes the top-left pixel of a cell inside the padding into coord[0] and coord[1], stepping
     * one cell plus one gap per index.
     */
    void cellToPixel(int cellX, int cellY, int[] coord) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        coord[0] = left + cellX * (cellWidth + cellGapX);
        coord[1] = top + cellY * (cellHeight + cellGapY);
    }

    public void getCellRect(int cellX, int cellY, int spanX, int spanY, Rect result) {
        final int cellWidth = this.cellWidth;
        final int cellHeight = this.cellHeight;
        final int cellHGap = this.cellGapX;
        final int cellVGap = this.cellGapY;

        int hStart = getPaddingLeft();
        int vStart = getPaddingTop();

        int x = hStart + (cellX * (cellWidth + cellHGap));
        int y = vStart + (cellY * (cellHeight + cellVGap));
        // Cell (1, 0) with span 1, width 100, gap 10 and left padding 24 gives left 134 and right
        // 234.
        result.set(x, y, x + (spanX * cellWidth + (spanX - 1) * cellHGap),
                y + (spanY * cellHeight + (spanY - 1) * cellVGap));
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The press is recorded after the default handling and does not change the returned
        // result.
        boolean handled = super.onTouchEvent(e);
        touchTracker.recordTouch(e);
        return handled;
    }

    public int[] getClickCell() {

        // Uses the most recent press; it returns {-1, -1} when that press hit no cell.
        return touchTracker.findTouchedCell();
    }

    public void setFakeIcon(Drawable icon) {
        fakeIcon = icon;
        invalidate();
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
        // Children whose params are not this type get new ones with span 1×1 at cell (0, 0).
        return new LayoutParams(p);
    }

    public int getPageChildCount() {
        return getChildCount();
    }

    public int getCellCountX() {
        return cellCountX;
    }

    public int getCellCountY() {
        return cellCountY;
    }

    @Override
    public void cancelLongPress() {
        // Cancels the pending long press on each child as well as on the page itself.
        super.cancelLongPress();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).cancelLongPress();
        }
    }
}
