package app.selravio.launcher.widgetdiy;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.provider.CallLog;
import android.util.SparseArray;

import app.selravio.launcher.theme.weather.utils.WeatherHelper;
import app.selravio.launcher.utils.WeatherFormat;
import app.selravio.launcher.widgetdiy.provider.WidgetProvider;
import app.selravio.launcher.widgetdiy.provider.WidgetProvider1;
import app.selravio.launcher.widgetdiy.provider.WidgetProvider2;
import app.selravio.launcher.widgetdiy.provider.WidgetProvider3;
import app.selravio.launcher.widgetdiy.receiver.BatteryChangedReceiver;
import app.selravio.launcher.widgetdiy.receiver.ScreenOnOffReceiver;
import app.selravio.launcher.widgetdiy.receiver.TimeChangedReceiver;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import unnamed.DiyWidgetCallback;
import unnamed.IDiyWidgetService;
import unnamed.FileCacheUtils;
import unnamed.Logger;
import unnamed.StreamUtils;
import unnamed.TelephonyObserver;
import unnamed.Utils;
import unnamed.WidgetDiyPrefs;
import unnamed.WidgetElementHost;

/**
 * Keeps the DIY home widgets drawn: one WidgetElementHost per widget id, fed with the time,
 * battery, missed calls, unread SMS and weather as they change. The providers and the widget
 * pickers drive it with WIDGET_RELAYOUT, WIDGET_CHANGE and WIDGET_DELETE; clients bind it as
 * "app.selravio.launcher.diy_widget_service" for previews.
 */
public class DiyWidgetService extends Service implements
        TimeChangedReceiver.TimeChangeListener,
        BatteryChangedReceiver.BatteryLevelListener,
        ScreenOnOffReceiver.ScreenStateListener,
        WeatherHelper.WeatherObserver {

    private static final String TAG = "DiyWidgetService";

    public static final String ACTION_RELAYOUT = "app.selravio.launcher.widgetdiy.WIDGET_RELAYOUT";
    public static final String ACTION_CHANGE = "app.selravio.launcher.widgetdiy.WIDGET_CHANGE";
    public static final String ACTION_DELETE = "app.selravio.launcher.widgetdiy.WIDGET_DELETE";
    public static final String ACTION_BATTERY_TEST = "app.selravio.launcher.widgetdiy.BATTERY_TEST";
    public static final String ACTION_WEATHER_TEST = "app.selravio.launcher.widgetdiy.WEATHER_TEST";

    /** Message codes of WidgetElementHost. */
    private static final int MSG_REFRESH_ALL = 0;
    private static final int MSG_REFRESH_CALENDAR = 1;
    private static final int MSG_REFRESH_BATTERY = 2;
    private static final int MSG_REFRESH_WEATHER = 3;
    private static final int MSG_REFRESH_COMMUNICATION = 4;

    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    /**
     * What the widgets show. The hosts read it when a message reaches them.
     */
    public static class WidgetData {
        public long time;
        public int batteryLevel;
        public int volt;
        public int missedCalls;
        public int unreadSms;
        public WeatherFormat.WeatherInfo weatherInfo = new WeatherFormat.WeatherInfo();
    }

    private final SparseArray<WidgetElementHost> hosts = new SparseArray<WidgetElementHost>();
    private final WidgetData data = new WidgetData();
    private final RemoteCallbackList<DiyWidgetCallback> listeners = new RemoteCallbackList<DiyWidgetCallback>();

    private AppWidgetManager appWidgetManager;
    private TimeChangedReceiver timeReceiver;
    private BatteryChangedReceiver batteryReceiver;
    private ScreenOnOffReceiver screenReceiver;
    private ContentObserver communicationObserver;

    private final IDiyWidgetService.Stub binder = new IDiyWidgetService.Stub() {
        @Override
        public Bitmap getPreview(String widgetId) {
            WidgetElementHost host = new WidgetElementHost(DiyWidgetService.this, widgetId);
            host.setSize(1, 1);
            host.refreshData(MSG_REFRESH_ALL, data);
            // a preview host has no widget to push to: no reload of a missing layout for it
            host.removeCallbacksAndMessages(null);
            return host.getRenderedBitmap();
        }

        @Override
        public boolean hasWidget(String widgetId) {
            return widgetExists(widgetId);
        }

        @Override
        public boolean isWidgetActive(String widgetId) {
            for (int i = 0; i < hosts.size(); i++) {
                if (widgetId.equals(hosts.valueAt(i).getDataPath())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void registerListener(DiyWidgetCallback callback) {
            if (callback != null) {
                listeners.register(callback);
            }
        }

        @Override
        public void unregisterListener(DiyWidgetCallback callback) {
            if (callback != null) {
                listeners.unregister(callback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appWidgetManager = AppWidgetManager.getInstance(this);
        data.time = System.currentTimeMillis();
        updateCommunication();

        timeReceiver = TimeChangedReceiver.getInstance(getApplicationContext());
        timeReceiver.setListener(this);
        timeReceiver.register();

        batteryReceiver = BatteryChangedReceiver.getInstance(getApplicationContext());
        batteryReceiver.setListener(this);
        batteryReceiver.register();
        data.batteryLevel = Math.max(batteryReceiver.getBatteryLevel(), 0);
        data.volt = readVoltage();

        screenReceiver = ScreenOnOffReceiver.getInstance(getApplicationContext());
        screenReceiver.setListener(this);
        screenReceiver.register();

        communicationObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                updateCommunication();
                sendToAll(MSG_REFRESH_COMMUNICATION);
            }
        };
        try {
            getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, communicationObserver);
            getContentResolver().registerContentObserver(SMS_INBOX, true, communicationObserver);
        } catch (SecurityException e) {
            Logger.logError(TAG, "observe calls and sms", e);
        }

        WeatherHelper weather = WeatherHelper.getInstance(this);
        weather.addWeatherObserver(this);
        weather.loadCacheWeather(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        int id = intent != null ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID) : AppWidgetManager.INVALID_APPWIDGET_ID;

        if (ACTION_RELAYOUT.equals(action)) {
            if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                relayout(id);
            }
        } else if (ACTION_CHANGE.equals(action)) {
            if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                resize(id, intent.getExtras());
            }
        } else if (ACTION_DELETE.equals(action)) {
            if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                WidgetElementHost host = hosts.get(id);
                if (host != null) {
                    host.removeCallbacksAndMessages(null);
                    hosts.remove(id);
                }
                WidgetDiyPrefs.removeWidgetSettings(this, id);
            }
        } else if (ACTION_BATTERY_TEST.equals(action)) {
            onLevelChanged(batteryReceiver.getBatteryLevel());
        } else if (ACTION_WEATHER_TEST.equals(action)) {
            WeatherHelper.getInstance(this).updateWeather();
        } else {
            // Started again after the process went away: draw every placed widget anew.
            for (Class<?> provider : new Class<?>[] {WidgetProvider.class, WidgetProvider1.class,
                    WidgetProvider2.class, WidgetProvider3.class}) {
                for (int widgetId : appWidgetManager.getAppWidgetIds(new ComponentName(this, provider))) {
                    relayout(widgetId);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        timeReceiver.unregister();
        batteryReceiver.unregister();
        screenReceiver.unregister();
        getContentResolver().unregisterContentObserver(communicationObserver);
        WeatherHelper.getInstance(this).removeWeatherObserver(this);
        for (int i = 0; i < hosts.size(); i++) {
            hosts.valueAt(i).removeCallbacksAndMessages(null);
        }
        hosts.clear();
        listeners.kill();
        super.onDestroy();
    }

    /**
     * Builds the widget anew from the layout stored for it and draws it with the current data.
     */
    private void relayout(int widgetId) {
        WidgetElementHost old = hosts.get(widgetId);
        if (old != null) {
            old.removeCallbacksAndMessages(null);
        }
        String layout = WidgetDiyPrefs.getWidgetLayout(this, widgetId);
        WidgetElementHost host = new WidgetElementHost(this, appWidgetManager, widgetId, layout);
        hosts.put(widgetId, host);

        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        int width = WidgetDiyPrefs.getWidgetWidth(this, widgetId, dpToPx(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        int height = WidgetDiyPrefs.getWidgetHeight(this, widgetId, dpToPx(options, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
        host.setSize(Math.max(width, 1), Math.max(height, 1));
        send(host, MSG_REFRESH_ALL);
    }

    private void resize(int widgetId, Bundle options) {
        int width = dpToPx(options, AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = dpToPx(options, AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        WidgetDiyPrefs.saveWidgetWidth(this, widgetId, width);
        WidgetDiyPrefs.saveWidgetHeight(this, widgetId, height);
        WidgetElementHost host = hosts.get(widgetId);
        if (host == null) {
            relayout(widgetId);
        } else {
            host.setSize(Math.max(width, 1), Math.max(height, 1));
            send(host, MSG_REFRESH_ALL);
        }
    }

    private int dpToPx(Bundle options, String key) {
        int dp = options != null ? options.getInt(key, 0) : 0;
        return Utils.dpToPx(dp, getResources().getDisplayMetrics());
    }

    private void send(WidgetElementHost host, int what) {
        host.sendMessage(Message.obtain(host, what, data));
    }

    private void sendToAll(int what) {
        for (int i = 0; i < hosts.size(); i++) {
            send(hosts.valueAt(i), what);
        }
    }

    /**
     * Whether the widget's files are there: an asset folder, or a folder in the widget directory
     * or the theme root.
     */
    private boolean widgetExists(String widgetId) {
        if (widgetId.startsWith("assets:")) {
            InputStream in = null;
            try {
                in = getAssets().open(widgetId.substring(7) + "/widget.xml");
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                StreamUtils.closeStream(in);
            }
        }
        if (widgetId.startsWith("/")) {
            return new File(widgetId).exists();
        }
        return new File(FileCacheUtils.getInternalWidgetDir(), widgetId).exists()
                || new File(FileCacheUtils.getInternalThemeRoot(), widgetId).exists();
    }

    private int readVoltage() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null ? battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) : 0;
    }

    /**
     * Counts new missed calls and unread messages; without the permission a count stays 0.
     */
    private void updateCommunication() {
        data.missedCalls = TelephonyObserver.getMissedCallsCount(getContentResolver());
        data.unreadSms = TelephonyObserver.getUnreadMessageCount(getContentResolver());
    }

    @Override
    public void onTimeChanged() {
        data.time = System.currentTimeMillis();
        sendToAll(MSG_REFRESH_CALENDAR);
    }

    @Override
    public void onLevelChanged(int electricity) {
        data.batteryLevel = electricity;
        data.volt = readVoltage();
        sendToAll(MSG_REFRESH_BATTERY);
    }

    @Override
    public void onScreenChanged(boolean onorOff) {
        if (onorOff) {
            data.time = System.currentTimeMillis();
            updateCommunication();
            sendToAll(MSG_REFRESH_ALL);
        }
    }

    @Override
    public void onCurrentWeatherUpdated(WeatherHelper.RESULT result, CurrentWeather weather) {
        if (result == WeatherHelper.RESULT.SUCESSED && weather != null) {
            WeatherFormat.WeatherInfo info = data.weatherInfo;
            info.weatherId = weather.weather.currentCondition.getWeatherId();
            info.condition = weather.weather.currentCondition.getCondition();
            info.temp = String.valueOf((int) weather.weather.temperature.getTemp());
            sendToAll(MSG_REFRESH_WEATHER);
        }
    }

    @Override
    public void onForecastWeatherUpdated(WeatherHelper.RESULT result, WeatherForecast forecast) {
        if (result == WeatherHelper.RESULT.SUCESSED && forecast != null) {
            WeatherFormat.WeatherInfo info = data.weatherInfo;
            info.forecasts = forecast.getForecast();
            if (!info.forecasts.isEmpty()) {
                info.maxTemp = String.valueOf((int) info.forecasts.get(0).forecastTemp.max);
                info.minTemp = String.valueOf((int) info.forecasts.get(0).forecastTemp.min);
            }
            sendToAll(MSG_REFRESH_WEATHER);
        }
    }
}
