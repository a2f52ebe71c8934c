/*
 * Passes alarm-clock events from many clock apps to java.util.Observer subscribers through one
 * process-wide instance. A receiver listening for alert, snooze, dismiss and done actions is
 * registered on the application context when an observer is added while it is unregistered. It is
 * unregistered when the last observer is removed, so nothing is received while no one listens.
 * Each received Intent goes to the observers unchanged as the notify argument.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;
import java.util.Observer;

public class AlarmObservable extends Observable {
	private static final String TAG = "tp";

	static String getTag() {
		return TAG;
	}
	private AlarmReceiver receiver;
	private Context context;

	/**
	 * Volatile so that double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile AlarmObservable instance;

	private AlarmObservable(Context context) {
		receiver = new AlarmReceiver();
		this.context = context;
	}

	/**
	 * Only the first call's context is used, reduced to its application context so the singleton
	 * does not hold an Activity; later arguments are ignored.
	 */
	public static AlarmObservable getInstance(Context context) {
		if (instance == null) {
			synchronized (AlarmObservable.class) {
				if (instance == null) {
					instance = new AlarmObservable(
							context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	@Override
	public void addObserver(Observer o) {
		super.addObserver(o);
		// Checked after adding; register already ignores a second call, so this test only skips
		// the call.
		if (countObservers() > 0 && !receiver.isRegistered()) {
			receiver.register(context);
		}
	}

	@Override
	public synchronized void deleteObserver(Observer o) {
		super.deleteObserver(o);
		// Unregisters once the count reaches zero; removing an observer that was never added
		// leaves the count unchanged.
		if (countObservers() == 0 && receiver.isRegistered()) {
			receiver.unregister(context);
		}
	}

	class AlarmReceiver extends BroadcastReceiver {

		private IntentFilter filter;
		/**
		 * Tracked because unregisterReceiver throws IllegalArgumentException for a receiver that
		 * is not registered.
		 */
		private boolean registered = false;

		AlarmReceiver() {
			filter = new IntentFilter();
			// 闹钟响起
			filter.addAction("com.android.deskclock.ALARM_ALERT");
			filter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
			filter.addAction("com.android.alarmclock.ALARM_ALERT");
			filter.addAction("com.htc.android.worldclock.ALARM_ALERT");
			filter.addAction("com.htc.worldclock.ALARM_ALERT");
			filter.addAction("com.htc.android.ALARM_ALERT");
			filter.addAction("com.lge.clock.alarmclock");
			filter.addAction("com.sonyericsson.alarm.ALARM_ALERT");
			filter.addAction("zte.com.cn.alarmclock.ALARM_ALERT");
			filter.addAction("com.oppo.alarmclock.alarmclock.ALARM_ALERT");
			filter.addAction("com.android.zdeskclock.ALARM_ALERT");
			filter.addAction("com.motorola.blur.alarmclock.ALARM_ALERT");
			filter.addAction("com.mobitobi.android.gentlealarm.ALARM_INFO");
			filter.addAction("com.splunchy.android.alarmclock.ALARM_ALERT");
			filter.addAction("com.urbandroid.sleep.alarmclock.ALARM_ALERT");
			// 闹钟完成、贪睡或关闭
			filter.addAction("com.android.deskclock.ALARM_DONE");
			filter.addAction("com.android.deskclock.ALARM_SNOOZE");
			filter.addAction("com.android.deskclock.ALARM_DISMISS");
			filter.addAction("com.android.alarmclock.SNOOZE_ALERT");
			filter.addAction("com.android.alarmclock.ALARM_SNOOZE");
			filter.addAction("com.android.alarmclock.ALARM_DISMISS");
			filter.addAction("com.android.alarmclock.ALARM_DONE");
			filter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT");
			filter.addAction("com.oppo.alarmclock.alarmclock.ALARM_ALERT_DISMISS");
		}

		public boolean isRegistered() {
			return registered;
		}

		public void register(Context context) {
			if (!registered) {
				context.registerReceiver(this, filter);
				registered = true;
			}
		}

		public void unregister(Context context) {
			if (registered) {
				context.unregisterReceiver(this);
				registered = false;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logVerbose(getTag(), intent.toString());
			// Without setChanged, Observable.notifyObservers does nothing. Observers run on the
			// thread that delivers onReceive and get the intent as their argument.
			setChanged();
			notifyObservers(intent);
			clearChanged();
		}

	}
}
