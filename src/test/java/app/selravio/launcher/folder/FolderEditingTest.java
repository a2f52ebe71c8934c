/*
 * Checks the folder flows on the home screen that HomeTestSupport starts. Apps are added to an
 * existing folder through FolderAddActivity, and the home menu's Add either places apps or makes a
 * folder through AddFolderOrAppsActivity. Each flow follows the same path: a tap in the launcher
 * starts a picker for a result, the test builds that picker from the captured intent, ticks
 * entries with tick, and presses OK. It then hands RESULT_OK back to the launcher and inspects the
 * model. The fixed 360x640 dp xhdpi screen keeps the home grid the same on every run.
 */
package app.selravio.launcher.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.dropzone.AddFolderOrAppsActivity;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.Folder;
import app.selravio.launcher.view.FolderIcon;
import unnamed.AppInfo2;
import unnamed.ItemInfo;

/** The folder screens, reached from the folder and from the home menu's Add. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderEditingTest {
    private Launcher launcher;

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.firstRun();
        launcher = HomeTestSupport.startHome().get();
    }

    /** Taps the picker entry (its icon) for the component. */
    private static boolean tick(GridView grid, android.content.ComponentName cn) {
        // The adapter is searched rather than the child views, so entries that are not on screen
        // are found too. getView with a null convert view builds a fresh cell for position i, and
        // a click on its icon toggles the entry.
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Entries that are not AppInfo2, or that have no intent, are skipped.
            if (item instanceof AppInfo2 && ((AppInfo2) item).intent != null
                    && cn.equals(((AppInfo2) item).intent.getComponent())) {
                View v = adapter.getView(i, null, grid);
                v.findViewById(R.id.folder_add_icon).performClick();
                return true;
            }
        }
        // Returns false when no entry has the component, and every caller asserts true.
        return false;
    }

    @Test
    public void folderAddPicksTheFolderAppsWithAtLeastTwo() {
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        // Cell (3, 0) of the first page must hold a folder icon, or this cast fails.
        FolderIcon icon = (FolderIcon) page.getChildAt(3, 0);
        // The folder's name shows under its preview, inside the cell.
        TextView name = (TextView) icon.findViewById(R.id.folder_icon_name);
        assertEquals(icon.getFolderInfo().title.toString(), name.getText().toString());
        // The label must have height, and its bottom must lie inside the icon view, so the name is
        // not cut off below the preview.
        assertTrue(name.getHeight() > 0 && name.getBottom() <= icon.getHeight());
        icon.performClick();
        Folder folder = launcher.getOpenFolder();
        folder.findViewById(R.id.folder_add).performClick();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(FolderAddActivity.class.getName(), pick.getComponent().getClassName());

        FolderAddActivity add = Robolectric.buildActivity(FolderAddActivity.class, pick).setup().get();
        GridView grid = (GridView) add.findViewById(R.id.grid_apps);
        // Unticking one of the two leaves one: refused.
        assertTrue(tick(grid, HomeTestSupport.CLOCK));
        add.onClickOk(null);
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.select_more), ShadowToast.getTextOfLatestToast());

        // Ticking Camera brings the count back to two, so OK finishes with RESULT_OK.
        assertTrue(tick(grid, HomeTestSupport.CAMERA));
        add.onClickOk(null);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The folder changes only when the launcher gets this result; it then holds two apps, one
        // of them Camera.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(2, icon.getFolderInfo().contents.size());
        boolean camera = false;
        for (AppInfo2 app : icon.getFolderInfo().contents) {
            camera |= HomeTestSupport.CAMERA.equals(app.intent.getComponent());
        }
        assertTrue(camera);
    }

    @Test
    public void homeMenuAddPutsThePickedAppsOnTheDesk() {
        // The menu key opens the home menu. In the Add dialog, item 0 is the choice that places
        // apps on the desk, and item 1, used in the next test, makes a folder.
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        launcher.findViewById(R.id.menu_add_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;

        AddFolderOrAppsActivity picker = Robolectric.buildActivity(AddFolderOrAppsActivity.class, pick).setup().get();
        assertTrue(tick((GridView) picker.findViewById(R.id.grid_apps), HomeTestSupport.CLOCK));
        // A single ticked app is enough here, unlike the folder pickers, which need two.
        picker.onClickOk(null);
        assertTrue(picker.isFinishing());

        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, null);
        ItemInfo added = null;
        for (ItemInfo item : unnamed.AppCore.getModel().getWorkspaceItems()) {
            // Only an AppInfo2 for Clock with a container value of -100 counts, and the loop keeps
            // the last match.
            if (item instanceof AppInfo2 && item.container == -100
                    && HomeTestSupport.CLOCK.equals(((AppInfo2) item).intent.getComponent())) {
                added = item;
            }
        }
        assertNotNull(added);
        // The model entry must also have a view on the workspace.
        assertNotNull(HomeTestSupport.findItemView(launcher.getWorkspace(), added));
    }

    @Test
    public void homeMenuAddMakesAFolderFromThePicker() {
        launcher.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        launcher.findViewById(R.id.menu_add_tv).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1);
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;

        AddFolderOrAppsActivity picker = Robolectric.buildActivity(AddFolderOrAppsActivity.class, pick).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.grid_apps);
        assertNotNull(grid);
        assertTrue(tick(grid, HomeTestSupport.CAMERA));
        // With one app ticked, OK is refused because a folder needs two.
        picker.onClickOk(null);
        assertFalse(picker.isFinishing());
        assertTrue(tick(grid, HomeTestSupport.GALLERY));
        picker.onClickOk(null);
        assertTrue(picker.isFinishing());

        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, null);
        unnamed.FolderInfo made = null;
        for (ItemInfo item : unnamed.AppCore.getModel().getWorkspaceItems()) {
            // Camera was ticked first and must be the new folder's first app, which also tells
            // this folder apart from the one that already exists.
            if (item instanceof unnamed.FolderInfo && ((unnamed.FolderInfo) item).contents.size() == 2
                    && HomeTestSupport.CAMERA.equals(((unnamed.FolderInfo) item).contents.get(0).intent.getComponent())) {
                made = (unnamed.FolderInfo) item;
            }
        }
        assertNotNull(made);
        assertTrue(made.getView() instanceof FolderIcon);
        // The new folder gets the default folder_name title.
        assertEquals(launcher.getString(R.string.folder_name), made.title.toString());
    }
}
