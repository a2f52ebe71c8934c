package app.selravio.launcher.theme.weather.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.selravio.launcher.R;

/**
 * The weather location setting. Its value is "" for the automatic location, else "name,id" as
 * LocationChooseDialog hands it back. A click opens that dialog; its "set_value" broadcast sets
 * the value (through the change listener) and "canceled" leaves it as it is.
 */
public class WeatherLocationPreference extends Preference {

	private static final String ACTION_SET_VALUE = "set_value";
	private static final String ACTION_CANCELED = "canceled";
	private static final String EXTRA_VALUE = "value";

	private boolean mRegistered = false;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregister();
			if (ACTION_SET_VALUE.equals(intent.getAction())) {
				String value = intent.getStringExtra(EXTRA_VALUE);
				if (value == null) {
					value = "";
				}
				if (callChangeListener(value)) {
					persistString(value);
					notifyChanged();
				}
			}
		}
	};

	public WeatherLocationPreference(Context context) {
		super(context);
	}

	public WeatherLocationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeatherLocationPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The city id of a stored value, "" for the automatic location.
	 */
	public static String getWoeidFromValue(String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		int comma = value.lastIndexOf(',');
		return comma < 0 ? "" : value.substring(comma + 1);
	}

	/**
	 * The city name of a stored value, or the automatic location's title.
	 */
	public static String getDisplayValue(Context context, String value) {
		if (TextUtils.isEmpty(value)) {
			return context.getString(R.string.pref_weather_location_automatic);
		}
		int comma = value.lastIndexOf(',');
		return comma < 0 ? value : value.substring(0, comma);
	}

	@Override
	protected void onClick() {
		super.onClick();
		register();
		getContext().startActivity(new Intent(getContext(), LocationChooseDialog.class));
	}

	@Override
	protected void onPrepareForRemoval() {
		unregister();
		super.onPrepareForRemoval();
	}

	private void register() {
		if (!mRegistered) {
			IntentFilter filter = new IntentFilter(ACTION_SET_VALUE);
			filter.addAction(ACTION_CANCELED);
			Context ctx = getContext().getApplicationContext();
			if (Build.VERSION.SDK_INT >= 33) {
				ctx.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				ctx.registerReceiver(mReceiver, filter);
			}
			mRegistered = true;
		}
	}

	private void unregister() {
		if (mRegistered) {
			getContext().getApplicationContext().unregisterReceiver(mReceiver);
			mRegistered = false;
		}
	}
}
