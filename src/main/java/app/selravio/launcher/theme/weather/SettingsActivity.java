/*
 * Weather settings screen that also serves as an app-widget configuration activity. onCreate
 * records the widget id and source theme code, puts a Done button in the action bar, builds the
 * preference list from XML and fills it from values WeatherUtil reads through the content
 * resolver. It also registers a receiver that updates the location summary. Sync frequency and
 * location are written back as soon as they change through one shared change listener. The
 * temperature unit is toggled in memory and saved only by Done, which also returns RESULT_OK and
 * starts a refresh routed by the theme code.
 */
package app.selravio.launcher.theme.weather;

import android.app.ActionBar;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.weather.location.WeatherLocationPreference;
import app.selravio.launcher.theme.weather.utils.AlarmHelper;
import app.selravio.launcher.theme.weather.utils.WeatherHelper;
import app.selravio.launcher.theme.weather.utils.WeatherUtil;

import unnamed.Logger;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "SettingsActivity";

	/**
	 * Stays INVALID_APPWIDGET_ID unless the activity was launched with the widget configure
	 * action.
	 */
	private int mNewWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private int mFromTheme = -1;

	public static final int THEME_0 = 0;
	public static final int THEME_1 = 1;
	public static final int THEME_2 = 2;
	public static final int THEME_DIY = 3;
	public static final int PULL_RING = 4;

	public static final String EXTRA_THEME = "theme";
	public static final String EXTRA_HAS_PROVIDER = "has_provider";
	/**
	 * Built lazily by buildListener and shared by every bound preference; despite its prefix it is
	 * an instance field.
	 */
	private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = null;
	/**
	 * Holds "C" or "F"; it is loaded in setupPreferencesScreen, flipped by clicks and persisted
	 * only when Done is pressed, so leaving any other way drops the toggles.
	 */
	private String tempUnitStatus = "F";

	public static final String ACTION_SET_AUTOMATIC_VALUE = "set_automatic_value";
	public static final String EXTRA_VALUE = "value";

	/**
	 * Sets the location summary to the EXTRA_VALUE string of each ACTION_SET_AUTOMATIC_VALUE
	 * broadcast; it is registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_SET_AUTOMATIC_VALUE.equals(action)) {
				setValue(intent.getStringExtra(EXTRA_VALUE));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())) {
				mNewWidgetId = intent.getIntExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
				Intent resultValue = new Intent().putExtra(
						AppWidgetManager.EXTRA_APPWIDGET_ID, mNewWidgetId);
				// A cancelled result is set up front, so backing out of configuration reports
				// RESULT_CANCELED with the widget id to the host.
				setResult(RESULT_CANCELED, resultValue);
			}
		}
		if (intent != null) {
			// Stays -1 when no theme extra is given. Only THEME_DIY and PULL_RING trigger weather
			// broadcasts and alarm changes; THEME_0-2 refresh the home weather widgets.
			mFromTheme = intent.getIntExtra(EXTRA_THEME, -1);
			Logger.logTagged(TAG, "mFromTheme:" + mFromTheme);
		}
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			setupActionBar(actionBar);
		}

		setupPreferencesScreen();

		IntentFilter iFilter = new IntentFilter(ACTION_SET_AUTOMATIC_VALUE);
		registerReceiver(mLocationReceiver, iFilter);

	}

	private void setValue(String value) {
		// The cast requires the location key to map to a WeatherLocationPreference in the XML.
		WeatherLocationPreference preference = (WeatherLocationPreference) findPreference(getString(R.string.pref_key_weather_location));
		preference.setSummary(value);
	}

	private void setupActionBar(ActionBar actionBar) {
		// Title and home icon are hidden so the custom Done button fills the action bar.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		Button done = (Button) getLayoutInflater().inflate(
				R.layout.include_ab_done, null);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The only place the toggled unit is written back.
				WeatherUtil.setWeatherTempUnitSetting(getContentResolver(),
						tempUnitStatus);

				int appWidgetId = mNewWidgetId;
				// Returns the id captured in onCreate, which is INVALID_APPWIDGET_ID when this was
				// not a configure launch.
				setResult(RESULT_OK,
						new Intent().putExtra(
								AppWidgetManager.EXTRA_APPWIDGET_ID,
								mNewWidgetId));
				startUpdateWidget();
				finish();
			}
		});
		actionBar.setCustomView(done);
	}

	private void startUpdateWidget() {
		// 3 and 4 are the values of THEME_DIY and PULL_RING; 0-2 are the home weather widgets.
		if (mFromTheme == 3 || mFromTheme == 4) {
			updateWeather();
		} else if (mFromTheme >= THEME_0 && mFromTheme <= THEME_2) {
			WidgetUpdateService.startUpdateWeather(this);
		}
	}

	/**
	 * Sets up the settings preferences screen and "bind" the preference views
	 * to their values.
	 */
	@SuppressWarnings("deprecation")
	private void setupPreferencesScreen() {
		// Add 'general' preferences, defined in the XML file
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);
		// The root is installed first so that addPreferencesFromResource adds the XML preferences
		// into it.
		setPreferenceScreen(root);
		addPreferencesFromResource(R.xml.pref_data_sync);

		Preference setLocationPref = findPreference(getString(R.string.pref_key_location_set));
		// Taken out up front and added back below only when WeatherUtil.hasProvider returns false.
		root.removePreference(setLocationPref);
		root.removePreference(setLocationPref);
		Preference refreshPref = findPreference(getString(R.string.pref_key_sync_force));

		setupRefreshNowOnClickListener(refreshPref);

		Preference intervalPref = findPreference(getString(R.string.pref_key_sync_frequency));
		bindPreferenceSummaryToValue(intervalPref);

		Preference pref = findPreference(getString(R.string.pref_key_weather_location));
		bindPreferenceSummaryToValue(pref);

		tempUnitStatus = WeatherUtil.getWeatherTempUnitSetting(getContentResolver());
		Preference tempUnitPref = findPreference(getString(R.string.pref_key_temp_unit));

		ListPreference listPref = (ListPreference) findPreference(getString(R.string.pref_key_sync_frequency));
		// The stored sync value must be one of the list's entry values; findIndexOfValue returns
		// -1 otherwise, and indexing the entries with -1 throws.
		int idx = listPref.findIndexOfValue(WeatherUtil
				.getWeatherSyncSetting(getContentResolver()));
		listPref.setSummary(listPref.getEntries()[idx]);
		listPref.setValueIndex(idx);

		Preference location = findPreference(getString(R.string.pref_key_weather_location));
		String locationSetting = WeatherUtil
				.getWeatherLocationSetting(getContentResolver());
		location.setSummary(WeatherLocationPreference.getDisplayValue(
				getApplicationContext(), locationSetting));

		bindPreferenceSwitchTempUnit(tempUnitPref);

		// With no provider, the location entry reappears and its click opens the system location
		// settings.
		if (!WeatherUtil.hasProvider(this)) {
			root.addPreference(setLocationPref);
			setupSetLocation(setLocationPref);
			bindPreferenceSummaryToValue(setLocationPref);
		}

		// The icon reflects the unit loaded above, and the click listener keeps it in step
		// afterwards.
		if ("C".equals(tempUnitStatus)) {
			tempUnitPref.setIcon(R.drawable.temp_unit_c);
		} else {
			tempUnitPref.setIcon(R.drawable.temp_unit_f);
		}
	}

	private void bindPreferenceSwitchTempUnit(Preference pref) {

		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A click flips only the icon and the in-memory unit; returning true marks the
				// click as handled.
				if ("C".equals(tempUnitStatus)) {
					preference.setIcon(R.drawable.temp_unit_f);
					tempUnitStatus = "F";
				} else {
					preference.setIcon(R.drawable.temp_unit_c);
					tempUnitStatus = "C";
				}
				return true;
			}
		});
	}

	private void setupRefreshNowOnClickListener(Preference meal) {
		meal.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The toast shows the preference's own title before the refresh starts.
				Toast.makeText(getApplicationContext(), preference.getTitle(),
						Toast.LENGTH_LONG).show();
				updateWeatherNow();
				return true;
			}
		});
	}

	private void setupSetLocation(Preference preference) {
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				goLocationSetting();
				return true;
			}
		});
	}

	private void goLocationSetting() {
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	private void updateWeatherNow() {
		// Uses the same theme-based routing as the Done button.
		startUpdateWidget();
	}

	private void updateWeather() {
		Intent intent = new Intent();
		intent.setAction("app.selravio.launcher.action.ACTION_ALARM_UPDATE_WEATHER");
		// The broadcast carries the RETRY result under the "Status" key.
		intent.putExtra("Status", WeatherHelper.RESULT.RETRY);
		sendBroadcast(intent);
	}

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The exact display
	 * format is dependent on the type of preference.
	 * 
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	@SuppressWarnings("deprecation")
	public void bindPreferenceSummaryToValue(Preference preference) {
		// The listener is created once, on the first binding, and reused for every later
		// preference.
		if (sBindPreferenceSummaryToValueListener == null) {
			buildListener();
		}

		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
	}

	private void buildListener() {
		if (sBindPreferenceSummaryToValueListener != null)
			return;

		sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object value) {
				// The new value must be non-null, since it is converted with toString.
				String stringValue = value.toString();

				if (preference.getKey().equals("sync_frequency")) {
					String oldVal = preference
							.getSharedPreferences()
							.getString(
									"sync_frequency",
									"-1");

					oldVal.equals(stringValue);
				}

				if (preference instanceof ListPreference) {
					// For list preferences, look up the correct display value in
					// the preference's 'entries' list.
					ListPreference listPreference = (ListPreference) preference;
					// An unknown value gives index -1; for example "abc" clears the summary and
					// stores null as the sync setting.
					int index = listPreference.findIndexOfValue(stringValue);
					// Set the summary to reflect the new value.
					preference.setSummary(index >= 0 ? listPreference
							.getEntries()[index] : null);

					WeatherUtil.setWeatherSyncSetting(getContentResolver(),
							index < 0 ? null : stringValue);

					// Reschedule sync alarm with new value
					rescheduleAlarm();
				} else if (preference instanceof WeatherLocationPreference) {
					// For location preferences, show the location's display value.
					String locString = stringValue;
					// The summary shows the display form of the value, while the raw string is
					// what gets stored.
					preference.setSummary(WeatherLocationPreference
							.getDisplayValue(preference.getContext(),
									locString));

					WeatherUtil.setWeatherLocationSetting(
							getContentResolver(), stringValue);

				} else {
					// For other preferences, set the summary to the value's
					// simple string representation.
					preference.setSummary(stringValue);
				}
				// Returning true lets the preference keep the new value.
				return true;
			}
		};
	}

	private void rescheduleAlarm() {
		if (mFromTheme == THEME_DIY || mFromTheme == PULL_RING) {
			AlarmHelper.rescheduleAlarm(this,
					"app.selravio.launcher.action.ACTION_ALARM_UPDATE_WEATHER");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Paired with the registration in onResume, so the listener is attached only while the
		// activity is in the foreground.
		prefs.unregisterOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws when the receiver is not registered; any such exception is
			// swallowed.
			unregisterReceiver(mLocationReceiver);
		} catch (Exception e) {
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

}
