/*
 * Keeps one process-wide binding to a widget service in a fixed launcher package and lets callers
 * run code once the binder is available. runWhenConnected either runs a callback at once or queues
 * it and asks the system to bind. The ServiceConnection then stores the typed interface and drains
 * the queue, and on disconnect it clears the interface and binds again. Listener registration and
 * getService read the current service reference and do nothing useful while it is null. The single
 * instance holds the shared state: that reference and a callback list guarded by its own lock.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public class DiyWidgetConnector {
    private static DiyWidgetConnector instance;

    private IDiyWidgetService service = null;
    private final Object lock = new Object();
    private ArrayList<ConnectCallback> callbacks = new ArrayList<DiyWidgetConnector.ConnectCallback>();
    private Context appContext;

    private DiyWidgetConnector(Context context) {
        // Only the application context is kept, so the singleton can outlive whatever created it,
        // and the same context both binds and unbinds.
        appContext = context.getApplicationContext();
    }

    /**
     * The first caller's context sets appContext, and contexts passed later are ignored.
     */
    public static synchronized DiyWidgetConnector getInstance(Context context) {
        if (instance == null) {
            synchronized (DiyWidgetConnector.class) {
                if (instance == null) {
                    instance = new DiyWidgetConnector(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null and already-queued callbacks are dropped, so a callback queued twice before connecting
     * runs only once.
     */
    private void addCallback(ConnectCallback callback) {
        synchronized (lock) {
            if (callback != null) {
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }
    }

    /**
     * Each queued callback runs once, on the connection it waited for, and is then let go.
     */
    private void notifyCallbacks() {
        synchronized (lock) {
            for (ConnectCallback callback : callbacks) {
                if (callback != null) {
                    callback.onReady();
                }
            }
            callbacks.clear();
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface turns the raw binder into the typed interface and returns a Proxy when
            // the service lives in another process.
            service = IDiyWidgetService.Stub.asInterface(binder);
            notifyCallbacks();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            // try to bind again
            runWhenConnected((ConnectCallback) null);
        }
    };

    /**
     * While no service is held, each call queues the callback and issues bindService again, and
     * the callback waits until onServiceConnected. When a service is held, the callback runs at
     * once on the caller's thread.
     */
    public void runWhenConnected(ConnectCallback callback) {
        if (service == null) {
            addCallback(callback);
            Intent intent = new Intent("app.selravio.launcher.diy_widget_service");
            intent.setPackage("app.selravio.launcher");
            // BIND_AUTO_CREATE starts the service if it is not running, and setPackage makes the
            // intent explicit, as binding to a service requires.
            appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } else {
            callback.onReady();
        }
    }

    public void disconnect() {
        if (service != null) {
            try {
                // Exceptions from unbinding are swallowed, and service is cleared either way, so
                // the next runWhenConnected binds again.
                appContext.unbindService(connection);
            } catch (Exception e) {
            }
            service = null;
        }
    }

    public void addListener(DiyWidgetCallback listener) {
        // Copying the field to a local means the null check and the call use the same reference
        // even if the connection clears the field in between.
        IDiyWidgetService service = this.service;
        if (service != null) {
            try {
                // A RemoteException, such as a dead service, is ignored, and the listener is
                // simply not registered.
                service.registerListener(listener);
            } catch (RemoteException e) {
            }
        }
    }

    public void removeListener(DiyWidgetCallback listener) {
        IDiyWidgetService service = this.service;
        if (service != null) {
            try {
                service.unregisterListener(listener);
            } catch (RemoteException e) {
            }
        }
    }

    public IDiyWidgetService getService() {
        return service;
    }

    public interface ConnectCallback {
        public void onReady();
    }
}
