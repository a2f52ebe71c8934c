package app.selravio.launcher.theme.diamond.battery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import app.selravio.launcher.theme.common.ShadowProviderAppWidgetManager;
import app.selravio.launcher.theme.common.WidgetTests;
import app.selravio.launcher.theme.diamond.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * The diamond battery widget and word clock, added as Android adds them and drawn by the update
 * service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class DiamondWidgetsTest {
    private Application app;
    private ShadowProviderAppWidgetManager widgets;

    @Before
    public void setUp() {
        WidgetTests.resetReceivers();
        app = RuntimeEnvironment.getApplication();
        widgets = Shadow.extract(AppWidgetManager.getInstance(app));
        WidgetTests.installClock(app);
    }

    private Bitmap face(int widgetId) {
        return WidgetTests.shownBitmap((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.widget_battery_root));
    }

    @Test
    public void batteryWidgetFollowsBatteryChanges() {
        int id = widgets.createWidget(WidgetProviderBattery.class, R.layout.widget_battery_layout);
        WidgetTests.runStartedService(app);
        shadowOf(app).clearStartedServices();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15));
        shadowOf(Looper.getMainLooper()).idle();
        WidgetTests.runStartedService(app);
        Bitmap low = face(id);
        assertTrue(WidgetTests.drawnPixels(low) > 100);

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 85));
        shadowOf(Looper.getMainLooper()).idle();
        WidgetTests.runStartedService(app);
        assertFalse(low.sameAs(face(id)));

        // the same level again asks for no redraw
        shadowOf(app).clearStartedServices();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 85));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void wordClockIsDrawnAndOpensClock() {
        int id = widgets.createWidget(WidgetProviderTime02.class, R.layout.widget_battery_layout);
        WidgetTests.runStartedService(app);
        assertTrue(WidgetTests.drawnPixels(face(id)) > 100);
        widgets.getViewFor(id).findViewById(R.id.widget_battery_root).performClick();
        assertEquals(WidgetTests.CLOCK_ACTIVITY,
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
