/*
 * Drives the hidden-apps screen under Robolectric, starting from a list of two seeded apps. It
 * types codes into the password view and advances the main looper by set amounts so the delayed
 * check runs. It then long-presses, taps badges and taps the add cell in grids that are laid out
 * first. All shared state is set before each activity starts: the full app list through
 * InfoListHelper, the saved password through CommonPrefs and the process record in setUp. The
 * second test recreates the activity and counts fragments tagged as the main screen, so a
 * duplicate list after recreation fails it.
 */
package app.selravio.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.selravio.launcher.R;
import app.selravio.launcher.view.PasswordView;
import unnamed.AppInfo2;
import unnamed.CommonPrefs;
import unnamed.ProcessFlags;
import unnamed.InfoListHelper;
import unnamed.ItemListHolder;

/**
 * The hidden-apps screen asks for the password, then unhides and hides apps for the drawer
 * lists.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppsFlowTest {
    private Application app;

    /**
     * Builds an entry whose component is the package plus ".Main", so "com.example.camera" gives
     * com.example.camera/com.example.camera.Main. The returned object itself is what inCell later
     * finds, because cells are matched by reference, not by equals.
     */
    static AppInfo2 app(String title, String pkg) {
        AppInfo2 info = new AppInfo2();
        info.title = title;
        info.componentName = new ComponentName(pkg, pkg + ".Main");
        info.setActivity(info.componentName, 0);
        return info;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the hidden-apps password is kept by the main process only
        ProcessFlags.recordProcess(app.getPackageName());
    }

    /** The cell views of a grid after a layout pass. */
    private static GridView laidOut(HidenAppsActivity a, int id) {
        // GridView creates its child cells during layout, so without this pass getChildCount would
        // give no cells to search.
        GridView grid = (GridView) a.findViewById(id);
        DrawerTest.layout(grid);
        return grid;
    }

    /** The view with this id in the grid cell whose icon is bound to the app. */
    private static View inCell(GridView grid, int iconId, AppInfo2 app, int id) {
        // Only child views that exist after layout are searched, so the app must be in a cell on
        // screen. The icon's tag is compared with == against the exact AppInfo2 instance.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.findViewById(iconId).getTag() == app) {
                return cell.findViewById(id);
            }
        }
        // The message carries the title, so a missing or off-screen cell shows which app was
        // looked for.
        throw new AssertionError("no cell for " + app.title);
    }

    @Test
    public void wrongPasswordIsRefusedThenOneAppIsUnhiddenAndAnotherHidden() {
        ArrayList<AppInfo2> apps = new ArrayList<AppInfo2>();
        apps.add(app("Camera", "com.example.camera"));
        apps.add(app("Mail", "com.example.mail"));
        // Camera starts hidden and Mail visible, so the hidden grid starts with Camera alone.
        apps.get(0).hidden = true;
        InfoListHelper.setAllItems(apps);
        CommonPrefs.setHiddenPassword(app, "1234");

        ActivityController<HidenAppsActivity> c = Robolectric.buildActivity(HidenAppsActivity.class).setup();
        HidenAppsActivity a = c.get();
        PasswordView password = (PasswordView) a.findViewById(R.id.password);
        password.setText("9999");
        // 400 ms covers the delayed read of the typed code. After it the wrong-code view must be
        // showing and no main fragment may exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, a.findViewById(R.id.incorrect).getVisibility());
        assertNull(a.getSupportFragmentManager().findFragmentByTag(HidenAppsActivity.TAG_FRAG_MAIN));
        // Another second passes so the refused entry is cleared before the next code is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // a wrong last digit corrected at once queues two checks; the second comes after the main screen
        password.setText("1235");
        // Only 100 ms pass here, so the check queued for 1235 is still pending when 1234 replaces
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        password.setText("1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The main fragment exists only once the stored code 1234 has been accepted.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(HidenAppsActivity.TAG_FRAG_MAIN));

        // the hidden Camera is listed; a long press shows the delete badges, its badge unhides it
        GridView hidden = laidOut(a, R.id.hiden_apps_grid);
        // One hidden app gives a count of 2, because the grid also holds the add cell that a later
        // step finds at child 0.
        assertEquals(2, hidden.getAdapter().getCount());
        inCell(hidden, R.id.application_icon, apps.get(0), R.id.application_icon).performLongClick();
        // The grid is laid out again after the long press so the cells read next are the ones
        // showing the delete badges.
        hidden = laidOut(a, R.id.hiden_apps_grid);
        inCell(hidden, R.id.application_icon, apps.get(0), R.id.delete_flag_img).performClick();
        // Camera is unhidden, so only the add cell remains.
        assertEquals(1, hidden.getAdapter().getCount());

        // the add cell opens the app picker; pick Mail and confirm
        laidOut(a, R.id.hiden_apps_grid).getChildAt(0).findViewById(R.id.add_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView picker = laidOut(a, R.id.grid_apps);
        // Mail is picked by tapping its icon in the picker grid, and the OK button confirms the
        // choice.
        inCell(picker, R.id.folder_add_icon, apps.get(1), R.id.folder_add_icon).performClick();
        a.findViewById(R.id.hiden_apps_add_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back ends the screen, and this is what sets the RESULT_OK checked below.
        a.onBackPressed();

        assertFalse(apps.get(0).hidden);
        assertTrue(apps.get(1).hidden);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The holder still has both apps, because hiding changes only the visible list, which now
        // holds Camera alone.
        assertTrue(ItemListHolder.getInstance().getItems().containsAll(apps));
        assertEquals(Arrays.asList(apps.get(0)), InfoListHelper.getVisibleItems());
    }

    @Test
    public void recreatedScreenKeepsOneListOfTheHiddenApps() {
        ArrayList<AppInfo2> apps = new ArrayList<AppInfo2>();
        apps.add(app("Camera", "com.example.camera"));
        apps.get(0).hidden = true;
        InfoListHelper.setAllItems(apps);
        // With an empty password the main list is reached without typing, as the grid count
        // checked below shows.
        CommonPrefs.setHiddenPassword(app, "");

        ActivityController<HidenAppsActivity> c = Robolectric.buildActivity(HidenAppsActivity.class).setup();
        // recreate runs the destroy and create path with saved state, which is where a second main
        // fragment could be added.
        c.recreate();
        HidenAppsActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();

        int lists = 0;
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (HidenAppsActivity.TAG_FRAG_MAIN.equals(f.getTag())) {
                lists++;
            }
        }
        // Exactly one main fragment is allowed, and its grid holds Camera plus the add cell.
        assertEquals(1, lists);
        assertEquals(2, laidOut(a, R.id.hiden_apps_grid).getAdapter().getCount());
    }
}
