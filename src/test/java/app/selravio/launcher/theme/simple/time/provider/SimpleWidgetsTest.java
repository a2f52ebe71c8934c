package app.selravio.launcher.theme.simple.time.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import app.selravio.launcher.theme.simple.time.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * The simple digital clock and the clock with a battery ring, added as Android adds them and
 * drawn by the update service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class SimpleWidgetsTest {
    private Application app;
    private ShadowProviderAppWidgetManager widgets;

    @Before
    public void setUp() {
        WidgetTests.resetReceivers();
        app = RuntimeEnvironment.getApplication();
        widgets = Shadow.extract(AppWidgetManager.getInstance(app));
    }

    private Bitmap face(int widgetId) {
        return WidgetTests.shownBitmap((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.img_time));
    }

    @Test
    public void digitalClockIsDrawnWithoutClickWhenNoClockApp() {
        int id = widgets.createWidget(WidgetProviderTime.class, R.layout.vw_time_widget);
        WidgetTests.runStartedService(app);
        assertTrue(WidgetTests.drawnPixels(face(id)) > 100);
        // no clock app installed: the face takes no tap
        widgets.getViewFor(id).findViewById(R.id.img_time).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void batteryClockFollowsBatteryLevel() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30));
        int id = widgets.createWidget(WidgetProviderTime01.class, R.layout.vw_time_widget);
        WidgetTests.runStartedService(app);
        shadowOf(Looper.getMainLooper()).idle();
        WidgetTests.runStartedService(app);
        Bitmap before = face(id);
        assertTrue(WidgetTests.drawnPixels(before) > 100);
        assertEquals(30, WidgetProviderTime01.currentBatteryLevel);

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 70));
        shadowOf(Looper.getMainLooper()).idle();
        WidgetTests.runStartedService(app);
        assertEquals(70, WidgetProviderTime01.currentBatteryLevel);
        assertFalse(before.sameAs(face(id)));
    }
}
