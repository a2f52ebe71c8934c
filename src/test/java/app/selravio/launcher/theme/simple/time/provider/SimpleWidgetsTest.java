/*
 * Runs the simple theme's digital clock and battery-ring clock through the shared widget helpers.
 * Unlike the circle and diamond tests, setUp installs no clock app, so the digital clock's tap
 * opens nothing. The battery clock reads its level from a sticky broadcast that is sent before the
 * widget is added.
 */
package app.selravio.launcher.theme.simple.time.provider;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import app.selravio.launcher.theme.common.ShadowProviderAppWidgetManager;
import app.selravio.launcher.theme.common.WidgetTests;
import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.simple.time.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The simple digital clock and the clock with a battery ring, added as Android adds them and
 * drawn by the update service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class SimpleWidgetsTest {
    private Application app;
    private ShadowProviderAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No clock app is installed, and the reset makes the providers look again, so they find
        // none.
        widgets = WidgetTests.freshWidgets(app);
    }

    @Test
    public void digitalClockShowsTimeAndTakesNoTapWithoutClockApp() {
        int id = widgets.createWidget(WidgetProviderTime.class, R.layout.vw_time_widget);
        WidgetTests.runStartedService(app);
        WidgetTests.assertFaceShown((ImageView) widgets.getViewFor(id).findViewById(R.id.img_time));
        List<String> texts = WidgetTests.drawnTexts(WidgetProviderTime.class);
        // The time and the weekday are separate texts, and each may be from the previous minute.
        WidgetTests.assertDrawnNow(texts, "h:mm");
        WidgetTests.assertDrawnNow(texts, "EEEE");
        widgets.getViewFor(id).findViewById(R.id.img_time).performClick();
        // With nothing answering the show-alarms intent, the tap starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void batteryClockShowsBatteryLevel() {
        // The broadcast is sticky, so the service's battery receiver gets this level when it
        // registers.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30));
        int id = widgets.createWidget(WidgetProviderTime01.class, R.layout.vw_time_widget);
        WidgetUpdateService service = WidgetTests.runStartedService(app);
        // the battery level reaches the service's receiver, which asks for a redraw with it
        shadowOf(app).clearStartedServices();
        // Idling delivers the level, and the redraw start the receiver queues is run by hand with
        // start id 2.
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        WidgetTests.assertFaceShown((ImageView) widgets.getViewFor(id).findViewById(R.id.img_time));
        List<String> texts = WidgetTests.drawnTexts(WidgetProviderTime01.class);
        assertTrue(texts.contains("30%"));
        // The hour here is checked zero-padded, unlike the circle clock's.
        WidgetTests.assertDrawnNow(texts, "hh");
        WidgetTests.assertDrawnNow(texts, "EEEE-d");
    }
}
