/*
 * Robolectric tests for the RAM booster, with ShadowActivityManager faking free memory and
 * recording which package was killed. The toolkit test sets 1000 MB free, clicks the third toolkit
 * tile and raises free memory to 2000 MB. It then waits for theme ads from the stub server, steps
 * through the animations, and checks the result popup's freed figure and three theme tiles. The
 * clean test checks which package cleanMemory reports as killed.
 */
package app.selravio.launcher.actionicon.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.pullring.ToolKitActivity;
import app.selravio.launcher.theme.StoreTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;
import unnamed.MemoryUtils;
import unnamed.PullRingTests;
import unnamed.ThemeAdController;

/** The RAM booster frees memory and shows what it freed, with theme tiles. */
@RunWith(RobolectricTestRunner.class)
public class RamBoostTest {
    private Application app;
    private StubServer server;
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PullRingTests.resetSingletons();
        server = StoreTests.startServer(app);
        // Kept as a field so the tests set memory info and read the last killed background package
        // through the same shadow.
        activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void toolkitBoostShowsFreedMemoryAndThemes() throws Exception {
        PullRingTests.installLauncherApp(app, "com.android.camera");
        PullRingTests.installPrime(app);
        setAvailableMb(1000);
        ToolKitActivity kit = Robolectric.buildActivity(ToolKitActivity.class).setup().get();
        GridView grid = (GridView) kit.findViewById(R.id.grd_content);
        // The boost tile is position 2. If the grid has not laid out that child yet, the adapter
        // builds the view for that position instead.
        View boost = grid.getChildCount() > 2 ? grid.getChildAt(2) : grid.getAdapter().getView(2, null, grid);
        boost.performClick();
        // Free memory is raised after the click and before the animations run, so the result reads
        // 2000 MB as the value after the clean.
        setAvailableMb(2000);
        // the exit animation starts and asks the server for theme tiles, here before the card shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Polls the controller's private themeAds field by reflection until the server's answer
        // has been stored.
        PullRingTests.waitUntil("theme tiles",
                () -> ReflectionHelpers.getField(ThemeAdController.getInstance(app), "themeAds") != null);
        // exit animation, boost popup, result card and ending animation
        for (int i = 0; i < 40; i++) {
            // 40 rounds of 250 ms advance the main clock by 10 s in total; the 20 ms sleeps give
            // background threads time between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.getContentView() instanceof ClearResultView);
        ClearResultView card = (ClearResultView) popup.getContentView();
        // 2000 MB now, reported as 90 % right after the clean: 1800 - 1000
        assertEquals(app.getString(R.string.memory_mb, 800L),
                ((TextView) card.findViewById(R.id.tv_freed_data)).getText().toString());
        LinearLayout themes = (LinearLayout) card.findViewById(R.id.layout_theme);
        assertEquals(View.VISIBLE, themes.getVisibility());
        // Each of the first three children of layout_theme holds an image whose tag is expected to
        // be a URL.
        for (int i = 0; i < 3; i++) {
            Object tag = ((RelativeLayout) themes.getChildAt(i)).getChildAt(0).getTag();
            assertTrue(String.valueOf(tag).startsWith("http"));
        }
    }

    /** Background processes of installed apps are killed; the launcher's own packages are kept. */
    @Test
    public void cleanKillsOtherAppsOnly() {
        // A package under the launcher's own prefix is installed first; no background package is
        // recorded after cleaning, so it was kept. After com.example.game is installed, the next
        // clean records that package.
        install("app.selravio.launcher.theme.blue");
        MemoryUtils.cleanMemory(app);
        assertNull(activityManager.getBackgroundPackage());
        install("com.example.game");
        MemoryUtils.cleanMemory(app);
        assertEquals("com.example.game", activityManager.getBackgroundPackage());
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Converts MB to bytes: 1000 gives availMem 1,048,576,000 and totalMem four times that,
     * 4,194,304,000. Since mb is a long, the products stay in long arithmetic and don't overflow
     * int.
     */
    private void setAvailableMb(long mb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = mb * 1024 * 1024;
        info.totalMem = 4 * mb * 1024 * 1024;
        activityManager.setMemoryInfo(info);
    }
}
