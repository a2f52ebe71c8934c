/*
 * Robolectric tests of the online theme store against a local stub server that StoreTests.redirect
 * points the app at before each test. startStore opens ThemeActivity on a chosen section, and
 * page() reaches a tab's fragment through the matching ThemeMainFragment's private pager adapter.
 * Most checks wait on a ViewFlipper's displayed child: 0 is the loaded content, 2 the error view.
 * Private fields read by reflection hold the loaded lists and the bound service proxy. Several
 * tests follow a click all the way through download, install, the remote launcher service and the
 * wallpaper service to the applied theme.
 */
package app.selravio.launcher.theme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.CategoryObj;
import app.selravio.launcher.theme.LauncherThemeConstants;
import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.theme.ThemeManager;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.ThemeTestFiles;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.bean.ShortUrlInfo;
import app.selravio.launcher.theme.common.utils.ThemeShareUtils;
import app.selravio.launcher.theme.wallpaper.WallPaperService;
import app.selravio.launcher.view.asymmetricgridview.AsymmetricGridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import unnamed.ServerRedirect;

/**
 * The online theme store against the stub server on loopback: lists (minus installed themes),
 * categories and albums, search, detail with download and share.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Done first, so the redirect and every activity in the test work on newly created
        // singletons.
        ThemeTestFiles.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // All store requests now go to the stub server; individual tests swap the base with
        // ServerRedirect.setBase, for example to a "/missing" path that answers 404.
        StoreTests.redirect(app);
    }

    /**
     * The TO extra picks the section and tab the store opens on. setup() runs the full create,
     * start and resume sequence.
     */
    private ActivityController<ThemeActivity> startStore(int to) {
        Intent intent = new Intent(app, ThemeActivity.class)
                .putExtra(ThemeActivity.FROM, ThemeActivity.FROM_LAUNCHER)
                .putExtra(ThemeActivity.TO, to);
        return Robolectric.buildActivity(ThemeActivity.class, intent).setup();
    }

    /** The page the store's pager shows for the given tab of the current section. */
    private static Fragment page(ThemeActivity activity, int tab) throws Exception {
        // The theme section and the icon section use different pager ids, so whichever pager
        // exists in the current layout is used.
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_theme) != null
                ? (ViewPager) activity.findViewById(R.id.viewpager_theme)
                : (ViewPager) activity.findViewById(R.id.viewpager_icon);
        ThemeMainFragment main = null;
        // Several ThemeMainFragments can be attached at once, so the one whose view contains this
        // exact pager instance is chosen. If none matches, main stays null and the reflective read
        // below fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThemeMainFragment && f.getView() != null
                    && f.getView().findViewById(pager.getId()) == pager) {
                main = (ThemeMainFragment) f;
            }
        }
        Object adapter = ReflectionHelpers.getField(main, "mPagerAdapter");
        // Tab numbers are positions within the current section: in these tests 2 is the hot list
        // and 3 the new list in the theme section, and 0 and 1 are featured and hot in the icon
        // section.
        return ReflectionHelpers.callInstanceMethod(adapter, "getItemAt",
                ReflectionHelpers.ClassParameter.from(int.class, tab));
    }

    /**
     * Casts each entry to ThemeObj.ThemeData, so any other IThemeAdInfo type in the list makes
     * this throw ClassCastException.
     */
    private static List<String> names(List<IThemeAdInfo> infos) {
        List<String> out = new ArrayList<String>();
        for (IThemeAdInfo info : infos) {
            out.add(((ThemeObj.ThemeData) info).n);
        }
        return out;
    }

    @Test
    public void hotListShowsServerThemesMinusInstalledAndRefreshReloads() throws Exception {
        // an installed theme apk (its activity answers the theme action), found through the
        // launcher's remote service as the store binds it
        PackageInfo installed = new PackageInfo();
        installed.packageName = "app.theme.forest";
        // Only the package name is registered; declare then adds the activity that answers the
        // theme action.
        shadowOf(app.getPackageManager()).installPackage(installed);
        ThemeTestFiles.declare(app, installed.packageName,
                LauncherThemeConstants.LAUNCHER_THEME_APK_ACTION, null);
        // Served before the store starts, so the store's binding can reach the remote service.
        ThemeTestFiles.serveRemoteLauncher(app);

        ActivityController<ThemeActivity> store = startStore(ThemeActivity.TO_THEME_HOT);
        final ThemeActivity activity = store.get();
        final ThemeBaseFragment hot = (ThemeBaseFragment) page(activity, 2);
        final ViewFlipper flipper = (ViewFlipper) hot.getView();
        // The list is ready once the flipper shows child 0, rather than child 2, the error view.
        StoreTests.waitUntil("hot list", () -> flipper.getDisplayedChild() == 0);

        // The fragment's private list holds the themes it shows, after the installed ones are
        // filtered out.
        List<IThemeAdInfo> shown = ReflectionHelpers.getField(hot, "mThemeInfos");
        // hot.json on the server: aurora, forest, skyline, sunset, graphite; forest is installed
        assertEquals(4, shown.size());
        assertFalse(names(shown).contains("app.theme.forest"));
        assertTrue(names(shown).contains("app.theme.skyline"));
        // three a row: the last row, one theme and two empty places, shows its theme too
        StoreTests.runFor(200);
        ListView list = (ListView) flipper.findViewById(R.id.listview);
        android.view.ViewGroup lastRow = (android.view.ViewGroup) list.getChildAt(list.getChildCount() - 2);
        assertEquals(View.VISIBLE, lastRow.getChildAt(0).getVisibility());
        assertTrue(lastRow.getChildAt(0).getWidth() > 0);
        // a portrait preview whatever the image's size
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.theme_item_preview_img_height),
                lastRow.getChildAt(0).findViewById(R.id.preview_img).getHeight());

        // uninstalled meanwhile (the store resumes and reloads its installed themes): pull to
        // refresh asks the server again and shows its answer
        shadowOf(app.getPackageManager()).deletePackage("app.theme.forest");
        // Pausing and resuming makes the store reload its installed themes, and isLoadApkFinish
        // marks the end of that reload.
        store.pause().resume();
        StoreTests.waitUntil("installed themes reloaded", () -> activity.isLoadApkFinish);
        // Set to 0 before the refresh so the earlier load's timestamp does not affect the new
        // request.
        ReflectionHelpers.setField(hot, "mLastLoadDiskCacheTime", 0L);
        android.support.v4.widget.SwipeRefreshLayout refresh =
                (android.support.v4.widget.SwipeRefreshLayout) flipper.getChildAt(0);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener)
                ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // Five is the full hot.json list now that forest is no longer installed, and isLoadingApk
        // must be false again.
        StoreTests.waitUntil("refreshed list", () -> ((List<?>) ReflectionHelpers.getField(hot,
                "mThemeInfos")).size() == 5 && !(Boolean) ReflectionHelpers.getField(hot, "isLoadingApk"));
    }

    @Test
    public void serverErrorShowsTheErrorViewAndEmptyListShowsNothing() throws Exception {
        // every path of this base answers 404
        ServerRedirect.setBase(app, StoreTests.server().baseUrl() + "/missing");
        ThemeActivity activity = startStore(ThemeActivity.TO_THEME_NEW).get();
        // TO_THEME_NEW opens the section whose tab 3 is read here; with every path answering 404,
        // its flipper must reach child 2.
        final ViewFlipper flipper = (ViewFlipper) page(activity, 3).getView();
        StoreTests.waitUntil("error view", () -> flipper.getDisplayedChild() == 2);

        // a category the server has no theme for: an empty list, no error
        ServerRedirect.setBase(app, StoreTests.server().baseUrl());
        // The "json" extra names the server file to load; show_head false turns off the category
        // header.
        CategoryThemeActivity empty = Robolectric.buildActivity(CategoryThemeActivity.class,
                new Intent(app, CategoryThemeActivity.class).putExtra("name", "None")
                        .putExtra("json", "nothing.json").putExtra("show_head", false)).setup().get();
        final ViewFlipper emptyFlipper = (ViewFlipper) empty.findViewById(R.id.view_flipper);
        // Child 0 with an empty list is what separates an empty answer from a failed one.
        StoreTests.waitUntil("empty list", () -> emptyFlipper.getDisplayedChild() == 0);
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(empty, "mThemeInfos")).size());
    }

    @Test
    public void answersWithoutADataArrayShowTheErrorView() throws Exception {
        // the notification's answer is an object with no "data"
        CategoryThemeActivity category = Robolectric.buildActivity(CategoryThemeActivity.class,
                new Intent(app, CategoryThemeActivity.class).putExtra("name", "None").putExtra("show_head", false)
                        .putExtra("json", StoreTests.server().baseUrl() + "/launcher/get_theme_notification.php")).setup().get();
        final ViewFlipper flipper = (ViewFlipper) category.findViewById(R.id.view_flipper);
        StoreTests.waitUntil("error view", () -> flipper.getDisplayedChild() == 2);

        ThemeActivity activity = startStore(ThemeActivity.TO_NONE).get();
        Fragment categories = page(activity, 0);
        final ViewFlipper categoriesFlipper = (ViewFlipper) categories.getView();
        StoreTests.waitUntil("categories", () -> categoriesFlipper.getDisplayedChild() == 0);
        // An empty CategoryObj, which carries no data, is handed straight to the private handler,
        // and the flipper is expected to switch to the error view synchronously.
        ReflectionHelpers.callInstanceMethod(categories, "handleResponse",
                ReflectionHelpers.ClassParameter.from(CategoryObj.class, new CategoryObj()));
        assertEquals(2, categoriesFlipper.getDisplayedChild());
    }

    @Test
    public void categoryAndAlbumOpenTheirThemes() throws Exception {
        // TO_NONE opens the section whose tab 0 is categories and tab 1 albums.
        ThemeActivity activity = startStore(ThemeActivity.TO_NONE).get();
        Fragment categories = page(activity, 0);
        final AsymmetricGridView grid = (AsymmetricGridView) categories.getView().findViewById(R.id.listview);
        StoreTests.waitUntil("categories", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Position 0 is the first category the server returns, which the test expects to be
        // "Nature".
        grid.fireOnItemClick(grid, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryThemeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Nature", opened.getStringExtra("name"));

        CategoryThemeActivity category = Robolectric.buildActivity(CategoryThemeActivity.class, opened)
                .setup().get();
        final ViewFlipper flipper = (ViewFlipper) category.findViewById(R.id.view_flipper);
        StoreTests.waitUntil("category themes", () -> flipper.getDisplayedChild() == 0);
        List<IThemeAdInfo> themes = ReflectionHelpers.getField(category, "mThemeInfos");
        assertEquals(3, themes.size()); // aurora, forest, sunset are in "nature"

        Fragment albums = page(activity, 1);
        final ListView albumList = (ListView) albums.getView().findViewById(R.id.listview);
        StoreTests.waitUntil("albums", () -> ((ViewFlipper) albums.getView()).getDisplayedChild() == 0
                && albumList.getAdapter() != null && albumList.getAdapter().getCount() > 0);
        // Clicking at getHeaderViewsCount() selects the first album after any header views; the
        // view argument can be null here.
        albumList.performItemClick(null, albumList.getHeaderViewsCount(), 0);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryThemeActivity.class.getName(), album.getComponent().getClassName());
        CategoryThemeActivity albumThemes = Robolectric.buildActivity(CategoryThemeActivity.class, album)
                .setup().get();
        final ViewFlipper albumFlipper = (ViewFlipper) albumThemes.findViewById(R.id.view_flipper);
        StoreTests.waitUntil("album themes", () -> albumFlipper.getDisplayedChild() == 0);
        // aurora, skyline and graphite are in the "Dark" album
        assertEquals(3, ((List<?>) ReflectionHelpers.getField(albumThemes, "mThemeInfos")).size());
    }

    @Test
    public void searchSendsTheTermAndShowsMatches() throws Exception {
        // The list object is captured once, so the waits below rely on the activity filling this
        // same list rather than replacing it.
        ThemeSearchActivity search = Robolectric.buildActivity(ThemeSearchActivity.class).setup().get();
        final List<?> results = ReflectionHelpers.getField(search, "mSearchInfo");
        EditText text = (EditText) search.findViewById(R.id.et_text);
        ViewFlipper flipper = (ViewFlipper) search.findViewById(R.id.vf_content);

        // an empty term sends nothing
        text.setText("");
        search.onEditorAction(text, EditorInfo.IME_ACTION_SEARCH, null);
        // The flipper stays on child 0, so no request went out.
        assertEquals(0, flipper.getDisplayedChild());

        text.setText("Blue");
        search.onEditorAction(text, EditorInfo.IME_ACTION_SEARCH, null);
        // The server's search answer for "Blue" has two matches, and no error text may show.
        StoreTests.waitUntil("search results", () -> results.size() == 2);
        assertEquals(View.GONE, search.findViewById(R.id.tv_error).getVisibility());

        text.setText("nomatch");
        search.onEditorAction(text, EditorInfo.IME_ACTION_SEARCH, null);
        // A term with no match empties the list and shows the tv_error text.
        StoreTests.waitUntil("no result", () -> results.isEmpty()
                && search.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
    }

    /**
     * Builds a minimal detail entry with a single preview image; the "nature" tag is what the
     * detail screen's recommendations are matched on.
     */
    private static ThemeObj.ThemeData theme(String pkg, int dn) {
        ThemeObj.ThemeData data = new ThemeObj.ThemeData();
        data.n = pkg;
        data.d = "Title";
        data.tag = "nature";
        data.t = "2024-01-01";
        data.dn = dn;
        data.pres = new String[]{"pre_aurora_0.png"};
        return data;
    }

    /** The intent as the system hands it to the started activity: through a Parcel. */
    private static Intent delivered(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        out.setExtrasClassLoader(ThemeObj.class.getClassLoader());
        return out;
    }

    @Test
    public void detailDownloadsTheApkAndSendsTheInstallIntentElseTheMarket() throws Exception {
        // This delivered intent is reused later to open the same theme once it is installed.
        Intent detail = delivered(new Intent(app, ThemeDetailActivity.class)
                .putExtra("theme_info", theme("app.theme.aurora", 1)));
        final ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class, detail)
                .setup().get();
        // the other themes of its tag ("nature")
        final List<IThemeAdInfo> recommended = ReflectionHelpers.getField(activity, "mRecommendList");
        // Aurora itself is left out, leaving the two other "nature" themes in server order.
        StoreTests.waitUntil("recommendations", () -> recommended.size() == 2);
        assertEquals(java.util.Arrays.asList("app.theme.forest", "app.theme.sunset"), names(recommended));

        activity.findViewById(R.id.download_btn).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // take it.
        StoreTests.waitUntil("install intent", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction())
                    && "application/vnd.android.package-archive".equals(next.getType());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        // The downloaded file is named after the theme's package.
        assertTrue(install.getData().getPath().endsWith("app.theme.aurora.apk"));
        // the installer takes the downloaded APK
        ThemeTestFiles.install(app, new java.io.File(install.getData().getPath()));

        // Skyline was never downloaded or installed, and its download button is expected to open
        // the market page instead.
        Intent market = new Intent(app, ThemeDetailActivity.class)
                .putExtra("theme_info", theme("app.theme.skyline", 0));
        ThemeDetailActivity marketDetail = Robolectric.buildActivity(ThemeDetailActivity.class, market)
                .setup().get();
        marketDetail.findViewById(R.id.download_btn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", next.getPackage());
        assertTrue(next.getData().toString().startsWith("market://details?id=app.theme.skyline"));

        // once installed, the button applies the theme through the launcher's remote service,
        // which reads the theme's icon pack from its resources and sets its wallpaper
        ThemeTestFiles.serveRemoteLauncher(app);
        ThemeDetailActivity applyDetail = Robolectric.buildActivity(ThemeDetailActivity.class, detail)
                .setup().get();
        android.widget.Button button = (android.widget.Button) applyDetail.findViewById(R.id.download_btn);
        // With aurora installed the same button reads as the apply label.
        assertEquals(app.getString(R.string.setter_theme), button.getText().toString());
        // The click below would not apply anything without the bound proxy, so the test waits for
        // it first.
        StoreTests.waitUntil("remote service", () -> ReflectionHelpers.getField(applyDetail, "mServiceProxy") != null);
        button.performClick();
        // Both the theme id and the icon resource are set to aurora synchronously by the click.
        assertEquals("app.theme.aurora", unnamed.LauncherPrefs.getCurrentThemeId(app));
        assertEquals("app.theme.aurora", unnamed.LauncherPrefs.getCurrentIconRes(app));
        Intent wall = StoreTests.waitForService(app, WallPaperService.class);
        assertEquals("app.theme.aurora", wall.getStringExtra(WallPaperService.THEME_NAME));
        // waitForService returns the queued WallPaperService intent, and handleIntent runs that
        // service's work synchronously.
        Robolectric.buildIntentService(WallPaperService.class, wall).create().handleIntent();
        // the home screen opens from the launcher's intent with the theme and its wallpaper
        Intent home = shadowOf(applyDetail).getNextStartedActivity();
        assertEquals("app.selravio.launcher.action.MAIN", home.getAction());
        // The launcher is built from the intent the apply screen started, and its ThemeManager
        // must report aurora.
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        assertEquals("app.theme.aurora", ThemeManager.getIns(launcher).getCurrentThemeID());
        android.graphics.Bitmap wallpaper = shadowOf(android.app.WallpaperManager.getInstance(app))
                .getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
        // stubs/apk/theme/res/drawable/wallpaper.png, scaled to the screen
        assertEquals(0xFF1E3A5F, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
    }

    /** The clickable item of a list or grid whose text reads text, once the list has laid out. */
    private static View item(View root, String text) {
        if (root instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) root).getText().toString())) {
            View v = root;
            while (v != null && !v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = item(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void iconPacksDownloadThroughTheDownloadServiceAndApplyOnceInstalled() throws Exception {
        // The download singletons are reset by field name, so no queued download carries over from
        // an earlier test.
        StoreTests.resetSingletons(new Object[][]{{unnamed.DownloadHelper.class, "instance"},
                {unnamed.ApkDownloader.class, "sInstance"}});
        ThemeTestFiles.serveRemoteLauncher(app);
        // TO_ICON_ALL opens the icon section, where tab 0 is featured and tab 1 hot.
        ActivityController<ThemeActivity> store = startStore(ThemeActivity.TO_ICON_ALL);
        final ThemeActivity activity = store.get();
        final IconPackBaseFragment featured = (IconPackBaseFragment) page(activity, 0);
        final IconPackBaseFragment hot = (IconPackBaseFragment) page(activity, 1);
        // Waits for both lists and for the "Round Icons" row to be laid out before it is clicked.
        StoreTests.waitUntil("icon packs", () -> ((ViewFlipper) featured.getView()).getDisplayedChild() == 0
                && ((ViewFlipper) hot.getView()).getDisplayedChild() == 0
                && item(featured.getView(), "Round Icons") != null);
        // iconpacks.json: round, flat, glass are featured; round, line, glass are hot
        assertEquals(3, ((List<?>) ReflectionHelpers.getField(featured, "mThemeInfos")).size());
        assertTrue(names(ReflectionHelpers.getField(hot, "mThemeInfos")).contains("com.example.iconpack.line"));

        // dn == 1: the download helper queues the APK and starts its download service
        item(featured.getView(), "Round Icons").performClick();
        // The download service is built from the intent it was started with; startCommand(0, 1)
        // passes flags 0 and start id 1 and runs the download.
        Robolectric.buildService(app.selravio.download.providers.DownloadService.class, StoreTests.waitForService(
                app, app.selravio.download.providers.DownloadService.class)).create().startCommand(0, 1);
        StoreTests.waitUntil("install intent", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
        java.io.File apk = new java.io.File(shadowOf(app).getNextStartedActivity().getData().getPath());
        assertEquals("com.example.iconpack.round.apk", apk.getName());

        // installed meanwhile: back in the store the pack is applied through the remote service
        ThemeTestFiles.install(app, apk);
        ThemeTestFiles.declare(app, "com.example.iconpack.round", Intent.ACTION_MAIN, "com.anddoes.launcher.THEME");
        store.pause().resume();
        StoreTests.waitUntil("remote service", () -> activity.mServiceProxy != null);
        // The same row now applies the pack instead of downloading it, and the store finishes.
        item(featured.getView(), "Round Icons").performClick();
        assertEquals("com.example.iconpack.round", unnamed.LauncherPrefs.getCurrentIconRes(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAsksTheShortenerAndFallsBackToTheLongLink() throws Exception {
        final String longUrl = ThemeShareUtils.getApkThemeShareUrl("app.theme.aurora");
        final ShortUrlInfo[] answer = new ShortUrlInfo[1];
        // The answer is stored in a one-element array because the anonymous listener can only
        // capture effectively final locals; no error listener is given.
        ThemeShareUtils.requestShortUrl(longUrl, new Response.Listener<ShortUrlInfo>() {
            @Override
            public void onResponse(ShortUrlInfo response) {
                answer[0] = response;
            }
        }, null);
        StoreTests.waitUntil("short url", () -> answer[0] != null);
        assertEquals(longUrl, answer[0].longUrl);
        // The short id is built on the stub server's "/s/" path.
        assertTrue(answer[0].id.startsWith(StoreTests.server().baseUrl() + "/s/"));

        // the detail page's share: a failing shortener leaves the long link
        ServerRedirect.setBase(app, StoreTests.server().baseUrl() + "/missing");
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class,
                new Intent(app, ThemeDetailActivity.class)
                        .putExtra("theme_info", theme("app.theme.aurora", 1))).setup().get();
        detail.findViewById(R.id.btn_share).performClick();
        StoreTests.waitUntil("share screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            // Started intents without a component are skipped here instead of throwing.
            return next != null && ThemeShareActivity.class.getName().equals(
                    next.getComponent() == null ? null : next.getComponent().getClassName());
        });
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(longUrl, share.getStringExtra(ThemeShareActivity.EXTRA_SHARE_THEME_LINK));

        // the share screen sends the link to the chosen app
        android.content.pm.ResolveInfo target = new android.content.pm.ResolveInfo();
        target.activityInfo = new android.content.pm.ActivityInfo();
        target.activityInfo.packageName = "com.example.chat";
        target.activityInfo.name = "com.example.chat.Share";
        target.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "com.example.chat";
        Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, target);
        ThemeShareActivity sheet = Robolectric.buildActivity(ThemeShareActivity.class, share).setup().get();
        sheet.onItemClick(0);
        Intent sent = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        // The shared text ends with the long link, and the intent is addressed to the chosen app's
        // package.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(longUrl));
        assertNotNull(sent.getComponent());
    }
}
