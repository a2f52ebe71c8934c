/*
 * Home screen activity. onCreate sets up the device profile and theme, the model, the widget host,
 * the drag controller and the views, then starts the model loader. The loader calls back into
 * bindWorkspace, which throws away every screen and item view and builds them again. Taps launch
 * apps or open folders, and long presses start drags or open the home menu. Pickers run as
 * separate activities; their picks come back through onActivityResult, read from the shared
 * SearchHolder and ItemListHolder. Changes to stored favorites and package removals reload the
 * model, and while the activity is paused that reload is held back until the next onResume.
 */
package app.selravio.launcher;

import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.drawer.AllAppsView;
import app.selravio.launcher.drawer.AppsSearchView;
import app.selravio.launcher.drawer.DrawerAppsView;
import app.selravio.launcher.dropzone.AddFolderOrAppsActivity;
import app.selravio.launcher.folder.FolderAddActivity;
import app.selravio.launcher.layout.LayoutEditActivity;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.DragLayer;
import app.selravio.launcher.screen.Folder;
import app.selravio.launcher.screen.Hotseat;
import app.selravio.launcher.screen.Workspace;
import app.selravio.launcher.theme.ITheme;
import app.selravio.launcher.theme.ThemeManager;
import app.selravio.launcher.theme.ui.ThemeActivity;
import app.selravio.launcher.view.ActionIconTextView;
import app.selravio.launcher.view.BubbleTextView;
import app.selravio.launcher.view.Cling;
import app.selravio.launcher.view.DeskDropTargetBar;
import app.selravio.launcher.view.DiyWidgetHostView;
import app.selravio.launcher.view.DropTargetBar;
import app.selravio.launcher.view.FolderIcon;
import app.selravio.launcher.view.HomeMenuView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionIconInfo;
import unnamed.AppCore;
import unnamed.AppInfo2;
import unnamed.AppWidgetHelper;
import unnamed.AppWidgetInfo;
import unnamed.DeviceProfile;
import unnamed.DiyWidgetInfo;
import unnamed.DragController;
import unnamed.FolderInfo;
import unnamed.IconCache;
import unnamed.ItemInfo;
import unnamed.ItemListHolder;
import unnamed.LauncherContract;
import unnamed.LauncherPrefs;
import unnamed.Logger;
import unnamed.RamBoosterPopup;
import unnamed.SearchHolder;
import unnamed.SingleChoiceDialog;

/**
 * The home activity: the workspace pages and the hotseat filled from the launcher model, the app
 * drawer, folders, drag and drop onto the drop target bar, the home menu and the first-run tips.
 */
public class Launcher extends DragActivity implements View.OnClickListener, View.OnLongClickListener,
        LauncherModel.Callbacks, HomeMenuView.MenuItemClickListener {
    private static final String TAG = "Launcher";

    /**
     * The three custom actions are recognised by handleIntent, both for the launching intent and
     * for later ones delivered to onNewIntent.
     */
    public static final String ACTION_OPEN_SEARCH = "action_open_search";
    public static final String ACTION_APPLY_WALLPAPER = "app.selravio.launcher.APPLY_WALLPAPER_ACTION";
    public static final String ACTION_OPEN_ACTION_ICON = "app.selravio.launcher.action.OPEN_ACTION_ICON";

    /**
     * Request codes for the picker activities. onActivityResult dispatches on them.
     */
    public static final int REQUEST_ADD_APPS = 15;
    public static final int REQUEST_ADD_FOLDER = 16;
    public static final int REQUEST_ADD_WIDGET = 17;
    public static final int REQUEST_FOLDER_ADD_APPS = 18;
    public static final int REQUEST_HIDE_APPS = 19;

    /**
     * Bundle key for the page being shown. onCreate reads it into restorePage, and the first
     * bindWorkspace uses it up.
     */
    private static final String STATE_CURRENT_PAGE = "launcher.current_page";
    /**
     * Private preferences file for the first-run tips. Each key is set to true once its tip is
     * dismissed, and is never set back to false here.
     */
    private static final String PREFS_CLING = "launcher_clings";
    private static final String KEY_THEME_CLING = "theme_cling_dismissed";
    private static final String KEY_LONG_PRESS_CLING = "long_press_cling_dismissed";
    private static final String KEY_LAYOUT_CLING = "layout_cling_dismissed";

    /** Set by LauncherPrefs.checkVersionUpgrade. */
    public static boolean isNewUser;
    public static boolean isUpgraded;

    private AppCore appCore;
    private LauncherModel launcherModel;
    private IconCache iconCache;
    /**
     * Host for the system app widgets. It listens for updates from onCreate until onDestroy.
     */
    private AppWidgetHelper appWidgetHost;
    private AppWidgetManager appWidgetManager;
    private LayoutInflater inflater;

    private Hotseat hotseat;
    private DropTargetBar dropTargetBar;
    private DeskDropTargetBar deskDropTargetBar;
    private HomeMenuView homeMenu;
    private AllAppsView allAppsView;
    private AppsSearchView appsSearchView;
    /**
     * At most one folder is open at a time, because openFolder always closes the current one
     * first.
     */
    private Folder openFolder;
    /**
     * The tip currently on screen, if any. Back dismisses it before doing anything else.
     */
    private Cling visibleCling;

    /**
     * Drag mode flag: set by setDragging, read by isInDragMode and cleared by exitDragMode.
     */
    private boolean dragging;
    /**
     * Starts true, so favorites changes that arrive before the first onResume are held back as an
     * on-resume reload.
     */
    private boolean paused = true;
    /**
     * A value of -1 means there is no saved page to restore.
     */
    private int restorePage = -1;
    /**
     * Each callback runs once on the next onResume, and the list is then cleared.
     */
    private final ArrayList<Runnable> onResumeCallbacks = new ArrayList<Runnable>();
    /**
     * The folder whose app picker is open. It is cleared once its result has been applied.
     */
    private FolderInfo folderBeingEdited;

    /** Told (message 3) once the theme manager has loaded a new icon pack. */
    private final Handler iconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Icons are cached, so the cache is cleared before the model reloads. The rebind then
            // creates views that take their icons from the new pack.
            if (msg.what == 3) {
                iconCache.clearCache();
                launcherModel.startLoader(getApplicationContext(), Launcher.this);
            }
        }
    };

    /**
     * Apps removed from the device, and shortcuts the uninstall-shortcut receiver deleted, leave the
     * running home screen and the drawer: the model loads again and leaves them out (after the
     * launcher resumes, so an uninstall screen's own callbacks run first).
     */
    private final Runnable reloadModel = new Runnable() {
        @Override
        public void run() {
            launcherModel.startLoader(getApplicationContext(), Launcher.this);
        }
    };
    /**
     * While paused, reloadModel is queued at most once thanks to the contains check. Any number of
     * notifications during a pause therefore cause a single reload on resume.
     */
    private final ContentObserver favoritesObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (!paused) {
                reloadModel.run();
            } else if (!onResumeCallbacks.contains(reloadModel)) {
                addOnResumeCallback(reloadModel);
            }
        }
    };
    private final BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A package update arrives as a removal with EXTRA_REPLACING set, followed by a new
            // install, so only real removals trigger a reload.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                favoritesObserver.onChange(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppCore must be initialised before getInstance and getModel are used below.
        AppCore.init(getApplicationContext());
        appCore = AppCore.getInstance();
        appCore.setDisplaySize(this, getWindowManager().getDefaultDisplay());
        DeviceProfile profile = appCore.getDeviceProfile();
        if (TextUtils.isEmpty(LauncherPrefs.getCurrentThemeId(this))) {
            // A first run starts with the built-in theme.
            LauncherPrefs.setCurrentThemeId(this, ThemeManager.DEFAULT_THEME_1);
        }
        // The theme is applied to the device profile before the views are laid out, so
        // layoutLauncher and layoutHotseatAndDropBar can use the theme's values.
        ITheme theme = ThemeManager.getIns(getApplicationContext()).getCurrentTheme();
        if (theme != null) {
            profile.applyTheme(theme);
        }
        // This activity is registered with the application object. onDestroy clears it only if
        // this instance is still the one registered.
        if (LauncherApp.getInstance() != null) {
            LauncherApp.getInstance().setLauncher(this);
        }
        launcherModel = AppCore.getModel();
        iconCache = appCore.getIconCache();
        appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetHost = new AppWidgetHelper(this, 1024);
        // Widgets send updates only while the host is listening. stopListening is called in
        // onDestroy.
        appWidgetHost.startListening();
        dragController = new DragController(this);
        inflater = getLayoutInflater();

        setContentView(R.layout.launcher);
        // setupViews looks views up by id, so it must run after setContentView and before the
        // profile lays those views out.
        setupViews();
        profile.layoutLauncher(this);
        profile.layoutHotseatAndDropBar(this);

        if (savedInstanceState != null) {
            // A page saved before the activity was recreated is kept until the first bind shows
            // it.
            restorePage = savedInstanceState.getInt(STATE_CURRENT_PAGE, -1);
        }
        // The loader later calls bindWorkspace, which fills the views found in setupViews.
        launcherModel.startLoader(getApplicationContext(), this);
        getContentResolver().registerContentObserver(LauncherContract.Favorites.favoritesNotifyUri, false,
                favoritesObserver);
        IntentFilter removed = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // PACKAGE_REMOVED intents carry a "package:" data URI, and a filter with no data scheme
        // would never match them.
        removed.addDataScheme("package");
        registerReceiver(packageRemovedReceiver, removed);
        // The launching intent gets the same handling as one delivered later through onNewIntent.
        handleIntent(getIntent());
    }

    private void setupViews() {
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        dragLayer.setup(this, dragController);

        // The workspace takes part in every drag: it listens to drags, scrolls during them, is the
        // move target and accepts drops.
        workspace = (Workspace) dragLayer.findViewById(R.id.workspace);
        workspace.setHapticFeedbackEnabled(false);
        workspace.setOnLongClickListener(this);
        workspace.setup(dragController);
        dragController.addDragListener(workspace);
        dragController.setDragScroller(workspace);
        dragController.setScrollView(dragLayer);
        dragController.setMoveTarget(workspace);
        dragController.addDropTarget(workspace);

        hotseat = (Hotseat) findViewById(R.id.hotseat);
        hotseat.setup(this);
        hotseat.setOnLongClickListener(this);
        hotseat.rebuildAllAppsButton();

        dropTargetBar = (DropTargetBar) findViewById(R.id.drop_target_bar);
        dropTargetBar.setup(this, dragController);

        deskDropTargetBar = (DeskDropTargetBar) findViewById(R.id.desk_target_bar);
        deskDropTargetBar.setup(this, dragController);

        homeMenu = (HomeMenuView) findViewById(R.id.home_menu_view);
        homeMenu.setOnMenuItemClickListener(this);

        allAppsView = (AllAppsView) findViewById(R.id.all_apps_view);
        // The drawer and the search view may be missing from the layout, so every use of them is
        // null-checked.
        if (allAppsView != null) {
            allAppsView.setup(this);
        }
        appsSearchView = (AppsSearchView) findViewById(R.id.apps_search_view);
        if (appsSearchView != null) {
            appsSearchView.setup(this);
        }
    }

    // ---- binding

    @Override
    public void bindWorkspace(LauncherModel model) {
        // The saved page is used once and then reset, so later reloads keep whatever page is
        // showing. The result is clamped on the later setCurrentPage call: a saved page 5 with 3
        // pages becomes 2, and with no pages at all min gives -1, which max turns into 0.
        int page = restorePage >= 0 ? restorePage : workspace.getCurrentPage();
        restorePage = -1;
        // Every bind starts from an empty workspace, so a reload rebuilds all screens and views
        // rather than patching them.
        workspace.removeAllScreens();
        hotseat.rebuildAllAppsButton();
        // Screens are added before any item, because addInScreen places items by screen id.
        for (Long screenId : model.getScreenIds()) {
            workspace.addScreen(screenId);
        }
        for (ItemInfo item : model.getWorkspaceItems()) {
            bindItem(item);
        }
        for (ItemInfo item : model.getHotseatItems()) {
            bindItem(item);
        }
        for (AppWidgetInfo widget : model.getAppWidgets()) {
            bindAppWidget(widget);
        }
        for (ItemInfo item : model.getOtherWidgets()) {
            bindItem(item);
        }
        // Hotseat items are unlocked only when the profile shows just the drawer icon there;
        // otherwise they are locked.
        if (appCore.getDeviceProfile().shouldShowOnlyDrawerIcon()) {
            hotseat.getLayout().unlockItems();
        } else {
            hotseat.getLayout().lockItems();
        }
        workspace.setCurrentPage(Math.max(0, Math.min(page, workspace.getPageCount() - 1)));
        workspace.requestLayout();
        if (allAppsView != null) {
            allAppsView.refreshApps();
            allAppsView.setDataIsReady();
        }
        // Tips are checked after every bind, but showFirstRunClings returns early when a tip is
        // already showing.
        showFirstRunClings();
    }

    /**
     * Makes the view for one item and puts it in its place.
     */
    public View bindItem(ItemInfo item) {
        View view = null;
        // Item types 0 and 1 become shortcut icons, 2 a folder icon, 7 an action icon and 8 a DIY
        // widget. Any other type, app widgets included, returns null and places nothing; app
        // widgets go through bindAppWidget instead.
        switch (item.itemType) {
            case 0:
            case 1:
                view = createShortcut((AppInfo2) item);
                break;
            case 2:
                // The folder icon is inflated against the current page's layout, whatever its
                // screen. addInScreen then moves it to the right container and cell.
                view = FolderIcon.fromXml(R.layout.folder_icon, this,
                        (ViewGroup) workspace.getChildAt(workspace.getCurrentPage()), (FolderInfo) item, iconCache);
                break;
            case 7: {
                ActionIconTextView actionView = (ActionIconTextView) inflater.inflate(R.layout.action_icon,
                        workspace, false);
                actionView.bind((ActionIconInfo) item);
                actionView.setOnClickListener(this);
                view = actionView;
                break;
            }
            case 8: {
                DiyWidgetHostView diyView = (DiyWidgetHostView) inflater.inflate(R.layout.diy_widget_host,
                        workspace, false);
                diyView.bindWidget((DiyWidgetInfo) item);
                view = diyView;
                break;
            }
            default:
                return null;
        }
        // The view is placed using the item's own container, screen, cell and span, so the item
        // must already hold its final position.
        workspace.addInScreen(view, item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY);
        return view;
    }

    private void bindAppWidget(AppWidgetInfo item) {
        // The provider info may be null, for example when the provider package is gone. The host
        // view is still created and placed, but no minimum spans are computed.
        AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(item.appWidgetId);
        AppWidgetHostView hostView = appWidgetHost.createView(this, item.appWidgetId, providerInfo);
        hostView.setAppWidget(item.appWidgetId, providerInfo);
        hostView.setTag(item);
        item.hostView = hostView;
        item.bindView(hostView);
        if (providerInfo != null) {
            // The minimum resize size is used when the provider sets one; otherwise the minimum
            // size is used. Each minimum is capped at the current span, so with spanX 2 and a
            // computed minimum of 3, minSpanX becomes 2.
            int[] minSpans = spansForSize(providerInfo.minResizeWidth > 0 ? providerInfo.minResizeWidth : providerInfo.minWidth,
                    providerInfo.minResizeHeight > 0 ? providerInfo.minResizeHeight : providerInfo.minHeight);
            item.minSpanX = Math.min(item.spanX, minSpans[0]);
            item.minSpanY = Math.min(item.spanY, minSpans[1]);
        }
        workspace.addInScreen(hostView, item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY);
        item.resizeIfNeeded(this);
        // The configuration broadcast is sent only for widgets that have both a provider and a
        // non-empty widgetConfig.
        if (item.provider != null && !TextUtils.isEmpty(item.widgetConfig)) {
            // A DIY widget placed by a theme is handed the layout that the theme gives it.
            Intent config = new Intent("app.selravio.launcher.widgetdiy.WIDGET_CONFIG");
            config.setComponent(item.provider);
            config.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, item.appWidgetId);
            config.putExtra("config", item.widgetConfig);
            sendBroadcast(config);
        }
    }

    /**
     * The icon view of an app or shortcut, tapped to start it.
     */
    public View createShortcut(AppInfo2 info) {
        // The click listener is this activity, and onClick handles the tap according to the view's
        // tag.
        BubbleTextView favorite = (BubbleTextView) inflater.inflate(R.layout.application, workspace, false);
        favorite.applyFromAppInfo(info, iconCache);
        favorite.setOnClickListener(this);
        return favorite;
    }

    // ---- clicks

    public View.OnClickListener getAppClickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        Object tag = v.getTag();
        // Taps are dispatched on the view's tag. A tag of any other type, or a FolderInfo tag on a
        // view that is not a FolderIcon, does nothing.
        if (tag instanceof ActionIconInfo) {
            startActivitySafely(((ActionIconInfo) tag).getIntent(), tag);
        } else if (tag instanceof AppInfo2) {
            AppInfo2 app = (AppInfo2) tag;
            // The launch count and time change only if the launch did not throw. They are stored
            // only for items already in the database; unstored copies carry id -1.
            if (startActivitySafely(app.intent, tag)) {
                app.launchCount += 1;
                app.lastLaunchTime = System.currentTimeMillis();
                if (app.id >= 0) {
                    LauncherModel.updateItemInDatabase(this, app, "launch");
                }
            }
        } else if (tag instanceof FolderInfo && v instanceof FolderIcon) {
            // Tapping the icon of the open folder closes it. Tapping any other folder opens that
            // one, and openFolder closes the previous folder first.
            if (openFolder != null && openFolder.getInfo() == tag) {
                closeFolder();
            } else {
                openFolder((FolderIcon) v);
            }
        }
    }

    /**
     * Returns true only when startActivity did not throw. A null intent returns false without a
     * toast, and both caught errors show the same toast.
     */
    public boolean startActivitySafely(Intent intent, Object tag) {
        if (intent == null) {
            return false;
        }
        // Works on a copy, so adding FLAG_ACTIVITY_NEW_TASK leaves the caller's intent unchanged.
        Intent launch = new Intent(intent);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(launch);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Logger.logTagged(TAG, "Unable to launch. tag=" + tag + " intent=" + intent);
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Logger.logTagged(TAG, "Launcher does not have the permission to launch " + intent);
        }
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the event unhandled while dragging is off or a drag is already
        // running.
        if (!isDraggingEnabled() || dragController.isDragging()) {
            return false;
        }
        // A pressed item is not itself a CellLayout, so the code climbs to its grandparent when
        // that is one, and uses the cell information stored on the layout. Anything else is
        // ignored.
        if (!(v instanceof CellLayout)) {
            if (v.getParent() == null || !(v.getParent().getParent() instanceof CellLayout)) {
                return false;
            }
            v = (View) v.getParent().getParent();
        }
        CellLayout.CellInfo cellInfo = (CellLayout.CellInfo) v.getTag();
        // With no cell information the press is still consumed, but nothing happens.
        if (cellInfo == null) {
            return true;
        }
        dismissLongPressCling();
        View itemUnderLongClick = cellInfo.cell;
        if (itemUnderLongClick == null) {
            // A long press on an empty spot opens the home menu.
            if (!homeMenu.isMenuVisible()) {
                homeMenu.showMenu(true);
            }
        } else if (workspace.allowLongPress() || v == hotseat.getLayout()) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) itemUnderLongClick.getLayoutParams();
            if (lp.canReorder) {
                closeFolder();
                workspace.startDrag(cellInfo);
            }
        }
        return true;
    }

    public boolean isDraggingEnabled() {
        // Dragging works while resumed, and while paused only if the window still has focus.
        return !paused || hasWindowFocus();
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean isInDragMode() {
        return dragging;
    }

    public void exitDragMode() {
        dragging = false;
    }

    public DragController getDragController() {
        return dragController;
    }

    @Override
    public Hotseat getHotseat() {
        return hotseat;
    }

    @Override
    public DropTargetBar getDropTargetBar() {
        return dropTargetBar;
    }

    public AppWidgetHelper getAppWidgetHost() {
        return appWidgetHost;
    }

    /**
     * The desk (the workspace) that takes items dragged in from the drawer.
     */
    public Workspace getDeskController() {
        return workspace;
    }

    // ---- folders

    /**
     * A new, empty folder at the cell, stored at once.
     */
    public FolderIcon addFolder(CellLayout layout, long container, long screenId, int cellX, int cellY) {
        // The folder is stored before its icon is made, so the info has its id and position when
        // the view binds to it. The icon always takes a single 1x1 cell.
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.title = getText(R.string.folder_name);
        LauncherModel.addItemToDatabase(this, folderInfo, container, screenId, cellX, cellY);
        FolderIcon icon = FolderIcon.fromXml(R.layout.folder_icon, this, layout, folderInfo, iconCache);
        workspace.addInScreen(icon, container, screenId, cellX, cellY, 1, 1);
        return icon;
    }

    public void openFolder(FolderIcon folderIcon) {
        closeFolder();
        Folder folder = Folder.fromXml(this);
        folder.bind(this, folderIcon);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The folder fills the width less twice the profile's edge margin on each side, and is
        // centred vertically.
        int margin = appCore.getDeviceProfile().edgeMargin * 2;
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        dragLayer.addView(folder, lp);
        folderIcon.setFolder(folder);
        openFolder = folder;
        folderIcon.getFolderInfo().opened = true;
    }

    public Folder getOpenFolder() {
        return openFolder;
    }

    public void closeFolder() {
        if (openFolder != null) {
            Folder folder = openFolder;
            // openFolder is cleared before teardown, so any call back into closeFolder during
            // unbind finds no open folder.
            openFolder = null;
            // A name edit still in progress is finished before the folder is unbound and its view
            // removed.
            if (folder.isEditingName()) {
                folder.finishNameEditing(true);
            }
            folder.unbind();
            if (folder.getInfo() != null) {
                folder.getInfo().opened = false;
            }
            if (folder.getFolderIcon() != null) {
                folder.getFolderIcon().setFolder(null);
            }
            dragLayer.removeView(folder);
        }
    }

    /**
     * A folder down to one app gives way to that app; an empty one just goes.
     */
    public void replaceFolderWithFinalItem(FolderInfo info, FolderIcon folderIcon) {
        // Folders with two or more apps stay. With one app, that app takes the folder's place;
        // with none, the folder is simply deleted.
        if (info.contents.size() > 1) {
            return;
        }
        if (openFolder != null && openFolder.getInfo() == info) {
            closeFolder();
        }
        View iconView = folderIcon != null ? folderIcon : info.getView();
        // The folder view is removed before the last app is bound, which frees the cell that the
        // app moves into.
        workspace.removeItemView(iconView);
        if (info.contents.size() == 1) {
            AppInfo2 last = info.contents.get(0);
            info.contents.clear();
            // The last app takes over the folder's container, screen and cell in the database
            // before its view is bound there.
            LauncherModel.moveItemInDatabase(this, last, info.container, info.screenId, info.cellX, info.cellY);
            bindItem(last);
        }
        LauncherModel.deleteItemFromDatabase(this, info);
    }

    public void removeFolder(FolderInfo info) {
        if (openFolder != null && openFolder.getInfo() == info) {
            closeFolder();
        }
        // Only the view is removed; nothing is deleted from the database here.
        workspace.removeItemView(info.getView() != null ? info.getView() : workspace.getViewForTag(info));
    }

    /**
     * Opens the app picker for the folder; the result replaces its apps.
     */
    public void startFolderAdd(FolderInfo info) {
        folderBeingEdited = info;
        // The picker edits copies, so the folder's own contents stay untouched until
        // applyFolderAdd runs on an OK result.
        ArrayList<AppInfo2> copies = new ArrayList<AppInfo2>();
        for (AppInfo2 app : info.contents) {
            copies.add(new AppInfo2(this, app));
        }
        ItemListHolder.getInstance().setItems(copies);
        startActivityForResult(new Intent(this, FolderAddActivity.class), REQUEST_FOLDER_ADD_APPS);
    }

    // ---- widgets

    public void removeAppWidget(AppWidgetInfo info) {
        // Any widget resize frame is cleared before the widget's view is removed.
        dragLayer.clearResizeFrame();
        workspace.removeItemView(info.hostView != null ? info.hostView : workspace.getViewForTag(info));
        // Clearing hostView leaves the info with no reference to the removed view.
        info.hostView = null;
    }

    public void removeDiyWidget(DiyWidgetInfo info) {
        workspace.removeItemView(info.getView() != null ? info.getView() : workspace.getViewForTag(info));
    }

    private int[] spansForSize(int width, int height) {
        CellLayout layout = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        // When there is no page yet, every widget counts as 1x1.
        if (layout == null) {
            return new int[]{1, 1};
        }
        DeviceProfile profile = appCore.getDeviceProfile();
        Rect padding = profile.defaultWidgetPadding != null ? profile.defaultWidgetPadding : new Rect();
        // The default widget padding is added on both sides before converting to cells. For
        // example, a 110-pixel minimum width with 8 pixels of padding left and right is measured
        // as 126.
        return layout.getSpanForSize(width + padding.left + padding.right, height + padding.top + padding.bottom);
    }

    /**
     * Puts a bound widget on the first page with room, from the current one on.
     */
    public boolean addAppWidgetFromId(int appWidgetId) {
        AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (providerInfo == null) {
            // An id that has no provider, or that cannot be placed, is released through
            // deleteAppWidgetId, so no allocated id is left without a view.
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            return false;
        }
        // New widgets are sized from the provider's plain minimum size, not its minimum resize
        // size.
        int[] spans = spansForSize(providerInfo.minWidth, providerInfo.minHeight);
        int[] cell = new int[2];
        long screenId = findSpaceFrom(workspace.getCurrentPage(), spans[0], spans[1], cell);
        if (screenId < 0) {
            appWidgetHost.deleteAppWidgetId(appWidgetId);
            Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
            return false;
        }
        AppWidgetInfo info = new AppWidgetInfo(appWidgetId, providerInfo.provider);
        info.spanX = spans[0];
        info.spanY = spans[1];
        LauncherModel.addItemToDatabase(this, info, LauncherModel.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
        bindAppWidget(info);
        // After placing the widget, the workspace scrolls to the page that received it.
        workspace.snapToPage(workspace.getPageIndexForScreenId(screenId));
        return true;
    }

    /**
     * The screen id of the first page from startPage with a free span (cell set), else -1.
     */
    private long findSpaceFrom(int startPage, int spanX, int spanY, int[] cell) {
        int count = workspace.getPageCount();
        for (int i = 0; i < count; i++) {
            // The search wraps around. With 4 pages starting at page 2, it tries pages 2, 3, 0 and
            // then 1. With no pages the loop never runs, and -1 is returned.
            int page = (startPage + i) % count;
            CellLayout layout = (CellLayout) workspace.getChildAt(page);
            // findCellForSpan writes the free cell into cell, which the caller then reads.
            if (layout.findCellForSpan(cell, spanX, spanY)) {
                return workspace.getScreenIdForPage(layout);
            }
        }
        return -1;
    }

    /**
     * Puts the picked apps on the workspace, on the current page first.
     */
    private void addPickedItems(List<ItemInfo> items) {
        for (ItemInfo picked : items) {
            ItemInfo item;
            if (picked instanceof AppInfo2) {
                // Only apps and action icons are added; other picked items are skipped. Each is a
                // new 1x1 item with id -1, so it is stored as a new row.
                item = newItemCopy((AppInfo2) picked);
            } else if (picked instanceof ActionIconInfo) {
                item = new ActionIconInfo((ActionIconInfo) picked);
            } else {
                continue;
            }
            item.id = -1;
            item.spanX = 1;
            item.spanY = 1;
            int[] cell = new int[2];
            // Space is searched again for every item, starting from the current page, so picks
            // spill onto later pages as each page fills.
            long screenId = findSpaceFrom(workspace.getCurrentPage(), 1, 1, cell);
            if (screenId < 0) {
                Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
                // The first item that finds no room stops the whole loop. Items already stored
                // stay where they were placed.
                return;
            }
            LauncherModel.addItemToDatabase(this, item, LauncherModel.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
            bindItem(item);
        }
    }

    private void addPickedFolder(List<ItemInfo> items, CharSequence title) {
        int[] cell = new int[2];
        long screenId = findSpaceFrom(workspace.getCurrentPage(), 1, 1, cell);
        if (screenId < 0) {
            Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
            return;
        }
        CellLayout layout = workspace.getCellLayout(screenId);
        FolderIcon icon = addFolder(layout, LauncherModel.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
        FolderInfo info = icon.getFolderInfo();
        // A title that is null or blank keeps the default folder name given by addFolder.
        if (title != null && title.toString().trim().length() > 0) {
            info.setTitle(title.toString().trim());
            LauncherModel.updateItemInDatabase(this, info, "folderTitle");
        }
        for (ItemInfo picked : items) {
            if (picked instanceof AppInfo2) {
                // Each picked app is added as a fresh, unstored copy. Picked items that are not
                // apps are ignored.
                icon.addItem(newItemCopy((AppInfo2) picked));
            }
        }
    }

    /**
     * Makes the folder hold exactly the picked apps.
     */
    private void applyFolderAdd(FolderInfo info, List<? extends ItemInfo> picked) {
        ArrayList<AppInfo2> keep = new ArrayList<AppInfo2>();
        for (ItemInfo item : picked) {
            if (item instanceof AppInfo2) {
                keep.add((AppInfo2) item);
            }
        }
        // The loop runs over a snapshot, because removeItem changes the folder's contents while it
        // goes.
        for (AppInfo2 old : new ArrayList<AppInfo2>(info.contents)) {
            // Apps are matched by component or by identity, so a kept app that already sits in the
            // folder stays without being re-added.
            if (!containsComponent(keep, old)) {
                info.removeItem(old);
                LauncherModel.deleteItemFromDatabase(this, old);
            }
        }
        FolderIcon icon = info.getView() instanceof FolderIcon ? (FolderIcon) info.getView() : null;
        for (AppInfo2 app : keep) {
            // New apps are added through the folder's icon view, which happens only when that view
            // is a FolderIcon.
            if (!containsComponent(info.contents, app) && icon != null) {
                icon.addItem(newItemCopy(app));
            }
        }
    }

    /**
     * A new, unstored desktop item for a picked app.
     */
    private AppInfo2 newItemCopy(AppInfo2 app) {
        AppInfo2 copy = new AppInfo2(this, app);
        // Setting id -1 and clearing isDrawer makes the copy a new desktop item rather than a
        // reference to the drawer entry.
        copy.id = -1;
        copy.isDrawer = false;
        return copy;
    }

    private static boolean containsComponent(List<AppInfo2> list, AppInfo2 app) {
        ComponentName cn = app.intent != null ? app.intent.getComponent() : null;
        for (AppInfo2 a : list) {
            // An app with no component matches only the very same object.
            if (a == app || (cn != null && a.intent != null && cn.equals(a.intent.getComponent()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are ignored, so nothing a cancelled picker left in the holders
        // is used.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ADD_APPS:
                // The picks are copied out of SearchHolder before use.
                addPickedItems(new ArrayList<ItemInfo>(SearchHolder.getInstance().getItems()));
                break;
            case REQUEST_ADD_FOLDER:
                addPickedFolder(new ArrayList<ItemInfo>(SearchHolder.getInstance().getItems()),
                        SearchHolder.getInstance().getKeyword());
                break;
            case REQUEST_ADD_WIDGET:
                if (data != null) {
                    // A missing widget id arrives as -1, and addAppWidgetFromId then deals with
                    // the lookup result for that id.
                    addAppWidgetFromId(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
                }
                break;
            case REQUEST_FOLDER_ADD_APPS:
                if (folderBeingEdited != null) {
                    applyFolderAdd(folderBeingEdited, ItemListHolder.getInstance().getItems());
                    folderBeingEdited = null;
                }
                break;
            case REQUEST_HIDE_APPS:
                if (allAppsView != null) {
                    allAppsView.applyHiddenApps(ItemListHolder.getInstance().getItems());
                }
                break;
        }
    }

    // ---- uninstall and app details

    /**
     * Asks the system to uninstall the app's package; system apps can't be, which a toast says.
     */
    public boolean uninstallApp(ComponentName componentName, int flags) {
        // Only apps with DOWNLOADED_FLAG set can be uninstalled. Others get a toast and a false
        // result.
        if ((flags & AppInfo2.DOWNLOADED_FLAG) == 0) {
            Toast.makeText(this, R.string.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The package name is the URI's scheme-specific part, and the class name goes in its
        // fragment.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", componentName.getPackageName(),
                componentName.getClassName()));
        // The system screens opened from the launcher are kept out of the recent apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    public void showAppDetails(ComponentName componentName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", componentName.getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivitySafely(intent, componentName);
    }

    /**
     * Runs the callback the next time the launcher resumes (after an uninstall screen).
     */
    public void addOnResumeCallback(Runnable callback) {
        onResumeCallbacks.add(callback);
    }

    // ---- the drawer

    public AllAppsView getDrawer() {
        return allAppsView;
    }

    public DrawerAppsView getAppsDrawer() {
        // The view is looked up again on every call rather than cached.
        return (DrawerAppsView) findViewById(R.id.drawer_apps);
    }

    public boolean isAllAppsVisible() {
        return allAppsView != null && allAppsView.getVisibility() == View.VISIBLE;
    }

    public void showAllApps(boolean animated) {
        if (allAppsView == null) {
            return;
        }
        closeFolder();
        // Any open folder and the home menu are closed before the drawer appears.
        homeMenu.hideMenu(false);
        allAppsView.setVisibility(View.VISIBLE);
        if (animated) {
            // When animated, the drawer fades in from fully transparent to opaque over 200 ms.
            allAppsView.setAlpha(0f);
            allAppsView.animate().alpha(1f).setDuration(200).start();
        }
        allAppsView.refreshState();
    }

    /**
     * Back to the desk: the drawer and the search close.
     */
    public void showDesk() {
        hideAppsSearch();
        if (allAppsView != null) {
            allAppsView.setVisibility(View.GONE);
        }
        // The workspace is made visible again in case it had been hidden.
        workspace.setVisibility(View.VISIBLE);
    }

    public void onClickAllAppsButton(View v) {
        if (isAllAppsVisible()) {
            showDesk();
        } else {
            showAllApps(true);
        }
    }

    public void afterAllAppsButtonClick() {
        dismissLongPressCling();
    }

    public View.OnTouchListener getAllAppsButtonTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Apps are refreshed as soon as the finger goes down. Returning false leaves the
                // event unconsumed, so the normal click still follows.
                if (event.getAction() == MotionEvent.ACTION_DOWN && allAppsView != null) {
                    allAppsView.refreshApps();
                }
                return false;
            }
        };
    }

    public void openSearch() {
        if (appsSearchView != null) {
            closeFolder();
            homeMenu.hideMenu(false);
            appsSearchView.setVisibility(View.VISIBLE);
            appsSearchView.showSearch(true, true);
        }
    }

    public void hideAppsSearch() {
        if (appsSearchView != null && appsSearchView.getVisibility() == View.VISIBLE) {
            appsSearchView.hide();
            appsSearchView.setVisibility(View.GONE);
        }
    }

    public boolean isSearchVisible() {
        return appsSearchView != null && appsSearchView.getVisibility() == View.VISIBLE;
    }

    // ---- home menu

    public HomeMenuView getHomeMenu() {
        return homeMenu;
    }

    @Override
    public void onAddClicked() {
        // Choice 0 opens the app picker with the number of free cells, choice 1 opens the folder
        // picker, and any other choice opens the widget adder. Each result comes back through
        // onActivityResult.
        CharSequence[] choices = getResources().getTextArray(R.array.home_add_choices);
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_add)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            AddFolderOrAppsActivity.startAppsPicker(Launcher.this, countFreeCells());
                        } else if (which == 1) {
                            AddFolderOrAppsActivity.startFolderPicker(Launcher.this);
                        } else {
                            startActivityForResult(new Intent(Launcher.this, WidgetAdder.class), REQUEST_ADD_WIDGET);
                        }
                    }
                }).show();
    }

    private int countFreeCells() {
        // Counts the unoccupied cells on every page. For example, two 4x5 pages holding 12
        // single-cell items give 40 - 12 = 28.
        int free = 0;
        for (int i = 0; i < workspace.getPageCount(); i++) {
            CellLayout layout = (CellLayout) workspace.getChildAt(i);
            for (int x = 0; x < layout.getCountX(); x++) {
                for (int y = 0; y < layout.getCountY(); y++) {
                    if (!layout.isOccupied(x, y, null)) {
                        free++;
                    }
                }
            }
        }
        return free;
    }

    @Override
    public void onLayoutClicked() {
        enterEditMode(false, false);
    }

    @Override
    public void onScreenClicked() {
        ArrayList<Long> screens = workspace.getScreenOrder();
        // The new id is one more than the largest existing id, or 0 when there are no screens.
        // With ids 0, 1 and 5 it is 6.
        long newId = 0;
        for (Long id : screens) {
            newId = Math.max(newId, id + 1);
        }
        workspace.addScreen(newId);
        launcherModel.addScreen(this, newId);
        // The new screen is added as the last page, and the workspace scrolls to it.
        workspace.snapToPage(workspace.getPageCount() - 1);
    }

    @Override
    public void onWallpapersClicked() {
        ThemeActivity.naviTo(this, "launcher", 6);
    }

    @Override
    public void onThemesClicked() {
        ThemeActivity.naviTo(this, "launcher", 1);
    }

    @Override
    public void onIconPacksClicked() {
        ThemeActivity.naviTo(this, "launcher", 4);
    }

    @Override
    public void onEffectsClicked() {
        final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
        dialog.setTitle(R.string.menu_effects);
        dialog.setChoices(getResources().getTextArray(R.array.workspace_effects),
                LauncherPrefs.getWorkspaceEffectsType(this));
        dialog.setOnChoiceListener(new SingleChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(int index) {
                // The chosen effect is stored and also applied to the workspace at once.
                LauncherPrefs.setWorkspaceEffectsType(Launcher.this, index);
                workspace.setEffectType(index);
            }
        });
        dialog.show();
    }

    @Override
    public void onCoboSettingsClicked() {
        Intent intent = new Intent();
        // The settings screen is named by class within this package. startActivitySafely shows a
        // toast if it cannot be started.
        intent.setClassName(this, "app.selravio.launcher.SettingsActivity");
        startActivitySafely(intent, null);
    }

    @Override
    public void onSystemSettingsClicked() {
        startActivitySafely(new Intent(Settings.ACTION_SETTINGS), null);
    }

    /**
     * Opens the layout editor on the current page.
     */
    public void enterEditMode(boolean animated, boolean fromCling) {
        Intent intent = new Intent(this, LayoutEditActivity.class);
        // The editor receives the screen id of the page showing now, not its page index.
        intent.putExtra("extra_screen", workspace.getCurrentScreenId());
        startActivity(intent);
    }

    // ---- intents

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent from now on.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_OPEN_SEARCH.equals(action)) {
            openSearch();
        } else if (ACTION_APPLY_WALLPAPER.equals(action)) {
            // The wallpaper is being set; the home screen comes to the front to show it.
            closeFolder();
            homeMenu.hideMenu(false);
            showDesk();
        } else if (ACTION_OPEN_ACTION_ICON.equals(action)) {
            handleActionIcon(ActionIconInfo.getType(intent));
        } else if (Intent.ACTION_MAIN.equals(action) && intent.hasCategory(Intent.CATEGORY_HOME)) {
            closeFolder();
            homeMenu.hideMenu(false);
            // While a drag is running, HOME leaves the desk and the page as they are, so the drag
            // is not interrupted.
            if (!dragController.isDragging()) {
                showDesk();
                // HOME goes back to the first page, as on any home screen.
                workspace.snapToPage(0);
            }
        }
    }

    /**
     * An action icon was opened: 1 is the ram booster.
     */
    private void handleActionIcon(int type) {
        if (type == 1) {
            final RamBoosterPopup popup = new RamBoosterPopup(this);
            int w = dragLayer.getWidth();
            int h = dragLayer.getHeight();
            // The popup's animation starts from a zero-size rectangle at the centre of the drag
            // layer.
            popup.setAnimationPosition(new Rect(w / 2, h / 2, w / 2, h / 2));
            popup.setAnimationListener(new app.selravio.launcher.actionicon.view.RamBoosterAnimationView.BoosterListener() {
                @Override
                public void onEnd() {
                    // Dismissal is posted to the drag layer's queue, not done inside the animation
                    // callback.
                    dragLayer.post(new Runnable() {
                        @Override
                        public void run() {
                            popup.dismiss();
                        }
                    });
                }

                @Override
                public void onStart() {
                    unnamed.ThemeAdController.getInstance(getApplicationContext()).releaseMemory();
                }
            });
            // The popup is shown only while the drag layer is attached to a window, because
            // showing a popup with no window token fails.
            if (dragLayer.getWindowToken() != null) {
                popup.showAtLocation(dragLayer, Gravity.CENTER, 0, 0);
                popup.startAnimation();
            }
        }
    }

    // ---- lifecycle

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first, so favorites changes from here on reload at once instead of being queued.
        paused = false;
        // The floating toolkit button floats over the home screen while the pref allows it.
        if (unnamed.CommonPrefs.isShowToolKit(this)) {
            unnamed.FloatingToolkitButton.getInstance().attach(this);
        }
        ThemeManager themeManager = ThemeManager.getIns(getApplicationContext());
        // Theme and icon work runs only when the theme manager reports a pending change request.
        if (themeManager.handleChangeThemeRequest()) {
            if (themeManager.isThemeChanged()) {
                // A new theme (such as a layout made in the layout editor) changes the grid.
                themeManager.initCurrentTheme();
                ITheme theme = themeManager.getCurrentTheme();
                if (theme != null) {
                    DeviceProfile profile = appCore.getDeviceProfile();
                    profile.applyTheme(theme);
                    profile.layoutLauncher(this);
                }
            }
            if (themeManager.isIconChanged()) {
                // The icon pack is loaded first; iconHandler reloads the icons once it is.
                themeManager.loadIcon(iconHandler);
            } else {
                iconCache.clearCache();
                launcherModel.startLoader(getApplicationContext(), this);
            }
        }
        if (!onResumeCallbacks.isEmpty()) {
            // The list is copied and cleared before running, so a callback that queues another
            // callback has it run on the next resume, not in this loop.
            ArrayList<Runnable> callbacks = new ArrayList<Runnable>(onResumeCallbacks);
            onResumeCallbacks.clear();
            for (Runnable r : callbacks) {
                r.run();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, favorites changes are queued, and any drag in progress is cancelled.
        paused = true;
        dragController.cancelDrag();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getNextPage is the page being scrolled to, so a save made during a scroll keeps its
        // target page.
        outState.putInt(STATE_CURRENT_PAGE, workspace.getNextPage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is stopped and the observer and receiver are removed, so no callbacks reach
        // the destroyed activity.
        launcherModel.stopLoader();
        getContentResolver().unregisterContentObserver(favoritesObserver);
        unregisterReceiver(packageRemovedReceiver);
        try {
            appWidgetHost.stopListening();
        } catch (NullPointerException e) {
            Logger.logTagged(TAG, "problem while stopping AppWidgetHost during Launcher destruction");
        }
        dragLayer.release();
        // The floating button is detached only when it belongs to this activity's context, not to
        // another one.
        if (!unnamed.FloatingToolkitButton.getInstance().isDifferentContext(this)) {
            unnamed.FloatingToolkitButton.getInstance().detach();
        }
        // The application's reference is cleared only if it still points at this instance.
        if (LauncherApp.getInstance() != null && LauncherApp.getInstance().getLauncher() == this) {
            LauncherApp.getInstance().setLauncher(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back handles one layer at a time, in this order: the tip, the open folder (a name edit
        // is finished before the folder closes), the home menu, the search, the drawer, and last
        // the widget resize frame.
        if (visibleCling != null) {
            dismissCling(visibleCling, null);
        } else if (openFolder != null) {
            if (openFolder.isEditingName()) {
                openFolder.finishNameEditing(true);
            } else {
                closeFolder();
            }
        } else if (homeMenu.isMenuVisible()) {
            homeMenu.hideMenu(true);
        } else if (isSearchVisible()) {
            hideAppsSearch();
        } else if (isAllAppsVisible()) {
            showDesk();
        } else {
            dragLayer.clearResizeFrame();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key closes any open folder and toggles the home menu, consuming the key.
            closeFolder();
            homeMenu.toggleMenu(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---- first-run tips

    private SharedPreferences clingPrefs() {
        return getSharedPreferences(PREFS_CLING, Context.MODE_PRIVATE);
    }

    /**
     * The first time: the theme tip when a themes icon is on the desk, then the long-press tip.
     */
    private void showFirstRunClings() {
        SharedPreferences prefs = clingPrefs();
        // Only one tip shows at a time. The theme tip comes first, and only when a themes icon is
        // on the desk.
        if (visibleCling != null) {
            return;
        }
        if (!prefs.getBoolean(KEY_THEME_CLING, false) && hasThemeIcon()) {
            visibleCling = showCling(R.id.theme_cling);
            Cling.themeClingShown = true;
        } else if (!prefs.getBoolean(KEY_LONG_PRESS_CLING, false)) {
            visibleCling = showCling(R.id.long_press_cling);
            Cling.longPressClingShown = true;
        }
    }

    private boolean hasThemeIcon() {
        ComponentName themes = new ComponentName(getPackageName(),
                app.selravio.launcher.widgetdiy.ThemesActivity.class.getName());
        for (ItemInfo item : launcherModel.getWorkspaceItems()) {
            // Items are matched by component against this package's ThemesActivity, and folder
            // items are skipped.
            if (item.itemType != 2 && themes.equals(item.componentName)) {
                return true;
            }
        }
        return false;
    }

    private Cling showCling(int id) {
        Cling cling = (Cling) findViewById(id);
        if (cling != null) {
            // A tip missing from the layout gives null here, and it is then stored as
            // visibleCling.
            cling.setUp(this, null);
            cling.show(true, 250);
        }
        return cling;
    }

    public Cling getVisibleCling() {
        return visibleCling;
    }

    private void dismissCling(final Cling cling, final Runnable after) {
        if (cling == null) {
            return;
        }
        String id = cling.getDrawIdentifier();
        SharedPreferences.Editor editor = clingPrefs().edit();
        // The preference key is chosen by the tip's draw identifier. Any identifier other than the
        // two long-press ones marks the theme tip as dismissed.
        if ("long_press_portrait".equals(id)) {
            editor.putBoolean(KEY_LONG_PRESS_CLING, true);
        } else if ("layout_long_press_portrait".equals(id)) {
            editor.putBoolean(KEY_LAYOUT_CLING, true);
        } else {
            editor.putBoolean(KEY_THEME_CLING, true);
        }
        editor.apply();
        // visibleCling is cleared only when this tip is the one tracked, so dismissing another tip
        // keeps it.
        if (visibleCling == cling) {
            visibleCling = null;
        }
        // The tip is reset only after its 250 ms hide animation ends, and the callback runs after
        // that.
        cling.hide(250, new Runnable() {
            @Override
            public void run() {
                cling.reset();
                if (after != null) {
                    after.run();
                }
            }
        });
    }

    public void dismissThemeCling() {
        dismissCling((Cling) findViewById(R.id.theme_cling), new Runnable() {
            @Override
            public void run() {
                // Once the theme tip is gone, the tips are checked again, so the long-press tip
                // can follow it.
                showFirstRunClings();
            }
        });
    }

    /**
     * Dismisses the long-press tip; callback (may be null) runs once it is gone.
     */
    public void dismissLongPressClingWithNoCb(Runnable callback) {
        dismissCling((Cling) findViewById(R.id.long_press_cling), callback);
    }

    private void dismissLongPressCling() {
        Cling cling = (Cling) findViewById(R.id.long_press_cling);
        // Only a visible long-press tip is dismissed, so long presses and drawer clicks don't
        // rewrite the preference once the tip is gone.
        if (cling != null && cling.getVisibility() == View.VISIBLE) {
            dismissLongPressClingWithNoCb(null);
        }
    }

    public void dismissLayoutLongPressCling() {
        // Marks the layout long-press tip as dismissed, with no follow-up callback.
        dismissCling((Cling) findViewById(R.id.layout_long_press_cling), null);
    }
}
