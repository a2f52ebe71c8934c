/*
 * Drives the DIY theme editor under Robolectric through whole user sessions: it opens DiyActivity,
 * follows each screen the editor starts for a result, feeds that screen's result back into the
 * editor, and checks what ends up in preferences, theme folders and the home screen. setUp starts
 * the stub store server and maps binds to LauncherRemoteService onto a real in-process instance,
 * and tearDown stops the server. The helpers opened and back work as a pair: opened records the
 * pending request in the shared request field and stops the editor, and back restarts the editor
 * and delivers the child screen's result against that same request. Waits go through
 * DiyThemesTest.waitUntil, which pumps the main looper.
 */
package app.selravio.launcher.widgetdiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import app.selravio.launcher.HomeTestSupport;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.LauncherRemoteService;
import app.selravio.launcher.R;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.theme.IThemeParser;
import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.theme.ThemeTestFiles;
import app.selravio.launcher.widgetdiy.iconpack.IconActivity;
import app.selravio.launcher.widgetdiy.iconpack.IconpackActivity;
import app.selravio.launcher.widgetdiy.provider.WidgetProvider;
import app.selravio.launcher.widgetdiy.wallpaper.GalleryActivity;
import app.selravio.launcher.widgetdiy.widget.WidgetActivity;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.DiyHandler;
import stubserver.StubServer;
import unnamed.AppWidgetInfo;
import unnamed.FileCacheUtils;
import unnamed.ItemInfo;
import unnamed.LauncherPrefs;
import unnamed.PageFragment;
import unnamed.WidgetDiyPrefs;

/**
 * The DIY theme editor: it starts from the bundled page, takes apps, a wallpaper and an icon pack
 * from the screens it opens, shares the edited theme with the server, and Save writes a
 * diy_<date> theme that the launcher's remote service applies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyActivityTest {
    private Application app;
    private StubServer server;
    /**
     * The editor under test, set by startEditor or by a test directly; opened and back both act on
     * it.
     */
    private ActivityController<DiyActivity> controller;
    /**
     * The start-for-result that opened last took; back needs it to route the child's result to the
     * matching request.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // External storage is reported mounted so the external theme directories this test writes
        // into can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stub server answers the editor's network calls, including the picture listing and
        // the theme upload checked through DiyHandler.UPLOADS.
        server = StoreTests.startServer(app);
        Intent remote = new Intent(app, LauncherRemoteService.class);
        // Robolectric does not start services for bindService by itself; this maps the remote
        // intent to the binder of a freshly created LauncherRemoteService, so a bind with an equal
        // intent connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(remote,
                new ComponentName(app, LauncherRemoteService.class),
                Robolectric.buildService(LauncherRemoteService.class).create().get().onBind(remote));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen the editor started for a result, shown while the editor waits behind it. */
    private <T extends Activity> T opened(Class<T> type) {
        // Takes the editor's next start-for-result; if the editor started nothing this is null and
        // the next line throws.
        request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // Pausing and stopping the editor mirrors Android covering it with the new screen; back
        // later restarts it from this stopped state.
        controller.pause().stop();
        // the editor keeps its working theme on the worker thread when it stops
        shadowOf(LauncherApp.workerHandler.getLooper()).idle();
        // The child is built from the exact intent the editor sent, so its extras, such as the
        // tapped cell, are the ones the editor passed.
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Back in the editor with the result of the screen. */
    private void back(Activity screen) {
        // restart runs onRestart and onStart only, so the result arrives while the editor is
        // started but not yet resumed, as on a device.
        controller.restart();
        // The code and data are whatever the child screen set through setResult before this point.
        shadowOf(controller.get()).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        controller.resume();
    }

    /** Opens the DIY editor and waits for its pages. */
    private DiyActivity startEditor() throws Exception {
        // setup carries the activity to resumed, but its pages load in the background, so the
        // adapter is polled afterwards.
        controller = Robolectric.buildActivity(DiyActivity.class).setup();
        final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        DiyThemesTest.waitUntil("pages loaded", new Callable<Boolean>() {
            public Boolean call() {
                // The pager gets its adapter only once the pages are ready, so a non-null adapter
                // marks the end of loading.
                return pager.getAdapter() != null;
            }
        });
        return controller.get();
    }

    /** Leaving the editor while its pages still load: it comes back and shows them. */
    @Test
    public void pausedBeforeThePagesLoadTheEditorStillShowsThem() throws Exception {
        // Built step by step rather than with setup so the pause below can land while the page
        // load is still running.
        controller = Robolectric.buildActivity(DiyActivity.class).create().start().resume();
        // A pause and resume during loading must not lose the pages; the wait below fails after 15
        // s if the adapter never arrives.
        controller.pause().resume();
        final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        DiyThemesTest.waitUntil("pages loaded", new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
    }

    @Test
    public void editedPageWallpaperAndIconPackAreSavedAsADatedThemeAndApplied() throws Exception {
        // an icon pack extracted for DIY themes, and an app that is not on the page yet
        File pack = new File(FileCacheUtils.getExternalThemeDirFor("diy_mypack"));
        // mkdirs comes first because FileWriter does not create parent folders that do not exist
        // yet.
        pack.mkdirs();
        FileWriter filter = new FileWriter(new File(pack, "appfilter.xml"));
        // An empty filter file plus one icon image; later the pack is expected in the pack list
        // and its icon drawn magenta.
        filter.write("<resources />");
        filter.close();
        ThemeTestFiles.png(new File(pack, "ic_fake.png"), Color.MAGENTA, 40, 60);
        ActivityInfo mail = new ActivityInfo();
        mail.packageName = "com.example.mail";
        mail.name = "com.example.mail.Main";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        ResolveInfo mailInfo = new ResolveInfo();
        mailInfo.activityInfo = mail;
        // Registering a result for the launcher query makes the package manager report the extra
        // mail app, which the app picker then lists.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), mailInfo);

        final DiyActivity diy = startEditor();
        // the first run starts from the bundled page
        assertTrue(new File(FileCacheUtils.getInternalThemeDirFor("curr_diytheme"), "theme_config.xml").exists());

        // in edit mode a tap on an empty cell of the page picks apps for it
        PageLayout cells = null;
        // The page shown in the pager is picked by its user-visible hint; if no fragment matched,
        // cells stays null and the long click throws.
        for (Fragment fragment : diy.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageFragment && fragment.getUserVisibleHint()) {
                cells = ((PageFragment) fragment).getPageLayout();
            }
        }
        // The long click puts the page into edit mode, which the next two asserts check.
        cells.performLongClick();
        // the grid markers of edit mode come from onDraw, which a will-not-draw view group never runs
        assertTrue(cells.isChildrenDeletable());
        assertFalse(cells.willNotDraw());
        // The down event at the page's centre comes before the click so the page has a touch
        // position from which to pick the cell it sends as click_cell.
        cells.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                cells.getWidth() / 2f, cells.getHeight() / 2f, 0));
        cells.performClick();
        IconActivity apps = opened(IconActivity.class);
        // Cloned so the comparison below uses the values the editor sent, independent of later
        // changes to the intent's array.
        int[] cell = apps.getIntent().getIntArrayExtra("click_cell").clone();
        GridView grid = (GridView) apps.findViewById(R.id.grd_icons);
        // Clicks every grid row whose package is the mail app; with the one resolve info
        // registered above that is a single row.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((ResolveInfo) grid.getAdapter().getItem(i)).activityInfo.packageName.equals(mail.packageName)) {
                grid.performItemClick(null, i, i);
            }
        }
        // This button confirms the choice and sets the result that back then hands to the editor.
        apps.findViewById(R.id.imb_right1).performClick();
        back(apps);
        // The newly placed app is expected last in iconItems, at the same x and y the editor
        // passed to the picker.
        IThemeParser.IconItem placed = diy.iconItems.get(diy.iconItems.size() - 1);
        // The intent string is the failure message, so a mismatch shows what was actually stored.
        assertTrue(placed.intent, placed.intent.contains("component=com.example.mail/.Main"));
        assertEquals(cell[0], placed.x);
        assertEquals(cell[1], placed.y);

        // a wallpaper of the server's pictures
        diy.findViewById(R.id.btn_wallpaper).performClick();
        final GalleryActivity gallery = opened(GalleryActivity.class);
        final GridView pictures = (GridView) gallery.findViewById(R.id.grd_albums);
        DiyThemesTest.waitUntil("pictures listed", new Callable<Boolean>() {
            public Boolean call() {
                // At least two items are needed because the tap below uses index 1.
                return pictures.getAdapter().getCount() > 1;
            }
        });
        // The tap makes the gallery fetch the picture and finish; finished waits for that before
        // back delivers the result.
        pictures.performItemClick(null, 1, 1);
        DiyThemesTest.finished(gallery);
        back(gallery);
        // The test tells the two modes apart only by the displayed child: 1 while the new
        // wallpaper's effects are shown, 0 once it is kept.
        final ViewAnimator wallpaperMode = (ViewAnimator) diy.findViewById(R.id.isw_wallpaper);
        DiyThemesTest.waitUntil("wallpaper shown for its effects", new Callable<Boolean>() {
            public Boolean call() {
                return wallpaperMode.getDisplayedChild() == 1;
            }
        });
        // Read before the OK tap, so the next check shows OK stored a different wallpaper path
        // rather than leaving the old one.
        final String before = WidgetDiyPrefs.getWallpaper(app);
        diy.findViewById(R.id.imb_wallpaper_ok).performClick();
        DiyThemesTest.waitUntil("wallpaper kept", new Callable<Boolean>() {
            public Boolean call() {
                return wallpaperMode.getDisplayedChild() == 0;
            }
        });
        File wallpaper = new File(WidgetDiyPrefs.getWallpaper(app));
        assertNotEquals(before, wallpaper.getPath());
        // A non-zero length shows the picture was written, and the saved theme's wallpaper.png
        // must match this length later.
        assertTrue(wallpaper.length() > 0);

        // the extracted pack, offered beside the launcher's own icons
        diy.findViewById(R.id.btn_iconpark).performClick();
        IconpackActivity packs = opened(IconpackActivity.class);
        ListView list = (ListView) packs.findViewById(R.id.lst_iconpack);
        // Two rows: the launcher's own icons and the pack extracted above, which is row 1.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        back(packs);
        DiyThemesTest.waitUntil("icon pack applied", new Callable<Boolean>() {
            public Boolean call() {
                // fakeIcon becomes the pack's image; a magenta pixel at (0, 0) shows it came from
                // the ic_fake.png written above.
                return diy.fakeIcon instanceof BitmapDrawable
                        && ((BitmapDrawable) diy.fakeIcon).getBitmap().getPixel(0, 0) == Color.MAGENTA;
            }
        });

        // UPLOADS is a static list on the stub handler, so the test compares against its size
        // before the tap instead of assuming it starts empty.
        final int uploads = DiyHandler.UPLOADS.size();
        diy.findViewById(R.id.upload_theme_btn).performClick();
        DiyThemesTest.waitUntil("theme shared", new Callable<Boolean>() {
            public Boolean call() {
                return DiyHandler.UPLOADS.size() > uploads;
            }
        });
        // the editor's screenshot goes up as the theme's preview
        assertTrue(DiyHandler.UPLOADS.get(uploads).contains("theme_preview="));

        // Save writes the theme, applies it and finishes the editor; finished waits until the
        // editor is finishing.
        diy.findViewById(R.id.imb_save).performClick();
        DiyThemesTest.finished(diy);
        String saved = WidgetDiyPrefs.getSavedTheme(app);
        // The saved id is diy_ followed by exactly 14 digits, and that same id becomes the current
        // theme.
        assertTrue(saved, saved.matches("diy_\\d{14}"));
        assertEquals(saved, LauncherPrefs.getCurrentThemeId(app));
        File theme = new File(FileCacheUtils.getInternalThemeDirFor(saved));
        String favorites = new String(Files.readAllBytes(new File(theme, "theme_favorites.xml").toPath()), "UTF-8");
        assertTrue(favorites, favorites.contains("component=com.example.mail/.Main"));
        // Equal lengths tie the saved wallpaper.png to the file the OK button stored.
        assertEquals(wallpaper.length(), new File(theme, "wallpaper.png").length());
        String config = new String(Files.readAllBytes(new File(theme, "theme_config.xml").toPath()), "UTF-8");
        // The config refers to the pack by name, and the pack's icon is also present under the
        // internal theme root.
        assertTrue(config, config.contains("diy_mypack"));
        assertTrue(new File(FileCacheUtils.getInternalThemeRoot(), "diy_mypack/ic_fake.png").exists());
        // Applying ends with the launcher's main action in the application's started-activity
        // queue.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("app.selravio.launcher.action.MAIN", home.getAction());
    }

    @Test
    public void savedPageIsWhatTheHomeScreenShows() throws Exception {
        // The home is set up, started and then stopped, so the editor runs in front of it as it
        // would on a device.
        HomeTestSupport.firstRun();
        ActivityController<Launcher> home = HomeTestSupport.startHome();
        home.pause().stop();
        // a widget of the DIY widget folder, as the gallery leaves it once downloaded
        ThemeTestFiles.png(new File(FileCacheUtils.getDiyWidgetDir(), "diy_clock.png"), Color.BLUE, 40, 20);
        final DiyActivity diy = startEditor();
        diy.findViewById(R.id.btn_addwidget).performClick();
        WidgetActivity gallery = opened(WidgetActivity.class);
        // The gallery screen is not driven; its result is set directly, and the home is later
        // expected to show the widget 4 cells wide.
        gallery.setResult(Activity.RESULT_OK, new Intent().putExtra("widget", "diy_clock").putExtra("width", 4000));
        back(gallery);
        // The editor's first widget item; its x and y are the cell where the home must show the
        // widget.
        IThemeParser.WidgetItem widget = diy.widgetItems.get(0);
        diy.findViewById(R.id.imb_save).performClick();
        DiyThemesTest.finished(diy);

        // Restarting and resuming the home makes it load the theme Save just applied.
        home.restart().resume();
        HomeTestSupport.idle();
        // the page's app cells, filled from the old desktop's apps, and the widget across the row
        CellLayout page = (CellLayout) home.get().getWorkspace().getChildAt(0);
        // Row 4, columns 1 and 3, must hold the two apps HomeTestSupport puts on the first-run
        // desktop.
        assertEquals(HomeTestSupport.CAMERA, ((ItemInfo) page.getChildAt(1, 4).getTag()).componentName);
        assertEquals(HomeTestSupport.GALLERY, ((ItemInfo) page.getChildAt(3, 4).getTag()).componentName);
        // The view at the widget item's cell carries the widget's info as its tag, with provider,
        // span and layout name.
        AppWidgetInfo placed = (AppWidgetInfo) page.getChildAt(widget.x, widget.y).getTag();
        assertEquals(new ComponentName(app, WidgetProvider.class), placed.provider);
        assertEquals(4, placed.spanX);
        assertEquals("diy_clock", placed.widgetConfig);
        // and the widget is handed the layout the theme gives it
        boolean told = false;
        // Any broadcast with the widget's name as its config extra counts, so the order of the
        // sent broadcasts does not matter.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "diy_clock".equals(sent.getStringExtra("config"));
        }
        assertTrue(told);
    }
}
