/*
 * Drives the two circle clock providers through the shared widget helpers. setUp clears the static
 * receiver and provider state, installs a clock app that answers the show-alarms intent, and gets
 * the widget manager's shadow. Each test then adds a widget, which makes its provider request the
 * update service, and runs that request. It then reads the image the service put into the widget's
 * views and the texts drawn on the provider's static canvas. Each read of the texts clears them,
 * so it sees only what was drawn since the previous read.
 */
package app.selravio.launcher.theme.circle.time.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import app.selravio.launcher.theme.common.ShadowProviderAppWidgetManager;
import app.selravio.launcher.theme.common.WidgetTests;
import app.selravio.launcher.theme.common.service.WidgetUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The circle clocks as Android drives them: a widget is added, its provider starts the update
 * service, and the service draws the face into the widget's RemoteViews.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class CircleWidgetsTest {
    /** The numeric layout and image ids the providers use. */
    private static final int LAYOUT_TIME = 0x7f030077;
    private static final int LAYOUT_TIME01 = 0x7f030076;
    private static final int FACE = 0x7f0b0113;

    private Application app;
    private ShadowProviderAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = WidgetTests.freshWidgets(app);
        // This must come before any widget is created: after the reset, the providers look the
        // clock app up once, and the tap at the end of the first test relies on it being found.
        WidgetTests.installClock(app);
    }

    @Test
    public void clockShowsTimeAndBatteryAndOpensClock() {
        // The broadcast is sticky, so the level is still delivered to a battery receiver that the
        // service registers later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20));
        int id = widgets.createWidget(WidgetProviderTime.class, LAYOUT_TIME);
        WidgetUpdateService service = WidgetTests.runStartedService(app);

        // the battery level reaches the service's receiver, which asks for a redraw with it
        shadowOf(app).clearStartedServices();
        // Idling delivers the sticky level to the service's receiver. Robolectric queues the start
        // request the receiver makes without running it, so the test hands it to onStartCommand
        // with start id 2, after the 1 that runStartedService used.
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        WidgetTests.assertFaceShown((ImageView) widgets.getViewFor(id).findViewById(FACE));
        List<String> texts = WidgetTests.drawnTexts(WidgetProviderTime.class);
        // The hour and the minutes are checked as separate texts. assertDrawnNow also accepts the
        // previous minute, so crossing a minute during the test does not fail.
        WidgetTests.assertDrawnNow(texts, "h");
        WidgetTests.assertDrawnNow(texts, "mm");
        // Nothing in the test sets an alarm, so the face shows this text.
        assertTrue(texts.contains("No alarm"));
        assertTrue(texts.contains("Battery 20%"));

        // tapping the face opens the clock app
        widgets.getViewFor(id).findViewById(FACE).performClick();
        // The click starts the activity from the resolve info that installClock registered.
        assertEquals(WidgetTests.CLOCK_ACTIVITY,
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wordClockIsDrawn() {
        int id = widgets.createWidget(WidgetProviderTime01.class, LAYOUT_TIME01);
        WidgetTests.runStartedService(app);
        WidgetTests.assertFaceShown((ImageView) widgets.getViewFor(id).findViewById(FACE));
        List<String> texts = WidgetTests.drawnTexts(WidgetProviderTime01.class);
        WidgetTests.assertDrawnNow(texts, "MMMM dd yyyy");
        // The word clock's whole face is three texts, and one of them is the date in the pattern
        // above.
        assertEquals(3, texts.size());
    }
}
