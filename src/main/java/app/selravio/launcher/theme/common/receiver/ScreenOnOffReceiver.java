/*
 * Relays screen-on and screen-off broadcasts to one listener as true or false. One instance is
 * created by getInstance and keeps the context from that first call. register and unRegister use
 * mRegistered to skip repeated calls, and an IllegalArgumentException from the context leaves the
 * flag as it was.
 */
package app.selravio.launcher.theme.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenOnOffReceiver extends BroadcastReceiver {

	private static final boolean DEG = false;
	private static final String TAG = "ScreenOnOffReceiver";

	private Context mContext;
	private boolean mRegistered;
	private IntentFilter mFilter;
	private static ScreenOnOffReceiver sInstance;
	private OnScreenOnOffListener mOnScreenOnOffListener;

	public interface OnScreenOnOffListener {
		public void onScreenOnOffChange(boolean on);
	}

	public static ScreenOnOffReceiver getInstance(Context context) {
		synchronized (ScreenOnOffReceiver.class) {
			if (sInstance == null) {
				sInstance = new ScreenOnOffReceiver(context);
			}
		}
		return sInstance;
	}

	private ScreenOnOffReceiver(Context context) {
		mContext = context;
		mRegistered = false;
		mFilter = new IntentFilter();
		// These two actions reach receivers registered at run time, as this one is through
		// register, so the receiver must stay registered to hear them.
		mFilter.addAction(Intent.ACTION_SCREEN_ON);
		mFilter.addAction(Intent.ACTION_SCREEN_OFF);
	}

	public void register() {
		if (mContext != null && !mRegistered) {
			try {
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
		// Any other action is ignored. With no listener set, the event is dropped and not kept for
		// later.
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (mOnScreenOnOffListener != null) {
				mOnScreenOnOffListener.onScreenOnOffChange(true);
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			if (mOnScreenOnOffListener != null) {
				mOnScreenOnOffListener.onScreenOnOffChange(false);
			}
		}
	}
	
	public void setOnScreenOnOffListener(OnScreenOnOffListener listener) {
		mOnScreenOnOffListener = listener;
	}
}
