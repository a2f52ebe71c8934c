/*
 * Drives the home activity through its real startup, seeded by HomeTestSupport, on a 360 by 640 dp
 * xhdpi screen with native graphics. Each test starts from the first-run state set in setUp and
 * reads the workspace, hotseat, folders and drawer that the activity builds from its data. The
 * tests follow how the home screen reacts to input and outside events: package removal, taps,
 * swipes, recreation and new HOME intents, the menu, intents other screens send, and the first-run
 * tip. Started activities are read one at a time from the shadow, so each check consumes the
 * intent it asserts on.
 */
package app.selravio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.selravio.launcher.layout.LayoutEditActivity;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.Folder;
import app.selravio.launcher.screen.Workspace;
import app.selravio.launcher.theme.ui.ThemeActivity;
import app.selravio.launcher.view.Cling;
import app.selravio.launcher.view.FolderIcon;
import app.selravio.launcher.view.HomeMenuView;
import unnamed.AppInfo2;
import unnamed.InfoListHelper;
import unnamed.LauncherPrefs;
import unnamed.SingleChoiceDialog;

/** The home screen, started from the HOME intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity starts, so the home screen is built on the state it sets up.
        HomeTestSupport.firstRun();
        controller = HomeTestSupport.startHome();
        launcher = controller.get();
    }

    @Test
    public void homeShowsPagesAndHotseatFromTheProviderAndDropsRemovedApps() {
        Workspace workspace = launcher.getWorkspace();
        // The seeded data gives two pages, with the camera at cell x 1 on the first page, the
        // gallery on the second and the dialer in the hotseat.
        assertEquals(2, workspace.getPageCount());
        View camera = HomeTestSupport.findItemView(workspace, HomeTestSupport.CAMERA);
        assertNotNull(camera);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) camera.getLayoutParams();
        assertEquals(1, lp.cellX);
        // The item view's parent is the page's shortcuts container, so its grandparent is the
        // CellLayout page itself.
        assertEquals(workspace.getChildAt(0), camera.getParent().getParent());
        assertNotNull(HomeTestSupport.findItemView((CellLayout) workspace.getChildAt(1), HomeTestSupport.GALLERY));
        View dialer = HomeTestSupport.findItemView(launcher.getHotseat(), HomeTestSupport.DIALER);
        assertNotNull(dialer);
        assertNotNull(launcher.getHotseat().getAllAppsButton());
        assertEquals(View.VISIBLE, dialer.getVisibility());

        // Apps removed while the home screen runs leave the desk, the hotseat, their folder and the drawer.
        for (ComponentName cn : new ComponentName[]{HomeTestSupport.CAMERA, HomeTestSupport.DIALER, HomeTestSupport.CALCULATOR}) {
            // Each app is removed from the package manager before its broadcast, so the launcher
            // finds it gone when it handles PACKAGE_REMOVED.
            shadowOf(launcher.getPackageManager()).removeActivity(cn);
            shadowOf(launcher.getPackageManager()).removePackage(cn.getPackageName());
            launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", cn.getPackageName(), null)));
        }
        // The launcher's handling of the three broadcasts must finish before the views are
        // checked.
        HomeTestSupport.idle();
        assertNull(HomeTestSupport.findItemView(workspace, HomeTestSupport.CAMERA));
        assertNull(HomeTestSupport.findItemView(launcher.getHotseat(), HomeTestSupport.DIALER));
        // The folder sits at cell 3,0 of the first page; of the calculator and the clock it held,
        // only the clock is left after the calculator's removal.
        FolderIcon folder = (FolderIcon) ((CellLayout) workspace.getChildAt(0)).getChildAt(3, 0);
        assertEquals(1, folder.getFolderInfo().contents.size());
        assertEquals(HomeTestSupport.CLOCK, folder.getFolderInfo().contents.get(0).componentName);
        // The drawer list must no longer carry the camera either.
        for (AppInfo2 app : InfoListHelper.getVisibleItems()) {
            assertFalse(HomeTestSupport.CAMERA.equals(app.componentName));
        }
    }

    @Test
    public void tappingAnAppStartsItAndTappingAFolderOpensIt() {
        HomeTestSupport.findItemView(launcher.getWorkspace(), HomeTestSupport.CAMERA).performClick();
        // A tap on a desk item starts its component directly.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HomeTestSupport.CAMERA, started.getComponent());

        FolderIcon folderIcon = null;
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // Scans the first page's children for the folder icon; if there were several, the last one
        // would be kept.
        for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
            if (page.getShortcutsAndWidgets().getChildAt(i) instanceof FolderIcon) {
                folderIcon = (FolderIcon) page.getShortcutsAndWidgets().getChildAt(i);
            }
        }
        assertNotNull(folderIcon);
        folderIcon.performClick();
        Folder folder = launcher.getOpenFolder();
        assertNotNull(folder);
        // The open folder shows two items, and the first one is the calculator, whose tap starts
        // it.
        assertEquals(2, folder.getContent().getShortcutsAndWidgets().getChildCount());
        folder.getContent().getShortcutsAndWidgets().getChildAt(0).performClick();
        assertEquals(HomeTestSupport.CALCULATOR, shadowOf(launcher).getNextStartedActivity().getComponent());
    }

    /** Frames: each draw of the pages lets a snap go on (the host draws none by itself). */
    private static void frames(Workspace workspace) {
        // Sixty 16 ms steps advance about 960 ms of looper time, and each is followed by
        // computeScroll, which moves the scroller on as a drawn frame would.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            workspace.computeScroll();
        }
    }

    @Test
    public void swipingMovesBetweenPagesThePageIsKeptAndHomeGoesToTheFirst() throws Exception {
        Workspace workspace = launcher.getWorkspace();
        int w = workspace.getWidth();
        int y = workspace.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // The gesture starts at 80% of the width and moves left 6% per step for ten steps,
        // reaching 20% at 100 ms, then lifts there at 110 ms: a 0.6-page fling to the left that
        // must land on page 1.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        for (int i = 1; i <= 10; i++) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    w * 0.8f - i * w * 0.06f, y, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        frames(workspace);
        assertEquals(1, workspace.getCurrentPage());

        // The recreated activity has a new workspace, so the reference is fetched again before
        // checking that page 1 was kept.
        controller.recreate();
        HomeTestSupport.idle();
        workspace = controller.get().getWorkspace();
        assertEquals(1, workspace.getCurrentPage());

        // A new HOME intent to the running activity scrolls back to page 0; frames is needed again
        // because the scroll only advances frame by frame.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        frames(workspace);
        assertEquals(0, workspace.getCurrentPage());
    }

    private Intent clickMenuItem(int id) {
        // The menu key opens the home menu, and each item click must close it again before the
        // started intent is read.
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        HomeMenuView menu = launcher.getHomeMenu();
        assertTrue(menu.isMenuVisible());
        menu.findViewById(id).performClick();
        assertFalse(menu.isMenuVisible());
        // Returns null when the item starts no activity, as the effects item does.
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void homeMenuItemsGoWhereTheCodePoints() {
        Intent layout = clickMenuItem(R.id.menu_layout_tv);
        assertEquals(LayoutEditActivity.class.getName(), layout.getComponent().getClassName());
        // The layout editor receives the current screen id; the -2 default makes a missing extra
        // fail the check.
        assertEquals(launcher.getWorkspace().getCurrentScreenId(), layout.getLongExtra("extra_screen", -2));
        // Wallpapers, themes and icon packs all open ThemeActivity and differ only in the TO
        // extra: 6, 1 and 4.
        assertEquals(6, clickMenuItem(R.id.menu_wallpapers_tv).getIntExtra(ThemeActivity.TO, 0));
        Intent themes = clickMenuItem(R.id.menu_themes_tv);
        assertEquals(ThemeActivity.class.getName(), themes.getComponent().getClassName());
        assertEquals(1, themes.getIntExtra(ThemeActivity.TO, 0));
        assertEquals(4, clickMenuItem(R.id.menu_icon_packs_tv).getIntExtra(ThemeActivity.TO, 0));
        assertEquals("app.selravio.launcher.SettingsActivity",
                clickMenuItem(R.id.menu_cobo_settings_tv).getComponent().getClassName());
        assertEquals(Settings.ACTION_SETTINGS, clickMenuItem(R.id.menu_system_settings_tv).getAction());
        // Add is followed through its pickers in FolderEditingTest and WidgetAdderTest.

        assertNull(clickMenuItem(R.id.menu_effects_tv));
        // The effects item shows a single-choice dialog instead, and picking position 2 stores
        // effect type 2 in the preferences.
        SingleChoiceDialog effects = (SingleChoiceDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) effects.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(2, LauncherPrefs.getWorkspaceEffectsType(launcher));
        // Half way to the next page, the first page is turned like a cube face.
        Workspace workspace = launcher.getWorkspace();
        // Scrolling half a page width puts the first page midway through the transition; with this
        // effect its Y rotation is about -45 degrees, within a 1 degree tolerance.
        workspace.scrollTo(workspace.getWidth() / 2, 0);
        assertEquals(-45f, workspace.getChildAt(0).getRotationY(), 1f);
    }

    @Test
    public void intentsTheCodeSendsAreHandled() {
        // The search action, sent to the running activity, makes search visible.
        controller.newIntent(new Intent(launcher, Launcher.class).setAction("action_open_search"));
        assertTrue(launcher.isSearchVisible());

        launcher.showAllApps(false);
        assertTrue(launcher.isAllAppsVisible());
        // The wallpaper action closes both all apps and search.
        controller.newIntent(new Intent(launcher, Launcher.class).setAction("app.selravio.launcher.APPLY_WALLPAPER_ACTION"));
        assertFalse(launcher.isAllAppsVisible());
        assertFalse(launcher.isSearchVisible());

        // The action icon intent is the implicit one ActionIconInfo makes, answered by the launcher:
        // type 1 runs the RAM booster over the home screen.
        Intent action = unnamed.ActionIconInfo.createIntent(1);
        // Resolving the implicit intent shows that the launcher's manifest declares it, not only
        // that onNewIntent handles it.
        assertEquals(Launcher.class.getName(), HomeTestSupport.app().getPackageManager()
                .resolveActivity(action, 0).activityInfo.name);
        controller.newIntent(action);
        assertTrue(shadowOf(HomeTestSupport.app()).getLatestPopupWindow() instanceof unnamed.RamBoosterPopup);
        // The theme, DIY and locker screens go home through the launcher's own MAIN action.
        Intent main = new Intent("app.selravio.launcher.action.MAIN").setPackage(launcher.getPackageName());
        assertEquals(Launcher.class.getName(), HomeTestSupport.app().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name);

        // Boot completed is sent to the application, and the launcher answers it by starting the
        // Launcher activity.
        HomeTestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent boot = shadowOf(HomeTestSupport.app()).getNextStartedActivity();
        assertEquals(new ComponentName(HomeTestSupport.app(), Launcher.class), boot.getComponent());
    }

    @Test
    public void firstRunTipShowsOnceAndIsDismissed() throws Exception {
        // Because of setUp's first-run state, a tip is showing at start.
        Cling cling = launcher.getVisibleCling();
        assertNotNull(cling);
        assertEquals(View.VISIBLE, cling.getVisibility());
        // A long press on an item dismisses the long-press tip; a theme tip goes by its own call.
        if ("long_press_portrait".equals(cling.getDrawIdentifier())) {
            launcher.dismissLongPressClingWithNoCb(null);
        } else {
            launcher.dismissThemeCling();
        }
        // 500 ms of looper time lets the dismissal posted to the looper complete, after which the
        // tip is GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, cling.getVisibility());

        // The first activity is fully destroyed before a second launch, so the second start begins
        // from whatever the dismissal left behind.
        controller.pause().stop().destroy();
        Launcher again = HomeTestSupport.startHome().get();
        Cling next = again.getVisibleCling();
        // Either no tip shows on the second launch or it is a different one, so the dismissed tip
        // must not come back.
        assertTrue(next == null || !cling.getDrawIdentifier().equals(next.getDrawIdentifier()));
    }
}
