/*
 * Binds the launcher's remote service through its action, as clients do, and checks the answers it
 * gives through the RemoteLauncher interface. Setup clears process-wide singletons so each test
 * builds them against the current application, then binds a fresh proxy that both tests use. One
 * test saves a theme config and a wallpaper file, applies the theme remotely, and follows the
 * wallpaper service start and the change check in ThemeManager. The other drives package and theme
 * broadcasts and reads the resulting lists and flags back through the same proxy.
 */
package app.selravio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import app.selravio.launcher.observer.ThemeNotificationObserver;
import app.selravio.launcher.theme.LauncherThemeConstants;
import app.selravio.launcher.theme.ThemeManager;
import app.selravio.launcher.theme.ThemeSaver;
import app.selravio.launcher.theme.ThemeTestFiles;
import app.selravio.launcher.theme.wallpaper.WallPaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

import unnamed.CommonPrefs;
import unnamed.DesignConfig;
import unnamed.FileCacheUtils;
import unnamed.RemoteLauncher;

/** The remote service as its clients bind it: applying a theme, and the launcher data it answers. */
@RunWith(RobolectricTestRunner.class)
public class LauncherRemoteServiceTest {
    private Application app;
    private RemoteLauncher remote;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // process-wide singletons keep the application of an earlier test
        ReflectionHelpers.setStaticField(ThemeNotificationObserver.class, "instance", null);
        ReflectionHelpers.setStaticField(DesignConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(ThemeManager.class, "sSelf", null);
        ReflectionHelpers.setStaticField(CommonPrefs.class, "newThemePkgs", null);
        // Binding comes after the resets, so anything the service creates while binding starts
        // from the cleared fields.
        remote = bind(app);
    }

    /** Binds the service by its action, as the theme screens do. */
    static RemoteLauncher bind(Application app) {
        ThemeTestFiles.serveRemoteLauncher(app);
        Intent action = new Intent("app.selravio.launcher.remote_service").setPackage(app.getPackageName());
        // A one-element array holds the proxy because the anonymous connection can only write to
        // an effectively final local.
        final RemoteLauncher[] bound = new RemoteLauncher[1];
        app.bindService(action, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = RemoteLauncher.Stub.asInterface(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        // Robolectric delivers onServiceConnected on the main looper, so idling it is what fills
        // bound[0]; if no connection arrives the method returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }

    @Test
    public void launchAppAppliesTheNamedThemeToTheLauncher() throws Exception {
        // Taken before the theme is applied, because the checks at the end ask this instance
        // whether it saw the change.
        ThemeManager themes = ThemeManager.getIns(app);
        ThemeSaver saver = new ThemeSaver(app, "diy_sea");
        saver.iconpack = "diy_sea";
        saver.spanX = 4;
        saver.spanY = 5;
        // Writes the config for theme id diy_sea with its icon pack and a 4 by 5 grid, so
        // launchApp has a saved theme to apply.
        saver.saveThemeConfig();
        File wallpaper = new File(FileCacheUtils.getInternalThemeDirFor("diy_sea"), "wallpaper.jpg");
        // An empty wallpaper.jpg in the theme's internal directory is enough, since the test only
        // checks that its path is handed to the wallpaper service.
        assertTrue(wallpaper.createNewFile());

        remote.launchApp("diy_sea");

        // After a full theme, session id and version both read the theme id; the icon-pack call
        // below shows that they can differ.
        assertEquals("diy_sea", remote.getSessionId());
        assertEquals("diy_sea", remote.getVersion());
        Intent wall = HomeTestSupport.nextStartedService(WallPaperService.class);
        assertEquals(wallpaper.getPath(), wall.getStringExtra(WallPaperService.WALL_FILE));
        // the launcher sees the new theme when it next checks
        assertTrue(themes.handleChangeThemeRequest());
        assertTrue(themes.isThemeChanged());

        // an icon pack only: the theme stays
        remote.updateEntry("com.icons", "com.icons");
        assertEquals("diy_sea", remote.getSessionId());
        // Only the version follows the icon pack, so getSessionId still names the theme while
        // getVersion names com.icons.
        assertEquals("com.icons", remote.getVersion());
    }

    @Test
    public void answersFromTheLauncherData() throws Exception {
        // a theme package is installed: it is new until it is opened
        String pkg = "app.theme.sea";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The package gets an activity that answers the launcher theme action; com.other gets
        // none, and only the first package shows up as recent.
        ComponentName theme = new ComponentName(pkg, pkg + ".Theme");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(theme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(theme,
                new IntentFilter(LauncherThemeConstants.LAUNCHER_THEME_APK_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
        // Broadcast receivers run on the main looper, so the assertions only see the added
        // packages after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(pkg), remote.getRecentApps());
        assertFalse(remote.getFavorites().contains(pkg));

        // The OPENED broadcast carries the package in the pkg extra and moves it from the recent
        // list to the favorites.
        app.sendBroadcast(new Intent("app.selravio.launcher.theme.apk_action.OPENED").putExtra("pkg", pkg));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(remote.getRecentApps().isEmpty());
        assertEquals(Collections.singletonList(pkg), remote.getFavorites());

        // new featured themes announced
        assertFalse(remote.isLocked());
        // isLocked reads false before this broadcast and true after it, so the flag is set by the
        // announcement and not at startup.
        app.sendBroadcast(new Intent("app.selravio.launcher.action.theme.featured.NEW"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(remote.isLocked());

        // the design settings each read back what was set
        remote.setScreen(0xFF102030);
        remote.setOrientation(0x80000000);
        remote.removeItem("/sdcard/wall.png");
        // Each value set above comes back from a differently named getter: setScreen feeds
        // getScreenCount, setOrientation feeds getCurrentScreen and removeItem feeds
        // getWallpaperPath; the ints are compared exactly, including 0x80000000, which is negative
        // as a Java int.
        assertEquals(0xFF102030, remote.getScreenCount());
        assertEquals(0x80000000, remote.getCurrentScreen());
        assertEquals("/sdcard/wall.png", remote.getWallpaperPath());
    }
}
