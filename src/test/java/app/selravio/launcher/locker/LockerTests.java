package app.selravio.launcher.locker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.selravio.launcher.locker.view.PatternView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What the lock-screen tests share: fresh monitors, a lock-screen wallpaper, the screen turning
 * off and on, and the overlay that Robolectric's WindowManager holds.
 */
public class LockerTests {

    /**
     * The monitors are singletons that keep the first application they saw; each test gets new
     * ones for its own application.
     */
    public static void resetMonitors() throws Exception {
        String[][] singletons = {{"unnamed.ScreenMonitor", "instance"}, {"unnamed.PhoneStateMonitor", "instance"},
                {"unnamed.AlarmObservable", "instance"}, {"unnamed.WallpaperMonitor", "instance"},
                {"unnamed.LockerWallpaperMonitor", "instance"}, {"unnamed.BatteryMonitor", "sBatteryMonitor"},
                {"app.selravio.launcher.theme.weather.utils.WeatherHelper", "sSelf"}};
        for (String[] s : singletons) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Writes the lock-screen wallpaper as the wallpaper screen does. */
    public static void writeLockWallpaper(Context context, int width, int height) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "lock_screen.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void battery(Application app, int level, int scale, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle(0);
    }

    public static void broadcast(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        idle(0);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view of the given class that the overlay window holds, or null. Robolectric's list keeps
     * a view that was added twice (the second add fails) after its removal, so only attached views
     * count.
     */
    public static <T extends View> T overlay(Context context, Class<T> type) {
        return overlay(context, type, View.NO_ID);
    }

    /** The same, for a view that holds a view of the given id. */
    public static <T extends View> T overlay(Context context, Class<T> type, int childId) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(v) && v.isAttachedToWindow() && (childId == View.NO_ID || v.findViewById(childId) != null)) {
                return type.cast(v);
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the slider of a swipe locker from its start to the end of the track. */
    public static void swipe(View swipeLocker, int trackId) {
        View track = swipeLocker.findViewById(trackId);
        int end = track.getWidth() - 1;
        touch(track, MotionEvent.ACTION_DOWN, 5, track.getHeight() / 2f);
        touch(track, MotionEvent.ACTION_MOVE, end / 2f, track.getHeight() / 2f);
        touch(track, MotionEvent.ACTION_UP, end, track.getHeight() / 2f);
        idle(500);
    }

    /** Draws a pattern through the given cells ({x, y} each) with the finger. */
    public static void draw(PatternView view, int[]... cells) {
        float cw = view.getWidth() / 3f, ch = view.getHeight() / 3f;
        touch(view, MotionEvent.ACTION_DOWN, (cells[0][0] + 0.5f) * cw, (cells[0][1] + 0.5f) * ch);
        for (int[] c : cells) {
            touch(view, MotionEvent.ACTION_MOVE, (c[0] + 0.5f) * cw, (c[1] + 0.5f) * ch);
        }
        int[] last = cells[cells.length - 1];
        touch(view, MotionEvent.ACTION_UP, (last[0] + 0.5f) * cw, (last[1] + 0.5f) * ch);
    }

    /** Taps the keys of a numeric keypad. */
    public static void type(View root, String digits) {
        int[] keys = {app.selravio.launcher.R.id.lyt_locker_password_keypad_0, app.selravio.launcher.R.id.lyt_locker_password_keypad_1,
                app.selravio.launcher.R.id.lyt_locker_password_keypad_2, app.selravio.launcher.R.id.lyt_locker_password_keypad_3,
                app.selravio.launcher.R.id.lyt_locker_password_keypad_4, app.selravio.launcher.R.id.lyt_locker_password_keypad_5,
                app.selravio.launcher.R.id.lyt_locker_password_keypad_6, app.selravio.launcher.R.id.lyt_locker_password_keypad_7,
                app.selravio.launcher.R.id.lyt_locker_password_keypad_8, app.selravio.launcher.R.id.lyt_locker_password_keypad_9};
        for (char c : digits.toCharArray()) {
            root.findViewById(keys[c - '0']).performClick();
        }
    }
}
