/*
 * Turns minute ticks, clock changes and time-zone changes into one callback with no arguments. One
 * instance from getInstance holds the context of its first caller. register attaches it and, on
 * success, calls the listener once, while unRegister detaches it; mRegistered guards both.
 */
package app.selravio.launcher.theme.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class TimeChangedReceiver extends BroadcastReceiver {

	private static final boolean DEG = false;
	private static final String TAG = "TimeChangedReceiver";

	private static TimeChangedReceiver sInstance;

	private Context mContext;
	private boolean mRegistered;
	private IntentFilter mFilter;
	private OnTimeChangeListener mOnTimeChangeListener;

	public interface OnTimeChangeListener {
		public void onTimeChange();
	}

	public static TimeChangedReceiver getInstance(Context context) {
		synchronized (TimeChangedReceiver.class) {
			if (sInstance == null) {
				sInstance = new TimeChangedReceiver(context);
			}
		}
		return sInstance;
	}

	private TimeChangedReceiver(Context context) {
		mContext = context;
		mRegistered = false;
		mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_TIME_TICK);
		mFilter.addAction(Intent.ACTION_TIME_CHANGED);
		mFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	}

	/**
	 * The listener must be set before register for the immediate call to happen. Calling register
	 * while already registered does nothing, including no extra callback.
	 */
	public void register() {
		if (mContext != null && !mRegistered) {
			try {
				// If this throws IllegalArgumentException, both the flag update and the immediate
				// callback are skipped.
				mContext.registerReceiver(this, mFilter);
				mRegistered = true;
				// Refresh right away so the time is current after registering
				if (mOnTimeChangeListener != null) {
					mOnTimeChangeListener.onTimeChange();
				}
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
		// All three actions lead to the same callback, so the listener cannot tell a tick from a
		// clock or zone change.
		String action = intent.getAction();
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
