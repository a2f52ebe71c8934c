package unnamed;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * One item of the launcher: an app, shortcut, folder, widget or placeholder, with its place
 * (container, screen, cell) and size in cells. Rows of the favorites and drawers tables.
 */
public class ItemInfo {

    /** The id in the database, -1 until the item is stored. */
    public long id = -1;

    /**
     * 0 application, 1 shortcut, 2 folder, 4 app widget, 5 placeholder, 6 placeholder widget,
     * 7 action icon, 8 diy widget.
     */
    public int itemType;

    /** -100 desktop, -101 hotseat, -102 drawer, or the id of the folder holding the item. */
    public long container = -1;

    /** The screen (page) id the item is on, -1 when none. */
    public long screenId = -1;

    public int cellX = -1;
    public int cellY = -1;

    public int spanX = 1;
    public int spanY = 1;

    public int minSpanX = 1;
    public int minSpanY = 1;

    public CharSequence title;

    /** The component the item stands for, if any. */
    public ComponentName componentName;

    /** Hidden from the drawer. */
    public boolean hidden;

    /** The item lives in the drawer's tables rather than in favorites. */
    public boolean isDrawer;

    /** Ticked in an app picker. */
    public boolean selected;

    /** Pickers list heavier items first. */
    public int weight;

    /** The cell the item was dropped on, when it was dropped; null otherwise. */
    public int[] dropPos = null;

    private WeakReference<View> viewRef;

    public ItemInfo() {
    }

    public ItemInfo(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screenId = info.screenId;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
        componentName = info.componentName;
        hidden = info.hidden;
        isDrawer = info.isDrawer;
    }

    public Intent getIntent() {
        return null;
    }

    /**
     * Links the view that shows this item, so getView finds it.
     */
    public void bindView(View view) {
        viewRef = view != null ? new WeakReference<View>(view) : null;
    }

    public View getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    /**
     * Writes the columns every item has.
     */
    public void addToContentValues(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }

    public void recycle() {
        viewRef = null;
    }

    @Override
    public String toString() {
        return "Item(id=" + id + " type=" + itemType + " container=" + container
                + " screen=" + screenId + " cellX=" + cellX + " cellY=" + cellY
                + " spanX=" + spanX + " spanY=" + spanY + ")";
    }
}
