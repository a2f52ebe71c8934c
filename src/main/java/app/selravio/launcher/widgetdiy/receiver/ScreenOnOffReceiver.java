/*
 * Process-wide singleton that reports the screen turning on or off to one listener, passing true
 * for on and false for off. It only receives broadcasts between register and unregister, and the
 * registered flag stops repeated calls from registering or unregistering twice.
 */
package app.selravio.launcher.widgetdiy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenOnOffReceiver extends BroadcastReceiver {

    public interface ScreenStateListener {
        public void onScreenChanged(boolean onorOff);
    }

    private static ScreenOnOffReceiver instance = null;
    private IntentFilter filter;
    private Context context;
    private boolean registered;
    private ScreenStateListener listener;

    public static ScreenOnOffReceiver getInstance(Context context) {
        synchronized (ScreenOnOffReceiver.class) {
            if(instance == null) {
                // Only the first caller's context is kept, and it is used for every later register
                // and unregister.
                instance = new ScreenOnOffReceiver(context);
            }
        }
        return instance;
    }

    private ScreenOnOffReceiver(Context context) {
        this.context = context;
        registered = false;
        this.filter = new IntentFilter();
        this.filter.addAction(Intent.ACTION_SCREEN_ON);
        this.filter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    public void register() {
        if (context != null & !registered) {
            // Nothing is reported on registering, so the listener learns the screen state only at
            // the next change.
            context.registerReceiver(this, filter);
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
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (listener != null) {
                listener.onScreenChanged(true);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (listener != null) {
                listener.onScreenChanged(false);
            }
        }
    }

    public void setListener(ScreenStateListener listener) {
        this.listener = listener;
    }
}
