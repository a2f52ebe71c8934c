/*
 * Binds the application context to the launcher's remote service and exposes its RemoteLauncher
 * proxy through getService. Callers pass a BindCallback to bind: it runs at once when the proxy
 * exists, and otherwise is queued and run once from onServiceConnected, after which the queue is
 * cleared. mLock guards the callback list, and onServiceDisconnected drops the proxy so the next
 * bind binds again.
 */
package app.selravio.launcher.theme.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

import unnamed.RemoteLauncher;

public class ServiceConnector {
	private static final boolean DEG = false;
	private static final String TAG = "ServiceConnector";

	private RemoteLauncher mServiceProxy = null;

	private boolean mBound = false;

	private static ServiceConnector sSelf;

	private Context mCt;

	private ServiceConnector(Context context) {
		// The application context is kept so the shared instance holds no Activity.
		mCt = context.getApplicationContext();
	}

	private final Object mLock = new Object();

	private void addBindCallback(BindCallback callback) {
		synchronized (mLock) {
			if (!mBindCallBacks.contains(callback)) {
				mBindCallBacks.add(callback);
			}
		}
	}

	public void removeBindCallback(BindCallback callback) {
		synchronized (mLock) {
			mBindCallBacks.remove(callback);
		}
	}

	private void notifyListener() {
		synchronized (mLock) {
			for (BindCallback binder : mBindCallBacks) {
				binder.onBindSuccess();
			}
			// Cleared after running, so each callback fires once per connection.
			mBindCallBacks.clear();
		}
	}

	public static synchronized ServiceConnector getIns(Context context) {
		if (sSelf == null) {
			sSelf = new ServiceConnector(context);
		}
		return sSelf;
	}

	ArrayList<BindCallback> mBindCallBacks = new ArrayList<BindCallback>();

	public interface BindCallback {
		void onBindSuccess();
	}

	public void bind(BindCallback pendingCallback) {
		// While the proxy is null, every call issues another bindService, even with a bind still
		// pending. Callbacks themselves are queued only once each.
		if (mServiceProxy == null) {
			if (pendingCallback != null) {
				addBindCallback(pendingCallback);
			}
			Intent intent = new Intent("app.selravio.launcher.remote_service");
			intent.setPackage("app.selravio.launcher");
			mCt.bindService(intent, mService,
					Context.BIND_AUTO_CREATE);
			// Set whether or not bindService succeeded, so unbind will try to unbind either way.
			mBound = true;
		} else {
			if (pendingCallback != null) {
				pendingCallback.onBindSuccess();
			}
		}
	}

	public void unbind() {
		// Unbinds only while bound, and exceptions from unbindService are ignored.
		if (mBound) {
			try {
				mCt.unbindService(mService);
			} catch (Exception e) {
			}
			mBound = false;
		}
	}

	/**
	 * Null before the first connection and after a disconnect.
	 */
	public RemoteLauncher getService() {
		return mServiceProxy;
	}

	private ServiceConnection mService = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Queued callbacks stay queued and run on the next connection.
			mServiceProxy = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mServiceProxy = RemoteLauncher.Stub.asInterface(service);
			// Each queued callback runs once, here, and is then let go.
			notifyListener();
		}
	};
}
