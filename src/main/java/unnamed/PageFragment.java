/*
 * Edits one launcher page laid out as a grid. It builds icon and widget views from the host
 * activity's shared iconItems and widgetItems lists, keeps those lists in step as views are added,
 * removed, dragged or resized, and places new widgets and icons returned by picker screens.
 * onViewCreated takes this page's entries out of the shared lists, and onChildViewAdded writes a
 * fresh item back for each added view, storing it on the view under R.id.key_item. A long press
 * turns on edit mode and starts a drag, and the drag listener snaps the view to free cells.
 * dragView marks the widget that the ResizeFrame edits, and the resize and drag-end callbacks
 * write the new cells back to that widget's item.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.IThemeParser.IconItem;
import app.selravio.launcher.theme.IThemeParser.WidgetItem;
import app.selravio.launcher.widgetdiy.DiyActivity;
import app.selravio.launcher.widgetdiy.PageLayout;
import app.selravio.launcher.widgetdiy.PageLayout.LayoutParams;
import app.selravio.launcher.widgetdiy.ResizeFrame;
import app.selravio.launcher.widgetdiy.ResizeFrame.OnResizeListener;
import app.selravio.launcher.widgetdiy.layout.PlaceLayout;
import app.selravio.launcher.widgetdiy.provider.WidgetProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PageFragment extends Fragment implements Handler.Callback, View.OnClickListener,
        View.OnDragListener, View.OnLongClickListener, ViewGroup.OnHierarchyChangeListener,
        OnResizeListener {
    private static final String TAG = "PageFragment";

    /**
     * Bundle key for the page number, written by newInstance and read back in onCreate.
     */
    private static final String P_ID = "page_id";

    /**
     * Request codes matched in onActivityResult. The widget result carries a "widget" string
     * extra, and the icon result carries "click_cell" and "components".
     */
    private static final int REQ_CREATE_WIDGET = 1002;
    private static final int REQ_CREATE_ICON = 1004;

    // values stored under R.id.key_type
    private static final int TYPE_WIDGET = 1;
    private static final int TYPE_ICON = 2;

    /**
     * Screen index this fragment shows. Items whose screen equals it are loaded, and new or moved
     * items are stamped with it.
     */
    private int pageId;

    /**
     * Host activity, cast in onAttach. It supplies the shared item lists, the edit-mode flag, the
     * grid metrics and the toolbar controls.
     */
    private DiyActivity activity;

    private PageLayout pageLayout;
    /**
     * Played on each icon added from the icon picker result.
     */
    private Animation addIconAnimation;

    private IconCache iconLoader;

    /**
     * Widget currently bound to the resize frame. It is set on a long press of a widget or when
     * edit mode turns on, and it is read by the frame callbacks and the selection message.
     */
    private View dragView;
    private ResizeFrame resizeFrame;
    /**
     * Cell rectangle {cellX, cellY, spanX, spanY} of the selected widget. It is refreshed at drag
     * end and used by onResize to free the old region before occupying the new one.
     */
    private int[] lastRect = new int[4];

    /**
     * Delivers MSG_IMPL_SELECTION to handleMessage, which places the resize frame over dragView.
     */
    private SafeHandler selectionHelper = new SafeHandler(this);
    private static final int MSG_IMPL_SELECTION = 0x01;
    
    /**
     * Candidate top-left cells collected by the widget placement search. The first one is used and
     * the list is cleared after each successful placement.
     */
    private ArrayList<Point> freeCells = new ArrayList<Point>();

    /**
     * Stores the page index in the fragment arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static PageFragment newInstance(int pageId) {
        PageFragment fragment = new PageFragment();
        Bundle bdl = new Bundle();
        bdl.putInt(P_ID, pageId);
        fragment.setArguments(bdl);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws unless the host is a DiyActivity. The reference is used throughout for
        // the shared lists and metrics.
        this.activity = (DiyActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageId = getArguments().getInt(P_ID);
        }
        addIconAnimation = AnimationUtils.loadAnimation(activity, R.anim.diy_layout_add_icon);
        // Shared icon cache that turns each icon's intent string into its drawable.
        iconLoader = IconManager.getInstance().getIconCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resizeFrame = (ResizeFrame) view.findViewById(R.id.lyt_resize);
        // The frame reports drags, resizes and delete taps back through onResize and
        // onDeleteRequested.
        resizeFrame.setOnResizeListener(this);

        pageLayout = (PageLayout) view.findViewById(R.id.pagelayout);
        // Every view added to or removed from the grid passes through onChildViewAdded and
        // onChildViewRemoved, which keep the shared item lists in step.
        pageLayout.setOnHierarchyChangeListener(this);
        pageLayout.setOnClickListener(this);
        pageLayout.setOnDragListener(this);
        pageLayout.setOnLongClickListener(this);
        pageLayout.setFakeIcon(activity.fakeIcon);

        // Takes this page's icons out of the shared list first, because adding each view below
        // makes onChildViewAdded append a new item; without this step each entry would be doubled.
        // The loop runs backwards so removing an entry does not shift the indices still to be
        // visited.
        ArrayList<IconItem> icons = new ArrayList<IconItem>();
        for (int index = activity.iconItems.size() - 1; index >= 0; index--) {
            IconItem iconItem = activity.iconItems.get(index);
            if (iconItem.screen == pageId) {
                activity.iconItems.remove(index);
                icons.add(iconItem);
            }
        }
        for (int i = 0; i < icons.size(); i++) {
            IconItem iconItem = icons.get(i);
            if (iconItem.screen == pageId) {
                String intent = iconItem.intent;
                // An icon without an intent string gets no view, and since it was already removed
                // above, it drops out of the shared list.
                if (!TextUtils.isEmpty(intent)) {
                    PlaceLayout iconLayout = new PlaceLayout(getActivity());
                    iconLayout.setTag(R.id.key_type, TYPE_ICON);
                    iconLayout.setTag(R.id.key_intent, intent);
                    iconLayout.setIconDrawable(intent, iconLoader);
                    // Icons always occupy a single cell at their stored position.
                    LayoutParams layoutParams = new LayoutParams(iconItem.x, iconItem.y, 1, 1);
                    iconLayout.setLayoutParams(layoutParams);
                    pageLayout.addView(iconLayout);
                }
            }
        }

        // Same take-out step for widgets, for the same reason as with icons above.
        ArrayList<WidgetItem> widgets = new ArrayList<WidgetItem>();
        for (int index = activity.widgetItems.size() - 1; index >= 0; index--) {
            WidgetItem iconItem = activity.widgetItems.get(index);
            if (iconItem.screen == pageId) {
                activity.widgetItems.remove(index);
                widgets.add(iconItem);
            }
        }
        for (int i = 0; i < widgets.size(); i++) {
            WidgetItem widgetItem = widgets.get(i);
            if (widgetItem.screen == pageId) {
                ImageView imageWrapper = new ImageView(getActivity());
                InputStream is = null;
                try {
                    // A config starting with "assets:" names a PNG in the app assets (the rest of
                    // the string plus ".png"). Any other config names a PNG in the DIY widget
                    // directory. For example, "assets:widget/clock" opens the asset
                    // "widget/clock.png".
                    if (widgetItem.widgetConfig.startsWith("assets:")) {
                        is = getActivity().getAssets().open(
                                widgetItem.widgetConfig.substring("assets:".length())
                                        + ".png");
                    } else {
                        is = new FileInputStream(new File(FileCacheUtils.getDiyWidgetDir(),
                                widgetItem.widgetConfig + ".png"));
                    }
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    imageWrapper.setImageBitmap(bmp);
                } catch (IOException e) {
                    // A preview that fails to load is only logged; the view is still added, just
                    // without an image.
                    Logger.logError(TAG, null, e);
                } finally {
                    try {
                        is.close();
                    } catch (Exception e) {
                        Logger.logError(TAG, null, e);
                    }
                }
                // The plain tag holds the config string, which onChildViewAdded copies into the
                // new item's widgetConfig.
                imageWrapper.setTag(widgetItem.widgetConfig);
                imageWrapper.setTag(R.id.key_type, TYPE_WIDGET);
                LayoutParams layoutParams = new LayoutParams(widgetItem.x, widgetItem.y,
                        widgetItem.spanX, widgetItem.spanY);
                imageWrapper.setLayoutParams(layoutParams);
                pageLayout.addView(imageWrapper);
            }
        }

        // Applies the activity's current edit mode, so widgets on a page created during editing
        // get the resize frame at once.
        setEditMode(activity.inEditMode);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The frame needs the pixel size of one cell to snap to the grid. It is read here, after
        // the layout has been created.
        resizeFrame.setCellDimension(pageLayout.getCellWidth(), pageLayout.getCellHeight());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CREATE_WIDGET:
                    String widgetId = data.getStringExtra("widget");
                    try {
                        GridConfig r = GridConfig.getInstance();
                        Bitmap widgetImage;
                        File file = new File(FileCacheUtils.getDiyWidgetDir(), widgetId + ".png");
                        // A PNG in the DIY directory is used first. Otherwise the id is loaded as
                        // an asset and rewritten to "assets:widget/<base name>", the form that
                        // onViewCreated's asset branch reads back.
                        if (file.exists()) {
                            widgetImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                        } else {
                            widgetImage = AssetUtils.loadAssetBitmap(getActivity(), widgetId);
                            widgetId = "assets:widget/"
                                    + FileNameUtils.getBaseName(widgetId);
                        }
                        // 加载widget完成
                        float widgetWidth = data.getIntExtra("width",
                                pageLayout.getCellWidth());
                        float widgetHeight = data.getIntExtra("height",
                                pageLayout.getCellHeight());
                        // Turns pixel size into a span. One gap is added before dividing, so the
                        // gaps between cells are counted. Example: width 300, gapX 10, cell width
                        // 155 gives 310 / 155 = 2.
                        int widgetSpanX = Math.round((widgetWidth + r.gapX) / pageLayout.getCellWidth());
                        int widgetSpanY = Math.round((widgetHeight + r.gapY) / pageLayout.getCellHeight());

                        // A span larger than the grid is cut down to the grid size.
                        widgetSpanX = Math.min(widgetSpanX, pageLayout.getCellCountX());
                        widgetSpanY = Math.min(widgetSpanY, pageLayout.getCellCountY());

                        boolean foundCell = false;
                        Logger.logVerbose(TAG, "profile.countX=" + r.countX + ",profile.countY=" + r.countY);
                        // Scans top-left candidates row by row. A candidate is skipped if any
                        // covered cell holds a non-widget view; otherwise it is appended to
                        // freeCells. If the candidate at column countX/2-1 in the top row passes,
                        // freeCells is reset to that one position and the search stops. Example:
                        // countX 4 and span 2 prefer x = 1, covering columns 1 and 2.
                        searchSpace: for (int y = 0; y <= r.countY - widgetSpanY; y++) {
                            nextPosition: for (int x = 0; x <= r.countX - widgetSpanX; x++) {
                                for (int cellX = x; cellX < x + widgetSpanX; cellX++) {
                                    for (int cellY = y; cellY < y + widgetSpanY; cellY++) {
                                        View v = pageLayout.getChildAtCell(cellX, cellY);
                                        // only empty cells or cells of another widget may be used
                                        if (v != null
                                                && !v.getTag(R.id.key_type).equals(TYPE_WIDGET)) {
                                            continue nextPosition;
                                        }
                                        // prefer the centre of the top row when it fits there
                                        if (y == 0
                                                && x == r.countX / 2 - 1
                                                && x + widgetSpanX <= r.countX
                                                && cellX == x + widgetSpanX - 1
                                                && cellY == y + widgetSpanY - 1) {
                                            freeCells.clear();
                                            freeCells.add(new Point(x,y));
                                            foundCell = true;
                                            break searchSpace;
                                        }
                                    }
                                }
                                foundCell = true;
                                freeCells.add(new Point(x,y));
                            }
                        }// for
                        if (!foundCell) {
                            Toast.makeText(getActivity(), R.string.widget_add_without_space,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Widget children found in this scan are freed and removed so the new
                            // widget takes their place. Their items leave the shared list through
                            // onChildViewRemoved.
                            if (activity.widgetItems.size() > 0) {
                                for (int i = 0; i < pageLayout.getChildCount(); i++) {
                                    View widget = pageLayout.getChildAt(i);
                                    if (widget.getTag(R.id.key_type).equals(TYPE_WIDGET)) {
                                        pageLayout.freeViewCells(widget);
                                        pageLayout.removeView(widget);
                                    }
                                }
                            }
                            ImageView imageWrapper = new ImageView(getActivity());
                            imageWrapper.setImageBitmap(widgetImage);
                            imageWrapper.setTag(widgetId);
                            imageWrapper.setTag(R.id.key_type, TYPE_WIDGET);
                            // Uses the first candidate in scan order, or the preferred centre
                            // position when it was found.
                            Point p = freeCells.get(0);
                            freeCells.clear();
                            LayoutParams layoutParams = new LayoutParams(p.x, p.y,
                                    widgetSpanX, widgetSpanY);
                            imageWrapper.setLayoutParams(layoutParams);
                            // addView triggers onChildViewAdded, which records the WidgetItem for
                            // this view.
                            pageLayout.addView(imageWrapper);
                        }
                    } catch (Exception e) {
                        Logger.logError(TAG, null, e);
                    }
                    break;
                case REQ_CREATE_ICON:
                    // click_cell holds {cellX, cellY} of the tapped cell. The first chosen
                    // component goes there, and each following one goes to the cell that
                    // findVacantCell returns from the previous position.
                    int[] position2 = data.getIntArrayExtra("click_cell");
                    String[] components = data.getStringArrayExtra("components");
                    if (position2 != null && components != null) {
                        for (String intent : components) {
                            // Once findVacantCell returns null, the remaining components are
                            // skipped.
                            if (position2 != null) {
                                PlaceLayout iconLayout = new PlaceLayout(activity);
                                iconLayout.setTag(R.id.key_type, TYPE_ICON);
                                iconLayout.setTag(R.id.key_intent, intent);
                                LayoutParams layoutParams = new LayoutParams(position2[0],
                                        position2[1], 1, 1);
                                iconLayout.setLayoutParams(layoutParams);
                                iconLayout.setIconDrawable(intent, iconLoader);
                                pageLayout.addView(iconLayout);
                                position2 = pageLayout.findVacantCell(position2);
                                iconLayout.startAnimation(addIconAnimation);
                            }
                        }
                    }
                    break;
            }
        }// if result_ok

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_IMPL_SELECTION:
                // With no selected widget, the message does nothing.
                if (dragView != null) {
                    LayoutParams layoutParams = (LayoutParams) dragView.getLayoutParams();
                    // Pins the frame to the selected widget's pixel bounds before showing it.
                    resizeFrame.applyBounds(layoutParams.pixelX, layoutParams.pixelY,
                            layoutParams.width, layoutParams.height, false);
                    resizeFrame.setVisibility(View.VISIBLE);
                }
                break;
        }
        return false;
    }

    // //////////////////////////////
    // view item added/removed
    @Override
    public void onChildViewAdded(View parent, View child) {
        // Every child added to the grid must carry an Integer under key_type; without one, this
        // unboxing throws.
        int childType = (Integer) child.getTag(R.id.key_type);
        switch (childType) {
            case TYPE_ICON:
                // Builds a new item from the view's layout params, stamped with this page. The
                // item is linked to the view through key_item, so removal, dragging and resizing
                // all update the same object.
                IconItem iconItem = new IconItem();
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                iconItem.screen = pageId;
                iconItem.x = layoutParams.cellX;
                iconItem.y = layoutParams.cellY;
                iconItem.spanX = layoutParams.cellSpanX;
                iconItem.spanY = layoutParams.cellSpanY;
                iconItem.intent = (String) child.getTag(R.id.key_intent);
                activity.iconItems.add(iconItem);
                child.setTag(R.id.key_item, iconItem);
                break;
            case TYPE_WIDGET:
                String widgetIdentify = (String) child.getTag();
                WidgetItem widgetItem = new WidgetItem();
                // Widgets are recorded as widgets provided by the launcher itself, with
                // WidgetProvider as their class. The config string tells which widget it is.
                widgetItem.pkgName = "app.selravio.launcher";
                widgetItem.className = WidgetProvider.class.getName();
                widgetItem.widgetConfig = widgetIdentify;
                LayoutParams layoutParams2 = (LayoutParams) child.getLayoutParams();
                widgetItem.screen = pageId;
                widgetItem.x = layoutParams2.cellX;
                widgetItem.y = layoutParams2.cellY;
                widgetItem.spanX = layoutParams2.cellSpanX;
                widgetItem.spanY = layoutParams2.cellSpanY;
                activity.widgetItems.add(widgetItem);
                child.setTag(R.id.key_item, widgetItem);
                break;
        }
        // Only grid items get the click and long-press listeners that start dragging and
        // selection.
        if (childType == TYPE_WIDGET || childType == TYPE_ICON) {
            child.setOnClickListener(this);
            child.setOnLongClickListener(this);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        int childType = (Integer) child.getTag(R.id.key_type);
        switch (childType) {
            case TYPE_ICON:
                // Removes the exact item that onChildViewAdded stored on the view.
                IconItem iconItem = (IconItem) child.getTag(R.id.key_item);
                activity.iconItems.remove(iconItem);
                break;
            case TYPE_WIDGET:
                WidgetItem widgetItem = (WidgetItem) child.getTag(R.id.key_item);
                activity.widgetItems.remove(widgetItem);
                break;
        }
    }

    // //////////////////////////////
    // listener override
    @Override
    public void onClick(View view) {
        // In edit mode, only a tap on empty page area acts, opening the icon picker; taps on
        // children are ignored. Outside edit mode, any tap toggles the toolbar.
        if (pageLayout.isChildrenDeletable()) {
            if (view == pageLayout) {
                activity.openIconSelector();
            }
        } else {
            activity.toggleToolbar();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        activity.hideToolbar();
        // A long press on the page itself only switches to edit mode.
        activity.setEditMode(true);

        if (v != pageLayout) {
            // The view itself is the drag's local state, which onDrag reads back. Only widgets
            // become the resize target; icons are dragged without changing dragView.
            v.startDrag(null, new View.DragShadowBuilder(v), v, 0);
            if (((Integer) v.getTag(R.id.key_type)).intValue() == TYPE_WIDGET) {
                dragView = v;
            }
        }
        return true;
    }

    @Override
    public boolean onDrag(View v, DragEvent e) {
        // Drag events reach the listener of every page. Pages the user cannot see accept the
        // events but ignore them.
        if (!getUserVisibleHint()) {
            return true;
        }
        // This local shadows the field; the field is compared through this.dragView below.
        View dragView = (View) e.getLocalState();
        LayoutParams layoutParams = (LayoutParams) dragView.getLayoutParams();

        switch (e.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                if (dragView == this.dragView) {
                    // Hides the frame while the selected widget is being moved.
                    resizeFrame.setVisibility(View.GONE);
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                GridConfig r = activity.layoutMetrics;
                // Turns the pointer position, taken as the centre of the dragged view, into the
                // top-left cell. It subtracts half the width to get the left edge, adds one gap,
                // divides by the cell width and rounds. Example: x 400, width 300, gap 10, cell
                // width 155 gives 260 / 155 = 1.68, so cell 2.
                final int cellX = Math.round(((int) e.getX() - dragView.getWidth() / 2 + r.gapX)
                        * 1f / pageLayout.getCellWidth());
                final int cellY = Math.round(((int) e.getY() - dragView.getHeight() / 2 + r.gapY)
                        * 1f / pageLayout.getCellHeight());
                PageLayout cl = (PageLayout) v;
                // Clamps the cell so the whole span stays on the grid. Example: with countX 4 and
                // span 2, cell 3 becomes 2.
                int newCellX = Math.min(Math.max(cellX, 0),
                        pageLayout.getCellCountX() - layoutParams.cellSpanX);
                int newCellY = Math.min(Math.max(cellY, 0),
                        pageLayout.getCellCountY() - layoutParams.cellSpanY);
                // If any covered cell holds another view, the position is rejected and the view
                // stays at its last accepted cells.
                for (int i = newCellX; i < newCellX + layoutParams.cellSpanX; i++) {
                    for (int j = newCellY; j < newCellY + layoutParams.cellSpanY; j++) {
                        if (cl.getChildAtCell(i, j) != null
                                && cl.getChildAtCell(i, j) != dragView) {
                            return true;
                        }
                    }
                }
                // The grid's occupancy is updated first, then the params, then updateViewLayout
                // lays the view out at the new cells.
                pageLayout.placeView(dragView, newCellX, newCellY, layoutParams.cellSpanX,
                        layoutParams.cellSpanY);
                layoutParams.cellX = newCellX;
                layoutParams.cellY = newCellY;
                ((ViewGroup) v).updateViewLayout(dragView, layoutParams);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                int childType = (Integer) dragView.getTag(R.id.key_type);
                switch (childType) {
                    case TYPE_WIDGET:
                        // Shows the frame again over the widget at its final position.
                        resizeFrame.setVisibility(View.VISIBLE);
                        resizeFrame.applyBounds(layoutParams.pixelX, layoutParams.pixelY,
                                layoutParams.width, layoutParams.height, false);
                        WidgetItem widgetItem = (WidgetItem) dragView.getTag(R.id.key_item);
                        widgetItem.screen = pageId;
                        widgetItem.x = layoutParams.cellX;
                        widgetItem.y = layoutParams.cellY;
                        widgetItem.spanX = layoutParams.cellSpanX;
                        widgetItem.spanY = layoutParams.cellSpanY;
                        // lastRect must match the widget's current cells so the next resize frees
                        // the right region.
                        lastRect[0] = layoutParams.cellX;
                        lastRect[1] = layoutParams.cellY;
                        lastRect[2] = layoutParams.cellSpanX;
                        lastRect[3] = layoutParams.cellSpanY;
                        break;
                    case TYPE_ICON:
                        IconItem iconItem = (IconItem) dragView.getTag(R.id.key_item);
                        iconItem.screen = pageId;
                        iconItem.x = layoutParams.cellX;
                        iconItem.y = layoutParams.cellY;
                        iconItem.spanX = layoutParams.cellSpanX;
                        iconItem.spanY = layoutParams.cellSpanY;
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * @see OnResizeListener#onResize(ResizeFrame, int, int, int, int, boolean)
     */
    @Override
    public void onResize(ResizeFrame v, int left, int top, int width, int height,
            boolean temp) {
        // Only the selected widget can be resized; without one, the call is ignored.
        if (dragView != null) {
            GridConfig r = activity.layoutMetrics;
            LayoutParams layoutParams = (LayoutParams) dragView.getLayoutParams();

            // Uses the same pixel-to-cell rounding as dragging. Left and top give the cell, and
            // width and height give the span; for example, width 300 gives span 2 with gap 10 and
            // cell width 155.
            final int cellX = Math.round((left + r.gapX) * 1f / pageLayout.getCellWidth());
            final int cellY = Math.round((top + r.gapY) * 1f / pageLayout.getCellHeight());
            int spanX = Math.round((width + r.gapX) * 1f / pageLayout.getCellWidth());
            int spanY = Math.round((height + r.gapY) * 1f / pageLayout.getCellHeight());
            // A frame shrunk below half a cell still keeps one cell.
            spanX = Math.max(spanX, 1);
            spanY = Math.max(spanY, 1);

            // The new rectangle is accepted only if it lies inside the grid and every covered cell
            // is empty or already belongs to this widget.
            boolean canSpan = cellX >= 0 && (cellX + spanX) <= r.countX && cellY >= 0
                    && (cellY + spanY) <= r.countY;
            Igrid: for (int i = cellX; i < (cellX + spanX); i++) {
                for (int j = cellY; j < (cellY + spanY); j++) {
                    if (pageLayout.getChildAtCell(i, j) != null
                            && pageLayout.getChildAtCell(i, j) != dragView) {
                        canSpan = false;
                        break Igrid;
                    }
                }
            }
            if (canSpan) {
                // Takes a snapshot of the current cells before they are overwritten, so the
                // comparison below sees whether anything really changed.
                lastRect[0] = layoutParams.cellX;
                lastRect[1] = layoutParams.cellY;
                lastRect[2] = layoutParams.cellSpanX;
                lastRect[3] = layoutParams.cellSpanY;
                layoutParams.cellX = cellX;
                layoutParams.cellY = cellY;
                layoutParams.cellSpanX = spanX;
                layoutParams.cellSpanY = spanY;
                // Only on a real change is the old region marked free and the new one occupied.
                // Example: a 2x2 widget at (1,0) grown to 3x2 frees (1,0,2,2) and then occupies
                // (1,0,3,2).
                if (lastRect[0] != layoutParams.cellX || lastRect[1] != layoutParams.cellY
                        || lastRect[2] != layoutParams.cellSpanX
                        || lastRect[3] != layoutParams.cellSpanY) {
                    pageLayout.setRegionOccupied(lastRect[0], lastRect[1], lastRect[2],
                            lastRect[3], false);
                    lastRect[0] = layoutParams.cellX;
                    lastRect[1] = layoutParams.cellY;
                    lastRect[2] = layoutParams.cellSpanX;
                    lastRect[3] = layoutParams.cellSpanY;
                    pageLayout.setRegionOccupied(lastRect[0], lastRect[1], lastRect[2],
                            lastRect[3], true);
                    pageLayout.invalidate();
                }
                pageLayout.requestLayout();
                // Keeps the stored item in step with the accepted cells so they are saved
                // correctly.
                WidgetItem widgetItem = (WidgetItem) dragView.getTag(R.id.key_item);
                widgetItem.spanX = layoutParams.cellSpanX;
                widgetItem.spanY = layoutParams.cellSpanY;
                widgetItem.x = layoutParams.cellX;
                widgetItem.y = layoutParams.cellY;
            }// if -- widget expand successful
            // temp marks an intermediate resize. On the final one, the frame snaps to the pixel
            // bounds resolved from the accepted cells, using a new params object built from the
            // widget's own.
            if (!temp) {
                layoutParams = new LayoutParams(layoutParams);
                layoutParams.resolveLayout(getActivity(), pageLayout.getCellWidth(),
                        pageLayout.getCellHeight(), r.gapX, r.gapY, pageLayout.getPaddingLeft(),
                        pageLayout.getPaddingTop());
                resizeFrame.applyBounds(layoutParams.pixelX, layoutParams.pixelY,
                        layoutParams.width, layoutParams.height, true);
            }// if -- non-temporary resize
        }// if - widget could be resized
    }

    @Override
    public void onDeleteRequested(ResizeFrame v) {
        if (dragView != null) {
            // Frees the cells before removal. The removal itself triggers onChildViewRemoved,
            // which drops the widget's item.
            pageLayout.freeViewCells(dragView);
            pageLayout.removeView(dragView);
        }
        // The frame is hidden even when no widget is selected.
        v.setVisibility(View.GONE);
    }

    // //////////////////////////////
    // public methods
    public void setEditMode(boolean editable) {
        // Ignored until the fragment is added, since the views it uses do not exist before then.
        if (!isAdded()) {
            return;
        }
        pageLayout.setChildrenDeletable(editable);
        if (editable) {
            // Each widget in turn becomes dragView and queues a selection message, so the last
            // widget scanned ends up selected with the frame placed on it.
            for (int i = 0; i < pageLayout.getChildCount(); i++) {
                View widget = pageLayout.getChildAt(i);
                if (widget.getTag(R.id.key_type).equals(TYPE_WIDGET)) {
                    dragView = widget;
                    selectionHelper.sendEmpty(MSG_IMPL_SELECTION);
                }
            }
        } else {
            // Cancels any pending selection so the frame does not reappear after leaving edit
            // mode.
            selectionHelper.removeMessages(MSG_IMPL_SELECTION);
            resizeFrame.setVisibility(View.GONE);
        }
    }

    public PageLayout getPageLayout() {
        return pageLayout;
    }

    /**
     * Looks up each icon's drawable again from its stored intent using the given cache. Does
     * nothing before the view exists.
     */
    public void refreshIcons(IconCache iconLoader) {
        if (pageLayout != null) {
            int count = pageLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = pageLayout.getChildAt(i);
                if (child instanceof PlaceLayout) {
                    String intent = (String) child.getTag(R.id.key_intent);
                    ((PlaceLayout) child).setIconDrawable(intent, iconLoader);
                }
            }
        }
    }

    public void setFakeIcon(Drawable drawable) {
        if (pageLayout != null) {
            pageLayout.setFakeIcon(drawable);
        }
    }
}
