package unnamed;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * An application (item type 0) or shortcut (type 1) that starts its intent: on the desktop, in the
 * hotseat, in a folder or in the drawer.
 */
public class AppInfo2 extends ItemInfo {

    /** Bit 0: a downloaded app the user may uninstall; bit 1: an updated system app. */
    public static final int DOWNLOADED_FLAG = 1;
    public static final int UPDATED_SYSTEM_APP_FLAG = 2;

    public Intent intent;

    public Bitmap iconBitmap;

    public int flags;

    /** Checked in a picker. */
    public boolean checked;

    /** Installed since the drawer was last looked at. */
    public boolean isNew;

    public int launchCount;
    public long lastLaunchTime;
    public int clickCount;
    public long lastClickTime;

    public AppInfo2() {
        itemType = 0;
    }

    /**
     * An app from a launcher activity; the icon and label come from the icon cache.
     */
    public AppInfo2(PackageManager pm, ResolveInfo info, IconCache iconCache,
                    HashMap<Object, CharSequence> labelCache) {
        itemType = 0;
        final String packageName = info.activityInfo.applicationInfo.packageName;
        componentName = new ComponentName(packageName, info.activityInfo.name);
        container = -1;
        setActivity(componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            flags = getPackageFlags(pi);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logTagged("AppInfo2", "PackageManager.getApplicationInfo failed for " + packageName);
        }
        if (iconCache != null) {
            iconCache.applyToItem(this, info, labelCache);
        } else {
            title = info.loadLabel(pm);
        }
    }

    public AppInfo2(Context context, AppInfo2 info) {
        super(info);
        title = info.title != null ? info.title.toString() : null;
        intent = info.intent != null ? new Intent(info.intent) : null;
        iconBitmap = info.iconBitmap;
        flags = info.flags;
    }

    public final void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        itemType = 0;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /**
     * The component the app starts: its own, else its intent's.
     */
    public ComponentName getComponent() {
        return componentName != null ? componentName : (intent != null ? intent.getComponent() : null);
    }

    /**
     * The drawer index key of the title: its first letter (Chinese by pinyin) in upper case, or
     * "#" when the title starts with anything else.
     */
    public String getFirstPinyin() {
        String text = title != null ? TextFormatter.getInstance().convertText(title.toString().trim()) : "";
        char first = text.length() > 0 ? Character.toUpperCase(text.charAt(0)) : '#';
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public void setIconBitmap(Bitmap bitmap) {
        iconBitmap = bitmap;
    }

    /**
     * The icon, loaded through the cache the first time it is asked for.
     */
    public Bitmap getIconBitmap(IconCache iconCache) {
        if (iconBitmap == null && iconCache != null && intent != null) {
            iconBitmap = iconCache.loadIconForIntent(intent);
        }
        return iconBitmap;
    }

    public static PackageInfo findPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getPackageFlags(PackageInfo pi) {
        int appFlags = pi.applicationInfo.flags;
        int flags = 0;
        if ((appFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            flags |= DOWNLOADED_FLAG;
            if ((appFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                flags |= UPDATED_SYSTEM_APP_FLAG;
            }
        }
        return flags;
    }

    @Override
    public void addToContentValues(ContentValues values) {
        super.addToContentValues(values);
        values.put("title", title != null ? title.toString() : null);
        values.put("intent", intent != null ? intent.toUri(0) : null);
        values.put("isHide", hidden ? 1 : 0);
        values.put("calledNums", launchCount);
        values.put("lastCalledTime", lastLaunchTime);
    }

    @Override
    public String toString() {
        return "AppInfo2(title=" + title + " id=" + id + " type=" + itemType + " container=" + container
                + " screen=" + screenId + " cellX=" + cellX + " cellY=" + cellY + " intent=" + intent + ")";
    }
}
