/*
 * Declares the calls the remote service answers and carries them across processes with Binder. A
 * client gets a RemoteLauncher from Stub.asInterface: the service object itself when it lives in
 * the same process, otherwise a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel and sends it under one transaction code. Stub.onTransact picks the case
 * by that code, checks the token, reads the arguments in the same order, calls the implementation
 * and writes a status header and any result. Proxy and Stub must agree on codes, argument order
 * and encoding, as the wire carries no types.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the launcher's remote service (LauncherRemoteService, bound with the action
 * app.selravio.launcher.remote_service): applies themes and icon packs and answers from the
 * launcher's data.
 */
public interface RemoteLauncher extends IInterface {
    /**
     * Base for the service-side object: a subclass implements the interface methods. Calls
     * arriving from another process reach onTransact on a thread of the process's binder pool, so
     * the implementation must allow calls from several threads.
     */
    abstract class Stub extends Binder implements RemoteLauncher {
        /**
         * Token that every Proxy call writes first and every case checks with enforceInterface; it
         * also keys attachInterface and queryLocalInterface, so both sides must use the same
         * string.
         */
        static final String DESCRIPTOR = "unnamed.RemoteLauncher";

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface on this binder
            // returns it; asInterface relies on that to skip parceling within the service's own
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object within the same process, otherwise a proxy over the binder. A
         * null binder gives null.
         */
        public static RemoteLauncher asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when obj is a Binder in this process that attached an interface under
            // DESCRIPTOR; a binder from another process gives null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof RemoteLauncher) {
                // A local object is handed back as is, so its methods run directly on the caller's
                // thread with no Parcel, and lists it returns are the service's own objects rather
                // than copies.
                return (RemoteLauncher) iin;
            }
            // Every other binder is wrapped, and each call makes a new Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads arguments in exactly the order its Proxy method wrote them, then
            // writes the no-exception header before any result, which is the layout that Proxy's
            // readException and the following read expect.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query, which carries no interface token,
                    // so this case does no token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_launchApp: {
                    // Throws SecurityException when the Parcel does not start with this
                    // DESCRIPTOR, so a caller built against another interface is refused before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A null string written by the proxy reads back as null and is passed on
                    // unchanged.
                    String resId = data.readString();
                    this.launchApp(resId);
                    reply.writeNoException();
                    // Returning true tells the Binder runtime that the code was handled and the
                    // reply is complete.
                    return true;
                }
                case TRANSACTION_getSessionId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getSessionId();
                    reply.writeNoException();
                    // The result follows the header; writing it first would make readException on
                    // the proxy side misread it.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_updateEntry: {
                    data.enforceInterface(DESCRIPTOR);
                    // sessionId comes before version because the proxy writes them in that order;
                    // reading them the other way round would swap them silently.
                    String sessionId = data.readString();
                    String version = data.readString();
                    this.updateEntry(sessionId, version);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getRecentApps: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = this.getRecentApps();
                    reply.writeNoException();
                    // A null list is written as a marker and comes back as null on the proxy side.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getFavorites: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = this.getFavorites();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_reload: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reload();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isLocked: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isLocked();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, since this class writes no boolean
                    // type.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arrives as a bare IBinder the service can call back through or watch; null
                    // when the proxy wrote null.
                    IBinder callback = data.readStrongBinder();
                    this.registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getScreenCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getScreenCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read as a plain int with no range check here; any bounds are up to the
                    // implementation.
                    int index = data.readInt();
                    this.setScreen(index);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOrientation: {
                    data.enforceInterface(DESCRIPTOR);
                    int orientation = data.readInt();
                    this.setOrientation(orientation);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getWallpaperPath: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getWallpaperPath();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getCurrentScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getCurrentScreen();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_removeItem: {
                    data.enforceInterface(DESCRIPTOR);
                    String id = data.readString();
                    this.removeItem(id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sync: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sync();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                    // Unknown codes go to Binder's own handling, which serves its built-in system
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements RemoteLauncher {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, not the proxy, which is the object to link a death
                // notice to or pass on to another process.
                return remote;
            }

            @Override
            public void launchApp(String resId) throws RemoteException {
                // Parcels come from a shared pool and must be given back with recycle, hence the
                // finally block that runs on success and on RemoteException alike.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first, since the stub's enforceInterface reads it before any
                    // argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(resId);
                    // Flag 0 makes a two-way call: it returns only after the service's onTransact
                    // has finished and filled reply, and it throws RemoteException if the
                    // service's process has died.
                    remote.transact(TRANSACTION_launchApp, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply; otherwise it
                    // consumes the header from writeNoException, so the next read lands on the
                    // result.
                    reply.readException();
                } finally {
                    // Both Parcels are obtained before try, so neither is null here; they must not
                    // be touched after recycle.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getSessionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSessionId, data, reply, 0);
                    reply.readException();
                    // The return value is read before finally recycles the reply, which is why it
                    // can be returned from inside try.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateEntry(String sessionId, String version) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written in parameter order, matching the two reads in the stub's case.
                    data.writeString(sessionId);
                    data.writeString(version);
                    remote.transact(TRANSACTION_updateEntry, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getRecentApps() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getRecentApps, data, reply, 0);
                    reply.readException();
                    // Builds a new ArrayList on each call; a null list from the service comes back
                    // as null.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getFavorites() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getFavorites, data, reply, 0);
                    reply.readException();
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reload() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isLocked() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isLocked, data, reply, 0);
                    reply.readException();
                    // Any nonzero value counts as true, though the stub only writes 1 or 0.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(IBinder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStrongBinder accepts null, which reaches the stub as null.
                    data.writeStrongBinder(callback);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getScreenCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getScreenCount, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setScreen(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a raw int; the proxy checks no range.
                    data.writeInt(index);
                    remote.transact(TRANSACTION_setScreen, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setOrientation(int orientation) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Passed through as written, with no check against any set of allowed values.
                    data.writeInt(orientation);
                    remote.transact(TRANSACTION_setOrientation, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getWallpaperPath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getWallpaperPath, data, reply, 0);
                    reply.readException();
                    // A null path from the service reads back as null, so callers must allow for
                    // it.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCurrentScreen() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCurrentScreen, data, reply, 0);
                    reply.readException();
                    // The plain int the stub wrote after its header.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeItem(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The id string passes through unchanged; what it refers to is up to the
                    // implementation.
                    data.writeString(id);
                    remote.transact(TRANSACTION_removeItem, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sync() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token, yet still waits for the reply and rethrows any
                    // exception the service reported.
                    remote.transact(TRANSACTION_sync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    // A null status reads back as null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes are counted from FIRST_CALL_TRANSACTION so they stay clear of the framework's
         * reserved codes, such as INTERFACE_TRANSACTION. Both processes must use the same
         * numbering, and inserting a call in the middle renumbers every later one.
         */
        static final int TRANSACTION_launchApp = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getSessionId = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateEntry = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getRecentApps = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getFavorites = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_reload = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_isLocked = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getScreenCount = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setScreen = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setOrientation = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getWallpaperPath = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getCurrentScreen = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_removeItem = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_sync = IBinder.FIRST_CALL_TRANSACTION + 15;
        /**
         * Seventeen codes, offsets 0 to 16; a new call should take the next free offset.
         */
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 16;
    }

    /**
     * Every method throws RemoteException, which a Proxy call raises when the transaction fails,
     * for example when the service's process has died.
     */
    void launchApp(String resId) throws RemoteException;

    String getSessionId() throws RemoteException;

    /**
     * Both strings are sent in parameter order.
     */
    void updateEntry(String sessionId, String version) throws RemoteException;

    String getVersion() throws RemoteException;

    List<String> getRecentApps() throws RemoteException;

    List<String> getFavorites() throws RemoteException;

    void reload() throws RemoteException;

    /**
     * Carried over the wire as an int.
     */
    boolean isLocked() throws RemoteException;

    /**
     * Takes a bare IBinder rather than a typed interface; the stub hands the received binder
     * straight to the implementation.
     */
    void registerCallback(IBinder callback) throws RemoteException;

    int getScreenCount() throws RemoteException;

    void setScreen(int index) throws RemoteException;

    void setOrientation(int orientation) throws RemoteException;

    String getWallpaperPath() throws RemoteException;

    int getCurrentScreen() throws RemoteException;

    void removeItem(String id) throws RemoteException;

    void sync() throws RemoteException;

    String getStatus() throws RemoteException;
}
