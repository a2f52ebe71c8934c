/*
 * Turns the system minute tick, clock changes and time zone changes into one callback for a single
 * listener. One shared instance is created with the first context passed to getInstance. register
 * attaches it for those three actions and unRegister detaches it, each guarded by a flag so
 * repeated calls do nothing. Every matching broadcast reaches the listener, with no filtering of
 * repeats.
 */
package app.selravio.launcher.theme.circle.time.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TimeChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "TimeChangedReceiver";
    private static final boolean DEG = false;

    private static TimeChangedReceiver sInstance;

    private Context mContext;
    private IntentFilter mFilter;
    private boolean mRegistered;
    private OnTimeChangeListener mOnTimeChangeListener;

    public interface OnTimeChangeListener {

        public void onTimeChange();
    }

    private TimeChangedReceiver(Context context) {
        mContext = context;
        mRegistered = false;
        mFilter = new IntentFilter();
        // The minute tick is delivered only to receivers registered at runtime like this one, not
        // to ones declared in a manifest.
        mFilter.addAction(Intent.ACTION_TIME_TICK);
        mFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    public static TimeChangedReceiver getInstance(Context context) {
        // Locks on the battery receiver's class, so creating this instance and creating that one
        // are serialized on the same monitor.
        synchronized (BatteryChangedReceiver.class) {
            if (sInstance == null) {
                sInstance = new TimeChangedReceiver(context);
            }
        }
        return sInstance;
    }

    public void register() {
        if (mContext != null && !mRegistered) {
            mContext.registerReceiver(this, mFilter);
            mRegistered = true;
        }
    }

    public void unRegister() {
        // Skipping when not registered avoids the exception that unregisterReceiver throws for a
        // receiver it does not hold.
        if (mContext != null && mRegistered) {
            mContext.unregisterReceiver(this);
            mRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // All three actions lead to the same callback. With no listener set, the broadcast is
        // dropped.
        if (Intent.ACTION_TIME_TICK.equals(action)) {
            if (mOnTimeChangeListener != null) {
                mOnTimeChangeListener.onTimeChange();
            }
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            if (mOnTimeChangeListener != null) {
                mOnTimeChangeListener.onTimeChange();
            }
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            if (mOnTimeChangeListener != null) {
                mOnTimeChangeListener.onTimeChange();
            }
        }
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        mOnTimeChangeListener = listener;
    }
}
