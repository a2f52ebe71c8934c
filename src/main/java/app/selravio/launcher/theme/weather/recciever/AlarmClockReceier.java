/*
 * A single receiver instance forwards alarm changes to one listener. It listens for the system
 * alarm-changed action and the clock app's next-alarm action, and both call the same
 * onAlarmChange. A flag guards register and unRegister so that repeated calls do nothing, and the
 * two must be paired to attach and detach the receiver on the stored context.
 */
package app.selravio.launcher.theme.weather.recciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AlarmClockReceier extends BroadcastReceiver {
    private boolean mRegistered;
    private Context mContext;
    private IntentFilter mFilter;
    private static AlarmClockReceier sInstance;
    private static final String ALARM_CHANGED = "android.intent.action.ALARM_CHANGED";
    private static final String NEXT_ALARM_SETED = "com.android.deskclock.NEXT_ALARM_TIME_SET";

    private OnAlarmChangeListener mOnAlarmChangeListener;

    /**
     * The lock makes concurrent first calls create only one instance. The context from the first
     * call is kept, and later contexts are ignored.
     */
    public static AlarmClockReceier getInstance(Context context) {
        synchronized (AlarmClockReceier.class) {
            if (sInstance == null) {
                sInstance = new AlarmClockReceier(context);
            }
        }
        return sInstance;
    }

    private AlarmClockReceier(Context context) {
        mContext = context;
        mRegistered = false;
        mFilter = new IntentFilter();
        mFilter.addAction(ALARM_CHANGED);
        mFilter.addAction(NEXT_ALARM_SETED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both actions are treated alike, and with no listener set the event is dropped.
        if (ALARM_CHANGED.equals(action)) {
            if (mOnAlarmChangeListener != null) {
                mOnAlarmChangeListener.onAlarmChange();
            }
        } else if (NEXT_ALARM_SETED.equals(action)) {
            if (mOnAlarmChangeListener != null) {
                mOnAlarmChangeListener.onAlarmChange();
            }
        }
    }

    public void register() {
        // The flag stops a second registration, and in unRegister it avoids unregistering a
        // receiver that is not registered, which Android rejects with an exception.
        if (mContext != null && !mRegistered) {
            mContext.registerReceiver(this, mFilter);
            mRegistered = true;
        }
    }

    public void unRegister() {
        if (mContext != null && mRegistered) {
            mContext.unregisterReceiver(this);
            mRegistered = false;
        }
    }

    public interface OnAlarmChangeListener {
        public void onAlarmChange();
    }

    /**
     * Only one listener is held, so a new one replaces the old one and null turns forwarding off.
     */
    public void setOnAlarmChangeListener(OnAlarmChangeListener listener) {
        mOnAlarmChangeListener = listener;
    }
}
