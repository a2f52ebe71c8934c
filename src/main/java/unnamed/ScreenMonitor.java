/*
 * Forwards screen-on and screen-off broadcasts to Observers through a lazily created singleton
 * bound to the application context. The receiver is registered when an observer is added and
 * unregistered when the last one is removed. Unlike the wallpaper monitors, a new observer gets no
 * initial update and waits for the next broadcast.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.Observable;
import java.util.Observer;

public class ScreenMonitor extends Observable  {

    /**
     * Evaluates to "ScreenMonitor", and the receiver uses it as its log tag.
     */
    private final String tag = this.getClass().getSimpleName();

    public static ScreenMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenMonitor.class) {
                if (instance == null) {
                    instance = new ScreenMonitor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ScreenMonitor(Context context) {
        this.context = context;
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    class ScreenReceiver extends BroadcastReceiver {

        private IntentFilter filter;
        private boolean registered;

        /**
         * One receiver covers both actions, and observers tell them apart by the Intent action.
         */
        ScreenReceiver() {
            this.registered = false;
            this.filter = new IntentFilter();
            this.filter.addAction(Intent.ACTION_SCREEN_ON);
            this.filter.addAction(Intent.ACTION_SCREEN_OFF);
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

    private static volatile ScreenMonitor instance;
    private Context context;
    private PowerManager powerManager;
    private ScreenReceiver receiver = new ScreenReceiver();
}
