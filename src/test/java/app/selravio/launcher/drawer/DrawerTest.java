package app.selravio.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * The drawer opens from the hotseat's all-apps button, lists the apps, starts one, closes;
 * the hidden-apps result and the layout switch of its menu.
 */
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

    /** A finger taps the hotseat's all-apps button (its touch listener refreshes the list). */
    static void tapAllAppsButton(Launcher launcher) {
        View button = launcher.getHotseat().getAllAppsButton();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        button.dispatchTouchEvent(down);
        button.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        HomeTestSupport.idle();
    }

    @Test
    public void drawerListsAppsStartsOneHidesOneAndSwitchesLayout() throws Exception {
        Application app = HomeTestSupport.app();
        Launcher launcher = startHome(0);
        tapAllAppsButton(launcher);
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
        assertEquals(HomeTestSupport.CAMERA, shadowOf(app).getNextStartedActivity().getComponent());

        // back closes the drawer; opened again, the launched app also heads the list as a top app
        launcher.onBackPressed();
        assertFalse(launcher.isAllAppsVisible());
        tapAllAppsButton(launcher);
        layout(list);
        assertEquals(2, viewsWithText(list, "Camera").size());
        assertEquals(1, viewsWithText(list.getChildAt(0), "Camera").size());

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

        // the menu switches to the paged drawer (kept in the prefs): the visible apps on pages
        drawer.findViewById(R.id.menu_button).performClick();
        drawer.findViewById(R.id.menu_drawer_layout_tv).performClick();
        HomeTestSupport.idle();
        assertEquals(1, LauncherPrefs.getDrawerLayoutType(app));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.all_apps_page_lyt).getVisibility());
        DrawerWorkspace pages = (DrawerWorkspace) drawer.findViewById(R.id.drawer_workspace);
        for (String title : APPS) {
            assertEquals(title, title.equals("Camera") ? 0 : 1, viewsWithText(pages, title).size());
        }

        // an app launched from a page shows among the recent apps when the drawer opens again
        viewsWithText(pages, "Clock").get(0).performClick();
        assertEquals(HomeTestSupport.CLOCK, shadowOf(app).getNextStartedActivity().getComponent());
        launcher.onBackPressed();
        tapAllAppsButton(launcher);
        View recent = drawer.findViewById(R.id.recent_apps_grid);
        layout(recent);
        assertEquals(1, viewsWithText(recent, "Clock").size());
        assertEquals(0, viewsWithText(recent, "Camera").size());
    }
}
