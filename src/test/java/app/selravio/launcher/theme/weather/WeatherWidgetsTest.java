/*
 * Adds weather widgets through the shadow widget manager, runs the service starts they request,
 * and waits on the main looper until the stub server's answers reach their views or drawn bitmaps.
 * setUp resets the weather singletons, starts the server and sets Fahrenheit, so each test begins
 * with no cached weather and F as the unit. Tests change location and unit through WeatherUtil and
 * then trigger an update. A view's text counts only while the view is visible.
 */
package app.selravio.launcher.theme.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.theme.circle.time.provider.WidgetProviderWeather;
import app.selravio.launcher.theme.common.ShadowProviderAppWidgetManager;
import app.selravio.launcher.theme.common.WidgetTests;
import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.diamond.battery.provider.WidgetProviderWeather01;
import app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime02;
import app.selravio.launcher.theme.weather.utils.AppWeatherClient;
import app.selravio.launcher.theme.weather.utils.WeatherIconMapperName;
import app.selravio.launcher.theme.weather.utils.WeatherUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The weather widgets fetching from the weather service (the stub server on loopback), their
 * periodic refresh and their error messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class WeatherWidgetsTest {
    /**
     * Action of the alarm the diamond widget schedules, used to find that alarm among the
     * AlarmManager's.
     */
    private static final String DIAMOND = "com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_DIAMOND";

    private Application app;
    private StubServer server;
    private ShadowProviderAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        WeatherTests.resetWeather();
        app = RuntimeEnvironment.getApplication();
        // A fresh widget manager per test, so ids and views from earlier tests are not seen.
        widgets = WidgetTests.freshWidgets(app);
        server = StoreTests.startServer(app);
        // Fahrenheit is set before any widget is added, so the first fetch is shown in F.
        WeatherUtil.setWeatherTempUnitSetting(app.getContentResolver(), "F");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int widgetId, int viewId) {
        View v = widgets.getViewFor(widgetId).findViewById(viewId);
        // A hidden view reads as null, so null means not shown and any string means visible with
        // that text.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    /** Adds the diamond weather widget and runs the service start it asks for. */
    private int addDiamond() {
        // createWidget returns the new id; the provider asks for a service start, which
        // runStartedService runs so the fetch begins.
        int id = widgets.createWidget(WidgetProviderWeather01.class, R.layout.widget_weather_layout);
        WidgetTests.runStartedService(app);
        return id;
    }

    @Test
    public void diamondWidgetShowsWeatherOfSavedCity() {
        WeatherUtil.setWeatherLocationSetting(app.getContentResolver(), "London,2643743");
        final int id = addDiamond();
        // weather_max holds the day's maximum, so the wait covers the forecast answer before the
        // current values are checked.
        WeatherTests.waitFor("weather", () -> text(id, R.id.weather_max) != null
                && !text(id, R.id.weather_max).isEmpty());
        // 11.2 C now; tomorrow 7.4 to 11.8 C; light rain (500)
        assertEquals("52°F", text(id, R.id.weather_temp));
        // 11.2 C is 11.2 × 9/5 + 32 = 52.16, shown as 52°F; 11.8 C gives 53.24, 53°F; 7.4 C gives
        // 45.32, 45°F; and in Celsius 11.2 shows as 11°C.
        assertEquals("Rain", text(id, R.id.weather_title));
        assertEquals("53°F", text(id, R.id.weather_max));
        assertEquals("45°F", text(id, R.id.weather_min));
        assertNotNull(text(id, R.id.weather_min_label));
        // A successful fetch leaves the error message view hidden.
        assertNull(text(id, R.id.error_message));
        ImageView icon = widgets.getViewFor(id).findViewById(R.id.weather_condition);
        // The icon is checked by the drawable resource it was created from, which must be w10d for
        // this condition.
        assertEquals(R.drawable.w10d, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // in Celsius after the unit setting changes; a tap opens the weather settings (theme 0)
        WeatherUtil.setWeatherTempUnitSetting(app.getContentResolver(), "C");
        // updateWeather starts a new fetch, and the wait polls until the redraw shows the
        // converted value.
        WidgetProviderWeather01.updateWeather(app);
        WeatherTests.waitFor("celsius", () -> "11°C".equals(text(id, R.id.weather_temp)));
        widgets.getViewFor(id).findViewById(R.id.widget_weather_layout_id).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getIntExtra("theme", -1));
    }

    @Test
    public void drawnWeatherWidgetsFetchAndRedraw() {
        WeatherUtil.setWeatherLocationSetting(app.getContentResolver(), "Paris,2988507");
        // Both drawn widgets are created before the requested start is run; the wait is on
        // AppWeatherClient holding both forecast and current weather, since these texts are drawn
        // rather than set on views.
        int circle = widgets.createWidget(WidgetProviderWeather.class, R.layout.widget_layout_weather);
        int simple = widgets.createWidget(WidgetProviderTime02.class, R.layout.widget_weather_plain_layout);
        WidgetTests.runStartedService(app);
        WeatherTests.waitFor("weather", () -> AppWeatherClient.getInstance(app).getForecast() != null
                && AppWeatherClient.getInstance(app).getCurrentWeather() != null);
        // Paris: 18.4 C (65 F), clear; beside the time
        String clock = DateFormat.is24HourFormat(app) ? "HH:mm" : "hh:mm";
        List<String> circleTexts = WidgetTests.drawnTexts(WidgetProviderWeather.class);
        // 18.4 C is 65.12 F, so the circle widget draws 65 without a unit, while the simple one
        // draws it as "temperature 65°F".
        assertTrue(circleTexts.toString(), circleTexts.contains("65") && circleTexts.contains("Clear"));
        WidgetTests.assertDrawnNow(circleTexts, clock);
        List<String> simpleTexts = WidgetTests.drawnTexts(WidgetProviderTime02.class);
        assertTrue(simpleTexts.contains("temperature 65°F"));
        WidgetTests.assertDrawnNow(simpleTexts, clock);
        WidgetTests.assertFaceShown((ImageView) widgets.getViewFor(circle).findViewById(R.id.widget_weather_cicle_background_img));
        WidgetTests.assertFaceShown((ImageView) widgets.getViewFor(simple).findViewById(R.id.theme_bitmap));

        // the service's weather update fetches the newly chosen city; Celsius is shown converted
        WeatherUtil.setWeatherLocationSetting(app.getContentResolver(), "Yakutsk,2013159");
        WeatherUtil.setWeatherTempUnitSetting(app.getContentResolver(), "C");
        Intent refresh = new Intent("app.selravio.launcher.widget.ACTION_UPDATE_WEATHER_WIDGET");
        // startCommand(0, 1) delivers the refresh Intent to a new WidgetUpdateService with start
        // id 1.
        Robolectric.buildService(WidgetUpdateService.class, refresh).create().startCommand(0, 1);
        final List<String> drawn = new ArrayList<String>();
        // Texts are collected across polls, so values drawn in different passes still count; the
        // wait ends once Fog, -35 and "temperature -35°C" have all appeared.
        WeatherTests.waitFor("cold weather", () -> {
            drawn.addAll(WidgetTests.drawnTexts(WidgetProviderWeather.class));
            drawn.addAll(WidgetTests.drawnTexts(WidgetProviderTime02.class));
            return drawn.contains("Fog") && drawn.contains("-35") && drawn.contains("temperature -35°C");
        });

        // the weather parts open the weather settings (one shared PendingIntent, see WeatherUtil)
        widgets.getViewFor(circle).findViewById(R.id.widget_weather_cicle_data_tv).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        widgets.getViewFor(simple).findViewById(R.id.place_container).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alarmRefreshesEverySyncPeriod() throws Exception {
        WeatherUtil.setWeatherLocationSetting(app.getContentResolver(), "London,2643743");
        WeatherUtil.setWeatherSyncSetting(app.getContentResolver(), "1800");
        // Taken before the widget is added, so the offset measured from it covers the whole
        // period.
        long before = System.currentTimeMillis();
        addDiamond();
        ShadowAlarmManager.ScheduledAlarm alarm = WeatherTests.alarmFor(app, DIAMOND);
        assertNotNull(alarm);
        long in = alarm.getTriggerAtMs() - before;
        // With a sync period of 1800 s, the trigger must fall 1,800,000 ms after this point, with
        // up to 10 s allowed for the add itself.
        assertTrue(in >= 1800 * 1000L && in < 1810 * 1000L);

        // the alarm reaches AlarmReceiver, which asks the service for a weather refresh
        shadowOf(app).clearStartedServices();
        // Started services were cleared first, so the next start read is the one the alarm causes;
        // send() fires the saved Intent and idle() delivers it.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("app.selravio.launcher.widget.ACTION_UPDATE_WEATHER_WIDGET", started.getAction());

        // "never" leaves no alarm
        WeatherUtil.setWeatherSyncSetting(app.getContentResolver(), "-1");
        // The Intent the alarm caused is fed back to the service with sync set to -1, after which
        // no alarm for the diamond action may remain.
        Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, 1);
        assertNull(WeatherTests.alarmFor(app, DIAMOND));
    }

    @Test
    public void errorsShowTheirMessages() {
        // unknown city
        WeatherUtil.setWeatherLocationSetting(app.getContentResolver(), "Nowhere,1");
        // An id the server does not know yields the location error text.
        final int id = addDiamond();
        final String unknown = app.getString(R.string.toast_get_location_error);
        WeatherTests.waitFor("unknown city", () -> unknown.equals(text(id, R.id.error_message)));

        // no network
        server.stop();
        // With the server stopped, the fetch for a valid city cannot connect and is reported as a
        // network error.
        WeatherUtil.setWeatherLocationSetting(app.getContentResolver(), "London,2643743");
        WidgetProviderWeather01.updateWeather(app);
        final String network = app.getString(R.string.toast_network_error);
        WeatherTests.waitFor("no network", () -> network.equals(text(id, R.id.error_message)));

        // automatic location without any location provider
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // An empty location setting selects automatic location; with both providers off, the error
        // is checked without waiting, so updateWeather must set it before returning.
        WeatherUtil.setWeatherLocationSetting(app.getContentResolver(), "");
        WidgetProviderWeather01.updateWeather(app);
        assertEquals(app.getString(R.string.toast_location_unavailable), text(id, R.id.error_message));
    }

    @Test
    public void weatherNameOfAnUnlistedIdIsNotAvailable() {
        // The test expects this id to map to the N/A name resource.
        assertEquals("N/A", app.getString(WeatherIconMapperName.getWeatherResource(app.getPackageName(), 906)));
    }
}
