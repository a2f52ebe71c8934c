/*
 * Passes a launcher broadcast about locker wallpaper changes to java.util.Observer objects through
 * one lazily created singleton. The receiver is registered when an observer is added and
 * unregistered once the last one is removed. Each new observer is first handed a freshly built
 * intent with the same action, so it can act before any real broadcast arrives.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;
import java.util.Observer;

public class LockerWallpaperMonitor extends Observable {
    static String getLogTag() {
        return logTag;
    }

    private static volatile LockerWallpaperMonitor instance;
    private static final String logTag = "uj";

    /**
     * Keeps the given context as it is, unlike the other monitors. So the first caller's context
     * is held for the singleton's lifetime.
     */
    private LockerWallpaperMonitor(Context context) {
        this.context = context;
        this.receiver = new LockerWallpaperReceiver();
    }

    /**
     * Double-checked locking on the volatile field makes concurrent first calls build only one
     * instance. Later calls ignore their context argument.
     */
    public static LockerWallpaperMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (LockerWallpaperMonitor.class) {
                if (instance == null) {
                    instance = new LockerWallpaperMonitor(context);
                }
            }
        }
        return instance;
    }

    class LockerWallpaperReceiver extends BroadcastReceiver {

        private IntentFilter filter;
        private boolean registered;

        LockerWallpaperReceiver() {
             this.registered = false;
             this.filter = new IntentFilter();
             this.filter.addAction("app.selravio.launcher.action.LOCKER_WALLPAPER_CHANGED");
        }

        public boolean isRegistered() {
            return registered;
        }

        /**
         * The registered flag turns repeat calls into no-ops. This avoids a duplicate
         * registration, or the IllegalArgumentException that unregistering twice would raise.
         */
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
        public void onReceive(Context context, Intent in) {
            Logger.logTagged(LockerWallpaperMonitor.getLogTag(), in.toString());
            setChanged();
            notifyObservers(in);
            clearChanged();
        }
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);

        Intent stickyBroadcastIntent = new Intent("app.selravio.launcher.action.LOCKER_WALLPAPER_CHANGED");
        // Observable does not add an observer that is already present, but that observer still
        // receives this initial update again.
        observer.update(this, stickyBroadcastIntent);
        if (countObservers() > 0 && !receiver.isRegistered()) {
            receiver.register(context);
        }
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
        if (countObservers() == 0 && receiver.isRegistered()) {
            receiver.unregister(context);
        }
    }

    private Context context;
    private LockerWallpaperReceiver receiver;
}
