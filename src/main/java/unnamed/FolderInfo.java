/*
 * Holds a folder item's title and its list of apps, and tells registered listeners about each
 * change. Each mutator first changes contents or title, then calls the matching listener method on
 * every listener in order. Add, set and remove also send onChanged afterwards; clearing and
 * retitling do not. Only a non-empty title is stored.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderInfo extends ItemInfo {

    public boolean opened;

    public boolean animating;

    /**
     * The apps and shortcuts
     */
    public ArrayList<AppInfo2> contents = new ArrayList<AppInfo2>();

    /**
     * Listeners are called by index in the order they were added; one added twice is called twice.
     */
    public ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

    public FolderInfo() {
        itemType = 2;
    }

    public FolderInfo(FolderInfo info) {
        super(info);
        title = info.title;
        // The copy shares the same contents list object, so items added to either folder show up
        // in both.
        contents = info.contents;
        itemType = 2;
    }

    public void addItem(AppInfo2 info) {
        contents.add(info);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemAdded(info);
        }
        notifyChanged();
    }

    /**
     * Copies into the existing list instead of keeping the argument, so later changes to the
     * caller's list do not reach the folder; listeners still receive the caller's list.
     */
    public void setContents(List<AppInfo2> contents) {
        this.contents.clear();
        this.contents.addAll(contents);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onContentsSet(contents);
        }
        notifyChanged();
    }

    public void removeItem(AppInfo2 info) {
        // Removes only the first equal element, and listeners are told even when nothing matched.
        contents.remove(info);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemRemoved(info);
        }
        notifyChanged();
    }

    /**
     * do not notifyChanged here
     */
    public void clearContents() {
        contents.clear();
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onContentsCleared();
        }
    }

    public void setTitle(CharSequence tit) {
        title = tit;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onTitleChanged(title);
        }
    }

    @Override
    public void addToContentValues(ContentValues values) {
        super.addToContentValues(values);
         if (!TextUtils.isEmpty(title)) {
            values.put("title", title.toString());
        }
    }
    
    public void addListener(FolderListener listener) {
        listeners.add(listener);
    }
    
    public void notifyChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onChanged();
        }
    }
    
    @Override
    public void recycle() {
        super.recycle();
        // Clearing the listeners means a recycled folder sends no further callbacks.
        listeners.clear();
    }
    
    @Override
    public String toString() {
        return "FolderInfo(id=" + this.id + " title=" + this.title + " type=" + this.itemType
                + " container=" + this.container + " screen=" + this.screenId + " cellX=" + this.cellX
                + " cellY=" + this.cellY + " spanX=" + spanX + " spanY=" + spanY + " dropPos="
                + dropPos + " isDrawer:" + isDrawer +")";
    }

    public interface FolderListener {
        public void onChanged();
        public void onItemRemoved(AppInfo2 item);
        public void onTitleChanged(CharSequence title);
        public void onItemAdded(AppInfo2 item);
        public void onContentsSet(List<AppInfo2> list);
        public void onContentsCleared();
    }
}
