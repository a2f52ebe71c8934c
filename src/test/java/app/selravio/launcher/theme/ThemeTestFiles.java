package app.selravio.launcher.theme;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;

import app.selravio.launcher.LauncherRemoteService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.IconPackDrawables;
import unnamed.IconPackageLoader;
import unnamed.IconRenderer;
import unnamed.PluginManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Small theme files for the theme tests: folders, PNGs, and APKs made with aapt (which the build
 * needs anyway), installed through Robolectric's package manager.
 */
public final class ThemeTestFiles {
    private ThemeTestFiles() {
    }

    /** The theme code keeps singletons; each test starts from new ones. */
    public static void resetSingletons() throws Exception {
        setStatic(ThemeManager.class, "sSelf", null);
        setStatic(PluginManager.class, "sInstance", null);
        setStatic(IconPackageLoader.class, "instance", null);
        setStatic(app.selravio.launcher.theme.service.ApkThemeLoader.class, "sSelf", null);
        setStatic(app.selravio.launcher.theme.service.ServiceConnector.class, "sSelf", null);
        setStatic(app.selravio.launcher.observer.ThemeNotificationObserver.class, "instance", null);
        setStatic(unnamed.DesignConfig.class, "instance", null);
        setStatic(unnamed.CommonPrefs.class, "newThemePkgs", null);
        IconRenderer.reset();
        IconPackDrawables.clearCache();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static File png(File f, int color, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        OutputStream os = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        return f;
    }

    /**
     * Makes an APK of package pkg: files maps "res/values/x.xml", "assets/info.json"... to
     * their text; names ending in .png are made as PNGs of the colour given as text ("#RRGGBB").
     */
    public static File apk(File dir, String pkg, String application, String... files) throws Exception {
        File src = new File(dir, pkg + "-src");
        write(new File(src, "AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                        + pkg + "\"><application android:label=\"" + pkg + "\">" + application
                        + "</application></manifest>");
        new File(src, "res/values").mkdirs();
        new File(src, "assets").mkdirs();
        for (int i = 0; i < files.length; i += 2) {
            File f = new File(src, files[i]);
            if (files[i].endsWith(".png")) {
                png(f, android.graphics.Color.parseColor(files[i + 1]), 16, 16);
            } else {
                write(f, files[i + 1]);
            }
        }
        File apk = new File(dir, pkg + ".apk");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M",
                new File(src, "AndroidManifest.xml").getPath(), "-S", new File(src, "res").getPath(),
                "-A", new File(src, "assets").getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals("aapt: " + out, 0, p.waitFor());
        return apk;
    }

    /** Binds the launcher's remote service for every client that binds it by its action. */
    public static void serveRemoteLauncher(Context context) {
        Intent action = new Intent("app.selravio.launcher.remote_service").setPackage(context.getPackageName());
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindServiceForIntent(action,
                new ComponentName(context, LauncherRemoteService.class),
                Robolectric.buildService(LauncherRemoteService.class, action).create().get().onBind(action));
    }

    /** Lets the main looper run until done says so (work of other threads included). */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Installs the APK as a package: its Context (createPackageContext) and its Resources
     * (getResourcesForApplication) come from the file.
     */
    public static void install(Context context, File apk) throws Exception {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
        ApplicationInfo ai = info.applicationInfo;
        ai.sourceDir = apk.getPath();
        ai.publicSourceDir = apk.getPath();
        ShadowPackageManager.resources.put(info.packageName, pm.getResourcesForApplication(ai));
        // activities are declared with their intent filters (declare)
        info.activities = null;
        shadowOf(pm).installPackage(info);
    }

    /** Gives the installed package an activity pkg.Main with an intent filter of the action (and category). */
    public static void declare(Context context, String pkg, String action, String category) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        if (category != null) {
            filter.addCategory(category);
        }
        shadowOf(pm).addActivityIfNotPresent(cn);
        shadowOf(pm).addIntentFilterForActivity(cn, filter);
    }
}
