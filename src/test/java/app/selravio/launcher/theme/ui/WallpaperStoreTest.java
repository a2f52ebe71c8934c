package app.selravio.launcher.theme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.theme.WallpaperObj;
import app.selravio.launcher.view.asymmetricgridview.AsymmetricGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The wallpaper store against the stub server on loopback: categories and albums open their
 * lists, lists and new wallpapers page, and the detail screen sets the wallpaper (checked in the
 * WallpaperManager) or the lock-screen image.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStoreTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StoreTests.redirect(app);
    }

    private Fragment wallpaperPage(int tab) {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class,
                new Intent(app, ThemeActivity.class).putExtra(ThemeActivity.FROM, ThemeActivity.FROM_LAUNCHER)
                        .putExtra(ThemeActivity.TO, ThemeActivity.TO_WALLPAPER_ALBUM)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_wallpaper);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThemeMainFragment && f.getView() != null
                    && f.getView().findViewById(R.id.viewpager_wallpaper) == pager) {
                Object adapter = ReflectionHelpers.getField(f, "mPagerAdapter");
                return ReflectionHelpers.callInstanceMethod(adapter, "getItemAt",
                        ReflectionHelpers.ClassParameter.from(int.class, tab));
            }
        }
        throw new AssertionError("no wallpaper section");
    }

    @Test
    public void categoryOpensItsListWhichPagesToTheEnd() throws Exception {
        Fragment categories = wallpaperPage(0);
        final AsymmetricGridView grid = (AsymmetricGridView) categories.getView().findViewById(R.id.listview);
        StoreTests.waitUntil("categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.fireOnItemClick(grid, 2);
        Intent opened = shadowOf(categories.getActivity()).getNextStartedActivity();
        assertEquals(WallpaperListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Space", opened.getStringExtra("tag"));

        // "space" holds wp02, wp05 ... wp17: 6 wallpapers, one page
        WallpaperListActivity list = Robolectric.buildActivity(WallpaperListActivity.class, opened).setup().get();
        final List<?> shown = ReflectionHelpers.getField(list, "mWallpaperList");
        StoreTests.waitUntil("list", () -> shown.size() == 6);

        // the album "Bold" holds the 10 odd wallpapers: 9 on page 0, 1 more on page 1, then none
        Fragment albums = wallpaperPage(1);
        final ListView albumList = (ListView) albums.getView().findViewById(R.id.listview);
        StoreTests.waitUntil("albums", () -> albumList.getAdapter() != null
                && albumList.getAdapter().getCount() > albumList.getHeaderViewsCount() + 1);
        albumList.performItemClick(null, albumList.getHeaderViewsCount() + 1, 0);
        Intent album = shadowOf(albums.getActivity()).getNextStartedActivity();
        assertEquals("Bold", album.getStringExtra("tag"));
        WallpaperListActivity bold = Robolectric.buildActivity(WallpaperListActivity.class, album).setup().get();
        final List<?> boldShown = ReflectionHelpers.getField(bold, "mWallpaperList");
        StoreTests.waitUntil("page 0", () -> boldShown.size() == 9);
        ListView cover = (ListView) bold.findViewById(R.id.lv_cover);
        bold.onScroll(cover, 0, 3, 3);
        bold.onScrollStateChanged(cover, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StoreTests.waitUntil("page 1", () -> boldShown.size() == 10);
        bold.onScrollStateChanged(cover, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        StoreTests.waitUntil("end of list", () -> (Boolean) ReflectionHelpers.getField(bold, "mHasMore"));
        assertEquals(10, boldShown.size());
    }

    @Test
    public void newWallpapersPageOnLoadMore() throws Exception {
        final WallpaperNewFragment fresh = (WallpaperNewFragment) wallpaperPage(2);
        final List<?> shown = ReflectionHelpers.getField(fresh, "mWallpaperAdInfo");
        StoreTests.waitUntil("page 0", () -> shown.size() == 9
                && ((ViewFlipper) fresh.getView()).getDisplayedChild() == 0);
        fresh.onLoad();
        StoreTests.waitUntil("page 1", () -> shown.size() == 18);
        fresh.onLoad();
        StoreTests.waitUntil("page 2", () -> shown.size() == 20);
        assertEquals("wp19.png", ((WallpaperObj.WallpaperData) shown.get(19)).img);
    }

    private static PopupWindow purposeWindow() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(window);
        return window;
    }

    @Test
    public void detailSetsTheWallpaperOrTheLockScreenImage() throws Exception {
        Intent intent = new Intent(app, WallpaperDetailsActivity.class)
                .putExtra("url", "http://images.example/wp/w1080/wp/wp04.png").putExtra("owner", "owner0");
        final WallpaperDetailsActivity detail = Robolectric.buildActivity(WallpaperDetailsActivity.class, intent)
                .setup().get();
        StoreTests.waitUntil("image", () -> ReflectionHelpers.getField(detail, "mWallpaper") != null);

        detail.findViewById(R.id.btn_apply).performClick();
        ((LinearLayout) purposeWindow().getContentView().findViewById(R.id.layout_set_purpose))
                .getChildAt(0).performClick();
        final WallpaperManager wm = WallpaperManager.getInstance(app);
        StoreTests.waitUntil("wallpaper set", () -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals("app.selravio.launcher.APPLY_WALLPAPER_ACTION", home.getAction());

        detail.findViewById(R.id.btn_apply).performClick();
        ((LinearLayout) purposeWindow().getContentView().findViewById(R.id.layout_set_purpose))
                .getChildAt(1).performClick();
        final File lock = new File(app.getFilesDir(), "lock_screen.png");
        StoreTests.waitUntil("lock screen image", () -> lock.length() > 0);

        // a local pick reaches the same screen with a path
        File picked = new File(app.getCacheDir(), "picked.png");
        Bitmap bmp = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(picked);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        WallpaperDetailsActivity local = Robolectric.buildActivity(WallpaperDetailsActivity.class,
                new Intent(app, WallpaperDetailsActivity.class).putExtra("path", picked.getPath())).setup().get();
        assertNotNull(ReflectionHelpers.getField(local, "mWallpaper"));
        local.findViewById(R.id.btn_apply_local).performClick();
        ((LinearLayout) purposeWindow().getContentView().findViewById(R.id.layout_set_purpose))
                .getChildAt(0).performClick();
        StoreTests.waitUntil("wallpaper service started", () -> {
            Intent next = shadowOf(app).peekNextStartedService();
            return next != null && picked.getPath().equals(next.getStringExtra("wallFile"));
        });
        assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName()
                .endsWith("WallPaperService"));
    }
}
