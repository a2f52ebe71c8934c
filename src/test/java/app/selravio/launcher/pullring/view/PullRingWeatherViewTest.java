/*
 * Checks that the pull ring's weather panel, inflated on its own, fills its city, temperature,
 * status and forecast fields from a stub server, then picks up a changed location setting. The
 * test drives three refresh paths in turn: the load that follows inflation, WeatherHelper's update
 * alarm, and the force-sync item in the weather settings the panel opens. Each step polls a panel
 * field with waitFor until the new city or forecast shows, so the asserts never race the fetch.
 * setUp resets weather state and recorded starts before starting the server, and tearDown stops
 * that server after every test.
 */
package app.selravio.launcher.pullring.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.theme.common.WidgetTests;
import app.selravio.launcher.theme.weather.SettingsActivity;
import app.selravio.launcher.theme.weather.WeatherTests;
import app.selravio.launcher.theme.weather.utils.WeatherHelper;
import app.selravio.launcher.theme.weather.utils.WeatherUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The pull ring's weather panel, fed by WeatherHelper: today's weather and six forecast days,
 * refreshed by its alarm and by "Refresh now" in the settings it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PullRingWeatherViewTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        WeatherTests.resetWeather();
        app = RuntimeEnvironment.getApplication();
        WidgetTests.clearStarts(app);
        // The server is kept in a field so tearDown can stop it, which JUnit runs even when the
        // test fails partway.
        server = StoreTests.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void panelShowsWeatherAndRefreshes() throws Exception {
        // Location and unit are set before the panel is inflated, so they are already in place for
        // its first load.
        WeatherUtil.setWeatherLocationSetting(app.getContentResolver(), "Tokyo,1850147");
        WeatherUtil.setWeatherTempUnitSetting(app.getContentResolver(), "C");
        final View panel = LayoutInflater.from(app).inflate(R.layout.layout_pull_ring_weather, null);
        // The seventh day's field is the one waited on; it holds a slash only once its min/max
        // pair is shown, so the forecast has arrived when it does.
        WeatherTests.waitFor("forecast", () -> text(panel, R.id.tv_seventh_day_temperature).contains("/"));
        assertEquals("Tokyo", text(panel, R.id.tv_city));
        assertEquals("22℃", text(panel, R.id.tv_temperature));
        assertEquals("Clouds", text(panel, R.id.tv_weather_status));
        // tomorrow 19.1 to 22.0 C, sent in Fahrenheit and shown in Celsius
        assertEquals("19℃/22℃", text(panel, R.id.tv_next_day_temperature));

        // the update alarm reaches WeatherHelper, which fetches the (new) city's weather
        WeatherUtil.setWeatherLocationSetting(app.getContentResolver(), "Cairo,360630");
        // The alarm's PendingIntent is sent directly instead of waiting out the schedule, so the
        // Cairo refresh is triggered at once.
        WeatherTests.alarmFor(app, WeatherHelper.ACTION_ALARM_UPDATE_WEATHER).operation.send();
        WeatherTests.waitFor("alarm refresh", () -> text(panel, R.id.tv_city).equals("Cairo"));
        assertEquals("31℃", text(panel, R.id.tv_temperature));

        // a tap opens the weather settings for the pull ring; there "Refresh now" refreshes it
        panel.findViewById(R.id.layout_current_weather).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(4, open.getIntExtra("theme", -1));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // Sydney is set only after the settings screen is up, so it can reach the panel only
        // through the force-sync item, not through the alarm refresh already done.
        WeatherUtil.setWeatherLocationSetting(app.getContentResolver(), "Sydney,2147714");
        ListView list = settings.getListView();
        // The list rows are matched to the force-sync preference by identity, and clicking that
        // row with its index as both position and id stands in for a tap.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == settings.findPreference(app.getString(R.string.pref_key_sync_force))) {
                list.performItemClick(null, i, i);
            }
        }
        WeatherTests.waitFor("refresh now", () -> text(panel, R.id.tv_city).equals("Sydney"));
    }
}
