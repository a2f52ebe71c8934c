package app.selravio.launcher;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import unnamed.ServerRedirect;

/**
 * The README's start command: not a test of its own (surefire runs it only when named with -Dtest).
 * Robolectric creates LauncherApp from the manifest, then this starts -Dstart=<activity or service class>
 * (default: the activity that resolves the HOME intent, else MAIN/LAUNCHER) with the extras of
 * -Dextras=key=value,key2:int=2 (string, or int with ":int"), prints the activity's view tree and writes target/start-<name>.png.
 * The stub server (stubs/) answers the app's servers on loopback while it runs. Before anything starts,
 * the host gets what every device has: a wallpaper and a (sticky) battery status.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartApp.HostWallpaper.class)
public class StartApp {

    /** Robolectric's WallpaperManager keeps a wallpaper that is set, but getDrawable() gave none back. */
    @Implements(WallpaperManager.class)
    public static class HostWallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            Bitmap wallpaper = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return wallpaper == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Bitmap wallpaper = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(0xff2e5a7a);
        WallpaperManager.getInstance(app).setBitmap(wallpaper);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        StubServer server = new StubServer(new File("stubs/data")).start();
        ServerRedirect.setBase(app, server.baseUrl());
        try {
            start(server);
        } finally {
            server.stop();
        }
    }

    private void start(StubServer server) throws Exception {
        String name = System.getProperty("start", "");
        Intent intent = new Intent();
        if (name.isEmpty()) {
            name = resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
            if (name == null) name = resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            intent.setAction(Intent.ACTION_MAIN);
        }
        for (String kv : System.getProperty("extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).endsWith(":int")) {
                intent.putExtra(kv.substring(0, eq - 4), Integer.parseInt(kv.substring(eq + 1)));
            } else if (eq > 0) {
                intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        Class<?> cls = Class.forName(name);
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        if (Service.class.isAssignableFrom(cls)) {
            Service service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            ShadowLooper.idleMainLooper();
            System.out.println("Service started: " + service);
            return;
        }
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        // Work the activity hands to background loopers (such as the launcher's loader) finishes too,
        // the main looper's clock runs 100 ms a round (as in the tests, so the app's delayed loads
        // and waits go by), and the app's requests to the stub server are answered: the loop ends
        // once every request was answered and none came for a second (after 3 s at least, 30 s at
        // most).
        long begin = System.currentTimeMillis();
        long quietSince = begin;
        int taken = -1;
        for (long now = begin; now - begin < 30000 && (now - begin < 3000 || now - quietSince < 1000);
                now = System.currentTimeMillis()) {
            for (android.os.Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != android.os.Looper.getMainLooper()) org.robolectric.Shadows.shadowOf(looper).idle();
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            if (server.taken() != taken || server.answered() < server.taken()) {
                taken = server.taken();
                quietSince = System.currentTimeMillis();
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + name + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, "");
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("build.dir", "target"), "start-" + cls.getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window written to " + png.getAbsolutePath());
        }
    }

    private static String resolve(Intent intent) {
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> list = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        return list.isEmpty() ? null : list.get(0).activityInfo.name;
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
