/*
 * Keeps home screen pages as CellLayouts keyed by screen id; screenOrder holds the id of each
 * child page at the same index, so pages must only be added or cleared through addScreen and
 * removeAllScreens. As a drop target, each drag position is resolved by findTargetLayout and
 * computeDropAction to a cell and an action. onDragOver outlines that cell, and onDrop carries the
 * action out and stores it through LauncherModel. For drags started here by startDrag,
 * onDropCompleted removes or reshows the hidden view, and holdDropForUninstall with
 * onUninstallDone keeps it hidden until an uninstall result. screenScrolled applies the page
 * effect.
 */
package app.selravio.launcher.screen;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import app.selravio.launcher.DragActivity;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.page.SmoothPagedView;
import app.selravio.launcher.view.FolderIcon;

import java.util.ArrayList;

import unnamed.AppInfo2;
import unnamed.AppWidgetInfo;
import unnamed.DragController;
import unnamed.DragScrollListener;
import unnamed.DragSource;
import unnamed.DropTargetListener;
import unnamed.FolderInfo;
import unnamed.ItemInfo;
import unnamed.LauncherPrefs;
import unnamed.Logger;

/**
 * The home screen's pages. Each page is a CellLayout for one screen id; items are dragged between
 * cells, pages and the hotseat, dropped onto each other to make folders, and the pages turn with
 * the scroll effect chosen in the home menu.
 */
public class Workspace extends SmoothPagedView implements DragSource, DropTargetListener,
        DragController.DragListener, DragScrollListener {
    private static final String TAG = "Workspace";

    public static final int EFFECT_STANDARD = 0;
    public static final int EFFECT_ZOOM = 1;
    public static final int EFFECT_CUBE = 2;
    public static final int EFFECT_FADE = 3;
    public static final int EFFECT_ROTATE = 4;

    /**
     * Screen id of each page, at the same index as the page among the child views.
     */
    private final ArrayList<Long> screenOrder = new ArrayList<Long>();
    private DragController dragController;
    private OnLongClickListener longClickListener;
    /**
     * Set by startDrag. Cleared when the drop completes, when onDrop places the view itself, or
     * when onUninstallDone runs.
     */
    private CellLayout.CellInfo dragInfo;
    private View draggedView;
    /**
     * Layout last given an outline during a drag, so that outline can be cleared when the drag
     * moves to another layout or leaves.
     */
    private CellLayout dragTargetLayout;
    /**
     * Reused output for the cell onDragOver outlines.
     */
    private final int[] targetCell = new int[2];
    private boolean switchingState;
    /**
     * Set by holdDropForUninstall before the drop completes; heldView then keeps the hidden view
     * until onUninstallDone.
     */
    private boolean uninstallHeld;
    private View heldView;
    /**
     * -1 means not read yet; screenScrolled loads the saved effect from prefs on first use.
     */
    private int effectType = -1;

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHapticFeedbackEnabled(false);
    }

    public void setup(DragController controller) {
        dragController = controller;
    }

    private Launcher getLauncher() {
        // Null when the context is not a Launcher; callers check for this.
        return getContext() instanceof Launcher ? (Launcher) getContext() : null;
    }

    /**
     * Unlike getLauncher, this casts without a check, so the context must be a DragActivity.
     */
    private DragActivity getActivity() {
        return (DragActivity) getContext();
    }

    // ---- screens

    /**
     * Adds an empty page for the screen id at the end.
     */
    public CellLayout addScreen(long screenId) {
        // Inflated without attaching, then added last, so its index matches the id appended to
        // screenOrder; it gets the current long-click listener.
        CellLayout page = (CellLayout) LayoutInflater.from(getContext()).inflate(R.layout.workspace_screen, this, false);
        page.setOnLongClickListener(longClickListener);
        page.setHapticFeedbackEnabled(false);
        addView(page, getChildCount());
        screenOrder.add(screenId);
        return page;
    }

    public void removeAllScreens() {
        removeAllViews();
        screenOrder.clear();
    }

    public ArrayList<Long> getScreenOrder() {
        // A copy is returned, so callers cannot make the order disagree with the pages.
        return new ArrayList<Long>(screenOrder);
    }

    public CellLayout getCellLayout(long screenId) {
        int index = screenOrder.indexOf(screenId);
        // Also checked against the child count, so an id with no page returns null instead of
        // throwing.
        return index >= 0 && index < getChildCount() ? (CellLayout) getChildAt(index) : null;
    }

    public long getScreenIdForPage(CellLayout layout) {
        int index = indexOfChild(layout);
        return index >= 0 && index < screenOrder.size() ? screenOrder.get(index) : -1;
    }

    public long getScreenIdForPageIndex(int index) {
        return index >= 0 && index < screenOrder.size() ? screenOrder.get(index) : -1;
    }

    public int getPageIndexForScreenId(long screenId) {
        return screenOrder.indexOf(screenId);
    }

    public long getCurrentScreenId() {
        // Uses getNextPage, the same page findTargetLayout drops onto.
        return getScreenIdForPageIndex(getNextPage());
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Stored for pages and items added later, and applied to the pages already present.
        longClickListener = l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnLongClickListener(l);
        }
    }

    public boolean isSwitchingState() {
        return switchingState;
    }

    public void setSwitchingState(boolean switching) {
        switchingState = switching;
    }

    /**
     * Gets the desk ready for an item dragged in from the drawer.
     */
    public void prepareDrop() {
        setVisibility(VISIBLE);
        switchingState = false;
        // A running page scroll is stopped and the pager jumps to its destination, so the drop
        // lands on a settled page.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            setCurrentPage(getNextPage());
        }
    }

    // ---- items

    public void addInScreen(View child, long container, long screenId, int x, int y, int spanX, int spanY) {
        addItemInScreen(child, container, screenId, x, y, spanX, spanY, false);
    }

    /**
     * Puts the item view at the cell of the page (or the hotseat for container -101).
     */
    public void addItemInScreen(View child, long container, long screenId, int x, int y, int spanX, int spanY,
                                boolean insertAtFirst) {
        CellLayout layout;
        // For the hotseat, screenId carries the hotseat position, and x and y go through the
        // hotseat's own transforms.
        if (container == LauncherModel.CONTAINER_HOTSEAT) {
            Hotseat hotseat = getActivity().getHotseat();
            if (hotseat == null) {
                return;
            }
            layout = hotseat.getLayout();
            int index = (int) screenId;
            x = hotseat.transformCellX(x);
            y = hotseat.transformCellY(y, index);
        } else {
            layout = getCellLayout(screenId);
        }
        if (layout == null) {
            Logger.logTagged(TAG, "no page for screen " + screenId);
            return;
        }
        CellLayout.LayoutParams lp;
        // Existing params are reused and updated, including the tmp cells, so a re-added view
        // keeps no old position.
        if (child.getLayoutParams() instanceof CellLayout.LayoutParams) {
            lp = (CellLayout.LayoutParams) child.getLayoutParams();
            lp.cellX = x;
            lp.cellY = y;
            lp.tmpCellX = x;
            lp.tmpCellY = y;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        } else {
            lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
        }
        if (!(child instanceof FolderIcon) || child.getOnFocusChangeListener() == null) {
            child.setHapticFeedbackEnabled(false);
        }
        if (longClickListener != null) {
            child.setOnLongClickListener(longClickListener);
        }
        // A refused add is only logged, and the item is then not shown.
        if (!layout.addViewToCellLayout(child, insertAtFirst ? 0 : -1, -1, lp, true)) {
            Logger.logTagged(TAG, "failed to add " + child.getTag() + " at " + x + "," + y);
        }
    }

    /**
     * The view showing the item, if it is on a page or in the hotseat.
     */
    public View getViewForTag(Object tag) {
        for (CellLayout layout : getAllLayouts()) {
            ShortcutAndWidgetContainer c = layout.getShortcutsAndWidgets();
            for (int i = 0; i < c.getChildCount(); i++) {
                // Matches the tag by identity, not by equals.
                if (c.getChildAt(i).getTag() == tag) {
                    return c.getChildAt(i);
                }
            }
        }
        return null;
    }

    private ArrayList<CellLayout> getAllLayouts() {
        ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
        for (int i = 0; i < getChildCount(); i++) {
            layouts.add((CellLayout) getChildAt(i));
        }
        // The hotseat's layout comes after all pages.
        Hotseat hotseat = getActivity().getHotseat();
        if (hotseat != null && hotseat.getLayout() != null) {
            layouts.add(hotseat.getLayout());
        }
        return layouts;
    }

    public void removeItemView(View view) {
        // Item views sit in the ShortcutAndWidgetContainer inside a CellLayout, hence the
        // grandparent check.
        if (view != null && view.getParent() != null && view.getParent().getParent() instanceof CellLayout) {
            ((CellLayout) view.getParent().getParent()).removeView(view);
        }
    }

    // ---- dragging from the workspace

    /**
     * Starts dragging the item the long press landed on; it stays hidden in place until the drop.
     */
    public void startDrag(CellLayout.CellInfo cellInfo) {
        View child = cellInfo.cell;
        // Returns before any drag state is recorded if there is no cell, no touch mode or no
        // controller.
        if (child == null || !child.isInTouchMode() || dragController == null) {
            return;
        }
        dragInfo = cellInfo;
        draggedView = child;
        Bitmap b = createDragBitmap(child);
        // Hidden only after the bitmap is drawn, so the drag image still shows the icon.
        child.setVisibility(INVISIBLE);
        Object info = child.getTag();
        dragController.startDrag(child, b, this, info, DragController.DRAG_ACTION_MOVE, 1.0f);
    }

    public static Bitmap createDragBitmap(View v) {
        // At least 1x1, because Bitmap.createBitmap rejects zero sizes, as for a view not yet laid
        // out.
        int w = Math.max(1, v.getWidth());
        int h = Math.max(1, v.getHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        // Releases the canvas from the bitmap before handing the bitmap out.
        c.setBitmap(null);
        return b;
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        // Drags this workspace did not start, or whose view onDrop already placed and cleared,
        // need nothing here.
        if (draggedView == null) {
            return;
        }
        if (success) {
            // Drops onto this workspace keep the view; only drops elsewhere take it away.
            if (target != this) {
                if (uninstallHeld) {
                    // The icon waits hidden for the uninstall result.
                    heldView = draggedView;
                } else {
                    // The view leaves its page and its item is recycled.
                    removeItemView(draggedView);
                    if (draggedView.getTag() instanceof ItemInfo) {
                        ((ItemInfo) draggedView.getTag()).recycle();
                    }
                }
            }
        } else {
            // A failed drop shows the hidden view again in its old cell.
            draggedView.setVisibility(VISIBLE);
        }
        // While an uninstall is held, the drag state stays for onUninstallDone.
        if (!uninstallHeld) {
            draggedView = null;
            dragInfo = null;
        }
    }

    /**
     * The dragged icon stays (hidden) until onUninstallDone.
     */
    public void holdDropForUninstall() {
        uninstallHeld = true;
    }

    /**
     * The uninstall went through (remove the icon) or not (show it again).
     */
    public void onUninstallDone(boolean removeIcon) {
        uninstallHeld = false;
        // Prefers the view saved when the drop completed, and falls back to the one still marked
        // as dragged.
        View v = heldView != null ? heldView : draggedView;
        if (v != null) {
            if (removeIcon) {
                removeItemView(v);
                Launcher launcher = getLauncher();
                if (launcher != null && v.getTag() instanceof ItemInfo) {
                    // Only the removing branch touches the database: the item's record is deleted.
                    LauncherModel.deleteItemFromDatabase(launcher, (ItemInfo) v.getTag());
                }
            } else {
                v.setVisibility(VISIBLE);
            }
        }
        heldView = null;
        draggedView = null;
        dragInfo = null;
    }

    // ---- DragListener

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    @Override
    public void onDragEnd() {
        // Clears every outline, the hotseat's included; (-1, -1, 0, 0) is the call used throughout
        // for no outline.
        for (CellLayout layout : getAllLayouts()) {
            layout.showDragOutline(-1, -1, 0, 0);
        }
    }

    // ---- drop target

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void getDropRect(Rect outRect) {
        DragLayer dragLayer = getActivity().getDragLayer();
        if (dragLayer != null) {
            // The whole drag layer counts as the drop area; findTargetLayout works out the exact
            // layout and cell.
            outRect.set(0, 0, dragLayer.getWidth(), dragLayer.getHeight());
        } else {
            outRect.setEmpty();
        }
    }

    /**
     * The layout under the centre of the dragged view: the hotseat's when over it, else the page
     * being shown.
     */
    private CellLayout findTargetLayout(DragObject d, int[] centerInLayout) {
        DragLayer dragLayer = getActivity().getDragLayer();
        int[] center = getDragViewCenter(d);
        Hotseat hotseat = getActivity().getHotseat();
        CellLayout layout = null;
        // The hotseat counts only while visible and not fully transparent, and only when the
        // context is a Launcher.
        if (hotseat != null && hotseat.getVisibility() == VISIBLE && hotseat.getAlpha() > 0
                && hotseat.getLayout() != null && getLauncher() != null) {
            Rect r = new Rect();
            dragLayer.getDescendantRectRelativeToSelf(hotseat, r);
            if (r.contains(center[0], center[1])) {
                layout = hotseat.getLayout();
            }
        }
        if (layout == null) {
            // Otherwise the page at getNextPage takes the drop.
            layout = (CellLayout) getPageAt(getNextPage());
        }
        if (layout != null) {
            int[] loc = new int[2];
            dragLayer.getLocationInDragLayer(layout, loc);
            // Converts the point from drag-layer coordinates to coordinates inside the chosen
            // layout.
            centerInLayout[0] = center[0] - loc[0];
            centerInLayout[1] = center[1] - loc[1];
        }
        return layout;
    }

    private int[] getDragViewCenter(DragObject d) {
        int w = d.dragView != null ? d.dragView.getMeasuredWidth() : 0;
        int h = d.dragView != null ? d.dragView.getMeasuredHeight() : 0;
        // The touch point minus the drag offsets gives the drag view's top-left, and half its size
        // gives the centre. Example: touch (300, 500), offsets (20, 30) and an 80x100 view give
        // (320, 520).
        return new int[]{d.x - d.xOffset + w / 2, d.y - d.yOffset + h / 2};
    }

    private static int[] getSpans(DragObject d) {
        if (d.dragInfo instanceof ItemInfo) {
            ItemInfo info = (ItemInfo) d.dragInfo;
            // Spans below 1 count as 1.
            return new int[]{Math.max(1, info.spanX), Math.max(1, info.spanY)};
        }
        return new int[]{1, 1};
    }

    private View ignoredView(DragObject d) {
        // Only this workspace's own dragged view is ignored, so its old cell counts as free.
        return d.source == this ? draggedView : null;
    }

    /**
     * What a drop here would do: 1 move to an empty cell, 2 make a folder with the app there, 3 go
     * into the folder there, 0 nothing.
     */
    private int computeDropAction(DragObject d, CellLayout layout, int[] center, int[] cellOut) {
        if (layout == null) {
            return 0;
        }
        int[] spans = getSpans(d);
        // Items wider or taller than one cell are never dropped into the hotseat.
        if (layout.isHotseat() && (spans[0] > 1 || spans[1] > 1)) {
            return 0;
        }
        int[] cell = new int[2];
        layout.pointToCellExact(center[0], center[1], cell);
        View under = layout.getChildAt(cell[0], cell[1]);
        View ignore = ignoredView(d);
        // Making or filling a folder needs a dragged app and a launcher; any other item can only
        // move.
        boolean isApp = d.dragInfo instanceof AppInfo2 && getLauncher() != null;
        if (under != null && under != ignore && isApp) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) under.getLayoutParams();
            if (under instanceof FolderIcon) {
                cellOut[0] = lp.cellX;
                cellOut[1] = lp.cellY;
                return 3;
            }
            // A plain app makes a folder only if its params allow reordering.
            if (under.getTag() instanceof AppInfo2 && lp.canReorder) {
                cellOut[0] = lp.cellX;
                cellOut[1] = lp.cellY;
                return 2;
            }
        }
        // Clamped so the span fits: on a 4-column grid, a 2-wide item aimed at column 3 starts at
        // column 2.
        int x = Math.max(0, Math.min(cell[0], layout.getCountX() - spans[0]));
        int y = Math.max(0, Math.min(cell[1], layout.getCountY() - spans[1]));
        if (layout.isRegionVacant(x, y, spans[0], spans[1], ignore)) {
            cellOut[0] = x;
            cellOut[1] = y;
            return 1;
        }
        // If the clamped spot is taken, the nearest free area is tried; when none is found the
        // drop is refused.
        int[] nearest = layout.findNearestVacantArea(center[0], center[1], spans[0], spans[1], ignore, null);
        if (nearest != null) {
            cellOut[0] = nearest[0];
            cellOut[1] = nearest[1];
            return 1;
        }
        return 0;
    }

    @Override
    public boolean willAcceptDrop(DragObject d) {
        int[] center = new int[2];
        CellLayout layout = findTargetLayout(d, center);
        // Makes the same decision onDrop will make, so a drop is accepted only where it would do
        // something.
        return computeDropAction(d, layout, center, new int[2]) != 0;
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public void onDragOver(DragObject d) {
        int[] center = new int[2];
        CellLayout layout = findTargetLayout(d, center);
        // Moving onto another layout clears the outline left on the previous one.
        if (dragTargetLayout != null && dragTargetLayout != layout) {
            dragTargetLayout.showDragOutline(-1, -1, 0, 0);
        }
        dragTargetLayout = layout;
        if (layout != null) {
            int[] spans = getSpans(d);
            // For folder actions targetCell is the icon's own cell, so the outline covers the icon
            // being dropped on.
            if (computeDropAction(d, layout, center, targetCell) != 0) {
                layout.showDragOutline(targetCell[0], targetCell[1], spans[0], spans[1]);
            } else {
                layout.showDragOutline(-1, -1, 0, 0);
            }
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        if (dragTargetLayout != null) {
            dragTargetLayout.showDragOutline(-1, -1, 0, 0);
        }
    }

    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    @Override
    public void onDrop(DragObject d) {
        int[] center = new int[2];
        CellLayout layout = findTargetLayout(d, center);
        int[] cell = new int[2];
        int action = computeDropAction(d, layout, center, cell);
        // Worked out again at the final position instead of reusing the last outline.
        if (action == 0) {
            return;
        }
        final Launcher launcher = getLauncher();
        final boolean hotseat = layout.isHotseat();
        final long container = hotseat ? LauncherModel.CONTAINER_HOTSEAT : LauncherModel.CONTAINER_DESKTOP;
        // In the hotseat the cell column doubles as the screen id, matching how addItemInScreen
        // reads it.
        final long screenId = hotseat ? cell[0] : getScreenIdForPage(layout);
        final ItemInfo info = (ItemInfo) d.dragInfo;
        // True when the dropped view is the one startDrag hid on this workspace.
        final boolean fromHere = d.source == this && draggedView != null;

        if (action == 2 || action == 3) {
            View under = layout.getChildAt(cell[0], cell[1]);
            // A drawer app becomes a new copy, while any other app is placed itself; actions 2 and
            // 3 only occur with a launcher.
            AppInfo2 app = takeApp(d, launcher);
            if (action == 3) {
                FolderIcon folderIcon = (FolderIcon) under;
                folderIcon.addItem(app);
            } else {
                AppInfo2 target = (AppInfo2) under.getTag();
                // The app under the drop leaves its cell, and a new folder there takes it first
                // and then the dragged app.
                layout.removeView(under);
                FolderIcon folderIcon = launcher.addFolder(layout, container, screenId, cell[0], cell[1]);
                folderIcon.addItem(target);
                folderIcon.addItem(app);
            }
            if (fromHere) {
                // The dragged view is gone with its item into the folder.
                removeItemView(draggedView);
                draggedView = null;
                dragInfo = null;
            }
            return;
        }

        int[] spans = getSpans(d);
        View view;
        if (fromHere) {
            view = draggedView;
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            // The old layout is the grandparent, as in removeItemView.
            CellLayout oldLayout = (CellLayout) view.getParent().getParent();
            // Only a move to another layout re-adds the view with fresh params; within the same
            // layout the existing params are edited in place.
            if (oldLayout != layout) {
                oldLayout.removeView(view);
                lp = new CellLayout.LayoutParams(cell[0], cell[1], spans[0], spans[1]);
                layout.addViewToCellLayout(view, -1, -1, lp, true);
            }
            // Both the real and the tmp cells get the new position.
            lp.cellX = lp.tmpCellX = cell[0];
            lp.cellY = lp.tmpCellY = cell[1];
            lp.cellHSpan = spans[0];
            lp.cellVSpan = spans[1];
            view.setVisibility(VISIBLE);
            view.requestLayout();
            // The container is asked for layout as well, so it places the view at its new cell.
            layout.getShortcutsAndWidgets().requestLayout();
        } else {
            // Items from other sources need a launcher to build their view.
            if (launcher == null) {
                return;
            }
            ItemInfo item = info;
            if (info instanceof AppInfo2) {
                item = takeApp(d, launcher);
                view = launcher.createShortcut((AppInfo2) item);
            } else if (info instanceof FolderInfo) {
                view = FolderIcon.fromXml(R.layout.folder_icon, launcher, layout, (FolderInfo) info,
                        unnamed.AppCore.getInstance().getIconCache());
            } else {
                // Any other kind of item from another source is not placed.
                return;
            }
            layout.addViewToCellLayout(view, -1, -1,
                    new CellLayout.LayoutParams(cell[0], cell[1], spans[0], spans[1]), true);
            view.setOnLongClickListener(longClickListener);
        }

        if (launcher != null && view.getTag() instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) view.getTag();
            // Anything placed here stops being a drawer item; its container, screen and cell are
            // then written to the database.
            item.isDrawer = false;
            LauncherModel.addOrMoveItemInDatabase(launcher, item, container, screenId, cell[0], cell[1]);
            // A widget with a host view is resized and given a resize frame on the drag layer.
            if (item instanceof AppWidgetInfo && ((AppWidgetInfo) item).hostView != null) {
                AppWidgetInfo widget = (AppWidgetInfo) item;
                widget.resize(launcher);
                launcher.getDragLayer().addResizeFrame(widget, (AppWidgetHostView) view, layout);
            }
        } else if (upDownFlingListener != null && view instanceof AppWidgetHostView) {
            // Without a launcher or an item tag, a widget view only notifies the fling listener.
            upDownFlingListener.onWidgetChanged();
        }
        // Drop handled here; onDropCompleted then returns at once, because draggedView is null.
        if (fromHere) {
            draggedView = null;
            dragInfo = null;
        }
    }

    /**
     * The app to place: the dragged one itself from the workspace or a folder, a new copy of a
     * drawer app.
     */
    private AppInfo2 takeApp(DragObject d, Launcher launcher) {
        AppInfo2 app = (AppInfo2) d.dragInfo;
        // A drawer app, or one in container -102, is copied with id and container -1 and without
        // the drawer flag, so the original stays where it was.
        if (app.isDrawer || app.container == -102) {
            AppInfo2 copy = new AppInfo2(launcher, app);
            copy.id = -1;
            copy.isDrawer = false;
            copy.container = -1;
            return copy;
        }
        return app;
    }

    // ---- scrolling while dragging

    @Override
    public boolean onEnterScrollArea(int x, int y, int direction) {
        // Direction 0 looks at the previous page and any other value at the next; scrolling is
        // allowed only if that page exists.
        int page = getNextPage() + (direction == 0 ? -1 : 1);
        return page >= 0 && page < getChildCount();
    }

    @Override
    public boolean onExitScrollArea() {
        return true;
    }

    // ---- page effects

    @Override
    protected void screenScrolled(int scrollX) {
        super.screenScrolled(scrollX);
        int width = getMeasuredWidth();
        if (width <= 0) {
            return;
        }
        // Read lazily, since -1 is the starting value; setEffectType replaces it.
        if (effectType < 0) {
            effectType = LauncherPrefs.getWorkspaceEffectsType(getContext());
        }
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // The page's offset from the scroll, in page widths, clamped to -1..1. With width
            // 1000, scrollX 2300 and the page's scroll 2000 it is 0.3; for a page at 3000 it is
            // -0.7.
            float progress = (scrollX - getScrollForPage(i)) / (float) width;
            progress = Math.max(-1f, Math.min(1f, progress));
            applyEffect(page, progress, width);
        }
    }

    /**
     * Sets the effect the pages turn with (one of the EFFECT_ types).
     */
    public void setEffectType(int type) {
        effectType = type;
        for (int i = 0; i < getChildCount(); i++) {
            // Every page is reset with progress 0 first, then screenScrolled reapplies the effect
            // for the current scroll.
            applyEffect(getChildAt(i), 0, getMeasuredWidth());
        }
        screenScrolled(getScrollX());
    }

    public int getEffectType() {
        return effectType;
    }

    private void applyEffect(View page, float progress, int width) {
        float abs = Math.abs(progress);
        // Every property is reset first, so switching effects leaves nothing behind from the last
        // one.
        page.setPivotY(page.getMeasuredHeight() / 2f);
        page.setPivotX(page.getMeasuredWidth() / 2f);
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotationY(0f);
        page.setRotation(0f);
        switch (effectType) {
            case EFFECT_ZOOM:
                // Zoom shrinks a page to 0.85 of its size at progress ±1.
                float scale = 1f - 0.15f * abs;
                page.setScaleX(scale);
                page.setScaleY(scale);
                break;
            case EFFECT_CUBE:
                // Cube pivots on the left edge for negative progress and the right edge otherwise;
                // at progress -0.7 the rotation is 63 degrees.
                page.setPivotX(progress < 0 ? 0 : page.getMeasuredWidth());
                page.setRotationY(-90f * progress);
                break;
            case EFFECT_FADE:
                page.setAlpha(1f - abs);
                break;
            case EFFECT_ROTATE:
                page.setPivotY(page.getMeasuredHeight());
                // Rotate pivots at the bottom centre; at progress 1 the page tilts -12.5 degrees.
                page.setRotation(-12.5f * progress);
                break;
            default:
                break;
        }
    }
}
