/*
 * Relays battery broadcasts from one shared receiver to a single listener, passing a level only
 * when it differs from the previous one. getInstance builds the instance once, keeping the first
 * context it is given. register and unRegister attach and detach the receiver on that context,
 * with a flag making repeats harmless. getBatteryLevel returns the most recent level delivered,
 * letting callers read it between broadcasts.
 */
package app.selravio.launcher.theme.diamond.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "BatteryChangedReceiver";
    private static final boolean DEG = false;

    private static BatteryChangedReceiver sInstance;

    private Context mContext;
    private IntentFilter mFilter;
    private boolean mRegistered;
    /**
     * Holds -1 until a broadcast arrives while a listener is set. Only delivered levels are stored
     * here, so broadcasts received with no listener leave it unchanged.
     */
    private int mCurrentLevel = -1;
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
     * The context passed on any call after the first is ignored.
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
        // Since the battery broadcast is sticky, registration usually triggers an immediate
        // onReceive with the current level.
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

        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            if (mOnBatteryChangeListener != null) {
                // Defaults to 0 when the broadcast lacks the level extra.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                // only notify when the level actually changes
                if (mCurrentLevel != level) {
                    // Example: a run of 55, 55, 55, 54 notifies twice, with 55 and then 54.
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
