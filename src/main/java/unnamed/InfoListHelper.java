package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.selravio.launcher.LauncherApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Process-wide item lists as the model last loaded them: every app of the drawer and the items of
 * the workspace. The drawer, search, pickers and the hidden-apps screens read their views of them.
 */
public class InfoListHelper {
    private static final String TAG = "InfoListHelper";

    private static final Object lock = new Object();
    private static ArrayList<AppInfo2> allItems = new ArrayList<AppInfo2>();
    private static ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();

    /**
     * Called by the model once the drawer apps are loaded or changed.
     */
    public static void setAllItems(List<AppInfo2> items) {
        synchronized (lock) {
            allItems = items != null ? new ArrayList<AppInfo2>(items) : new ArrayList<AppInfo2>();
        }
        Logger.logTagged(TAG, "setAllItems " + allItems.size());
    }

    /**
     * Called by the model once the workspace items are loaded or changed.
     */
    public static void setWorkspaceItems(List<? extends ItemInfo> items) {
        synchronized (lock) {
            workspaceItems = items != null ? new ArrayList<ItemInfo>(items) : new ArrayList<ItemInfo>();
        }
    }

    /**
     * The shared list of every app, hidden ones included.
     */
    public static ArrayList<AppInfo2> getAllItemsList() {
        synchronized (lock) {
            return allItems;
        }
    }

    public static ArrayList<? extends ItemInfo> getWorkspaceItems() {
        synchronized (lock) {
            return workspaceItems;
        }
    }

    /**
     * The apps not hidden, in list order; a new list on each call.
     */
    public static ArrayList<AppInfo2> getVisibleItems() {
        ArrayList<AppInfo2> result = new ArrayList<AppInfo2>();
        synchronized (lock) {
            for (AppInfo2 info : allItems) {
                if (!info.hidden) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    public static ArrayList<AppInfo2> getHiddenItems() {
        ArrayList<AppInfo2> result = new ArrayList<AppInfo2>();
        synchronized (lock) {
            for (AppInfo2 info : allItems) {
                if (info.hidden) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * At most count visible apps that were launched, the most launched first, ties by the latest
     * launch.
     */
    public static ArrayList<AppInfo2> getTopItems(int count) {
        ArrayList<AppInfo2> launched = new ArrayList<AppInfo2>();
        for (AppInfo2 info : getVisibleItems()) {
            if (info.launchCount > 0) {
                launched.add(info);
            }
        }
        Collections.sort(launched, new Comparator<AppInfo2>() {
            @Override
            public int compare(AppInfo2 a, AppInfo2 b) {
                if (a.launchCount != b.launchCount) {
                    return b.launchCount - a.launchCount;
                }
                return Long.compare(b.lastLaunchTime, a.lastLaunchTime);
            }
        });
        return launched.size() > count ? new ArrayList<AppInfo2>(launched.subList(0, count)) : launched;
    }

    /**
     * The visible apps that the system marks as games.
     */
    public static ArrayList<AppInfo2> getAppsWithGameLink(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<AppInfo2> result = new ArrayList<AppInfo2>();
        for (AppInfo2 info : getVisibleItems()) {
            if (info.componentName == null) {
                continue;
            }
            try {
                ApplicationInfo ai = pm.getApplicationInfo(info.componentName.getPackageName(), 0);
                if (ai.category == ApplicationInfo.CATEGORY_GAME
                        || (ai.flags & ApplicationInfo.FLAG_IS_GAME) != 0) {
                    result.add(info);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logTagged(TAG, "no package " + info.componentName);
            }
        }
        return result;
    }

    /**
     * The listed app with the same component as info; else info itself, given the intent that
     * starts its component when the package manager knows that activity (such as one of the
     * launcher's own screens, which the drawer does not list).
     */
    public static AppInfo2 resolveAppInfo(AppInfo2 info) {
        synchronized (lock) {
            for (AppInfo2 item : allItems) {
                if (item.componentName != null && item.componentName.equals(info.componentName)) {
                    return item;
                }
            }
        }
        try {
            LauncherApp.getInstance().getPackageManager().getActivityInfo(info.componentName, 0);
            info.setActivity(info.componentName, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logTagged(TAG, "no activity " + info.componentName);
        }
        return info;
    }
}
