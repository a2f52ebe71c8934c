package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder for the last search keyword and its results, created lazily on first use.
 */
public class SearchHolder {

    private static volatile SearchHolder instance;

    private static Object lock = new Object();

    private List<ItemInfo> items;

    private CharSequence keyword;

    private SearchHolder() {
        items = new ArrayList<ItemInfo>();
    }

    public static SearchHolder getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new SearchHolder();
                }
            }
        }
        return instance;
    }

    public void clearItems() {
        items.clear();
    }

    public void setItems(List<ItemInfo> items) {
        // A different old list is emptied before being replaced, so anyone still holding it sees it empty.
        // Later changes the caller makes to the new list show through here.
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    public void setKeyword(CharSequence keyword) {
        this.keyword = keyword;
    }

    public CharSequence getKeyword() {
        return keyword;
    }

    public List<ItemInfo> getItems() {
        return items;
    }

}
