/*
 * Drives the drawer's app search in a started Launcher against a local StubServer. The test checks
 * popular searches from the server, live filtering of installed apps, web search through the
 * browser, the long-press menu with App info and Uninstall, and closing with back. setUp starts
 * the server before each test and tearDown stops it. waitFor runs the main looper until a view
 * reaches the expected visibility, and the search view's results arrive through it.
 */
package app.selravio.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ListPopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.StoreTests;
import stubserver.StubServer;
import unnamed.AdConfig;

/** App search from the drawer: filtering, popular searches, web search. */
@RunWith(RobolectricTestRunner.class)
public class AppsSearchTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new stub server is started for each test and stopped in tearDown, so each test gets
        // fresh server answers.
        server = StoreTests.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most 300 times, 20 ms apart, so about six seconds; on timeout it returns quietly
     * and the next assert fails.
     */
    private static void waitFor(View v, int visibility) throws InterruptedException {
        for (int i = 0; i < 300 && v.getVisibility() != visibility; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void searchFiltersAppsShowsPopularSearchesAndSearchesTheWeb() throws Exception {
        // Drawer layout type 0, the list drawer.
        Launcher launcher = DrawerTest.startHome(0);
        DrawerTest.tapAllAppsButton(launcher);
        launcher.getDrawer().findViewById(R.id.search_img).performClick();
        AppsSearchView search = (AppsSearchView) launcher.findViewById(R.id.apps_search_view);
        assertTrue(search.isSearchVisible());

        // popular searches: the first page of six from the search server
        View popular = search.findViewById(R.id.layout_popular_searches);
        // Popular searches come from the server, so the test waits until their layout is shown.
        waitFor(popular, View.VISIBLE);
        GridView words = (GridView) search.findViewById(R.id.popular_searches);
        assertEquals(6, words.getAdapter().getCount());
        assertEquals("weather today", words.getAdapter().getItem(0));

        // typing filters the installed apps
        EditText box = (EditText) search.findViewById(R.id.tv_search);
        // Setting the text, without an editor action, is enough to filter; only Camera among the
        // installed apps matches "cam".
        box.setText("cam");
        GridView results = (GridView) search.findViewById(R.id.search_result);
        waitFor(results, View.VISIBLE);
        assertEquals(1, results.getAdapter().getCount());
        // The grid needs a layout pass before it has child views that viewsWithText can find.
        DrawerTest.layout(results);
        assertEquals(1, DrawerTest.viewsWithText(results, "Camera").size());

        // the search action sends the query to the configured search URL through the browser
        shadowOf(app).clearNextStartedActivities();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The raw query is appended to the configured search URL.
        assertEquals(AdConfig.getSearchUrl(app) + "cam", web.getDataString());

        // a long press offers App info and Uninstall; App info opens the system's app details
        DrawerTest.viewsWithText(results, "Camera").get(0).performLongClick();
        ListPopupWindow menu = shadowOf(app).getLatestListPopupWindow();
        ListView entries = menu.getListView();
        assertEquals(2, entries.getAdapter().getCount());
        assertEquals(app.getString(R.string.info_target_label), entries.getAdapter().getItem(0));
        // Row 0 is App info; the package comes back as the scheme-specific part of the intent's
        // data.
        entries.performItemClick(null, 0, 0);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(HomeTestSupport.CAMERA.getPackageName(), details.getData().getSchemeSpecificPart());
        // and Uninstall asks the system to remove the package
        DrawerTest.viewsWithText(results, "Camera").get(0).performLongClick();
        shadowOf(app).getLatestListPopupWindow().getListView().performItemClick(null, 1, 1);
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(HomeTestSupport.CAMERA.getPackageName(), uninstall.getData().getSchemeSpecificPart());

        // Back hides the search view.
        launcher.onBackPressed();
        assertTrue(!search.isSearchVisible());
    }
}
