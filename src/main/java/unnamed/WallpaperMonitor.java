/*
 * Passes system wallpaper-change broadcasts to Observers through one lazily created singleton that
 * holds the application context. Adding an observer registers the receiver if needed and first
 * sends that observer a new ACTION_WALLPAPER_CHANGED intent, so it can apply the current wallpaper
 * without waiting. Removing the last observer unregisters the receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;
import java.util.Observer;

public class WallpaperMonitor extends Observable {
    /**
     * Evaluates to "WallpaperMonitor", and the receiver uses it as its log tag.
     */
    private final String tag = this.getClass().getSimpleName();

    public static WallpaperMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (WallpaperMonitor.class) {
                if (instance == null) {
                    instance = new WallpaperMonitor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private WallpaperMonitor(Context context) {
        this.context = context;
    }

    class WallpaperReceiver extends BroadcastReceiver {

        private IntentFilter filter;
        private boolean registered;

        WallpaperReceiver() {
            this.registered = false;
            this.filter = new IntentFilter();
            this.filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        }

        public boolean isRegistered() {
            return registered;
        }

        /**
         * The registered flag stops repeat register or unregister calls from reaching the context
         * a second time.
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
            Logger.logTagged(tag, in.toString());
            setChanged();
            notifyObservers(in);
            clearChanged();
        }

    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);

        // Built locally rather than received, so only this new observer gets it.
        Intent stickyBroadcastIntent = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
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

    private static volatile WallpaperMonitor instance;
    private Context context;
    private WallpaperReceiver receiver = new WallpaperReceiver();
}
