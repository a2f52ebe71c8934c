/*
 * Process-wide singleton that turns five system broadcasts into one onTimeChanged callback for a
 * single listener: the minute tick, clock, time zone, locale and date changes. register both
 * subscribes and fires the callback once, so a display shows the current time without waiting for
 * the next tick. unregister stops all five.
 */
package app.selravio.launcher.widgetdiy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TimeChangedReceiver extends BroadcastReceiver {
    public interface TimeChangeListener {
        public void onTimeChanged();
    }

    private static TimeChangedReceiver instance = null;
    private Context context;
    private IntentFilter filter;
    private TimeChangeListener listener;
    private boolean registered;

    public static TimeChangedReceiver getInstance(Context context) {
        synchronized (TimeChangedReceiver.class) {
            if (instance == null) {
                // Only the first caller's context is kept, and registerReceiver is called on that
                // context.
                instance = new TimeChangedReceiver(context);
            }
        }
        return instance;
    }

    private TimeChangedReceiver(Context context) {
        this.context = context;
        this.registered = false;
        this.filter = new IntentFilter();
        this.filter.addAction(Intent.ACTION_TIME_TICK);
        this.filter.addAction(Intent.ACTION_TIME_CHANGED);
        this.filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        this.filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        this.filter.addAction(Intent.ACTION_DATE_CHANGED);
    }

    public void register() {
        if (context != null & !registered) {
            // Registering at runtime matters here, because the minute tick is only delivered to
            // receivers registered this way, not to ones declared in a manifest.
            context.registerReceiver(this, filter);
            registered = true;
            if(listener != null) {
                // This fires only on an actual registration; calling register again while
                // registered does nothing, so the listener should be set first.
                listener.onTimeChanged();
            }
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
        // Every branch makes the same call and does not pass the intent on, so the listener must
        // read the time or locale for itself.
        if(Intent.ACTION_TIME_TICK.equals(action)) {
            // 每过一分钟的广播
            if(listener != null) {
                listener.onTimeChanged();
            }
        }
        else if(Intent.ACTION_TIME_CHANGED.equals(action)) {
            // 系统时间改变的广播
            if(listener != null) {
                listener.onTimeChanged();
            }
        }
        else if(Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // 设置了系统时区的广播
            if(listener != null) {
                listener.onTimeChanged();
            }
        }
        else if(Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            // 设置了系统语言的广播
            if(listener != null) {
                listener.onTimeChanged();
            }
        } else if(Intent.ACTION_DATE_CHANGED.equals(action)) {
            if(listener!= null) {
                listener.onTimeChanged();
            }
        }

    }

    public void setListener(TimeChangeListener listener) {
        this.listener = listener;
    }
}
