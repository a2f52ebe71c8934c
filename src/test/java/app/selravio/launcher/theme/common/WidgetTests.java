package app.selravio.launcher.theme.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.provider.AlarmClock;
import android.widget.ImageView;

import app.selravio.launcher.theme.common.receiver.BatteryChangedReceiver;
import app.selravio.launcher.theme.common.receiver.ScreenOnOffReceiver;
import app.selravio.launcher.theme.common.receiver.TimeChangedReceiver;
import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.common.service.WidgetUpdateServiceHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test support for the home-screen widgets.
 */
public final class WidgetTests {

    public static final String CLOCK_ACTIVITY = "com.example.clock.Alarms";

    /** The providers that look the clock app up once per process (isClockIntentInited). */
    private static final Class<?>[] CLOCK_PROVIDERS = {
            app.selravio.launcher.theme.circle.time.provider.WidgetProviderTime.class,
            app.selravio.launcher.theme.circle.time.provider.WidgetProviderTime01.class,
            app.selravio.launcher.theme.circle.time.provider.WidgetProviderWeather.class,
            app.selravio.launcher.theme.diamond.battery.provider.WidgetProviderBattery.class,
            app.selravio.launcher.theme.diamond.battery.provider.WidgetProviderTime02.class,
            app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime.class,
            app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime01.class,
            app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime02.class};

    /**
     * The receiver singletons keep the context of the first service that made them, which belongs
     * to an earlier test's application, the enabled-widget count runs on, and the providers keep
     * the clock app they found (or that none was there): a new test starts without them, as a new
     * process would.
     */
    private static void resetReceivers() {
        for (Class<?> provider : CLOCK_PROVIDERS) {
            ReflectionHelpers.setStaticField(provider, "isClockIntentInited", false);
        }
        ReflectionHelpers.setStaticField(WidgetUpdateServiceHelper.class, "sWidgetCount", 0);
        ReflectionHelpers.setStaticField(TimeChangedReceiver.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BatteryChangedReceiver.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ScreenOnOffReceiver.class, "sInstance", null);
    }

    /**
     * What each widget test starts from (the receivers forgotten, the application's own starts
     * cleared): the shadow of the widget manager the widgets are added to.
     */
    public static ShadowProviderAppWidgetManager freshWidgets(Application app) {
        resetReceivers();
        clearStarts(app);
        return Shadow.extract(AppWidgetManager.getInstance(app));
    }

    /** Forgets what the application itself started while starting, so tests see only theirs. */
    public static void clearStarts(Application app) {
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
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

    /** Asserts that a widget's image view shows a drawn face. */
    public static void assertFaceShown(ImageView view) {
        assertNotNull("a face is shown", view.getDrawable());
    }

    /**
     * The texts a provider drew on its face (through its canvas, mCanvas) since the last call.
     */
    public static List<String> drawnTexts(Class<?> provider) {
        Canvas canvas = ReflectionHelpers.getStaticField(provider, "mCanvas");
        assertNotNull("the face was drawn", canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        shadow.resetCanvasHistory();
        return texts;
    }

    /** Asserts that the texts hold the time now (or a minute ago) in the pattern. */
    public static void assertDrawnNow(List<String> texts, String pattern) {
        long now = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        String a = f.format(now);
        String b = f.format(now - 60000);
        assertTrue(texts + " holds " + a, texts.contains(a) || texts.contains(b));
    }
}
