/*
 * Keeps home-screen widgets of several themes current by rebuilding their views when the time,
 * battery level or weather needs a refresh. On creation it registers the screen receiver plus the
 * time and battery receivers. The time and battery listeners call startUpdateWidget, which sends
 * an intent back to this service, and onStartCommand then rebuilds every provider that has widgets
 * placed. Screen-off detaches the time and battery receivers and screen-on attaches them again.
 * Weather refreshes arrive through startUpdateWeather and also reschedule each theme's alarm.
 */
package app.selravio.launcher.theme.common.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import app.selravio.launcher.theme.circle.time.provider.WidgetProviderTime;
import app.selravio.launcher.theme.circle.time.provider.WidgetProviderTime01;
import app.selravio.launcher.theme.circle.time.provider.WidgetProviderWeather;
import app.selravio.launcher.theme.common.receiver.BatteryChangedReceiver;
import app.selravio.launcher.theme.common.receiver.BatteryChangedReceiver.OnBatteryChangeListener;
import app.selravio.launcher.theme.common.receiver.ScreenOnOffReceiver.OnScreenOnOffListener;
import app.selravio.launcher.theme.common.receiver.TimeChangedReceiver.OnTimeChangeListener;
import app.selravio.launcher.theme.common.receiver.ScreenOnOffReceiver;
import app.selravio.launcher.theme.common.receiver.TimeChangedReceiver;
import app.selravio.launcher.theme.common.utils.WidgetUtil;
import app.selravio.launcher.theme.diamond.battery.provider.WidgetProviderBattery;
import app.selravio.launcher.theme.diamond.battery.provider.WidgetProviderTime02;
import app.selravio.launcher.theme.diamond.battery.provider.WidgetProviderWeather01;
import app.selravio.launcher.theme.weather.utils.AlarmHelper;

import unnamed.Logger;

public class WidgetUpdateService extends Service {
	private static final String TAG = "WidgetUpdateService";

	private static final boolean DEG = false;

	/**
	 * The receivers are shared singletons. These fields only hold this service's reference and are
	 * filled in onCreate and registerReceivers.
	 */
	private ScreenOnOffReceiver mScreenOnOffReceiver;
	private TimeChangedReceiver mTimeChangedReceiver;
	private BatteryChangedReceiver mBatteryChangedReceiver;

	/**
	 * onStartCommand dispatches on these actions. An intent without one of them only starts the
	 * service.
	 */
	private static final String START_ACTION_UPDATE_TIME_WIDGET = "app.selravio.launcher.widget.ACTION_UPDATE_TIME_WIDGET";
	private static final String START_ACTION_UPDATE_WEATHER_WIDGET = "app.selravio.launcher.widget.ACTION_UPDATE_WEATHER_WIDGET";

	public WidgetUpdateService() {

	}

	/**
	 * Does nothing while any provider still has placed widgets, so removing one theme's last
	 * widget does not stop updates for another theme still on screen.
	 */
	public static void stopUpdateWidget(Context context) {
		if (context != null) {
			if (!hasWidgetRunning(context)) {
				context.stopService(new Intent(context,
						WidgetUpdateService.class));
				Logger.logDebug(TAG, "stopUpdateWidget");
			}
		}
	}

	/**
	 * Delivers the time action to onStartCommand, creating the service first if it is not running.
	 * The time and battery listeners call this for every event.
	 */
	public static void startUpdateWidget(Context context) {
		if (context != null) {
			Intent intent = new Intent(START_ACTION_UPDATE_TIME_WIDGET);
			intent.setComponent(new ComponentName(context,
					WidgetUpdateService.class));
			context.startService(intent);
		}
	}
	
	/**
	 * Delivers the weather action, which refreshes weather content and reschedules the weather
	 * alarms of providers with placed widgets.
	 */
	public static void startUpdateWeather(Context context) {
		if (context != null) {
			Intent intent = new Intent(START_ACTION_UPDATE_WEATHER_WIDGET);
			intent.setComponent(new ComponentName(context,
					WidgetUpdateService.class));
			context.startService(intent);
		}
	}

	/**
	 * Starts the service with no action. onCreate registers the receivers if the service is new,
	 * and onStartCommand then does nothing.
	 */
	public static void startWidgetUpdateService(Context context) {
		if (context != null) {
			context.startService(new Intent(context,
					WidgetUpdateService.class));
		}
	}

	/**
	 * Called from onCreate and on each screen-on. Listeners are attached only the first time,
	 * because the fields stay set after unRegisterReceivers. register runs every time but does
	 * nothing while already registered. Registering the time receiver calls its listener at once,
	 * so each screen-on queues a time update.
	 */
	final void registerReceivers() {
		if (mTimeChangedReceiver == null) {
			// The time and battery receivers get the application as their context. Each singleton
			// keeps whichever context first reaches getInstance.
			mTimeChangedReceiver = TimeChangedReceiver.getInstance(getApplication());
			mTimeChangedReceiver
					.setOnTimeChangeListener(new OnTimeChangeListener() {
						@Override
						public void onTimeChange() {
							startUpdateWidget(WidgetUpdateService.this);
						}
					});
		}
		mTimeChangedReceiver.register();
		if (mBatteryChangedReceiver == null) {
			mBatteryChangedReceiver = BatteryChangedReceiver
					.getInstance(getApplication());
			mBatteryChangedReceiver
					.setOnBatteryListener(new OnBatteryChangeListener() {
						@Override
						public void onBatteryChange(int level) {
							startUpdateWidget(WidgetUpdateService.this);
						}
					});
		}
		// Registering also delivers the current sticky battery broadcast to onReceive, which
		// triggers an update only when the level differs from the stored one.
		mBatteryChangedReceiver.register();
	}

	/**
	 * Leaves the screen receiver registered, so the next screen-on can restore the other two.
	 */
	final void unRegisterReceivers() {
		if (mTimeChangedReceiver != null) {
			mTimeChangedReceiver.unRegister();
		}
		if (mBatteryChangedReceiver != null) {
			mBatteryChangedReceiver.unRegister();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only by start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The screen receiver is registered only here and unregistered only in onDestroy. It
		// therefore outlives screen-off and controls the other two receivers.
		mScreenOnOffReceiver = ScreenOnOffReceiver.getInstance(getApplication());
		mScreenOnOffReceiver
				.setOnScreenOnOffListener(new OnScreenOnOffListener() {
					@Override
					public void onScreenOnOffChange(boolean on) {
						// Stop time and battery updates while the screen is off
						if (on) {
							registerReceivers();
						} else {
							unRegisterReceivers();
						}
					}
				});
		mScreenOnOffReceiver.register();
		registerReceivers();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After a sticky restart the system may pass a null intent. That leaves action null, so
		// neither branch runs and only the receivers set up in onCreate are active.
		String action = null;
		if (intent != null) {
			action = intent.getAction();
		}
		if (START_ACTION_UPDATE_TIME_WIDGET.equals(action)) {
			// Each of the eight providers is checked separately, and only those with placed
			// widgets are rebuilt. The checks run in order and do not depend on one another.
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(this);

			if (WidgetUtil.isWidgetRunning(appWidgetManager, this,
					WidgetProviderTime.class)) {
				Logger.logDebug(TAG, "Circle WidgetProviderTime running");
				// mBatteryChangedReceiver is already set because onCreate runs registerReceivers
				// first. The stored level is -1 until the battery receiver has passed one on.
				RemoteViews views = WidgetProviderTime.buildUpdate(this,
						mBatteryChangedReceiver.getBatteryLevel());
				ComponentName provider = new ComponentName(this,
						WidgetProviderTime.class);
				appWidgetManager.updateAppWidget(provider, views);
			} else {
				Logger.logDebug(TAG, "Circle WidgetProviderTime not running");
			}

			if (WidgetUtil.isWidgetRunning(appWidgetManager, this,
					WidgetProviderTime01.class)) {
				Logger.logDebug(TAG, "Circle WidgetProviderTime01 running");
				RemoteViews views = WidgetProviderTime01.buildUpdate(this);
				ComponentName provider = new ComponentName(this,
						WidgetProviderTime01.class);
				appWidgetManager.updateAppWidget(provider, views);
			} else {
				Logger.logDebug(TAG, "Circle WidgetProviderTime01 not running");
			}

			if (WidgetUtil.isWidgetRunning(appWidgetManager, this,
					WidgetProviderWeather.class)) {
				Logger.logDebug(TAG, "Circle WidgetProviderWeather running");
				// This provider pushes its own update, so no views are built here.
				WidgetProviderWeather.updateWidget(this);
			} else {
				Logger.logDebug(TAG, "Circle WidgetProviderWeather not running");
			}
			
			if (WidgetUtil.isWidgetRunning(appWidgetManager, this,
					WidgetProviderBattery.class)) {
				Logger.logDebug(TAG, "Diamond WidgetProviderBattery running");
				// Reads the same stored level as above, so both battery-aware providers show the
				// same value.
				RemoteViews views = WidgetProviderBattery.buildUpdate(this,
						mBatteryChangedReceiver.getBatteryLevel());
				ComponentName provider = new ComponentName(this,
						WidgetProviderBattery.class);
				appWidgetManager.updateAppWidget(provider, views);
			} else {
				Logger.logDebug(TAG, "Diamond WidgetProviderBattery not running");
			}
			
			if (WidgetUtil.isWidgetRunning(appWidgetManager, this,
					WidgetProviderTime02.class)) {
				Logger.logDebug(TAG, "Diamond WidgetProviderTime02 running");
				RemoteViews views = WidgetProviderTime02.buildUpdate(this);
				ComponentName provider = new ComponentName(this,
						WidgetProviderTime02.class);
				appWidgetManager.updateAppWidget(provider, views);
			} else {
				Logger.logDebug(TAG, "Diamond WidgetProviderTime02 not running");
			}
			
			if (WidgetUtil.isWidgetRunning(appWidgetManager, this,
					app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime.class)) {
				Logger.logDebug(TAG, "simple WidgetProviderTime running");
				RemoteViews views = app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime
						.buildUpdate(this);
				ComponentName provider = new ComponentName(this,
						app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime.class);
				appWidgetManager.updateAppWidget(provider, views);
			} else {
				Logger.logDebug(TAG, "simple WidgetProviderTime not running");
			}

			if (WidgetUtil.isWidgetRunning(appWidgetManager, this,
					app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime01.class)) {
				Logger.logDebug(TAG, "simple WidgetProviderTime01 running");
				RemoteViews views = app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime01
						.buildUpdate(this, mBatteryChangedReceiver.getBatteryLevel());
				ComponentName provider = new ComponentName(this,
						app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime01.class);
				appWidgetManager.updateAppWidget(provider, views);
			} else {
				Logger.logDebug(TAG, "simple WidgetProviderTime01 not running");
			}

			if (WidgetUtil.isWidgetRunning(appWidgetManager, this,
					app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime02.class)) {
				Logger.logDebug(TAG, "simple WidgetProviderTime02 running");
				app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime02
						.updateWidget(this);
			} else {
				Logger.logDebug(TAG, "simple WidgetProviderTime02 not running");
			}

		} else if (START_ACTION_UPDATE_WEATHER_WIDGET.equals(action)) {
			// Only the three weather-capable providers are refreshed here. Each one passes true
			// and then reschedules its own alarm action, and a provider without placed widgets
			// gets no reschedule.
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(this);

			if (WidgetUtil.isWidgetRunning(appWidgetManager, this,
					WidgetProviderWeather.class)) {
				Logger.logDebug(TAG, "circle WidgetProviderWeather running");
				WidgetProviderWeather.updateWidget(this, true);
				AlarmHelper.rescheduleAlarm(this,
						"com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_CIRCLe");
			} else {
				Logger.logDebug(TAG, "circle WidgetProviderWeather not running");
			}
			
			if (WidgetUtil.isWidgetRunning(appWidgetManager, this,
					WidgetProviderWeather01.class)) {
				Logger.logDebug(TAG, "Diamond WidgetProviderWeather01 running");
				WidgetProviderWeather01.updateWeather(this);
				AlarmHelper.rescheduleAlarm(this,
						"com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_DIAMOND");
			} else {
				Logger.logDebug(TAG, "Diamond WidgetProviderWeather01 not running");
			}
			
			if (WidgetUtil.isWidgetRunning(appWidgetManager, this,
					app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime02.class)) {
				Logger.logDebug(TAG, "simple WidgetProviderTime02 running");
				app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime02
						.updateWidget(this, true);
				AlarmHelper.rescheduleAlarm(this,
						"com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_SIMPLE");
			} else {
				Logger.logDebug(TAG, "simple WidgetProviderTime02 not running");
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which restores
		// the receivers through onCreate.
		return START_STICKY;
	}

	/**
	 * Stops at the first provider class with placed widgets. The list covers all nine provider
	 * classes this service updates, including the diamond weather provider that only the weather
	 * action refreshes.
	 */
	private static boolean hasWidgetRunning(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		if (WidgetUtil.isWidgetRunning(appWidgetManager, context,
				WidgetProviderBattery.class)
				|| WidgetUtil.isWidgetRunning(appWidgetManager, context,
						WidgetProviderTime02.class)
				|| WidgetUtil.isWidgetRunning(appWidgetManager, context,
						WidgetProviderWeather01.class)
				|| WidgetUtil.isWidgetRunning(appWidgetManager, context,
						WidgetProviderTime.class)
				|| WidgetUtil.isWidgetRunning(appWidgetManager, context,
						WidgetProviderTime01.class)
				|| WidgetUtil.isWidgetRunning(appWidgetManager, context,
						WidgetProviderWeather.class)
				|| WidgetUtil.isWidgetRunning(appWidgetManager, context,
						app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime.class)
				|| WidgetUtil.isWidgetRunning(appWidgetManager, context,
						app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime01.class)
				|| WidgetUtil.isWidgetRunning(appWidgetManager, context,
						app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime02.class)) {
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// Detaches all three receivers. Each unRegister is skipped if that receiver is already
		// unregistered.
		super.onDestroy();
		if (mScreenOnOffReceiver != null) {
			mScreenOnOffReceiver.unRegister();
		}
		unRegisterReceivers();
	}
}
