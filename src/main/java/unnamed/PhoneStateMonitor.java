/*
 * Tells Observers about call-state changes from a single shared TelephonyManager listener,
 * wrapping each state in an Intent under the "call_state" extra. The listener starts with the
 * first observer and stops when the count falls to zero. Each new observer first receives the
 * current call state, read directly from TelephonyManager.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Observable;
import java.util.Observer;

public class PhoneStateMonitor extends Observable {

    /**
     * Builds the instance from the application context, so the contexts of later callers are
     * ignored.
     */
    public static PhoneStateMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenMonitor.class) {
                if (instance == null) {
                    instance = new PhoneStateMonitor(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PhoneStateMonitor(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    class CallStateListener extends PhoneStateListener{
        private boolean registered;

        private CallStateListener() {
            this.registered = false;
        }

        public boolean isRegistered() {
            return registered;
        }

        /**
         * Registers through the outer telephonyManager. stopListening passes LISTEN_NONE to remove
         * the same listener.
         */
        public void startListening(Context context) {
            if (!registered) {
                telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
                registered = true;
            }
        }

        public void stopListening(Context context) {
            if (registered) {
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                registered = false;
            }
        }

        @Override
        public void onCallStateChanged(int state, String stringNumber) {
            super.onCallStateChanged(state, stringNumber);
            setChanged();
            Intent stickyBroadcastIntent = new Intent();
            stickyBroadcastIntent.putExtra("call_state", state);
            notifyObservers(stickyBroadcastIntent);
            clearChanged();
        }
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);

        Intent stickyBroadcastIntent = new Intent();
        // Reads getCallState so a new observer learns the state at once, in the same Intent shape
        // the callbacks use.
        stickyBroadcastIntent.putExtra("call_state", this.telephonyManager.getCallState());
        observer.update(this, stickyBroadcastIntent);
        if (countObservers() > 0 && !receiver.isRegistered()) {
            receiver.startListening(context);
        }
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
        if (countObservers() == 0 && receiver.isRegistered()) {
            receiver.stopListening(context);
        }
    }

    private static volatile PhoneStateMonitor instance;
    private Context context;
    private TelephonyManager telephonyManager;
    /**
     * Created in a field initializer, before the constructor sets telephonyManager. This works
     * because the listener reads telephonyManager only when it starts or stops listening.
     */
    private CallStateListener receiver = new CallStateListener();
}
