/*
 * Tests the launcher's first-run setup: HomeTestSupport.firstRun fills the favorites provider, and
 * hotseatIntents reads those rows back. The first test checks the hotseat intents, that the row
 * ids leave no gaps, and what LauncherModel loads from the rows. The second test checks that
 * DesktopInfoLoader reads the first screen's items.
 */
package app.selravio.launcher.datamode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.TreeSet;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.ReplaceAppActivity;
import app.selravio.launcher.theme.zip.DesktopInfoLoader;
import org.robolectric.util.ReflectionHelpers;
import unnamed.AppInfo2;
import unnamed.AppCore;
import unnamed.ItemInfo;
import unnamed.LauncherContract;

/** The provider's first run from default_workspace.xml and the filter lists (moves are saved in DragDropTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherProviderTest {

    /**
     * Every _id goes into the caller's ids set, so the set is filled as a side effect; the rows
     * whose container is -101 are mapped from their cellX, as a string, to the parsed intent, and
     * a later row with the same cellX replaces an earlier one.
     */
    private static HashMap<String, Intent> hotseatIntents(TreeSet<Long> ids) throws Exception {
        HashMap<String, Intent> hotseat = new HashMap<String, Intent>();
        Cursor c = HomeTestSupport.app().getContentResolver().query(LauncherContract.Favorites.favoritesUri,
                new String[]{"_id", "container", "cellX", "intent"}, null, null, null);
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
            if (c.getLong(1) == -101) {
                hotseat.put(String.valueOf(c.getInt(2)), Intent.parseUri(c.getString(3), 0));
            }
        }
        c.close();
        return hotseat;
    }

    @Test
    public void firstRunLoadsDefaultWorkspaceWithFiltersAndPlaceholders() throws Exception {
        HomeTestSupport.firstRun();
        TreeSet<Long> ids = new TreeSet<Long>();
        HashMap<String, Intent> hotseat = hotseatIntents(ids);

        // The phone place takes the installed dialer from phone_app_filter.xml.
        assertEquals(HomeTestSupport.DIALER, hotseat.get("0").getComponent());
        // Contacts, messaging and browser are not installed: placeholders that open the picker.
        ComponentName replace = new ComponentName(HomeTestSupport.app(), ReplaceAppActivity.class);
        // Cells 1, 3 and 4 hold picker placeholders with type extras 2, 3 and 4; cell 2 is not
        // checked.
        assertEquals(replace, hotseat.get("1").getComponent());
        assertEquals(2, hotseat.get("1").getIntExtra("type", 0));
        assertEquals(3, hotseat.get("3").getIntExtra("type", 0));
        assertEquals(4, hotseat.get("4").getIntExtra("type", 0));

        // Each row has the id the provider handed out for it: no id is skipped.
        assertEquals(ids.last() - ids.first() + 1, ids.size());

        LauncherModel model = AppCore.getModel();
        model.loadWorkspace(HomeTestSupport.app());
        boolean camera = false;
        int folderApps = 0;
        for (ItemInfo item : model.getWorkspaceItems()) {
            if (HomeTestSupport.CAMERA.equals(item.componentName)) {
                // Assigned, not OR-ed, so only the last camera item counts.
                camera = item.screenId == 0 && item.cellX == 1 && item.cellY == 0;
            }
            if (item.itemType == 2) {
                // Holds the content count of the last item of type 2.
                folderApps = model.getFolder(item.id).contents.size();
            }
        }
        assertTrue(camera);
        assertEquals(2, folderApps);
        assertTrue(model.getScreenIds().contains(0L) && model.getScreenIds().contains(1L));
    }

    @Test
    public void desktopInfoLoaderReadsTheFirstScreensApps() throws Exception {
        HomeTestSupport.firstRun();
        // The loader keeps the first Context it was given, which may be an earlier test's.
        ReflectionHelpers.setStaticField(DesktopInfoLoader.class, "sSelf", null);
        boolean camera = false;
        for (AppInfo2 info : DesktopInfoLoader.getIns(HomeTestSupport.app()).getLoadedDesktopItems(true)) {
            // OR-ed, so any camera item at cell (1, 0) is enough.
            camera |= HomeTestSupport.CAMERA.equals(info.intent.getComponent()) && info.cellX == 1 && info.cellY == 0;
        }
        assertTrue(camera);
    }
}
