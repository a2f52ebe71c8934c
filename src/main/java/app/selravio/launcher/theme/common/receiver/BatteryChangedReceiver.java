/*
 * Tracks the battery level from the battery-changed broadcast and passes each new level to one
 * listener. One shared instance is created by the first getInstance call. register and unRegister
 * attach it to or detach it from the stored context, and mRegistered makes repeated calls do
 * nothing. The last level passed on is kept and can be read through getBatteryLevel.
 */
package app.selravio.launcher.theme.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BatteryChangedReceiver extends BroadcastReceiver {

    private static final boolean DEG = false;
    private static final String TAG = "BatteryChangedReceiver";

    private static BatteryChangedReceiver sInstance;

    private Context mContext;
    private boolean mRegistered;
    /**
     * Stays -1 until a level has been passed to a listener. It is stored only inside the listener
     * branch, so it remains -1 while no listener is set.
     */
    private int mCurrentLevel = -1;
    private IntentFilter mFilter;
    private OnBatteryChangeListener mOnBatteryChangeListener;

    public interface OnBatteryChangeListener {
        public void onBatteryChange(int level);
    }

    private BatteryChangedReceiver(Context context) {
        mContext = context;
        mRegistered = false;
        mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    }

    /**
     * The context is kept only from the call that creates the instance. Later callers get the same
     * object whatever context they pass.
     */
    public static BatteryChangedReceiver getInstance(Context context) {
        synchronized (BatteryChangedReceiver.class) {
            if (sInstance == null) {
                sInstance = new BatteryChangedReceiver(context);
            }
        }
        return sInstance;
    }

    public void register() {
        if (mContext != null && !mRegistered) {
            try {
                // An IllegalArgumentException here is caught and mRegistered stays false, so a
                // later register call tries again.
                mContext.registerReceiver(this, mFilter);
                mRegistered = true;
            } catch (IllegalArgumentException e) {

            }
        }
    }

    public void unRegister() {
        if (mContext != null && mRegistered) {
            try {
                mContext.unregisterReceiver(this);
                mRegistered = false;
            } catch (IllegalArgumentException e) {

            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            if (mOnBatteryChangeListener != null) {
                // A broadcast without a level extra reads as 0. For example, a stored -1 becomes 0
                // and the listener is called.
                int level = intent.getIntExtra("level", 0);
                // Only notify when the level actually changed
                if (mCurrentLevel != level) {
                    mOnBatteryChangeListener.onBatteryChange(level);
                    mCurrentLevel = level;
                }
            }
        }
    }

    public int getBatteryLevel() {
        return mCurrentLevel;
    }

    public void setOnBatteryListener(OnBatteryChangeListener listener) {
        mOnBatteryChangeListener = listener;
    }
}
