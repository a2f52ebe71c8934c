/*
 * Walks through the DIY theme screens reached from ThemesActivity under Robolectric, building each
 * next activity from the intent the previous screen started. setUp mounts external storage, starts
 * the stub server, clears the ServiceConnector singleton and prepares the remote launcher, so each
 * test binds again. The static helpers waitUntil, finished, rows and tab are shared with
 * DiyActivityTest and DiyWidgetTest; they poll while pumping the main looper, because server
 * answers and loaded lists arrive there asynchronously. Assertions check the from and data extras
 * each screen passes to DiyThemeApplyActivity, and the files and preferences left after a theme is
 * applied.
 */
package app.selravio.launcher.widgetdiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.theme.ThemeTestFiles;
import app.selravio.launcher.theme.service.ServiceConnector;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import unnamed.AppConstants;
import unnamed.DiyThemeInfo;
import unnamed.FileCacheUtils;
import unnamed.FileUtils;
import unnamed.LauncherPrefs;

/**
 * The DIY theme screens as the user goes through them from ThemesActivity: the online theme tabs,
 * the history of saved themes, the picture picker leading to the matching themes, and the
 * wallpaper pickers; themes are applied through the launcher's remote service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyThemesTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StoreTests.startServer(app);
        // the connector singleton keeps the binding of an earlier test
        ReflectionHelpers.setStaticField(ServiceConnector.class, "sSelf", null);
        ThemeTestFiles.serveRemoteLauncher(app);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp can start its own server.
        server.stop();
    }

    /** Runs the main looper until done holds; answers of the server arrive there (15 s at most). */
    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        // The deadline is wall-clock time, so the 15000 ms limit is real time spent, not looper
        // time.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper's clock by 20 ms and runs what is due, so posted
            // delays also complete; the 10 ms sleep gives other threads, such as the server's,
            // real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Checked once more after the loop so a timeout fails with the given message rather than
        // returning quietly.
        assertTrue(what, done.call());
    }

    /** Waits until the screen has finished its work and closes. */
    public static void finished(final Activity screen) throws Exception {
        waitUntil(screen.getLocalClassName() + " done", new Callable<Boolean>() {
            public Boolean call() {
                // Becomes true once the screen has called finish.
                return screen.isFinishing();
            }
        });
    }

    private <T extends Activity> T started(Class<T> type) {
        // Takes the next activity the application started normally, not one started for a result;
        // a different class fails the assert with both names shown.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup brings the screen to resumed, as when the user arrives on it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list of a fragment, laid out once it holds count rows. */
    static RecyclerView rows(final Fragment fragment, final int count) throws Exception {
        waitUntil("list of " + count, new Callable<Boolean>() {
            public Boolean call() {
                // A freshly created tab may have no view yet, so a null view counts as not ready
                // instead of throwing.
                RecyclerView list = fragment.getView() == null ? null
                        : (RecyclerView) fragment.getView().findViewById(R.id.rcc_recycler);
                // The count must be exact, so a list that holds more than count rows keeps the
                // wait failing.
                return list != null && list.getAdapter().getItemCount() == count;
            }
        });
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rcc_recycler);
        // An explicit measure and layout at a fixed 1080 by 1920 makes the list bind its rows, so
        // callers can reach them through findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static Fragment tab(Activity activity, final int position) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpg_entry);
        // The page is selected first; getItemAt stays null until the adapter has created the
        // fragment at that position.
        pager.setCurrentItem(position);
        final CacheFragmentStatePagerAdapter adapter = (CacheFragmentStatePagerAdapter) pager.getAdapter();
        waitUntil("tab " + position, new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItemAt(position) != null;
            }
        });
        return adapter.getItemAt(position);
    }

    @Test
    public void onlineThemeFromATabIsDownloadedAndAppliedThroughTheRemoteService() throws Exception {
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        // Three tabs; tab 1 is visited before tab 0, and each must list two themes from the stub
        // server.
        assertEquals(3, ((ViewPager) themes.findViewById(R.id.vpg_entry)).getAdapter().getCount());
        // the "hot" tab lists the themes of its list only
        rows(tab(themes, 1), 2);
        RecyclerView featured = rows(tab(themes, 0), 2);
        // Tapping the first featured row should start DiyThemeApplyActivity with from 1 and the
        // theme described as JSON in data.
        featured.findViewHolderForAdapterPosition(0).itemView.performClick();

        final DiyThemeApplyActivity apply = started(DiyThemeApplyActivity.class);
        assertEquals(1, apply.getIntent().getIntExtra("from", 0));
        assertEquals("diy_ocean", DiyThemeInfo.fromJson(apply.getIntent().getStringExtra("data")).theme);
        // The download tap waits until the connection reports a service, so it goes through the
        // bound remote service.
        waitUntil("service bound", new Callable<Boolean>() {
            public Boolean call() {
                return apply.serviceConnection.getService() != null;
            }
        });
        apply.findViewById(R.id.download_btn).performClick();
        // it closes once the theme is applied
        finished(apply);
        String applied = LauncherPrefs.getCurrentThemeId(app);
        // The applied id is diy_ocean_ followed by at least ten digits, and that id's folder must
        // hold theme_favorites.xml.
        assertTrue(applied, applied.matches("diy_ocean_\\d{10,}"));
        assertTrue(new File(FileCacheUtils.getInternalThemeRoot(), applied + "/theme_favorites.xml").exists());
        // Applying ends by starting the launcher's main action.
        assertEquals("app.selravio.launcher.action.MAIN", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void historyListsSavedThemesNewestFirstAndMarksTheAppliedOne() throws Exception {
        File root = new File(FileCacheUtils.getInternalThemeRoot());
        // Three complete saved themes, each a folder with wallpaper, preview and config; their
        // names sort by the 14-digit stamp.
        for (String name : new String[] {"diy_20240101120000", "diy_20240202120000", "diy_20240303120000"}) {
            ThemeTestFiles.png(new File(root, name + "/wallpaper.jpg"), Color.BLUE, 40, 60);
            ThemeTestFiles.png(new File(root, name + "/preview0.png"), Color.WHITE, 40, 60);
            // The config is an empty file; the test needs it only to exist as the third file.
            new File(root, name + "/theme_config.xml").createNewFile();
        }
        // a folder with fewer than three files is no saved theme
        ThemeTestFiles.png(new File(root, "diy_20240404120000/wallpaper.jpg"), Color.BLUE, 40, 60);
        // The middle theme is marked applied; with the newest first it becomes row 1 of the list.
        LauncherPrefs.setCurrentThemeId(app, "diy_20240202120000");

        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        themes.findViewById(R.id.imb_right1).performClick();
        HistoryActivity history = started(HistoryActivity.class);
        // Three rows are expected: the fourth folder holds only a wallpaper and must be left out.
        final RecyclerView list = rows(history.getSupportFragmentManager().findFragmentById(R.id.fragment_host), 3);
        waitUntil("applied theme marked", new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(1).itemView
                        .findViewById(R.id.img_applied).getVisibility() == View.VISIBLE;
            }
        });
        // Row 0, the newest theme, is not the applied one, so its marker is hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.img_applied).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        DiyThemeApplyActivity apply = started(DiyThemeApplyActivity.class);
        // History sends from 5 where the online tab sent 1, and data describes the tapped row: the
        // newest theme with its single preview.
        assertEquals(5, apply.getIntent().getIntExtra("from", 0));
        DiyThemeInfo info = DiyThemeInfo.fromJson(apply.getIntent().getStringExtra("data"));
        assertEquals("diy_20240303120000", info.theme);
        assertEquals(1, info.previews.length);
    }

    @Test
    public void pickedPictureIsCroppedAndLeadsToTheThemesOfItsColour() throws Exception {
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        themes.findViewById(R.id.imb_entrance).performClick();
        PictureActivity picture = started(PictureActivity.class);
        // it opens on the online pictures; the categories come from the server too
        rows(tab(picture, 2), 12);
        // Tab 2 must list twelve items and tab 0 three, both counts coming from the stub server.
        rows(tab(picture, 0), 3);

        // The right title button starts the system picker for a result, so it is read from the
        // activity's own shadow.
        picture.findViewById(R.id.imb_right1).performClick();
        ShadowActivity shadow = shadowOf(picture);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40 by 60 green PNG is written so the picked URI points at an existing image.
        File photo = ThemeTestFiles.png(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png"),
                Color.GREEN, 40, 60);
        // Delivering the pick makes the screen start a crop of that same file for a result.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The test plays the cropper: it writes a red image to the path the screen put in
        // EXTRA_OUTPUT, then returns OK.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ThemeTestFiles.png(cropped, Color.RED, 40, 60);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        AssortActivity assort = started(AssortActivity.class);
        // The major colour is red, not the green of the picked photo, which shows the cropped file
        // is the one analysed.
        assertEquals(Color.RED, assort.getIntent().getIntExtra("major_color", 0));
        assertEquals(Uri.fromFile(cropped), assort.getIntent().getData());
        RecyclerView list = rows(assort.getSupportFragmentManager().findFragmentById(R.id.fragment_host), 3);
        // Row 2 of the three matching themes is diy_sunset; it is sent with from 2 and with the
        // cropped picture's URI as its wallpaper.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        DiyThemeApplyActivity apply = started(DiyThemeApplyActivity.class);
        assertEquals(2, apply.getIntent().getIntExtra("from", 0));
        DiyThemeInfo info = DiyThemeInfo.fromJson(apply.getIntent().getStringExtra("data"));
        assertEquals("diy_sunset", info.theme);
        assertEquals(Uri.fromFile(cropped).toString(), info.wallpaper);
    }

    @Test
    public void savedWallpaperIsPickedAsAFileUriAndTemplatesAreTabbed() throws Exception {
        // the folder is set once per run, so an earlier test's wallpaper may be in it
        FileUtils.deleteDirectory(new File(AppConstants.saveWallpaperDir));
        File saved = ThemeTestFiles.png(new File(AppConstants.saveWallpaperDir, "0000000000000001.jpg"),
                Color.BLUE, 40, 60);
        HistoryWallpaperActivity history = Robolectric.buildActivity(HistoryWallpaperActivity.class).setup().get();
        GridView savedGrid = (GridView) history.findViewById(R.id.grid_wallpaper);
        // One entry only, since the folder was emptied first.
        assertEquals(1, savedGrid.getAdapter().getCount());
        savedGrid.performItemClick(null, 0, 0);
        // A tap returns the file's URI as the result data, without any other step.
        assertEquals(Uri.fromFile(saved), shadowOf(history).getResultIntent().getData());

        SelectTemplateActivity templates = Robolectric.buildActivity(SelectTemplateActivity.class).setup().get();
        ViewPager pager = (ViewPager) templates.findViewById(R.id.pager_template);
        // The template pager has two pages, and the second is titled Mine.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Mine", pager.getAdapter().getPageTitle(1));
    }
}
