/*
 * Draws a frame with edge handles over a widget on the drag layer and turns edge drags into a new
 * cell span. The methods depend on call order: beginResizeIfPointInRegion records the active edges
 * and the baseline, visualizeResizeForDelta moves the frame from that baseline and stores the
 * drag, and commitResize rounds the stored drag to cells. commitResize writes the new cells into
 * the widget's CellLayout params and its info. When the context is a Launcher it also saves them
 * through LauncherModel and updates the widget's size range. It then posts snapToWidget so the
 * frame lines up with the widget again.
 */
package app.selravio.launcher.screen;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.FrameLayout;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.datamode.LauncherModel;

import unnamed.AppCore;
import unnamed.AppWidgetInfo;
import unnamed.DeviceProfile;

/**
 * A frame drawn around a widget on the drag layer; dragging one of its edges makes the widget
 * wider or taller by whole cells, down to its minimum span and up to the free cells around it.
 */
public class AppWidgetResizeFrame extends FrameLayout {

    private final Launcher launcher;
    private final AppWidgetInfo info;
    private final AppWidgetHostView widgetView;
    private final CellLayout cellLayout;
    private final DragLayer dragLayer;
    private final Paint framePaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final int touchTargetWidth;

    private boolean leftBorderActive, rightBorderActive, topBorderActive, bottomBorderActive;
    private int deltaX, deltaY;
    private int baselineWidth, baselineHeight, baselineX, baselineY;
    private final int minHSpan;
    private final int minVSpan;
    private final boolean horizontalResize;
    private final boolean verticalResize;

    public AppWidgetResizeFrame(Context context, AppWidgetInfo info, AppWidgetHostView widgetView,
                                CellLayout cellLayout, DragLayer dragLayer) {
        super(context);
        // Null when the context is not a Launcher; commitResize then skips saving the change and
        // updating the size range.
        this.launcher = context instanceof Launcher ? (Launcher) context : null;
        this.info = info;
        this.widgetView = widgetView;
        this.cellLayout = cellLayout;
        this.dragLayer = dragLayer;
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // 24 dp; at density 2 this is 48 px. It is used for the grab area, as the smallest frame
        // size and for the handle radius.
        touchTargetWidth = (int) (24 * density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFF33B5E5);
        handlePaint.setColor(0xFF33B5E5);
        AppWidgetProviderInfo providerInfo = widgetView.getAppWidgetInfo();
        // A widget without provider info is treated as resizable in both directions.
        int resizeMode = providerInfo != null ? providerInfo.resizeMode
                : (AppWidgetProviderInfo.RESIZE_HORIZONTAL | AppWidgetProviderInfo.RESIZE_VERTICAL);
        horizontalResize = (resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0;
        verticalResize = (resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0;
        // Spans below 1 are raised to 1, so a committed span is always at least one cell.
        minHSpan = Math.max(1, info.minSpanX);
        minVSpan = Math.max(1, info.minSpanY);
    }

    public AppWidgetHostView getWidgetView() {
        return widgetView;
    }

    /**
     * Puts the frame over the widget.
     */
    public void snapToWidget() {
        Rect r = new Rect();
        // The widget's bounds in drag-layer coordinates. The frame is placed by translation with
        // zero margins, so beginResizeIfPointInRegion can subtract the translation to get frame
        // coordinates.
        dragLayer.getDescendantRectRelativeToSelf(widgetView, r);
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new DragLayer.LayoutParams(r.width(), r.height());
        }
        lp.width = r.width();
        lp.height = r.height();
        lp.leftMargin = 0;
        lp.topMargin = 0;
        setLayoutParams(lp);
        setTranslationX(r.left);
        setTranslationY(r.top);
        // Laid out directly so that getWidth and getHeight give the new size at once.
        layout(0, 0, r.width(), r.height());
        invalidate();
    }

    /**
     * Starts a resize when the point (in drag layer coordinates) is on an edge.
     */
    public boolean beginResizeIfPointInRegion(int x, int y) {
        x -= (int) getTranslationX();
        y -= (int) getTranslationY();
        int w = getWidth();
        int h = getHeight();
        // Touches up to touchTargetWidth outside the frame still count, so the grab area lies
        // across each edge.
        if (x < -touchTargetWidth || y < -touchTargetWidth || x > w + touchTargetWidth || y > h + touchTargetWidth) {
            return false;
        }
        // On a frame narrower than two touch widths, both left and right can be active; the
        // else-if branches below then use the left edge.
        leftBorderActive = x < touchTargetWidth && horizontalResize;
        rightBorderActive = x > w - touchTargetWidth && horizontalResize;
        topBorderActive = y < touchTargetWidth && verticalResize;
        bottomBorderActive = y > h - touchTargetWidth && verticalResize;
        boolean anyActive = leftBorderActive || rightBorderActive || topBorderActive || bottomBorderActive;
        baselineWidth = w;
        baselineHeight = h;
        baselineX = (int) getTranslationX();
        baselineY = (int) getTranslationY();
        deltaX = 0;
        deltaY = 0;
        return anyActive;
    }

    /**
     * Follows the finger while resizing, within the page.
     */
    public void visualizeResizeForDelta(int dx, int dy) {
        // dx and dy are totals since the drag began, not per-move steps, because they are applied
        // to the baseline each time: a left-edge dx of -60 moves the frame 60 px left and makes it
        // 60 px wider.
        deltaX = dx;
        deltaY = dy;
        int left = baselineX, top = baselineY, width = baselineWidth, height = baselineHeight;
        if (leftBorderActive) {
            left += dx;
            width -= dx;
        } else if (rightBorderActive) {
            width += dx;
        }
        if (topBorderActive) {
            top += dy;
            height -= dy;
        } else if (bottomBorderActive) {
            height += dy;
        }
        DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
        // On screen the frame never shrinks below one touch width, but the stored delta is kept as
        // it was given.
        lp.width = Math.max(touchTargetWidth, width);
        lp.height = Math.max(touchTargetWidth, height);
        setTranslationX(left);
        setTranslationY(top);
        setLayoutParams(lp);
    }

    /**
     * Turns the drag of the edges into whole cells and gives them to the widget, if the cells are
     * free.
     */
    public void commitResize() {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) widgetView.getLayoutParams();
        // Raised to at least 1 so that a zero cell size before measurement does not divide by
        // zero.
        int cellW = Math.max(1, cellLayout.getCellWidth());
        int cellH = Math.max(1, cellLayout.getCellHeight());
        // Rounds the pixel drag to the nearest cell: on 100 px cells, 149 px gives 1 and 150 px
        // gives 2.
        int hSpanInc = Math.round(deltaX / (float) cellW);
        int vSpanInc = Math.round(deltaY / (float) cellH);
        int spanX = lp.cellHSpan;
        int spanY = lp.cellVSpan;
        int cellX = lp.cellX;
        int cellY = lp.cellY;
        if (leftBorderActive) {
            // Growing to the left is limited by cellX, and shrinking is limited by the minimum
            // span. With spanX 3, minimum 1 and cellX 2: a delta of -1 cell gives inc 1, so cellX
            // becomes 1 and spanX 4; a delta of +5 gives inc -2, so cellX becomes 4 and spanX 1.
            int inc = Math.max(Math.min(0, minHSpan - spanX), Math.min(cellX, -hSpanInc));
            cellX -= inc;
            spanX += inc;
        } else if (rightBorderActive) {
            // May run past the grid here; the clamps below pull it back.
            spanX += hSpanInc;
        }
        if (topBorderActive) {
            int inc = Math.max(Math.min(0, minVSpan - spanY), Math.min(cellY, -vSpanInc));
            cellY -= inc;
            spanY += inc;
        } else if (bottomBorderActive) {
            spanY += vSpanInc;
        }
        // Keeps the span between the minimum and the room left in the grid, then moves the origin
        // so that span fits. With 4 columns, minimum 2 and cellX 3, spanX becomes 2 and cellX
        // moves to 2.
        spanX = Math.max(minHSpan, Math.min(spanX, cellLayout.getCountX() - cellX));
        spanY = Math.max(minVSpan, Math.min(spanY, cellLayout.getCountY() - cellY));
        cellX = Math.max(0, Math.min(cellX, cellLayout.getCountX() - spanX));
        cellY = Math.max(0, Math.min(cellY, cellLayout.getCountY() - spanY));
        // Nothing is changed unless the target cells are free, not counting the widget itself.
        if (cellLayout.isRegionVacant(cellX, cellY, spanX, spanY, widgetView)) {
            // The tmp cell fields are set along with the real ones so that both hold the new
            // position.
            lp.cellX = lp.tmpCellX = cellX;
            lp.cellY = lp.tmpCellY = cellY;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
            info.spanX = spanX;
            info.spanY = spanY;
            widgetView.requestLayout();
            cellLayout.getShortcutsAndWidgets().requestLayout();
            if (launcher != null) {
                updateWidgetSizeRanges(widgetView, launcher, spanX, spanY);
                LauncherModel.moveItemInDatabase(launcher, info, info.container, info.screenId, cellX, cellY);
            }
        }
        // Deferred to a later message so that snapToWidget reads the widget's bounds after the
        // layout requests above; if the resize was refused, this puts the frame back on the
        // unchanged widget.
        post(new Runnable() {
            @Override
            public void run() {
                snapToWidget();
            }
        });
    }

    /**
     * Tells the widget the size range (in dp) that spanX by spanY cells give it.
     */
    public static void updateWidgetSizeRanges(AppWidgetHostView widgetView, Launcher launcher, int spanX, int spanY) {
        if (widgetView == null) {
            return;
        }
        DeviceProfile profile = AppCore.getInstance().getDeviceProfile();
        float density = launcher.getResources().getDisplayMetrics().density;
        int cellW = profile.cellWidth;
        int cellH = profile.cellHeight;
        // The cell size comes from the grandparent CellLayout when the widget sits in one that has
        // been measured, and otherwise from the device profile.
        CellLayout layout = widgetView.getParent() != null && widgetView.getParent().getParent() instanceof CellLayout
                ? (CellLayout) widgetView.getParent().getParent() : null;
        if (layout != null && layout.getCellWidth() > 0) {
            cellW = layout.getCellWidth();
            cellH = layout.getCellHeight();
        }
        // Pixels are turned into dp by dividing by density: 2 cells of 270 px at density 3 give
        // 180 dp. The same size is passed as both minimum and maximum, with no options bundle.
        int width = (int) (spanX * cellW / density);
        int height = (int) (spanY * cellH / density);
        widgetView.updateAppWidgetSize(null, width, height, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke width so that the stroke stays inside the view's bounds.
        float inset = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
        // Handles are circles a quarter of the touch width in radius, drawn at the middle of each
        // edge that can be resized.
        float r = touchTargetWidth / 4f;
        if (horizontalResize) {
            canvas.drawCircle(r, getHeight() / 2f, r, handlePaint);
            canvas.drawCircle(getWidth() - r, getHeight() / 2f, r, handlePaint);
        }
        if (verticalResize) {
            canvas.drawCircle(getWidth() / 2f, r, r, handlePaint);
            canvas.drawCircle(getWidth() / 2f, getHeight() - r, r, handlePaint);
        }
    }
}
