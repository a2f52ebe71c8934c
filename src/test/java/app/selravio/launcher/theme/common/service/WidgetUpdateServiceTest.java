/*
 * Checks the update service's lifecycle with widgets from two themes that share one service. The
 * shared widget count decides when a stop request takes effect, and the delayed stop is observed
 * by advancing the main looper's clock. The second test calls onStartCommand directly to show that
 * only the update-time action redraws, and that screen on/off broadcasts decide whether the minute
 * tick is followed.
 */
package app.selravio.launcher.theme.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import app.selravio.launcher.theme.common.ShadowProviderAppWidgetManager;
import app.selravio.launcher.theme.common.WidgetTests;
import app.selravio.launcher.theme.simple.time.R;
import app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * When the widget update service redraws and when it stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class WidgetUpdateServiceTest {
    /**
     * The receivers request service starts with this action, and it is the only action the service
     * redraws on.
     */
    private static final String UPDATE_TIME = "app.selravio.launcher.widget.ACTION_UPDATE_TIME_WIDGET";

    private Application app;
    private ShadowProviderAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = WidgetTests.freshWidgets(app);
    }

    /** Removes a widget and tells its provider, as the platform does for the last one of it. */
    private void removeLast(int id) {
        // The provider is looked up while the id is still placed. Each test widget is the only one
        // of its provider, so DISABLED follows DELETED for every removal, as the platform sends it
        // for the last widget.
        AppWidgetProvider provider = widgets.getAppWidgetProviderFor(id);
        widgets.removeWidget(id);
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }

    @Test
    public void stopsOnlyWhenNoWidgetIsLeft() {
        int simple = widgets.createWidget(WidgetProviderTime.class, R.layout.vw_time_widget);
        int circle = widgets.createWidget(
                app.selravio.launcher.theme.circle.time.provider.WidgetProviderTime.class, 0x7f030077);
        WidgetTests.runStartedService(app);

        // a widget is still placed: asking to stop does nothing
        WidgetUpdateService.stopUpdateWidget(app);
        removeLast(simple);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(app).getNextStoppedService());

        // the last one goes: six seconds later the service is stopped
        removeLast(circle);
        // The wait is split at five and then seven seconds in total, so the stop delay is
        // bracketed from both sides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStoppedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        // The stopped component is the update service itself.
        assertEquals(WidgetUpdateService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void redrawsOnlyOnItsActionAndNotWhileScreenIsOff() {
        int id = widgets.createWidget(WidgetProviderTime.class, R.layout.vw_time_widget);
        // This forgets the start the provider requested when the widget was added. The service is
        // built without an intent and without a start, so no redraw has happened yet, and later
        // started-service checks see only the receivers' requests.
        shadowOf(app).clearStartedServices();
        WidgetUpdateService service = Robolectric.buildService(WidgetUpdateService.class).create().get();
        ImageView face = widgets.getViewFor(id).findViewById(R.id.img_time);

        // a sticky restart (null intent) and a start without action redraw nothing
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        // An explicit intent with no action leaves the face undrawn.
        service.onStartCommand(new Intent(app, WidgetUpdateService.class), 0, 2);
        assertNull(face.getDrawable());
        service.onStartCommand(new Intent(UPDATE_TIME), 0, 3);
        assertNotNull(((ImageView) widgets.getViewFor(id).findViewById(R.id.img_time)).getDrawable());

        // screen off: the minute tick is not followed; screen on: redraw at once and follow again
        shadowOf(app).clearStartedServices();
        // Each broadcast is followed by idling the main looper, so the registered receivers run
        // before the next step.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // While the screen is off, the tick requests no start.
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen-on itself requests the redraw, without waiting for the next tick.
        assertEquals(UPDATE_TIME, shadowOf(app).getNextStartedService().getAction());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // A tick after screen-on requests a start again, so following the tick has resumed.
        assertEquals(UPDATE_TIME, shadowOf(app).getNextStartedService().getAction());
    }
}
