/*
 * Forwards the system's per-minute tick, clock changes and time-zone changes to one callback. A
 * single instance is shared. register and unRegister add it to and remove it from the Context's
 * receivers, and setOnTimeChangeListener chooses who is told. The listener hears nothing unless
 * the receiver is registered.
 */
package app.selravio.launcher.theme.simple.time.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TimeChangedReceiver extends BroadcastReceiver {
    private static final boolean DEG = false;
    private static final String TAG = "TimeChangedReceiver";
    private Context mContext;
    /**
     * Tracks registration so register and unRegister can be called repeatedly; Android throws if a
     * receiver that is not registered is unregistered.
     */
    private boolean mRegistered;
    private IntentFilter mFilter;
    /**
     * Only one listener is held, so setting another replaces it and setting null silences
     * callbacks.
     */
    private OnTimeChangeListener mOnTimeChangeListener;
    private static TimeChangedReceiver sInstance;

    /**
     * On time change listener.
     */
    public interface OnTimeChangeListener {
        public void onTimeChange();
    }

    /**
     * The application Context of the first call is kept; later ones are ignored.
     */
    public static TimeChangedReceiver getInstance(Context context) {
        synchronized (TimeChangedReceiver.class) {
            if (sInstance == null) {
                sInstance = new TimeChangedReceiver(
                        context != null ? context.getApplicationContext() : null);
            }
            return sInstance;
        }
    }

    private TimeChangedReceiver(Context context) {
        mContext = context;
        mRegistered = false;
        mFilter = new IntentFilter();
        // ACTION_TIME_TICK is sent once a minute and reaches only receivers registered at run
        // time, which is why this receiver registers itself through a Context.
        mFilter.addAction(Intent.ACTION_TIME_TICK);
        mFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    public void register() {
        // A null Context, which comes from a null argument to the first getInstance call, makes
        // both register and unRegister do nothing.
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

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // All three actions lead to the same callback with no argument, so the listener cannot
        // tell them apart.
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
