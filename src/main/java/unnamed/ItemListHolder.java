/*
 * A process-wide holder for one item list, created lazily with double-checked locking on lock.
 * instance is volatile so other threads see a fully built object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemListHolder {

    private static volatile ItemListHolder instance;

    private static Object lock = new Object();


    private List<? extends ItemInfo> items;

    private ItemListHolder() {
        items = new ArrayList<ItemInfo>();
    }

    public static ItemListHolder getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new ItemListHolder();
                }
            }
        }
        return instance;
    }

    public void clearItems() {
        items.clear();
    }

    public void setItems(List<? extends ItemInfo> items) {
        // The caller's list is kept without copying. A different old list is cleared first, so
        // every holder of that old reference sees it empty.
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    public List<? extends ItemInfo> getItems() {
        return items;
     }

}
