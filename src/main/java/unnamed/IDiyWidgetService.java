/*
 * Defines a Binder IPC contract in the standard AIDL layout for asking about widgets by a string
 * id (preview bitmap, existence, active state) and for registering callback listeners. On the
 * caller's side, Proxy writes the interface token and arguments into a Parcel and sends them with
 * a transaction code. It then reads back an exception marker and the result. On the service side,
 * a subclass of Stub implements the methods, and onTransact checks the token, reads the arguments
 * in the same order, calls the method and writes the reply in the order Proxy reads it. Both sides
 * must agree on the descriptor, the transaction codes and the field order of every parcel.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IDiyWidgetService extends IInterface {
    /**
     * May return null, and across processes a null result is sent as a 0 flag in place of a
     * bitmap.
     */
    Bitmap getPreview(String widgetId) throws RemoteException;

    boolean hasWidget(String widgetId) throws RemoteException;

    boolean isWidgetActive(String widgetId) throws RemoteException;

    /**
     * The callback travels as its binder, so a remote service receives a proxy to the caller's
     * object rather than a copy.
     */
    void registerListener(DiyWidgetCallback callback) throws RemoteException;

    void unregisterListener(DiyWidgetCallback callback) throws RemoteException;

    abstract static class Stub extends Binder implements IDiyWidgetService {
        /**
         * The descriptor is the first item of every request and is checked by enforceInterface, so
         * a caller and a service using different strings fail on each call.
         */
        private static final String DESCRIPTOR = "app.selravio.launcher.widgetdiy.IDiyWidgetService";
        public Stub() {
            // attachInterface registers this object under the descriptor so that
            // queryLocalInterface can find it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder gives null. A binder from the same process is returned directly with no
         * parceling; any other binder is wrapped in a Proxy that marshals each call.
         */
        public static IDiyWidgetService asInterface(IBinder obj) {
            if ((obj == null))
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDiyWidgetService)))
                return ((IDiyWidgetService)iin);
            return new Proxy(obj);
        }
        public IBinder asBinder()
        {
            return this;
        }
        /**
         * Each Proxy method obtains a request Parcel and a reply Parcel and recycles both in
         * finally, so they return to the pool even when transact or readException throws.
         */
        static class Proxy implements IDiyWidgetService {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            public IBinder asBinder()
            {
                return remote;
            }
            public Bitmap getPreview(String path) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bitmap result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    // Flags 0 make the call two-way, so transact blocks until the service's
                    // onTransact has written the reply.
                    remote.transact(TRANSACTION_getPreview, data, reply, 0);
                    // readException rethrows an exception the service wrote into the reply, and it
                    // must run before the result is read because the reply starts with that
                    // marker.
                    reply.readException();
                    // A leading int of 1 means a bitmap follows and 0 means null, mirroring the
                    // flag written in onTransact.
                    if ((0 != reply.readInt())) {
                        result = Bitmap.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
            public boolean hasWidget(String path) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    remote.transact(TRANSACTION_hasWidget, data, reply, 0);
                    reply.readException();
                    // Booleans travel as ints: the server writes 1 or 0, and any non-zero value
                    // reads as true.
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
            public boolean isWidgetActive(String path) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    remote.transact(TRANSACTION_isWidgetActive, data, reply, 0);
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
            public void registerListener(DiyWidgetCallback callback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and Stub.asInterface on the
                    // receiving side turns it back into null.
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public void unregisterListener(DiyWidgetCallback callback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow the declaration order. Both Proxy and
         * onTransact use these constants, so changing an offset breaks any peer that still uses
         * the old value.
         */
        static final int TRANSACTION_getPreview =(IBinder.FIRST_CALL_TRANSACTION+0);
        static final int TRANSACTION_hasWidget = (IBinder.FIRST_CALL_TRANSACTION+1);
        static final int TRANSACTION_isWidgetActive = (IBinder.FIRST_CALL_TRANSACTION+2);
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION+3);
        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION+4);
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // INTERFACE_TRANSACTION asks for the interface name, and replying with DESCRIPTOR
                // answers it without running any method.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getPreview:
                {
                    // enforceInterface reads the token that Proxy wrote first and throws
                    // SecurityException if it differs, so arguments are read only from a matching
                    // caller.
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    Bitmap _result = getPreview(path);
                    // writeNoException goes before the result so that Proxy's readException finds
                    // its marker first. An exception thrown by getPreview skips this line and
                    // leaves onTransact.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the bitmap as a return value, which
                        // lets it release resources once it is written.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_hasWidget:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    boolean _result = hasWidget(name);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isWidgetActive:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    boolean _result = isWidgetActive(name);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerListener:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // The incoming binder is turned back into a DiyWidgetCallback, which is a
                    // proxy to the caller's listener when the caller is in another process.
                    DiyWidgetCallback callback = DiyWidgetCallback.Stub.asInterface(data.readStrongBinder());
                    registerListener(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener:
                {
                    data.enforceInterface(DESCRIPTOR);
                    DiyWidgetCallback callback = DiyWidgetCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterListener(callback);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling, which deals with system
            // codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
