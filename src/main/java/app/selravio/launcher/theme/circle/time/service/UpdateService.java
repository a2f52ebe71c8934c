/*
 * Keeps a home-screen widget current by redrawing it whenever the minute ticks, the clock or zone
 * changes, or the battery level moves. onCreate wires the shared time and battery receivers to
 * listeners that call startUpdateTime, which sends this service an intent carrying its update
 * action. onStartCommand then builds the widget views from the last battery level and pushes them
 * to every instance of the provider. onDestroy unregisters both receivers, so stopUpdateTime ends
 * all updates.
 */
package app.selravio.launcher.theme.circle.time.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import app.selravio.launcher.theme.circle.time.provider.WidgetProviderTime;
import app.selravio.launcher.theme.circle.time.receiver.BatteryChangedReceiver;
import app.selravio.launcher.theme.circle.time.receiver.BatteryChangedReceiver.OnBatteryChangeListener;
import app.selravio.launcher.theme.circle.time.receiver.TimeChangedReceiver.OnTimeChangeListener;
import app.selravio.launcher.theme.circle.time.receiver.TimeChangedReceiver;

public class UpdateService extends Service {
	private static final String START_ACTION_UPDATE_MINARCH_WIDGET = "app.selravio.launcher.widget.ACTION_UPDATE_MINARCH_WIDGET";
	
	private TimeChangedReceiver mTimeChangedReceiver;
	private BatteryChangedReceiver mBatteryChangedReceiver;

	public static void stopUpdateTime(Context context) {
        if (context != null) {
            context.stopService(new Intent(context, UpdateService.class));
        }
    }

    /**
     * Sets the action and an explicit component so the intent reaches this service and passes the
     * check in onStartCommand. On a running service, startService only triggers another
     * onStartCommand.
     */
    public static void startUpdateTime(Context context) {
    	if (context != null) {
        	// start service
            Intent intent = new Intent(START_ACTION_UPDATE_MINARCH_WIDGET);
            intent.setComponent(new ComponentName(context, UpdateService.class));
            context.startService(intent);
        }
    }

	@Override
	public void onCreate() {
		super.onCreate();
        // The application context goes to the long-lived singleton so that it does not hold this
        // service. A recreated service replaces the earlier listener rather than adding a second
        // one.
        mTimeChangedReceiver = TimeChangedReceiver.getInstance(getApplication());
        mTimeChangedReceiver.setOnTimeChangeListener(new OnTimeChangeListener() {

            @Override
            public void onTimeChange() {
            	startUpdateTime(UpdateService.this);
            }
        });
        mTimeChangedReceiver.register();
        
        mBatteryChangedReceiver = BatteryChangedReceiver.getInstance(getApplication());
        mBatteryChangedReceiver.setOnBatteryListener(new OnBatteryChangeListener() {
            
            @Override
            public void onBatteryChange(int level) {
                startUpdateTime(UpdateService.this);
            }
        });
        mBatteryChangedReceiver.register();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from the system restarting this sticky service, and it causes no
		// redraw until the next broadcast.
		String action = intent != null ? intent.getAction() : null;
		if (START_ACTION_UPDATE_MINARCH_WIDGET.equals(action)) {
			// The level is -1 until the first battery broadcast has been seen with a listener set.
			RemoteViews views = WidgetProviderTime.buildUpdate(this, mBatteryChangedReceiver.getBatteryLevel());
			ComponentName widget = new ComponentName(this, WidgetProviderTime.class);
            AppWidgetManager.getInstance(this).updateAppWidget(widget, views);
		}
		return Service.START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimeChangedReceiver != null) {
            mTimeChangedReceiver.unRegister();
        }
        if (mBatteryChangedReceiver != null) {
            mBatteryChangedReceiver.unRegister();
        }
    }

}
