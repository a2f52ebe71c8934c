/*
 * Activity shown as a dialog that lets the user pick a weather location by typing a city name.
 * Each text change is debounced through a Handler, and the delayed message runs a city search on
 * the shared weather client, whose results fill the adapter. Tapping a row broadcasts the choice
 * within this package as "set_value" and finishes, while leaving without a choice broadcasts
 * "canceled" from onPause. When the list is empty, its single row starts a device-location lookup
 * that broadcasts "set_automatic_value" and stores the city it finds.
 */
package app.selravio.launcher.theme.weather.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.weather.utils.AppWeatherClient;
import app.selravio.launcher.theme.weather.utils.WeatherUtil;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.ArrayList;
import java.util.List;

public class LocationChooseDialog extends Activity {
	/**
	 * Only a row click sets this to true, and onPause reads it to decide whether to report
	 * cancellation.
	 */
	private boolean mSelectedValue = false;
	private static final int MSG_QUERY = 0;
	private static final String TAG = "LocationChooseDialog";
	private static final long QUERY_DELAY_MILLIS = 500;

	private EditText mCityEditTv;
	private ListView mCityListView;
	private CityAdapter mAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The width fills the screen and the height wraps the content, and adjust-resize shrinks
		// the window when the soft keyboard appears.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The result stays canceled because the chosen value reaches its receivers through
		// broadcasts, not through an activity result.
		setResult(Activity.RESULT_CANCELED);
		setContentView(R.layout.dialog_weather_location_chooser);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!mSelectedValue) {
			try {
				// setPackage limits delivery to receivers in this app's package, and any exception
				// from sending is swallowed.
				sendBroadcast(new Intent("canceled").setPackage(getPackageName()));
			} catch (Exception e) {
				/** DO NOTHING **/
			}
		}
	}

	private void initUI() {
		mAdapter = new CityAdapter(this, new ArrayList<City>());
		mCityListView = (ListView) findViewById(R.id.city_list);
		mCityListView.setAdapter(mAdapter);
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For the automatic row this returns "" after starting the location lookup, so
				// "set_value" carries an empty value and the dialog closes while the lookup keeps
				// running.
				final String value = mAdapter.getPrefValueAt(position);
				sendBroadcast(new Intent("set_value").putExtra("value", value).setPackage(getPackageName()));
				// This is set before finish() so that the onPause that follows does not also
				// broadcast "canceled".
				mSelectedValue = true;
				LocationChooseDialog.this.finish();
			}
		});

		mCityEditTv = (EditText) findViewById(R.id.location_query);
		mCityEditTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A new edit replaces the pending query, so the search runs on the current text
				// 500 ms after the last edit.
				mRestartLoaderHandler.removeMessages(MSG_QUERY);
				// Clearing at once makes the adapter show the automatic row, and a search for the
				// empty text is still queued.
				if (TextUtils.isEmpty(s)) {
					mAdapter.clear();
				}
				mRestartLoaderHandler.sendMessageDelayed(mRestartLoaderHandler
						.obtainMessage(MSG_QUERY, s.toString()),
						QUERY_DELAY_MILLIS);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * This is created with the activity on the main thread, so search() runs there, and msg.obj
	 * carries the query text.
	 */
	private Handler mRestartLoaderHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_QUERY:
				search((String) msg.obj);
				break;
			}
		}
	};

	private void search(String city) {
		// With no client, the query is dropped silently.
		WeatherClient client = AppWeatherClient.getInstance(LauncherApp.getInstance()).getClient();
		if (client != null) {
			client.searchCity(city, new WeatherClient.CityEventListener() {

				@Override
				public void onCityListRetrieved(List<City> cityList) {
					// Each result list replaces the previous one, and an empty list brings back
					// the automatic row. Connection and weather errors leave the list as it was.
					mAdapter.clear();
					mAdapter.addAll(cityList);
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onConnectionError(Throwable arg0) {
					return;
				}

				@Override
				public void onWeatherError(WeatherLibException wle) {
					return;
				}

			});
		}
	}

	/**
	 * The same list object goes to ArrayAdapter, so its clear and addAll change the cityList that
	 * getCount, getItem and getView read.
	 */
	static class CityAdapter extends ArrayAdapter<City> {
		private List<City> cityList;
		private Context ctx;

		public CityAdapter(Context context, List<City> cities) {
			super(context, R.layout.list_item_weather_location_result, cities);
			cityList = cities;
			ctx = context;
		}

		// An empty list still shows one "automatic location" row.
		@Override
		public int getCount() {
			return Math.max(1, cityList.size());
		}

		@Override
		public City getItem(int position) {
			// Position 0 of an empty list is the automatic row, which has no City, so it has a
			// null item and an id of -1.
			if (position == 0 && cityList.size() == 0) {
				return null;
			}
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			if (position == 0 && cityList.size() == 0) {
				return -1;
			}
			// The id is the hash of the city's id string, so two distinct ids can share the same
			// value.
			return cityList.get(position).getId().hashCode();
		}

		public String getPrefValueAt(int pos) {
			if (pos == 0 && cityList.size() == 0) {
				AutomaticLocation(ctx);
				return "";
			}
			City city = cityList.get(pos);
			// A city named "Rome" with id "123" gives "Rome,123".
			return city.getName() + "," + city.getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so the row layout must provide both text1 and text2.
			convertView = convertView != null ? convertView : LayoutInflater
					.from(ctx).inflate(
							R.layout.list_item_weather_location_result,
							parent, false);
			if (position == 0 && cityList.size() == 0) {
				((TextView) convertView.findViewById(android.R.id.text1))
						.setText(R.string.pref_weather_location_automatic);
				((TextView) convertView.findViewById(android.R.id.text2))
						.setText(R.string.pref_weather_location_automatic_description);
			} else {
				City city = cityList.get(position);
				((TextView) convertView.findViewById(android.R.id.text1))
						.setText(city.getName());
				((TextView) convertView.findViewById(android.R.id.text2))
						.setText(city.getCountry());
			}
			return convertView;
		}

		private void AutomaticLocation(Context context) {
			final Toast toast = Toast.makeText(ctx,
					context.getString(R.string.locating), Toast.LENGTH_LONG);
			toast.show();
			// A null provider means no location source is available, and the "locating" toast
			// stays up beside the error toast.
			final String provider = WeatherUtil.getBestProvider(context);
			if (provider == null) {
				refreshWidgetErrorStatus(context, R.string.weather_no_location);
				return;
			}
			WeatherClient client = AppWeatherClient.getInstance(context)
					.getClient();
			if (client != null) {

				try {
					client.searchCityByLocation(provider,
							new WeatherClient.CityEventListener() {

								@Override
								public void onCityListRetrieved(
										List<City> cityList) {
									// Only the first city is used. The toast is canceled, the name
									// is broadcast, and the setting is saved in the same "name,id"
									// form that getPrefValueAt returns.
									if (cityList != null && cityList.size() > 0) {
										toast.cancel();
										Intent intent = new Intent("set_automatic_value").
												putExtra("value", cityList.get(0).getName()).
												setPackage(context.getPackageName());
										// getContext() is the context given to the adapter, the
										// same one passed in here.
										getContext().sendBroadcast(intent);
										
										WeatherUtil
												.setWeatherLocationSetting(context
														.getContentResolver(),
														cityList.get(0)
																.getName()
																+ ","
																+ cityList
																		.get(0)
																		.getId());
									} else {
										refreshWidgetErrorStatus(context,
												R.string.weather_no_data);
									}
								}

								@Override
								public void onWeatherError(
										WeatherLibException arg0) {
									refreshWidgetErrorStatus(context,
											R.string.weather_no_data);
								}

								@Override
								public void onConnectionError(Throwable arg0) {
									refreshWidgetErrorStatus(context,
											R.string.weather_no_network);
								}
							});
				} catch (LocationProviderNotFoundException | SecurityException e) {
					refreshWidgetErrorStatus(context,
							R.string.weather_no_location);
				}
			}
		}

		/**
		 * It only shows a long toast with the given string resource.
		 */
		private static void refreshWidgetErrorStatus(Context context, int message) {
			Toast.makeText(context, context.getString(message),
					Toast.LENGTH_LONG).show();
		}

		public void setCityList(List<City> cityList) {
			this.cityList = cityList;
		}
	}
}
