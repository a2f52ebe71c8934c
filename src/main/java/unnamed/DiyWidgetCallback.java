package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of a listener that a client registers with the DIY widget service
 * (IDiyWidgetService.registerListener). Its descriptor must match the peer's.
 */
public interface DiyWidgetCallback extends IInterface {

    abstract static class Stub extends Binder implements DiyWidgetCallback {
        private static final String DESCRIPTOR = "app.selravio.launcher.widgetdiy.IDiyWidgetCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder of this process is returned as it is, any other is
         * wrapped in a proxy.
         */
        public static DiyWidgetCallback asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DiyWidgetCallback)
                return (DiyWidgetCallback) iin;
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements DiyWidgetCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
