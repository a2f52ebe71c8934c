/*
 * Describes a launcher item that fires one fixed custom action intent, whose int extra "type"
 * selects the action. The item is stored as its title plus that intent written as a URI, and the
 * static helpers build and read the same intent form without needing an instance.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;

public class ActionIconInfo extends ItemInfo {

    public Intent intent;

    /** The app whose icon and title the action shows, if any. */
    public AppInfo2 linkedInfo;

    /**
     * Leaves intent null, so getIntent returns null and getType cannot be called until intent is
     * set; addToContentValues then stores null for it.
     */
    public ActionIconInfo() {
        itemType = 7;
    }

    public ActionIconInfo(int type, String title) {
        itemType = 7;

        intent = new Intent("app.selravio.launcher.action.OPEN_ACTION_ICON");
        intent.putExtra("type", type);
        this.title = title;
    }

    public ActionIconInfo(ActionIconInfo info) {
        super(info);
        title = info.title;
        // The intent is copied into a new Intent, so editing one item's extras does not touch the
        // other's; info.intent must be non-null here.
        intent = new Intent(info.intent);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /**
     * Returns 0 when the intent has no "type" extra.
     */
    public int getType() {
        return intent.getIntExtra("type", 0);
    }

    @Override
    public void addToContentValues(ContentValues values) {
        super.addToContentValues(values);
        values.put("title", title != null ? title.toString() : null);
        values.put("intent",
                intent != null ? intent.toUri(0) : null);
    }

    @Override
    public String toString() {
        return "ActionIconInfo(id=" + this.id + " type=" + this.itemType + " container=" + this.container
                + " screen=" + this.screenId + " cellX=" + this.cellX + " cellY=" + this.cellY
                + " spanX=" + spanX + " spanY=" + spanY + " dropPos=" + dropPos +")";
    }

    public static Intent createIntent(int type) {
        Intent in = new Intent("app.selravio.launcher.action.OPEN_ACTION_ICON");
        in.putExtra("type", type);
        return in;
    }

    public static int getType(Intent intent) {
        return intent.getIntExtra("type", 0);
    }
}
