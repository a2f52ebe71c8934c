/*
 * Runs WallPaperService's intent handling directly and reads the system wallpaper from the shadow
 * WallpaperManager after each run, then checks that the package declares LivewallService as its
 * one wallpaper service and that its engine has scaled a background. The first test depends on its
 * order: the missing-file run must come first so a null bitmap shows nothing was set, and the
 * theme run must replace the file's bitmap.
 */
package app.selravio.launcher.theme.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import app.selravio.launcher.theme.ThemeTestFiles;
import app.selravio.launcher.theme.service.LivewallService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * WallPaperService sets the wallpaper from a file (checked in the WallpaperManager) and leaves it
 * when the file is missing; LivewallService is declared as a wallpaper service and draws.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServicesTest {

    @Test
    public void wallpaperServiceSetsTheFileAndIgnoresAMissingOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperManager wm = WallpaperManager.getInstance(app);

        // create().handleIntent() runs the intent handling on the test thread, so the result can
        // be checked right after.
        Robolectric.buildIntentService(WallPaperService.class, new Intent(app, WallPaperService.class)
                .putExtra(WallPaperService.WALL_FILE, new File(app.getCacheDir(), "none.png").getPath()))
                .create().handleIntent();
        // A missing file must leave the system wallpaper unset, still null in this fresh
        // WallpaperManager.
        assertNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));

        File file = new File(app.getCacheDir(), "wall.png");
        // A 30 by 50 bitmap of one colour is compressed to PNG at quality 100 so the service has a
        // real image file to decode.
        Bitmap bmp = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF228844);
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Robolectric.buildIntentService(WallPaperService.class, new Intent(app, WallPaperService.class)
                .putExtra(WallPaperService.WALL_FILE, file.getPath())).create().handleIntent();
        Bitmap fromFile = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(fromFile);

        // a theme's wallpaper, read through the theme's parser from its installed APK
        ThemeTestFiles.resetSingletons();
        // The theme APK is built in a temp folder and installed as app.theme.sea, with a drawable
        // wallpaper.png of one colour.
        File dir = java.nio.file.Files.createTempDirectory("theme").toFile();
        ThemeTestFiles.install(app, ThemeTestFiles.apk(dir, "app.theme.sea", "<activity android:name=\".Main\"/>",
                "res/drawable/wallpaper.png", "#2255AA"));
        // THEME_NAME instead of WALL_FILE makes the service take the wallpaper from that installed
        // theme.
        Robolectric.buildIntentService(WallPaperService.class, new Intent(app, WallPaperService.class)
                .putExtra(WallPaperService.THEME_NAME, "app.theme.sea")).create().handleIntent();
        Bitmap fromTheme = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(fromTheme);
        // assertNotSame shows a new bitmap was set rather than the file's one left in place.
        assertNotSame(fromFile, fromTheme);
        // The centre pixel must be the colour given to the APK builder with full alpha: 2255AA
        // becomes 0xFF2255AA.
        assertEquals(0xFF2255AA, fromTheme.getPixel(fromTheme.getWidth() / 2, fromTheme.getHeight() / 2));
    }

    @Test
    public void livewallServiceIsADeclaredWallpaperThatDraws() {
        Application app = RuntimeEnvironment.getApplication();
        // Only this package's services that answer the wallpaper service action are queried;
        // GET_META_DATA is needed for metaData to be filled in.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(LivewallService.class.getName(), found.get(0).serviceInfo.name);
        // The system binds a wallpaper service only when it requires BIND_WALLPAPER.
        assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);
        assertNotNull(found.get(0).serviceInfo.metaData.get(WallpaperService.SERVICE_META_DATA));

        LivewallService service = Robolectric.buildService(LivewallService.class).create().get();
        // onCreateEngine is called directly, and the scaled background is read from the engine's
        // desk_bg field.
        WallpaperService.Engine engine = service.onCreateEngine();
        // the engine scales the drawable to the window once
        Bitmap drawn = org.robolectric.util.ReflectionHelpers.getField(engine, "desk_bg");
        assertNotNull(drawn);
        // The scaled width must equal the display width from the resources' DisplayMetrics.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, drawn.getWidth());
    }
}
