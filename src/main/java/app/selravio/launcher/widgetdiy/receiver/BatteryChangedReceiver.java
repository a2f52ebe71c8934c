/*
 * Process-wide singleton that watches ACTION_BATTERY_CHANGED and reports the battery level to one
 * listener, but only when it differs from the last value seen. register reads the sticky battery
 * intent that registerReceiver returns, so the level is known at once instead of on the next
 * broadcast. onReceive applies the same change check to later broadcasts.
 */
package app.selravio.launcher.widgetdiy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * BatteryChangedReceiver <br>
 * 电池电量更改的receiver <br>
 */
public class BatteryChangedReceiver extends BroadcastReceiver {
    public interface BatteryLevelListener {
        /**
         * @param electricity 电量
         */
        public void onLevelChanged(int electricity);
    }

    private static BatteryChangedReceiver instance = null;
    private Context context;
    private IntentFilter filter;
    private BatteryLevelListener listener;
    /**
     * -1 means no reading yet; getBatteryLevel returns it until register or a broadcast supplies a
     * level.
     */
    private int batteryLevel = -1;
    private boolean registered;

    public static BatteryChangedReceiver getInstance(Context context) {
        synchronized (BatteryChangedReceiver.class) {
            if (instance == null) {
                // The context from the first call is kept for good; contexts passed on later calls
                // are ignored.
                instance = new BatteryChangedReceiver(context);
            }
        }
        return instance;
    }

    private BatteryChangedReceiver(Context context) {
        this.context = context;
        this.registered = false;
        this.filter = new IntentFilter();
        this.filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    }

    public void register() {
        if (context != null & !registered) {
            Intent battery = context.registerReceiver(this, filter);

            if (battery != null) {
                // A missing level extra reads as 0. A first reading of 0 or more differs from -1,
                // so a listener set before register hears the current level at once; one set
                // afterwards must call getBatteryLevel.
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                if (batteryLevel != level) {
                    batteryLevel = level;
                    if (listener != null) {
                        listener.onLevelChanged(level);
                    }
                }
            }
            registered = true;
        }
    }

    public void unregister() {
        if (context != null && registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (batteryLevel != level) {
                batteryLevel = level;
                if (listener != null) {
                    listener.onLevelChanged(level);
                }
            }
        }
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setListener(BatteryLevelListener listener) {
        this.listener = listener;
    }
}
