package app.selravio.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.screen.DrawerWorkspace;
import unnamed.AppInfo2;
import unnamed.ItemListHolder;
import unnamed.LauncherContract;
import unnamed.LauncherPrefs;

/** Job 1: the drawer opens from the all-apps button, lists the apps, starts one, closes. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    static final String[] APPS = {"Phone", "Camera", "Settings", "Calculator", "Clock", "Gallery"};

    /** The shown text views with this text under root. */
    static List<View> viewsWithText(View root, String text) {
        List<View> found = new ArrayList<View>();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getVisibility() == View.VISIBLE) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(viewsWithText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * The launcher after a first run with the default apps, its drawer in the given layout, the
     * first-run tip dismissed.
     */
    static Launcher startHome(int drawerType) throws Exception {
        HomeTestSupport.firstRun();
        LauncherPrefs.setDrawerLayoutType(HomeTestSupport.app(), drawerType);
        Launcher launcher = HomeTestSupport.startHome().get();
        HomeTestSupport.dismissTip(launcher);
        return launcher;
    }

    private Application app;

    @Before
    public void setUp() {
        app = HomeTestSupport.app();
    }

    @Test
    public void verticalDrawerListsAppsInSectionsAndStartsOne() throws Exception {
        Launcher launcher = startHome(0);
        launcher.onClickAllAppsButton(null);
        HomeTestSupport.idle();
        AllAppsView drawer = launcher.getDrawer();
        assertTrue(launcher.isAllAppsVisible());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.drawer_apps).getVisibility());

        ListView list = (ListView) drawer.findViewById(R.id.drawer_apps_list);
        layout(list);
        // each app once; apps of one first letter share a section row (C: Calculator, Camera, Clock)
        for (String title : APPS) {
            assertEquals(title, 1, viewsWithText(list, title).size());
        }
        View row = (View) viewsWithText(list, "Camera").get(0).getParent();
        assertEquals(row, viewsWithText(list, "Calculator").get(0).getParent());
        assertEquals(row, viewsWithText(list, "Clock").get(0).getParent());
        assertEquals(1, viewsWithText(row, "C").size());

        shadowOf(app).clearNextStartedActivities();
        viewsWithText(list, "Camera").get(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeTestSupport.CAMERA, started.getComponent());

        // the drawer menu opens the hidden-apps screen; its result hides the app in the drawer
        drawer.findViewById(R.id.menu_button).performClick();
        drawer.findViewById(R.id.menu_hide_apps_tv).performClick();
        Intent hideScreen = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(HidenAppsActivity.class.getName(), hideScreen.getComponent().getClassName());
        AppInfo2 camera = (AppInfo2) viewsWithText(list, "Camera").get(0).getTag();
        camera.hidden = true;
        ItemListHolder.getInstance().setItems(new ArrayList<AppInfo2>(Arrays.asList(camera)));
        shadowOf(launcher).receiveResult(hideScreen, Activity.RESULT_OK, null);
        HomeTestSupport.idle();
        layout(list);
        assertEquals(0, viewsWithText(list, "Camera").size());
        Cursor c = app.getContentResolver().query(LauncherContract.Favorites.drawersUri,
                new String[] {"isHide"}, "_id=?", new String[] {String.valueOf(camera.id)}, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();

        launcher.onBackPressed();
        assertFalse(launcher.isAllAppsVisible());
    }

    @Test
    public void pagedDrawerShowsAppsOnPagesAndRecentApps() throws Exception {
        Launcher launcher = startHome(1);
        launcher.onClickAllAppsButton(null);
        HomeTestSupport.idle();
        AllAppsView drawer = launcher.getDrawer();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.all_apps_page_lyt).getVisibility());
        DrawerWorkspace pages = (DrawerWorkspace) drawer.findViewById(R.id.drawer_workspace);
        for (String title : APPS) {
            assertEquals(title, 1, viewsWithText(pages, title).size());
        }

        // a launched app shows among the recent apps when the drawer opens again
        shadowOf(app).clearNextStartedActivities();
        viewsWithText(pages, "Clock").get(0).performClick();
        assertEquals(HomeTestSupport.CLOCK, shadowOf(app).getNextStartedActivity().getComponent());
        launcher.showDesk();
        launcher.onClickAllAppsButton(null);
        HomeTestSupport.idle();
        View recent = drawer.findViewById(R.id.recent_apps_grid);
        layout(recent);
        assertEquals(1, viewsWithText(recent, "Clock").size());
    }
}
