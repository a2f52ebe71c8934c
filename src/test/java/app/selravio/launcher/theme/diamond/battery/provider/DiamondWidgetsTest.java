/*
 * Runs the diamond battery and word clock providers the way the circle tests do. batteryChanges
 * sends a sticky battery broadcast and idles the main looper, so the service's battery receiver
 * sees the level and may queue a redraw start, which the test passes to onStartCommand by hand.
 * Both widgets use the same layout and the same root view, which serves as the face and as the tap
 * target.
 */
package app.selravio.launcher.theme.diamond.battery.provider;

import static org.junit.Assert.assertEquals;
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
import app.selravio.launcher.theme.diamond.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The diamond battery widget and word clock, added as Android adds them and drawn by the update
 * service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class DiamondWidgetsTest {
    private Application app;
    private ShadowProviderAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = WidgetTests.freshWidgets(app);
        WidgetTests.installClock(app);
    }

    private void batteryChanges(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryWidgetFollowsBatteryChanges() {
        int id = widgets.createWidget(WidgetProviderBattery.class, R.layout.widget_battery_layout);
        WidgetUpdateService service = WidgetTests.runStartedService(app);
        // Clearing the starts makes the next started service the receiver's redraw request, not
        // the provider's first start.
        shadowOf(app).clearStartedServices();
        batteryChanges(15);
        // Start id 2 follows the 1 that runStartedService used.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        WidgetTests.assertFaceShown((ImageView) widgets.getViewFor(id).findViewById(R.id.widget_battery_root));
        List<String> texts = WidgetTests.drawnTexts(WidgetProviderBattery.class);
        assertTrue(texts.contains("15%"));
        WidgetTests.assertDrawnNow(texts, "EEE, MMMM d");

        batteryChanges(85);
        // getNextStartedService took the previous request off the list, so the one read here is
        // the one queued for 85.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        assertTrue(WidgetTests.drawnTexts(WidgetProviderBattery.class).contains("85%"));

        // the same level again asks for no redraw
        shadowOf(app).clearStartedServices();
        batteryChanges(85);
        // Nothing is started for an unchanged level, while 85 after 15 did start a redraw.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void wordClockIsDrawnAndOpensClock() {
        // The word clock is placed in the battery layout here, so its face is found under the same
        // root id.
        int id = widgets.createWidget(WidgetProviderTime02.class, R.layout.widget_battery_layout);
        WidgetTests.runStartedService(app);
        WidgetTests.assertDrawnNow(WidgetTests.drawnTexts(WidgetProviderTime02.class), "MMMM dd yyyy");
        // The tap starts the activity from the clock app that setUp installed.
        widgets.getViewFor(id).findViewById(R.id.widget_battery_root).performClick();
        assertEquals(WidgetTests.CLOCK_ACTIVITY,
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
