package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;
import java.util.Observer;

/**
 * Watch for changes in the device battery level or charging status.
 */
public class BatteryMonitor extends Observable {
    /**
     * Lazily creates the single instance on the first call. Later calls ignore their context
     * argument.
     */
    public static BatteryMonitor getInstance(Context context) {
        if (sBatteryMonitor == null) {
            sBatteryMonitor = new BatteryMonitor(context);
        }
        return sBatteryMonitor;
    }

    private BatteryMonitor(Context context) {
        // Hold on to the application context rather than the caller's context.
        mAppContext = context.getApplicationContext();
    }

    /**
     * A new observer gets the current battery status at once, and the receiver starts with the
     * first observer. A null observer throws in super.addObserver before any of this. An observer
     * that was already added is not added twice, but it still gets this update.
     */
    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        // Immediately notify the observer of the most recent battery status.
        Intent stickyBroadcastIntent = mBatteryReceiver.getCurrentBatteryStatus(mAppContext);
        // The sticky intent is null when no battery broadcast has been sent yet, so observers must
        // accept a null argument.
        observer.update(this, stickyBroadcastIntent);

        /*
         * Start the battery receiver if there is anyone listening for changes.
         */
        if (countObservers() > 0 && !mBatteryReceiver.isRegistered()) {
            mBatteryReceiver.register(mAppContext);
        }
    }

    /**
     * The receiver stays registered exactly while at least one observer remains.
     */
    @Override
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
        /*
         * Stop the receiver if there are no more observers.
         */
        if (countObservers() == 0 && mBatteryReceiver.isRegistered()) {
            mBatteryReceiver.unregister(mAppContext);
        }
    }

    // Application context used to register and unregister the battery receiver.
    private Context mAppContext;

    private static BatteryMonitor sBatteryMonitor;

    class BatteryReceiver extends BroadcastReceiver {

        private BatteryReceiver() {
        }

        public boolean isRegistered() {
            return mIsRegistered;
        }

        /*
         * Start watching for battery changes.
         */
        private void register(Context context) {
            if (context == null) {
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(this, filter);
            mIsRegistered = true;
        }

        /*
         * Stop watching for battery changes.
         * This receiver should only run when there is something listening for battery changes.
         */
        private void unregister(Context context) {
            if (context == null) {
                return;
            }
            context.unregisterReceiver(this);
            mIsRegistered = false;
        }

        private Intent getCurrentBatteryStatus(Context context) {
            // A null receiver returns the current sticky battery intent without registering anything.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            return context.registerReceiver(null, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // notifyObservers delivers nothing unless setChanged was called first.
            setChanged();
            notifyObservers(intent);
        }

        private boolean mIsRegistered = false;
    }

    private BatteryReceiver mBatteryReceiver = new BatteryReceiver();
}
