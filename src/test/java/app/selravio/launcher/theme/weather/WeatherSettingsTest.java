/*
 * Exercises the weather SettingsActivity through its preferences and the location chooser it
 * launches, against a stub server started per test and stopped after it. setUp resets the weather
 * singletons and clears recorded starts before building the activity, so each test sees only the
 * values and starts it causes. Taps go through item clicks on the preference ListView, saved
 * values are read through WeatherUtil and the ContentResolver, and the location tests wait on the
 * main looper for the server's answers.
 */
package app.selravio.launcher.theme.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.theme.common.WidgetTests;
import app.selravio.launcher.theme.weather.location.LocationChooseDialog;
import app.selravio.launcher.theme.weather.utils.WeatherUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/**
 * Weather settings as opened from a weather widget: units, update interval, and the location
 * chooser searching the weather service by name and by the device's location.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsTest {
    /**
     * The action the screen uses to ask the widget service for a refresh, compared with the
     * actions of started services.
     */
    private static final String UPDATE_WEATHER = "app.selravio.launcher.widget.ACTION_UPDATE_WEATHER_WIDGET";
    private Application app;
    private StubServer server;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        // Static singletons and cached results would otherwise carry over between tests in the
        // same JVM.
        WeatherTests.resetWeather();
        app = RuntimeEnvironment.getApplication();
        // Called before the activity is built, so earlier starts cannot be mistaken for ones this
        // screen asks for.
        WidgetTests.clearStarts(app);
        server = StoreTests.startServer(app);
        // The activity is built after the server has started, so its first requests can reach it.
        settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("theme", 1)).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start its own.
        server.stop();
    }

    private Preference pref(int key) {
        // Preferences are found by the string resource that holds their key.
        return settings.findPreference(app.getString(key));
    }

    /** Taps a preference in the settings list, as the user does. */
    private void tap(int key) {
        ListView list = settings.getListView();
        // The preference is matched by identity and its position clicked, with the position also
        // passed as row id; if the key is absent nothing is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref(key)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** The action of the next service start the screen asked for, or null. */
    private String nextStartedAction() {
        // Consumes the next recorded start, so consecutive calls return starts in order and null
        // once none remain.
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getAction();
    }

    /** Opens the location chooser from the location preference. */
    private LocationChooseDialog openChooser() {
        tap(R.string.pref_key_weather_location);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationChooseDialog.class.getName(), chooser.getComponent().getClassName());
        return Robolectric.buildActivity(LocationChooseDialog.class, chooser).setup().get();
    }

    @Test
    public void unitsAndIntervalAreSaved() {
        Preference interval = pref(R.string.pref_key_sync_frequency);
        // A fresh settings screen shows the default interval of one hour.
        assertEquals("1 hour", interval.getSummary().toString());
        // Calling the change listener directly with 10800 seconds (3 hours) takes the same path as
        // picking from the list, which saves the value and updates the summary.
        interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "10800");
        assertEquals("10800", WeatherUtil.getWeatherSyncSetting(app.getContentResolver()));
        assertEquals("3 hours", interval.getSummary().toString());

        // "Refresh now" refreshes the home weather widgets
        tap(R.string.pref_key_sync_force);
        assertEquals(UPDATE_WEATHER, nextStartedAction());

        // the unit switches on each tap and is stored by Done, which refreshes the widgets
        String before = WeatherUtil.getWeatherTempUnitSetting(app.getContentResolver());
        // Each tap toggles between C and F; Done, the action bar's custom view, stores it, so the
        // expected unit is the opposite of the one read before.
        tap(R.string.pref_key_temp_unit);
        settings.getActionBar().getCustomView().performClick();
        assertEquals("C".equals(before) ? "F" : "C", WeatherUtil.getWeatherTempUnitSetting(app.getContentResolver()));
        assertEquals(UPDATE_WEATHER, nextStartedAction());
    }

    @Test
    public void chooserFindsCityByNameAndSavesIt() {
        assertEquals(app.getString(R.string.pref_weather_location_automatic),
                pref(R.string.pref_key_weather_location).getSummary().toString());
        LocationChooseDialog dialog = openChooser();
        // typed at a normal pace, the search is for the whole text ("s" would find Sydney too)
        EditText query = dialog.findViewById(R.id.location_query);
        // Each keystroke gets only 150 ms of looper time, and the 500 ms after the last one lets
        // the pending search for the full text run.
        for (String typed : new String[] {"s", "sp", "spr"}) {
            query.setText(typed);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        final ListView cities = dialog.findViewById(R.id.city_list);
        WeatherTests.waitFor("cities", () -> cities.getAdapter().getCount() > 1);
        // Row 0 is the automatic-location row, so exactly 2 rows mean one city was found; results
        // for a shorter query would have added more.
        assertEquals(2, cities.getAdapter().getCount());

        // Row 1 is the found city; the saved setting is the name and id joined by a comma, and the
        // summary shows the name alone.
        cities.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Springfield,4951788", WeatherUtil.getWeatherLocationSetting(app.getContentResolver()));
        assertEquals("Springfield", pref(R.string.pref_key_weather_location).getSummary().toString());
    }

    @Test
    public void chooserFindsCityByLocationOrSaysNoLocation() {
        // no location provider on: the automatic row only says so
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, row 0 can only report by toast that no location is available.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationChooseDialog dialog = openChooser();
        ListView cities = dialog.findViewById(R.id.city_list);
        cities.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.weather_no_location), ShadowToast.getTextOfLatestToast());

        // network location on, the device near London
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.48);
        here.setLongitude(-0.01);
        // simulateLocation gives the LocationManager this fix, so the automatic row has a position
        // to look up.
        shadowOf(lm).simulateLocation(here);
        // A new chooser is opened so it starts with the network provider on.
        dialog = openChooser();
        cities = dialog.findViewById(R.id.city_list);
        cities.performItemClick(null, 0, 0);
        // The lookup goes to the server, so the test waits for the saved setting instead of
        // checking it at once.
        WeatherTests.waitFor("the found city", () -> WeatherUtil.getWeatherLocationSetting(
                app.getContentResolver()).equals("London,2643743"));
        assertEquals("London", pref(R.string.pref_key_weather_location).getSummary().toString());
    }
}
