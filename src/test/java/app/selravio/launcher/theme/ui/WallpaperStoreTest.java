/*
 * Drives the wallpaper part of the theme store under Robolectric. It builds ThemeActivity opened
 * on the wallpaper section, finds that section's fragment, reaches its pager pages through
 * reflection, then clicks items and checks the Intents the activities start. Lists load
 * asynchronously, so each step polls with StoreTests.waitUntil on private fields such as
 * mWallpaperList or mHasMore instead of asserting at once. The detail test runs download, apply,
 * lock-screen image and local pick in sequence, and each later step relies on the popup and
 * started Intents the earlier ones leave behind.
 */
package app.selravio.launcher.theme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.theme.ThemeTestFiles;
import app.selravio.launcher.theme.WallpaperObj;
import app.selravio.launcher.theme.wallpaper.WallPaperService;
import app.selravio.launcher.view.asymmetricgridview.AsymmetricGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import unnamed.AppConstants;
import unnamed.FileUtils;

/**
 * The wallpaper store against the stub server on loopback: categories and albums open their
 * lists, lists and new wallpapers page, and the detail screen sets the wallpaper (checked in the
 * WallpaperManager) or the lock-screen image.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStoreTest {

    /**
     * Set fresh in setUp from RuntimeEnvironment; every Intent and file in the tests is built
     * against it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test and before any activity is built, so whatever StoreTests.redirect
        // sets on the Application is already in place when the store first loads.
        StoreTests.redirect(app);
    }

    /** The store opened on its wallpaper section, as the home menu's Wallpapers item opens it. */
    private ThemeActivity wallpaperStore() {
        // setup() drives the activity through create, start and resume, so the section's views and
        // fragments exist on return; each call builds a new activity.
        return Robolectric.buildActivity(ThemeActivity.class,
                new Intent(app, ThemeActivity.class).putExtra(ThemeActivity.FROM, ThemeActivity.FROM_LAUNCHER)
                        .putExtra(ThemeActivity.TO, ThemeActivity.TO_WALLPAPER_ALBUM)).setup().get();
    }

    private static Fragment wallpaperSection(ThemeActivity activity) {
        // The identity comparison below picks the ThemeMainFragment whose own view holds this
        // exact pager, not just any ThemeMainFragment the manager keeps.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_wallpaper);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments with no view yet are skipped, which also keeps getView() from being
            // dereferenced as null.
            if (f instanceof ThemeMainFragment && f.getView() != null
                    && f.getView().findViewById(R.id.viewpager_wallpaper) == pager) {
                return f;
            }
        }
        // An AssertionError turns a missing section into a test failure instead of a null returned
        // to the caller.
        throw new AssertionError("no wallpaper section");
    }

    private Fragment wallpaperPage(int tab) {
        // Each call opens a new store, so pages from separate calls belong to separate activities;
        // getItemAt is called reflectively with a primitive int parameter, as
        // ClassParameter.from(int.class, ...) declares.
        Object adapter = ReflectionHelpers.getField(wallpaperSection(wallpaperStore()), "mPagerAdapter");
        return ReflectionHelpers.callInstanceMethod(adapter, "getItemAt",
                ReflectionHelpers.ClassParameter.from(int.class, tab));
    }

    @Test
    public void categoryOpensItsListWhichPagesToTheEnd() throws Exception {
        // As the tests use them, tab 0 is the categories grid, tab 1 the albums and tab 2 the new
        // wallpapers.
        Fragment categories = wallpaperPage(0);
        final AsymmetricGridView grid = (AsymmetricGridView) categories.getView().findViewById(R.id.listview);
        // The grid fills asynchronously, so the click waits for an adapter with at least one item.
        StoreTests.waitUntil("categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.fireOnItemClick(grid, 2);
        // getNextStartedActivity consumes the recorded Intent; a second call would return the next
        // one or null.
        Intent opened = shadowOf(categories.getActivity()).getNextStartedActivity();
        assertEquals(WallpaperListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Space", opened.getStringExtra("tag"));

        // "space" holds wp02, wp05 ... wp17: 6 wallpapers, one page
        WallpaperListActivity list = Robolectric.buildActivity(WallpaperListActivity.class, opened).setup().get();
        // The list object is read once and kept, so the wait observes it only while the activity
        // keeps adding to this same instance.
        final List<?> shown = ReflectionHelpers.getField(list, "mWallpaperList");
        StoreTests.waitUntil("list", () -> shown.size() == 6);

        // the album "Bold" holds the 10 odd wallpapers: 9 on page 0, 1 more on page 1, then none
        Fragment albums = wallpaperPage(1);
        final ListView albumList = (ListView) albums.getView().findViewById(R.id.listview);
        // Waiting for more items than the headers plus one guarantees that the row clicked next
        // exists.
        StoreTests.waitUntil("albums", () -> albumList.getAdapter() != null
                && albumList.getAdapter().getCount() > albumList.getHeaderViewsCount() + 1);
        // The first row after the header views is clicked; its position, not the row id, decides
        // which album opens.
        albumList.performItemClick(null, albumList.getHeaderViewsCount() + 1, 0);
        Intent album = shadowOf(albums.getActivity()).getNextStartedActivity();
        assertEquals("Bold", album.getStringExtra("tag"));
        WallpaperListActivity bold = Robolectric.buildActivity(WallpaperListActivity.class, album).setup().get();
        final List<?> boldShown = ReflectionHelpers.getField(bold, "mWallpaperList");
        // With 10 wallpapers and 9 per page, the first load shows 9, the second request adds 1 for
        // 10, and a third finds none.
        StoreTests.waitUntil("page 0", () -> boldShown.size() == 9);
        ListView cover = (ListView) bold.findViewById(R.id.lv_cover);
        scrollToEnd(bold, cover);
        StoreTests.waitUntil("page 1", () -> boldShown.size() == 10);
        scrollToEnd(bold, cover);
        // The test treats a true mHasMore as the end of the list having been reached.
        StoreTests.waitUntil("end of list", () -> (Boolean) ReflectionHelpers.getField(bold, "mHasMore"));
        assertEquals(10, boldShown.size());

        // pulling to refresh reloads the first page, and paging starts again
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                cover.getParent(), "mListener")).onRefresh();
        // Both must hold together: the list back to the first page's 9 and mHasMore false, so
        // paging can run again from the start.
        StoreTests.waitUntil("refreshed", () -> boldShown.size() == 9
                && !(Boolean) ReflectionHelpers.getField(bold, "mHasMore"));
    }

    /** The user scrolls to the last row (the list lays out and tells onScroll) and stops. */
    private static void scrollToEnd(WallpaperListActivity list, ListView cover) {
        // Selecting the last adapter row moves the list to its end before the scroll state is
        // reported.
        cover.setSelection(cover.getAdapter().getCount() - 1);
        // 100 ms of main-looper time lets the posted layout and scroll callbacks run before the
        // idle state arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The idle scroll state is what the waits after each call rely on to bring in the next
        // page.
        list.onScrollStateChanged(cover, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void newWallpapersPageOnLoadMore() throws Exception {
        // mWallpaperAdInfo holds the wallpapers the fragment has loaded, which the rows below are
        // built from.
        final WallpaperNewFragment fresh = (WallpaperNewFragment) wallpaperPage(2);
        final List<?> shown = ReflectionHelpers.getField(fresh, "mWallpaperAdInfo");
        final ListView list = (ListView) fresh.getView().findViewById(R.id.listview);
        // each scroll to the end asks for the next page (9, 9, then the last 2), which the list
        // shows (a header, rows of three, a footer)
        for (final int[] page : new int[][]{{9, 5}, {18, 8}, {20, 9}}) {
            // The first page loads by itself; only later pages need the scroll to the last row.
            if (page[0] > 9) {
                list.setSelection(list.getCount() - 1);
            }
            // Each pair is wallpapers loaded and list rows: 9 make 3 rows of three plus header and
            // footer, 5; 18 make 6 plus 2, 8; 20 make 7 rows, the last holding 2, plus 2, 9. Child
            // 0 of the ViewFlipper must be displayed too.
            StoreTests.waitUntil("page up to " + page[0], () -> shown.size() == page[0]
                    && list.getCount() == page[1] && ((ViewFlipper) fresh.getView()).getDisplayedChild() == 0);
        }
        // Index 19 is the last of the 20 entries, expected to be wp19.png.
        assertEquals("wp19.png", ((WallpaperObj.WallpaperData) shown.get(19)).img);
    }

    private static PopupWindow purposeWindow() {
        // getLatestPopupWindow returns the most recently shown popup, so after each apply click
        // this is the purpose chooser that click opened.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        return window;
    }

    @Test
    public void detailSetsTheWallpaperOrTheLockScreenImage() throws Exception {
        // The last path segment of the url, wp04.png, is the file name the download is expected
        // under in wallpaperDir.
        Intent intent = new Intent(app, WallpaperDetailsActivity.class)
                .putExtra("url", "http://images.example/wp/w1080/wp/wp04.png").putExtra("owner", "owner0");
        // a fresh install: the app's folder is not there yet
        FileUtils.deleteDirectory(new File(AppConstants.appRootDir));
        final WallpaperDetailsActivity detail = Robolectric.buildActivity(WallpaperDetailsActivity.class, intent)
                .setup().get();
        // mWallpaper becomes non-null once the image has loaded; the buttons are used only after
        // that.
        StoreTests.waitUntil("image", () -> ReflectionHelpers.getField(detail, "mWallpaper") != null);

        detail.findViewById(R.id.btn_download).performClick();
        final File saved = new File(AppConstants.wallpaperDir, "wp04.png");
        // The download runs asynchronously; a non-empty file is the sign it has finished.
        StoreTests.waitUntil("wallpaper saved", () -> saved.length() > 0);

        // Apply opens the purpose popup: its first child sets the system wallpaper and its second
        // writes the lock-screen image, as the checks after each show.
        detail.findViewById(R.id.btn_apply).performClick();
        ((LinearLayout) purposeWindow().getContentView().findViewById(R.id.layout_set_purpose))
                .getChildAt(0).performClick();
        final WallpaperManager wm = WallpaperManager.getInstance(app);
        // The shadow's FLAG_SYSTEM bitmap stays null until a wallpaper is set.
        StoreTests.waitUntil("wallpaper set", () -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // After setting it, the detail screen starts an Activity with the launcher's
        // apply-wallpaper action.
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals("app.selravio.launcher.APPLY_WALLPAPER_ACTION", home.getAction());

        detail.findViewById(R.id.btn_apply).performClick();
        ((LinearLayout) purposeWindow().getContentView().findViewById(R.id.layout_set_purpose))
                .getChildAt(1).performClick();
        // The lock-screen image goes to lock_screen.png in the app's files dir, not to the
        // wallpaper folder.
        final File lock = new File(app.getFilesDir(), "lock_screen.png");
        StoreTests.waitUntil("lock screen image", () -> lock.length() > 0);

        // a local pick from the store (gallery, then crop) reaches the same screen with a path
        ThemeActivity store = wallpaperStore();
        // A new store activity is built here; the pick and crop results are delivered back to it
        // through receiveResult.
        wallpaperSection(store).getView().findViewById(R.id.img_localwallpaper).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        // Writes a 40 by 60 PNG at the path the gallery result points to.
        ThemeTestFiles.png(picked, 0xFF3366CC, 40, 60);
        shadowOf(store).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(store).getNextStartedActivityForResult();
        // After the pick, the store asks for a crop of that same Uri.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // the crop app writes the cropped image where it is asked to
        final File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output path comes from the crop Intent's EXTRA_OUTPUT, so the store chooses where
        // the cropped file lives; the file must exist before the result is delivered.
        ThemeTestFiles.png(cropped, 0xFF3366CC, 40, 60);
        // The crop result carries an empty Intent; the cropped path is expected to travel on from
        // the store to the service start checked below.
        shadowOf(store).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertEquals(WallpaperDetailsActivity.class.getName(), opened.getComponent().getClassName());
        WallpaperDetailsActivity local = Robolectric.buildActivity(WallpaperDetailsActivity.class, opened)
                .setup().get();
        // A local path yields a loaded mWallpaper already after setup, so this is checked without
        // waiting.
        assertNotNull(ReflectionHelpers.getField(local, "mWallpaper"));
        // The local screen's own apply button opens the same purpose popup, and child 0 sets the
        // wallpaper.
        local.findViewById(R.id.btn_apply_local).performClick();
        ((LinearLayout) purposeWindow().getContentView().findViewById(R.id.layout_set_purpose))
                .getChildAt(0).performClick();
        // (LauncherApp starts its own services first: look among all started ones)
        final Intent[] started = new Intent[1];
        // A start is matched by its wallFile extra equal to the cropped path, so other services
        // started earlier are passed over; the last match found is kept.
        StoreTests.waitUntil("wallpaper service started", () -> {
            for (Intent next : shadowOf(app).getAllStartedServices()) {
                if (cropped.getPath().equals(next.getStringExtra("wallFile"))) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        assertEquals(WallPaperService.class.getName(), started[0].getComponent().getClassName());
    }
}
