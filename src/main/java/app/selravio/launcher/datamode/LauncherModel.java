/*
 * Keeps an in-memory copy of the launcher's desktop, hotseat, widgets, folders and screen order,
 * read from the content provider's favorites and workspaceScreens tables. It also offers static
 * helpers that write item changes back and keep that copy in step. startLoader posts loadWorkspace
 * to one shared worker thread. loadWorkspace turns every row into an item through itemFromCursor,
 * attaches folder children to their folders and works out the screens and drawer apps. It then
 * swaps the results into the lists under lock and posts bindWorkspace to the main thread. The
 * static add, move and delete helpers write through the ContentResolver and then call track or
 * untrack, which update the static itemsById map and the lists of the model AppCore returns.
 */
package app.selravio.launcher.datamode;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import app.selravio.launcher.theme.ITheme;
import app.selravio.launcher.theme.ThemeManager;
import unnamed.ActionIconInfo;
import unnamed.AppCore;
import unnamed.AppInfo2;
import unnamed.AppWidgetInfo;
import unnamed.CategoryManager;
import unnamed.DeviceProfile;
import unnamed.DiyWidgetInfo;
import unnamed.FakeInfo;
import unnamed.FakeWidgetInfo;
import unnamed.FolderInfo;
import unnamed.IconCache;
import unnamed.InfoListHelper;
import unnamed.ItemInfo;
import unnamed.LauncherContract;
import unnamed.LauncherPrefs;
import unnamed.Logger;

/**
 * In-memory copy of launcher.db's favorites and workspaceScreens, loaded on a worker thread and
 * handed to the launcher on the main thread, plus the static helpers that write items back.
 */
public class LauncherModel {
    /**
     * Prefix for every log line written through Logger in this class.
     */
    private static final String TAG = "LauncherModel";

    /**
     * Container values for items placed straight on the desktop or in the hotseat; loadWorkspace
     * treats a container of zero or more as the row id of the folder that holds the item.
     */
    public static final long CONTAINER_DESKTOP = -100;
    public static final long CONTAINER_HOTSEAT = -101;

    /**
     * The launcher's side of the model: told once a load is ready to be shown.
     */
    public interface Callbacks {
        /**
         * Runs on the main thread after a load finishes, unless stopLoader was called after
         * startLoader. The model passed in is the one that loaded, and it is read through its
         * getters.
         */
        void bindWorkspace(LauncherModel model);
    }

    /**
     * Static, so every model shares one loader thread; getWorkerHandler recreates both fields
     * together when the thread is missing or has ended.
     */
    private static HandlerThread workerThread;
    private static Handler worker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards the instance lists, folders and screenIds. It is held by the getters while they copy,
     * by loadWorkspace while it refills, and by track, untrack and moveItemInDatabase while they
     * change an item's place.
     */
    private final Object lock = new Object();
    private final AppCore appCore;
    private final IconCache iconCache;

    /**
     * Static so the static helpers reach it without a model; guarded by its own monitor. It maps
     * row ids to desktop, hotseat and folder-child items; track and untrack return early for
     * drawer items, so it never gets them from there.
     */
    private static final HashMap<Long, ItemInfo> itemsById = new HashMap<Long, ItemInfo>();
    private final ArrayList<ItemInfo> workspaceItems = new ArrayList<ItemInfo>();
    private final ArrayList<ItemInfo> hotseatItems = new ArrayList<ItemInfo>();
    private final ArrayList<AppWidgetInfo> appWidgets = new ArrayList<AppWidgetInfo>();
    private final ArrayList<ItemInfo> otherWidgets = new ArrayList<ItemInfo>();
    private final HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
    /**
     * Screen ids in rank order, either read from workspaceScreens or built by loadScreens when
     * that table is empty.
     */
    private final ArrayList<Long> screenIds = new ArrayList<Long>();

    /**
     * Written by startLoader and stopLoader and read by the runnable posted to the main thread;
     * volatile so a write from one thread is seen by the other.
     */
    private volatile boolean stopped;

    public LauncherModel(AppCore appCore, IconCache iconCache) {
        this.appCore = appCore;
        this.iconCache = iconCache;
    }

    /**
     * The loader's thread, started (again) when there is none running.
     */
    public static synchronized Handler getWorkerHandler() {
        // Covers both a thread never started and one that has ended. The method is synchronized on
        // the class, so two callers cannot start two threads.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread("launcher-loader");
            workerThread.start();
            worker = new Handler(workerThread.getLooper());
        }
        return worker;
    }

    /**
     * Loads the workspace on the worker thread, then calls back on the main thread.
     */
    public void startLoader(final Context context, final Callbacks callbacks) {
        // Cleared first so a stop left over from an earlier load cannot cancel this bind. A
        // stopLoader call made after this point, but before the bind runs, still suppresses it.
        stopped = false;
        Runnable load = new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so the queries, package lookups and the drawer wait
                // of up to five seconds stay off the main thread.
                loadWorkspace(context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the bind runs, not when it is posted, so a stop that
                        // arrives during the load still takes effect.
                        if (!stopped && callbacks != null) {
                            callbacks.bindWorkspace(LauncherModel.this);
                        }
                    }
                });
            }
        };
        // Handler.post returns false once its looper is quitting. The thread can still be alive at
        // that moment, so getWorkerHandler alone would hand back the same handler; clearing
        // workerThread makes it build a new thread.
        if (!getWorkerHandler().post(load)) {
            // The thread's looper has quit: a new thread takes the load.
            synchronized (LauncherModel.class) {
                workerThread = null;
            }
            getWorkerHandler().post(load);
        }
    }

    public void stopLoader() {
        stopped = true;
    }

    /**
     * Forwards to the provider only when AppCore has one; otherwise nothing happens.
     */
    public void markDrawersLoaded() {
        LauncherProvider provider = AppCore.getProvider();
        if (provider != null) {
            provider.markDrawersLoaded();
        }
    }

    /**
     * Reads every row of favorites and the screens; rows whose app is gone are skipped.
     */
    public void loadWorkspace(Context context) {
        // The theme's favorites are written to the provider before the favorites query below, so
        // the query reads the new layout.
        if (LauncherPrefs.isNeedLoadTheme(context)) {
            loadThemeFavorites(context);
        }
        final ContentResolver cr = context.getContentResolver();
        final PackageManager pm = context.getPackageManager();
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // items collects folders and every row outside a folder; folderChildren collects rows
        // whose container is a folder id; folderMap indexes folders by id for the attach step.
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        HashMap<Long, FolderInfo> folderMap = new HashMap<Long, FolderInfo>();
        ArrayList<ItemInfo> folderChildren = new ArrayList<ItemInfo>();

        Cursor c = cr.query(LauncherContract.Favorites.favoritesUri, null, null, null, null);
        if (c != null) {
            try {
                // itemFromCursor gives null for unknown item types, intents that are missing or
                // unparsable, and apps whose activity is no longer installed; those rows are
                // skipped.
                while (c.moveToNext()) {
                    ItemInfo item = itemFromCursor(context, c, pm, widgetManager);
                    if (item == null) {
                        continue;
                    }
                    // Folders are tested first, so a folder always goes to items and folderMap
                    // whatever its own container holds.
                    if (item instanceof FolderInfo) {
                        folderMap.put(item.id, (FolderInfo) item);
                        items.add(item);
                    } else if (item.container >= 0) {
                        folderChildren.add(item);
                    } else {
                        items.add(item);
                    }
                }
            } finally {
                c.close();
            }
        }

        // Folder contents keep their stored order (cellX) within each folder.
        Collections.sort(folderChildren, new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo a, ItemInfo b) {
                // Ascending cellX; children at cellX 2, 0 and 1 are added as 0, 1, 2. All children
                // are sorted together, but each is then added to its own folder, so each folder
                // keeps that order.
                return a.cellX - b.cellX;
            }
        });
        for (ItemInfo child : folderChildren) {
            // A child whose folder row was not found, or that is not an AppInfo2, joins no
            // folder's contents. It is still put in itemsById further down.
            FolderInfo folder = folderMap.get(child.container);
            if (folder != null && child instanceof AppInfo2) {
                folder.contents.add((AppInfo2) child);
            }
        }

        // Done before taking the locks, because both query the provider and loadDrawerApps may
        // wait up to five seconds.
        ArrayList<Long> screens = loadScreens(context, items);
        ArrayList<AppInfo2> drawerApps = loadDrawerApps(context, pm);

        // Both monitors are held while the lists are emptied and refilled, so no getter and no
        // verifyItemInfo call sees old and new contents mixed.
        synchronized (lock) {
            synchronized (itemsById) {
            // The lists are final, so a reload empties and refills them in place rather than
            // replacing them.
            itemsById.clear();
            workspaceItems.clear();
            hotseatItems.clear();
            appWidgets.clear();
            otherWidgets.clear();
            folders.clear();
            screenIds.clear();
            screenIds.addAll(screens);
            folders.putAll(folderMap);
            for (ItemInfo item : items) {
                itemsById.put(item.id, item);
                // addToLists assumes the item is in no list, which holds here because every list
                // was just cleared.
                addToLists(item);
            }
            for (ItemInfo child : folderChildren) {
                // Folder children can be looked up by id but sit in no list; they are reached
                // through their folder's contents.
                itemsById.put(child.id, child);
            }
            }
        }
        // Handed on after the locks are released; getWorkspaceItems takes lock again for its own
        // copy.
        InfoListHelper.setWorkspaceItems(getWorkspaceItems());
        InfoListHelper.setAllItems(drawerApps);
        Logger.logTagged(TAG, "loaded " + items.size() + " items on " + screens.size() + " screens, "
                + drawerApps.size() + " drawer apps");
    }

    /**
     * A newly applied theme (ThemeManager sets the flag) lays the desktop out from its favorites.
     * An APK theme (needCleanDesign) keeps the launcher's own design: the desktop stays as it is.
     */
    private void loadThemeFavorites(Context context) {
        ThemeManager themeManager = ThemeManager.getIns(context);
        ITheme theme = themeManager.getCurrentTheme();
        LauncherProvider provider = AppCore.getProvider();
        // The provider lays the desktop out from the theme only when there is a theme, a provider,
        // and no clean design requested.
        if (theme != null && provider != null && !themeManager.needCleanDesign()) {
            provider.loadThemeFavorites(theme);
        }
        // Cleared even when nothing was loaded, so the theme check is not repeated on every later
        // load.
        LauncherPrefs.setNeedLoadTheme(context, false);
    }

    /**
     * The apps of the drawers table, once the provider has filled it (waiting a few seconds at
     * most on a first run).
     */
    private ArrayList<AppInfo2> loadDrawerApps(Context context, PackageManager pm) {
        LauncherProvider provider = AppCore.getProvider();
        if (provider != null) {
            // Waits on loadLock in 200 ms steps until the provider reports the drawers can be
            // loaded, or until 5000 ms have passed. wait releases the monitor, so the provider can
            // take it in the meantime. An interrupt ends the wait early, and the query below runs
            // in every case.
            synchronized (LauncherProvider.loadLock) {
                long until = System.currentTimeMillis() + 5000;
                while (!provider.shouldLoadDrawers() && System.currentTimeMillis() < until) {
                    try {
                        LauncherProvider.loadLock.wait(200);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        ArrayList<AppInfo2> apps = new ArrayList<AppInfo2>();
        // Ordered by screen, then row, then column, so the apps come out in page order and the
        // list's size is the next free index for addNewDrawerApps.
        Cursor c = context.getContentResolver().query(LauncherContract.Favorites.drawersUri, null, null, null,
                "screen, cellY, cellX");
        if (c == null) {
            return apps;
        }
        try {
            while (c.moveToNext()) {
                // No widget manager is passed; the instanceof check below keeps only AppInfo2
                // rows.
                ItemInfo item = itemFromCursor(context, c, pm, null);
                if (item instanceof AppInfo2) {
                    item.isDrawer = true;
                    apps.add((AppInfo2) item);
                }
            }
        } finally {
            c.close();
        }
        addNewDrawerApps(context, pm, apps);
        return apps;
    }

    /**
     * Apps installed since the drawers table was filled get their rows now, after the others.
     */
    private void addNewDrawerApps(Context context, PackageManager pm, ArrayList<AppInfo2> apps) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = pm.queryIntentActivities(main, 0);
        DeviceProfile profile = appCore != null ? appCore.getDeviceProfile() : null;
        // Without a device profile, 20 apps per page and 4 columns are used; with one, both are at
        // least 1, so the divisions below never divide by zero.
        int perPage = profile != null ? Math.max(1, profile.appsColumns * profile.appsRows) : 20;
        int columns = profile != null ? Math.max(1, profile.appsColumns) : 4;
        for (ResolveInfo info : infos) {
            ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            // The launcher's own activity is never added to the drawer.
            if (cn.getPackageName().equals(context.getPackageName())
                    && cn.getClassName().equals("app.selravio.launcher.Launcher")) {
                continue;
            }
            boolean known = false;
            // A linear scan per resolved activity, matching by ComponentName equality.
            for (AppInfo2 app : apps) {
                if (cn.equals(app.componentName)) {
                    known = true;
                    break;
                }
            }
            if (known) {
                continue;
            }
            AppInfo2 app = new AppInfo2(pm, info, iconCache, null);
            app.isDrawer = true;
            app.isNew = true;
            // The next slot follows on from the end of the list. With 4 columns and 20 per page,
            // index 23 gives page 23/20 = 1, slot 3, cellX 3%4 = 3 and cellY 3/4 = 0; index 6
            // gives page 0, cellX 2 and cellY 1.
            int index = apps.size();
            // isDrawer is already set, so addItemToDatabase takes a drawer id, writes to the
            // drawers table, and track leaves the model's lists alone.
            addItemToDatabase(context, app, -102, index / perPage, (index % perPage) % columns,
                    (index % perPage) / columns);
            apps.add(app);
        }
    }

    /**
     * Puts the item in the list of its place; it is in none (loaded fresh or just removed).
     */
    private void addToLists(ItemInfo item) {
        // Items in any other container, folder children included, go into no list.
        if (item.container == CONTAINER_HOTSEAT) {
            hotseatItems.add(item);
        } else if (item.container == CONTAINER_DESKTOP) {
            if (item instanceof AppWidgetInfo) {
                appWidgets.add((AppWidgetInfo) item);
            } else if (item.itemType == 6 || item.itemType == 8) {
                otherWidgets.add(item);
            } else {
                workspaceItems.add(item);
            }
        }
    }

    /**
     * Removes from all four lists because the list an item was in before a move can differ from
     * its new one; folders is left to the callers.
     */
    private void removeFromLists(ItemInfo item) {
        workspaceItems.remove(item);
        hotseatItems.remove(item);
        appWidgets.remove(item);
        otherWidgets.remove(item);
    }

    /**
     * The screens in rank order. Without stored screens (first run), the screens the desktop items
     * use become the screens, and are stored.
     */
    private ArrayList<Long> loadScreens(Context context, ArrayList<ItemInfo> items) {
        ArrayList<Long> screens = new ArrayList<Long>();
        Cursor c = context.getContentResolver().query(LauncherContract.WorkspaceScreens.workspaceScreensUri,
                null, null, null, "screenRank");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    // Duplicate ids are kept only once, at their first rank.
                    if (!screens.contains(id)) {
                        screens.add(id);
                    }
                }
            } finally {
                c.close();
            }
        }
        // With no stored rows, desktop items on screens 3, 1 and 3 give [1, 3], stored with ranks
        // 0 and 1; an empty desktop gives [0].
        if (screens.isEmpty()) {
            for (ItemInfo item : items) {
                if (item.container == CONTAINER_DESKTOP && !screens.contains(item.screenId)) {
                    screens.add(item.screenId);
                }
            }
            Collections.sort(screens);
            if (screens.isEmpty()) {
                screens.add(0L);
            }
            updateWorkspaceScreenOrder(context, screens);
        }
        // Starts at 0, so the provider is told at least 0; for [1, 3] it is told 3.
        long max = 0;
        for (Long id : screens) {
            max = Math.max(max, id);
        }
        LauncherProvider provider = AppCore.getProvider();
        if (provider != null) {
            provider.setNextScreenId(max);
        }
        return screens;
    }

    private ItemInfo itemFromCursor(Context context, Cursor c, PackageManager pm, AppWidgetManager widgetManager) {
        // Columns are found by name with getColumnIndexOrThrow, so a cursor lacking one throws
        // IllegalArgumentException instead of returning null.
        final int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
        final String title = c.getString(c.getColumnIndexOrThrow("title"));
        final String intentUri = c.getString(c.getColumnIndexOrThrow("intent"));
        final String provider = c.getString(c.getColumnIndexOrThrow("appWidgetProvider"));
        ItemInfo item;
        switch (itemType) {
            case 0:
            case 1: {
                Intent intent = parseIntent(intentUri);
                if (intent == null) {
                    return null;
                }
                AppInfo2 app = new AppInfo2();
                app.itemType = itemType;
                app.intent = intent;
                app.componentName = intent.getComponent();
                // Only type 0 rows with a component are checked against the package manager; type
                // 1 rows and rows without a component are kept as they are.
                if (itemType == 0 && app.componentName != null) {
                    // An app whose activity is gone is left out.
                    try {
                        pm.getActivityInfo(app.componentName, 0);
                        app.flags = AppInfo2.getPackageFlags(pm.getPackageInfo(app.componentName.getPackageName(), 0));
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.logTagged(TAG, "missing app " + app.componentName);
                        return null;
                    }
                }
                app.title = title;
                // The icon cache's label is used only when the stored title is null or empty.
                if (TextUtils.isEmpty(app.title) && iconCache != null) {
                    app.title = iconCache.loadLabel(intent);
                }
                if (iconCache != null) {
                    app.iconBitmap = iconCache.loadIconForIntent(intent);
                }
                // Only a stored value of exactly 1 marks the app hidden.
                app.hidden = c.getInt(c.getColumnIndexOrThrow("isHide")) == 1;
                app.launchCount = c.getInt(c.getColumnIndexOrThrow("calledNums"));
                app.lastLaunchTime = c.getLong(c.getColumnIndexOrThrow("lastCalledTime"));
                item = app;
                break;
            }
            case 2: {
                FolderInfo folder = new FolderInfo();
                folder.title = title;
                item = folder;
                break;
            }
            case 4: {
                int appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
                // The stored provider string wins; the AppWidgetManager's provider is used only
                // when that string is missing or unparsable. The widget is created even if both
                // are null.
                ComponentName cn = provider != null ? ComponentName.unflattenFromString(provider) : null;
                AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
                if (cn == null && info != null) {
                    cn = info.provider;
                }
                AppWidgetInfo widget = new AppWidgetInfo(appWidgetId, cn);
                widget.widgetConfig = c.getString(c.getColumnIndexOrThrow("uri"));
                item = widget;
                break;
            }
            case 5:
                item = new FakeInfo();
                break;
            case 6: {
                ComponentName cn = provider != null ? ComponentName.unflattenFromString(provider) : null;
                if (cn == null) {
                    return null;
                }
                FakeWidgetInfo fake = new FakeWidgetInfo(cn);
                // Scans every installed provider; the last match wins, and providerInfo stays
                // unset when none matches.
                for (AppWidgetProviderInfo info : widgetManager.getInstalledProviders()) {
                    if (cn.equals(info.provider)) {
                        fake.providerInfo = info;
                    }
                }
                item = fake;
                break;
            }
            case 7: {
                ActionIconInfo action = new ActionIconInfo();
                action.intent = parseIntent(intentUri);
                if (action.intent == null) {
                    return null;
                }
                action.title = title;
                item = action;
                break;
            }
            case 8:
                item = new DiyWidgetInfo(provider);
                break;
            default:
                return null;
        }
        // Columns shared by every type. Spans below 1 are raised to 1, so a stored 0 by 0 becomes
        // 1 by 1, and the minimum spans start equal to the spans.
        item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        item.container = c.getLong(c.getColumnIndexOrThrow("container"));
        item.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
        item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
        item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
        item.spanX = Math.max(1, c.getInt(c.getColumnIndexOrThrow("spanX")));
        item.spanY = Math.max(1, c.getInt(c.getColumnIndexOrThrow("spanY")));
        item.minSpanX = item.spanX;
        item.minSpanY = item.spanY;
        return item;
    }

    /**
     * Returns null for a null string or a URI that Intent.parseUri rejects; the bad string is
     * logged.
     */
    private static Intent parseIntent(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            return Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            Logger.logTagged(TAG, "bad intent " + uri);
            return null;
        }
    }

    // ---- what the launcher and the layout editor read

    public ArrayList<Long> getScreenIds() {
        synchronized (lock) {
            // The copy is a new list, so callers can keep or change it freely; the items in it are
            // still the model's own objects.
            return new ArrayList<Long>(screenIds);
        }
    }

    /** Desktop items other than widgets. */
    public ArrayList<ItemInfo> getWorkspaceItems() {
        synchronized (lock) {
            return new ArrayList<ItemInfo>(workspaceItems);
        }
    }

    public ArrayList<ItemInfo> getHotseatItems() {
        synchronized (lock) {
            return new ArrayList<ItemInfo>(hotseatItems);
        }
    }

    public ArrayList<AppWidgetInfo> getAppWidgets() {
        synchronized (lock) {
            return new ArrayList<AppWidgetInfo>(appWidgets);
        }
    }

    /** Placeholder and diy widgets on the desktop. */
    public ArrayList<ItemInfo> getOtherWidgets() {
        synchronized (lock) {
            return new ArrayList<ItemInfo>(otherWidgets);
        }
    }

    public FolderInfo getFolder(long id) {
        synchronized (lock) {
            return folders.get(id);
        }
    }

    /**
     * Only non-widget desktop items are searched; hotseat items and widgets are never returned.
     */
    public ArrayList<ItemInfo> getItemsInScreen(long screenId) {
        ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();
        synchronized (lock) {
            for (ItemInfo item : workspaceItems) {
                if (item.screenId == screenId) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * A new id goes to the end of the order; then the whole table is rewritten from a fresh copy
     * taken after the lock is released.
     */
    public void addScreen(Context context, long screenId) {
        synchronized (lock) {
            if (!screenIds.contains(screenId)) {
                screenIds.add(screenId);
            }
        }
        updateWorkspaceScreenOrder(context, getScreenIds());
    }

    // ---- static helpers that keep the database and the in-memory lists in step

    public static ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
        // Uses activityInfo when set and serviceInfo otherwise, so one of the two must be set.
        if (info.activityInfo != null) {
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        } else {
            return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
    }

    /**
     * Reports an item whose id belongs to another object the model holds.
     */
    public static void verifyItemInfo(ItemInfo item) {
        synchronized (itemsById) {
            // Negative ids, which mark items not yet stored, are never checked.
            ItemInfo known = item.id >= 0 ? itemsById.get(item.id) : null;
            // Reports only another object of the same class under the same id whose container or
            // cell differs; nothing is changed.
            if (known != null && known != item && known.getClass() == item.getClass()
                    && (known.container != item.container || known.cellX != item.cellX
                    || known.cellY != item.cellY)) {
                Logger.logTagged(TAG, "item " + item + " differs from the model's " + known);
            }
        }
    }

    private static Uri tableUri(ItemInfo item, boolean notify) {
        // Inserts use the notify URIs; reads use the plain ones; isDrawer picks the drawers table
        // over favorites.
        return notify ? (item.isDrawer ? LauncherContract.Favorites.drawersNotifyUri
                : LauncherContract.Favorites.favoritesNotifyUri)
                : (item.isDrawer ? LauncherContract.Favorites.drawersUri
                : LauncherContract.Favorites.favoritesUri);
    }

    private static Uri itemUri(ItemInfo item) {
        return LauncherContract.Favorites.buildUri(item.isDrawer ? "drawers" : "favorites", item.id, false);
    }

    private static LauncherModel model() {
        return AppCore.getModel();
    }

    /**
     * Drawer items return at once, before the map or any list is touched.
     */
    private static void track(ItemInfo item) {
        if (item.isDrawer) {
            // Drawer rows have their own ids; the drawer keeps its own lists.
            return;
        }
        LauncherModel model = model();
        synchronized (itemsById) {
            itemsById.put(item.id, item);
        }
        if (model != null) {
            synchronized (model.lock) {
                // Removed before being added, so an item that is already listed, as on a move,
                // does not appear twice and ends up only in the list of its new place.
                model.removeFromLists(item);
                if (item instanceof FolderInfo) {
                    model.folders.put(item.id, (FolderInfo) item);
                }
                model.addToLists(item);
            }
            // The helper's copy is refreshed after model.lock is released.
            InfoListHelper.setWorkspaceItems(model.getWorkspaceItems());
        }
    }

    private static void untrack(ItemInfo item) {
        if (item.isDrawer) {
            return;
        }
        LauncherModel model = model();
        synchronized (itemsById) {
            // Removed even when no model exists, so the map never keeps a deleted item.
            itemsById.remove(item.id);
        }
        if (model != null) {
            synchronized (model.lock) {
                model.removeFromLists(item);
                if (item instanceof FolderInfo) {
                    model.folders.remove(item.id);
                }
            }
            InfoListHelper.setWorkspaceItems(model.getWorkspaceItems());
        }
    }

    /**
     * Stores a new item at the given place and gives it its id.
     */
    public static void addItemToDatabase(Context context, ItemInfo item, long container, long screenId,
                                         int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        LauncherProvider provider = AppCore.getProvider();
        if (provider != null) {
            // Drawer items and others draw ids from separate counters. Without a provider the item
            // keeps whatever id it had.
            item.id = item.isDrawer ? provider.nextDrawerId() : provider.nextItemId();
        }
        ContentValues values = new ContentValues();
        item.addToContentValues(values);
        // Written after addToContentValues so the row takes the id the provider just handed out.
        values.put("_id", item.id);
        context.getContentResolver().insert(tableUri(item, true), values);
        track(item);
    }

    /**
     * Writes the item's place to its row; folder contents are not tracked as desktop items.
     */
    public static void moveItemInDatabase(Context context, ItemInfo item, long container, long screenId,
                                          int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", item.spanX);
        values.put("spanY", item.spanY);
        context.getContentResolver().update(itemUri(item), values, null, null);
        // A negative container is the desktop or the hotseat, so track re-lists the item there. A
        // container of zero or more is a folder, so the item only leaves the desktop and hotseat
        // lists; it stays in itemsById.
        if (container < 0) {
            track(item);
        } else {
            LauncherModel model = model();
            if (model != null) {
                synchronized (model.lock) {
                    model.workspaceItems.remove(item);
                    model.hotseatItems.remove(item);
                }
                InfoListHelper.setWorkspaceItems(model.getWorkspaceItems());
            }
        }
    }

    public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container,
                                               long screenId, int cellX, int cellY) {
        // A negative id means the item has no row yet.
        if (item.id < 0) {
            addItemToDatabase(context, item, container, screenId, cellX, cellY);
        } else {
            moveItemInDatabase(context, item, container, screenId, cellX, cellY);
        }
    }

    /**
     * Writes every column of the item. The reason is only logged.
     */
    public static void updateItemInDatabase(Context context, ItemInfo item, String reason) {
        ContentValues values = new ContentValues();
        item.addToContentValues(values);
        // The number of rows changed is logged with the reason; the in-memory lists are not
        // touched.
        int count = context.getContentResolver().update(itemUri(item), values, null, null);
        Logger.logTagged(TAG, "update " + item.id + " (" + reason + "): " + count);
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        context.getContentResolver().delete(itemUri(item), null, null);
        // The row goes first, then the item leaves itemsById and the lists.
        untrack(item);
    }

    /**
     * Removes the folder row and the rows of everything in it.
     */
    public static void deleteFolderFromDatabase(Context context, FolderInfo folder) {
        ContentResolver cr = context.getContentResolver();
        // Deletes the folder row, then every favorites row whose container is the folder's id.
        cr.delete(LauncherContract.Favorites.buildUri("favorites", folder.id, false), null, null);
        cr.delete(LauncherContract.Favorites.favoritesNotifyUri, "container=?",
                new String[]{String.valueOf(folder.id)});
        // The children sit in no list, so only their ids are dropped from itemsById; untrack then
        // removes the folder from the lists and the folders map.
        for (AppInfo2 child : folder.contents) {
            synchronized (itemsById) {
                itemsById.remove(child.id);
            }
        }
        untrack(folder);
    }

    /**
     * Rewrites workspaceScreens so its ranks follow the given order.
     */
    public static void updateWorkspaceScreenOrder(Context context, List<Long> screens) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = LauncherContract.WorkspaceScreens.workspaceScreensUri;
        // Every row is deleted, then reinserted with rank equal to list position: [5, 2, 7] is
        // stored as 5 at rank 0, 2 at rank 1 and 7 at rank 2. An empty list leaves the table
        // empty.
        cr.delete(uri, null, null);
        ContentValues[] rows = new ContentValues[screens.size()];
        for (int i = 0; i < screens.size(); i++) {
            ContentValues v = new ContentValues();
            v.put("_id", screens.get(i));
            v.put("screenRank", i);
            rows[i] = v;
        }
        cr.bulkInsert(uri, rows);
    }

    /**
     * The intents (as URI strings) of the apps in the hotseat, left to right.
     */
    public static List<String> getHotseatIntents(Context context) {
        return queryIntents(context, CONTAINER_HOTSEAT);
    }

    /**
     * The intents (as URI strings) of the apps on the desktop, page by page, row by row.
     */
    public static List<String> getDesktopIntents(Context context) {
        return queryIntents(context, CONTAINER_DESKTOP);
    }

    /**
     * Only type 0 rows with a non-empty intent, ordered by screen, then row, then column.
     */
    private static List<String> queryIntents(Context context, long container) {
        ArrayList<String> result = new ArrayList<String>();
        Cursor c = context.getContentResolver().query(LauncherContract.Favorites.favoritesUri,
                new String[]{"intent"}, "container=? AND itemType=0",
                new String[]{String.valueOf(container)}, "screen, cellY, cellX");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String intent = c.getString(0);
                    if (!TextUtils.isEmpty(intent)) {
                        result.add(intent);
                    }
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * The app category groups, one line each. CategoryManager refuses the main thread, so the
     * query runs on a thread of its own that this call waits for.
     */
    public static List<String> getCategories(final Context context) {
        // Filled on the query thread and read only after join, which makes that thread's additions
        // visible here.
        final ArrayList<String> result = new ArrayList<String>();
        Thread query = new Thread("categories") {
            @Override
            public void run() {
                ArrayList<CategoryManager.CategoryGroup> groups = CategoryManager.getInstance(context).getCategories();
                if (groups != null) {
                    for (CategoryManager.CategoryGroup group : groups) {
                        result.add(group.toString());
                    }
                }
            }
        };
        query.start();
        try {
            // Blocks the caller until the query thread ends.
            query.join();
        } catch (InterruptedException e) {
            // On an interrupt the error is logged and the list is returned without waiting any
            // further.
            Logger.logTaggedError(TAG, "getCategories", e);
        }
        return result;
    }
}
