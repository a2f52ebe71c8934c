package app.selravio.launcher.theme.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

import unnamed.NetworkUtils;

/**
 * Single connectivity receiver that is registered with the system only while at least one listener
 * is attached.
 */
public class NetChangedReceiver extends BroadcastReceiver {
	private static NetChangedReceiver sSelf;
	private Context mCt;

	private ArrayList<NetChangedListener> mNetChangedListeners = new ArrayList<NetChangedListener>();

	/**
	 * The Context from the first call is kept for the whole process. Contexts passed later are
	 * ignored.
	 */
	public static synchronized NetChangedReceiver getIns(Context ct) {
		if (sSelf == null) {
			sSelf = new NetChangedReceiver(ct);
		}
		return sSelf;
	}

	private NetChangedReceiver(Context ct) {
		mCt = ct;
	}

	public synchronized void addNetChangedListener(NetChangedListener listener) {
		if (!mNetChangedListeners.contains(listener)) {
			mNetChangedListeners.add(listener);
			// Registers on the first listener only. Duplicates are skipped, so registration never
			// happens twice.
			if (mNetChangedListeners.size() == 1) {
				register();
			}
		}
	}

	public synchronized void removeNetChangedListener(
			NetChangedListener listener) {
		mNetChangedListeners.remove(listener);
		// Unregisters as soon as the listener list is empty.
		if (mNetChangedListeners.size() == 0) {
			unregister();
		}
	}

	private void notifyConnected() {
		// A copy, since a listener may remove itself while being notified.
		for (NetChangedListener listener : new ArrayList<NetChangedListener>(mNetChangedListeners)) {
			listener.onConnected();
		}
	}

	private void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mCt.registerReceiver(this, filter);
	}

	private void unregister() {
		mCt.unregisterReceiver(this);
	}

	interface NetChangedListener {
		void onConnected();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only fires when a connectivity change leaves a network available. Loss of connection is
		// ignored. Listeners stay attached until they remove themselves, so every reconnect
		// notifies them again.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
				&& NetworkUtils.isNetworkAvailable(context)) {
			notifyConnected();
		}
	}
}
