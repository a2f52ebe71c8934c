package app.selravio.launcher.theme.common;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.AlarmClock;
import android.widget.ImageView;

import app.selravio.launcher.theme.common.receiver.BatteryChangedReceiver;
import app.selravio.launcher.theme.common.receiver.ScreenOnOffReceiver;
import app.selravio.launcher.theme.common.receiver.TimeChangedReceiver;
import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.common.service.WidgetUpdateServiceHelper;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support for the home-screen widgets.
 */
public final class WidgetTests {

    public static final String CLOCK_ACTIVITY = "com.example.clock.Alarms";

    /**
     * The receiver singletons keep the context of the first service that made them, which belongs
     * to an earlier test's application, and the enabled-widget count runs on: a new test starts
     * without them, as a new process would.
     */
    public static void resetReceivers() {
        ReflectionHelpers.setStaticField(WidgetUpdateServiceHelper.class, "sWidgetCount", 0);
        ReflectionHelpers.setStaticField(TimeChangedReceiver.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BatteryChangedReceiver.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ScreenOnOffReceiver.class, "sInstance", null);
    }

    /** Installs a clock app that shows the alarms. */
    public static void installClock(Application app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.clock";
        info.activityInfo.name = CLOCK_ACTIVITY;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS), info);
    }

    /** Runs the service as Android would for the last start request. */
    public static WidgetUpdateService runStartedService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the provider starts the update service", started);
        return Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, 1).get();
    }

    /** A copy of the bitmap an ImageView of a widget shows. */
    public static Bitmap shownBitmap(ImageView view) {
        assertNotNull("a face is drawn", view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Pixels drawn (not transparent), every second row and column. */
    public static int drawnPixels(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                if ((b.getPixel(x, y) >>> 24) != 0) n++;
            }
        }
        return n;
    }
}
