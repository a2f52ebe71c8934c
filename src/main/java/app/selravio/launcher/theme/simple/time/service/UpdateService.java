/*
 * Keeps the time widget current with a started service that listens for time changes and answers
 * each one by sending itself an update intent; handling that intent rebuilds the views and pushes
 * them to every instance of WidgetProviderTime. startUpdateTime both starts the service and asks
 * for one refresh, and stopUpdateTime stops it, which lets onDestroy unregister the listener.
 * Returning START_STICKY asks the system to recreate the service if it is killed.
 */
package app.selravio.launcher.theme.simple.time.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime;
import app.selravio.launcher.theme.simple.time.receiver.TimeChangedReceiver;
import app.selravio.launcher.theme.simple.time.receiver.TimeChangedReceiver.OnTimeChangeListener;

public class UpdateService extends Service {
    private static final String START_ACTION_UPDATE_TIME_WIDGET = "app.selravio.launcher.widget.ACTION_UPDATE_TIME_WIDGET";

    private TimeChangedReceiver mTimeChangedReceiver;

    /**
     * A null context is ignored. The explicit component sends the intent only to this service, and
     * calling this while the service already runs just delivers another onStartCommand, which
     * refreshes the widget once more.
     */
    public static void startUpdateTime(Context ctx) {
        if (ctx != null) {
            final Intent intent = new Intent(START_ACTION_UPDATE_TIME_WIDGET);
            final ComponentName cn = new ComponentName(ctx, UpdateService.class);
            intent.setComponent(cn);
            ctx.startService(intent);
        }
    }

    public static void stopUpdateTime(Context ctx) {
        if (ctx != null) {
            ctx.stopService(new Intent(ctx, UpdateService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mTimeChangedReceiver = TimeChangedReceiver.getInstance(this);
        mTimeChangedReceiver.setOnTimeChangeListener(new OnTimeChangeListener() {
            @Override
            public void onTimeChange() {
                // Each time change goes back through startUpdateTime, so all refreshes are done by
                // onStartCommand.
                startUpdateTime(UpdateService.this);
            }
        });
        mTimeChangedReceiver.register();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; it counts as no action, so nothing is
        // redrawn until the next update intent.
        String action = intent == null ? null : intent.getAction();
        if (START_ACTION_UPDATE_TIME_WIDGET.equals(action)) {
            RemoteViews updateRemoteViews = WidgetProviderTime.buildUpdate(this);

            ComponentName componentName = new ComponentName(this, WidgetProviderTime.class);
            AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(this);
            appWidgetMgr.updateAppWidget(componentName, updateRemoteViews);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mTimeChangedReceiver != null) {
            mTimeChangedReceiver.unRegister();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
