/*
 * Keeps a battery widget current by refreshing it whenever the time or battery state changes. On
 * creation the service registers a time receiver and a battery receiver whose callbacks send this
 * service a start request carrying the update action. Each such request rebuilds the widget views
 * from the battery receiver's stored level and pushes them to every placed instance of the
 * provider. The static start and stop helpers are the entry points, and stopping unregisters both
 * receivers.
 */
package app.selravio.launcher.theme.diamond.battery.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import app.selravio.launcher.theme.diamond.battery.provider.WidgetProviderBattery;
import app.selravio.launcher.theme.diamond.battery.receiver.BatteryChangedReceiver;
import app.selravio.launcher.theme.diamond.battery.receiver.TimeChangedReceiver;

public class UpdateService extends Service {

    /**
     * Only start intents carrying exactly this action redraw the widget; any other action, or a
     * null intent, is accepted but ignored.
     */
    private static final String START_ACTION_UPDATE_TIME_WIDGET = "app.selravio.launcher.widget.ACTION_UPDATE_TIME_WIDGET";

    private TimeChangedReceiver mTimeChangedReceiver = null;
    private BatteryChangedReceiver mBatteryChangedReceiver = null;
    public static void stopUpdateTime(Context context) {
        if (context != null)
            context.stopService(new Intent(context, UpdateService.class));
    }

    /**
     * The explicit component makes the action reach this service. The first call creates the
     * service and runs onCreate, and every call then delivers one onStartCommand.
     */
    public static void startUpdateTime(Context context) {
        if (context != null) {
            Intent update = new Intent(START_ACTION_UPDATE_TIME_WIDGET);
            update.setComponent(new ComponentName(context, UpdateService.class));
            context.startService(update);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTimeChangedReceiver = TimeChangedReceiver.getInstance(this.getApplication());
        // The listener is set before register so a broadcast arriving right after registration
        // already has a callback.
        mTimeChangedReceiver.setOnTimeChangeListener(new TimeChangedReceiver.OnTimeChangeListener() {
            @Override
            public void onTimeChange() {
                // The callback goes through startService rather than drawing directly, so every
                // refresh follows the single path in onStartCommand.
                UpdateService.startUpdateTime(UpdateService.this);
            }
        });
        mTimeChangedReceiver.register();

        mBatteryChangedReceiver = BatteryChangedReceiver.getInstance(this.getApplication());
        mBatteryChangedReceiver.setOnBatteryListener(new BatteryChangedReceiver.OnBatteryChangeListener() {
            @Override
            public void onBatteryChange(int level) {
                UpdateService.startUpdateTime(UpdateService.this);
            }
        });

        mBatteryChangedReceiver.register();
    }


    @Override
    public int onStartCommand(Intent intent, int flag, int id) {
        // A sticky service restarted by the system receives a null intent, so the null check keeps
        // the action comparison from failing.
        String action = intent != null ? intent.getAction() : null;
        if (START_ACTION_UPDATE_TIME_WIDGET.equals(action)) {
            // The level comes from the receiver's stored value, not from the listener argument, so
            // time-triggered refreshes show it too.
            RemoteViews widgetview =WidgetProviderBattery.buildUpdate(this,mBatteryChangedReceiver.getBatteryLevel());
            ComponentName thisWidget = new ComponentName(this, WidgetProviderBattery.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            manager.updateAppWidget(thisWidget, widgetview);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops callbacks that would otherwise start the service again after it has
        // stopped.
        if (mTimeChangedReceiver != null)
            mTimeChangedReceiver.unRegister();
        if (mBatteryChangedReceiver != null)
            mBatteryChangedReceiver.unRegister();
    }
}
