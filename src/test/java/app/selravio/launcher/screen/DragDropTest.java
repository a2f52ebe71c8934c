/*
 * Drives the home screen's drag and drop through touch events on the drag layer and checks both
 * the views and the rows saved in favorites. Covered cases are moving an icon to another cell and
 * to the next page, making a folder by dropping one icon on another, renaming it and taking an app
 * back out, the info and delete targets including uninstall, and DeleteDropTarget's rules on what
 * may be deleted. Before each test, setUp creates a first-run launcher, keeps its controller, drag
 * layer and first page, and dismisses the tip. The fixed screen size and density keep cell
 * positions the same on every run.
 */
package app.selravio.launcher.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.drawer.AppsCustomizePagedView;
import app.selravio.launcher.view.DeleteDropTarget;
import app.selravio.launcher.view.FolderIcon;
import app.selravio.launcher.view.InfoDropTarget;
import unnamed.ActionIconInfo;
import unnamed.AppInfo2;
import unnamed.AppWidgetInfo;
import unnamed.FakeInfo;
import unnamed.FolderInfo;
import unnamed.ItemInfo;
import unnamed.LauncherContract;

/** Moving items, folders and the drop targets, driven through the drag layer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragDropTest {
    /**
     * The controller is kept so the uninstall test can pause and resume the activity.
     */
    private org.robolectric.android.controller.ActivityController<Launcher> controller;
    private Launcher launcher;
    private DragLayer dragLayer;
    private CellLayout page0;

    @Before
    public void setUp() throws Exception {
        // The first-run layout is what the tests expect: Camera and Settings on page 0, Gallery on
        // page 1, and a folder at (3,0) on page 0.
        HomeTestSupport.firstRun();
        controller = HomeTestSupport.startHome();
        launcher = controller.get();
        dragLayer = launcher.getDragLayer();
        page0 = (CellLayout) launcher.getWorkspace().getChildAt(0);
        HomeTestSupport.dismissTip(launcher);
    }

    /** The row of the item in favorites: container, screen, cellX, cellY; null when gone. */
    private long[] row(ItemInfo item) {
        Cursor c = launcher.getContentResolver().query(LauncherContract.Favorites.favoritesUri,
                new String[]{"container", "screen", "cellX", "cellY"}, "_id=?",
                new String[]{String.valueOf(item.id)}, null);
        // moveToFirst fails once the row has been deleted, so null is how a removed item shows.
        // The columns come back in the order the projection asks for.
        long[] r = c.moveToFirst() ? new long[]{c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3)} : null;
        c.close();
        return r;
    }

    @Test
    public void draggedIconMovesToAnotherCellAndPageAndIsSaved() {
        View camera = HomeTestSupport.findItemView(page0, HomeTestSupport.CAMERA);
        ItemInfo info = (ItemInfo) camera.getTag();
        HomeTestSupport.longPressAndDrag(dragLayer, camera, HomeTestSupport.cellCenter(dragLayer, page0, 2, 3));
        // An icon sits in the page's shortcut container, so its grandparent is the page itself.
        assertEquals(page0, camera.getParent().getParent());
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(2, ((CellLayout.LayoutParams) camera.getLayoutParams()).cellX);
        // After the drop on cell (2,3) of page 0, the row keeps container -100 and saves cellX 2
        // and cellY 3.
        assertEquals(-100, row(info)[0]);
        assertEquals(2, row(info)[2]);
        assertEquals(3, row(info)[3]);

        // To the next page: held at the right edge the pages turn, then it is dropped there.
        int[] from = HomeTestSupport.viewCenter(dragLayer, camera);
        // Every event of this gesture shares down time t, while its event times advance, as one
        // touch sequence requires.
        long t = android.os.SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        camera.performLongClick();
        // The idle after the long click lets the drag get under way before the first move.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // Holding at x = width - 2, just inside the right edge, for 1500 ms lets the workspace
        // turn to page 1.
        dragLayer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE,
                dragLayer.getWidth() - 2, from[1], 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals(1, launcher.getWorkspace().getNextPage());
        // With no real frames drawn, computeScroll is called by hand sixty times, about 960 ms in
        // 16 ms steps. This lets the scroll finish before cellCenter measures page 1.
        for (int i = 0; i < 60; i++) {
            // Frames, in which the pages scroll on.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            launcher.getWorkspace().computeScroll();
        }
        CellLayout page1 = (CellLayout) launcher.getWorkspace().getChildAt(1);
        int[] to = HomeTestSupport.cellCenter(dragLayer, page1, 1, 1);
        // Moving and then releasing over cell (1,1) of page 1 saves screen 1 and cellX 1.
        dragLayer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        dragLayer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2050, android.view.MotionEvent.ACTION_UP, to[0], to[1], 0));
        assertEquals(page1, camera.getParent().getParent());
        assertEquals(1, row(info)[1]);
        assertEquals(1, row(info)[2]);
    }

    @Test
    public void iconDroppedOnIconMakesAFolderThatOpensRenamesAndLetsAnAppOut() {
        View camera = HomeTestSupport.findItemView(page0, HomeTestSupport.CAMERA);
        View settings = HomeTestSupport.findItemView(page0, HomeTestSupport.SETTINGS);
        AppInfo2 cameraInfo = (AppInfo2) camera.getTag();
        // Dropping Camera on Settings' center merges the two icons into a folder instead of moving
        // Camera.
        HomeTestSupport.longPressAndDrag(dragLayer, camera, HomeTestSupport.viewCenter(dragLayer, settings));

        View at = page0.getChildAt(2, 0);
        assertTrue(at instanceof FolderIcon);
        FolderInfo folderInfo = ((FolderIcon) at).getFolderInfo();
        assertEquals(2, folderInfo.contents.size());
        // Camera's container becomes the folder's id, since it now lives inside the folder.
        assertEquals(folderInfo.id, row(cameraInfo)[0]);

        at.performClick();
        Folder folder = launcher.getOpenFolder();
        folder.getNameEdit().setText("Tools");
        // The done action commits the typed name, which is then read back from the folder's row.
        folder.onEditorAction(folder.getNameEdit(), EditorInfo.IME_ACTION_DONE, null);
        Cursor c = launcher.getContentResolver().query(LauncherContract.Favorites.favoritesUri,
                new String[]{"title"}, "_id=?", new String[]{String.valueOf(folderInfo.id)}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Tools", c.getString(0));
        c.close();

        View inside = HomeTestSupport.findItemView(folder, cameraInfo);
        // Dragging the app out onto cell (0,4) closes the folder and returns the app to the desk
        // in row 4.
        HomeTestSupport.longPressAndDrag(dragLayer, inside, HomeTestSupport.cellCenter(dragLayer, page0, 0, 4));
        assertNull(launcher.getOpenFolder());
        assertEquals(-100, row(cameraInfo)[0]);
        assertEquals(4, row(cameraInfo)[3]);
        // One app left: the folder gives way to it.
        assertNull(row(folderInfo));
        // The folder's row is gone and its cell (2,0) now holds the one app left, as AppInfo2.
        assertTrue(page0.getChildAt(2, 0).getTag() instanceof AppInfo2);
    }

    @Test
    public void deleteRemovesAndInfoOpensTheAppsDetails() {
        // Gallery is looked up on page 1 before the switch; the 100 ms idle lets the page change
        // settle before the drag.
        View gallery = HomeTestSupport.findItemView((CellLayout) launcher.getWorkspace().getChildAt(1), HomeTestSupport.GALLERY);
        launcher.getWorkspace().setCurrentPage(1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View info = launcher.findViewById(R.id.info_target_text);
        // A drop on Info opens the app's details settings for its package. The icon stays in place
        // and visible.
        HomeTestSupport.longPressAndDrag(dragLayer, gallery, info);
        Intent details = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("com.android.gallery3d", details.getData().getSchemeSpecificPart());
        assertEquals(View.VISIBLE, gallery.getVisibility());

        ItemInfo galleryInfo = (ItemInfo) gallery.getTag();
        View delete = launcher.findViewById(R.id.delete_target_text);
        // A drop on Delete removes both the row and the view.
        HomeTestSupport.longPressAndDrag(dragLayer, gallery, delete);
        assertNull(row(galleryInfo));
        assertNull(gallery.getParent());

        // A folder goes with its apps.
        launcher.getWorkspace().setCurrentPage(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        FolderIcon folderIcon = (FolderIcon) page0.getChildAt(3, 0);
        FolderInfo folderInfo = folderIcon.getFolderInfo();
        // The first app is taken before the delete so its row can be checked afterwards.
        AppInfo2 inside = folderInfo.contents.get(0);
        HomeTestSupport.longPressAndDrag(dragLayer, folderIcon, delete);
        assertNull(row(folderInfo));
        assertNull(row(inside));
        assertNull(folderIcon.getParent());
    }

    @Test
    public void uninstallAsksTheSystemAndHoldsTheIconUntilTheResult() {
        // The static flag is reset in finally so that later tests see false even when this one
        // fails.
        AppsCustomizePagedView.allAppsOnWorkspace = true;
        try {
            View camera = HomeTestSupport.findItemView(page0, HomeTestSupport.CAMERA);
            ItemInfo cameraInfo = (ItemInfo) camera.getTag();
            View delete = launcher.findViewById(R.id.delete_target_text);
            // With the flag set, Delete asks the system to uninstall through ACTION_DELETE with a
            // package URI, and the icon stays until the app is gone.
            HomeTestSupport.longPressAndDrag(dragLayer, camera, delete);
            Intent uninstall = shadowOf(launcher).getNextStartedActivity();
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            assertEquals("com.android.camera2", uninstall.getData().getSchemeSpecificPart());
            assertNotNull(camera.getParent());

            shadowOf(launcher.getPackageManager()).removeActivity(HomeTestSupport.CAMERA);
            shadowOf(launcher.getPackageManager()).removePackage("com.android.camera2");
            // The package is removed first; the pause and resume then lets the launcher see the
            // app missing, dropping its view and row.
            controller.pause().resume();
            assertNull(camera.getParent());
            assertNull(row(cameraInfo));
        } finally {
            AppsCustomizePagedView.allAppsOnWorkspace = false;
        }
    }

    @Test
    public void dropTargetsAcceptAndRefuseByItem() {
        // A new app is deletable, a hidden one is not, and DOWNLOADED_FLAG makes a hidden app
        // deletable again. Folders, widgets and action icons are deletable, while FakeInfo and a
        // non-item object are not.
        AppInfo2 app = new AppInfo2();
        assertTrue(DeleteDropTarget.isDeletable(app));
        app.hidden = true;
        assertFalse(DeleteDropTarget.isDeletable(app));
        app.flags = AppInfo2.DOWNLOADED_FLAG;
        assertTrue(DeleteDropTarget.isDeletable(app));
        assertTrue(DeleteDropTarget.isDeletable(new FolderInfo()));
        assertTrue(DeleteDropTarget.isDeletable(new AppWidgetInfo(1, new ComponentName("a", "b"))));
        assertTrue(DeleteDropTarget.isDeletable(new ActionIconInfo(1, "boost")));
        assertFalse(DeleteDropTarget.isDeletable(new FakeInfo()));
        assertFalse(DeleteDropTarget.isDeletable("not an item"));

        // Info takes part in workspace drags but not in drags from the drawer.
        InfoDropTarget info = (InfoDropTarget) launcher.findViewById(R.id.info_target_text);
        // Whether Info accepts a drop depends on the drag's source. When the drag comes from the
        // drawer, Info is also hidden by setting its parent bar to GONE.
        info.onDragStart(launcher.getWorkspace(), app, 0);
        assertTrue(info.isDropEnabled());
        DrawerWorkspace drawer = (DrawerWorkspace) launcher.findViewById(R.id.drawer_workspace);
        info.onDragStart(drawer, app, 0);
        assertFalse(info.isDropEnabled());
        assertEquals(View.GONE, ((View) info.getParent()).getVisibility());
    }
}
