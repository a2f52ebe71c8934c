/*
 * Binder interface with one call, lockApp, which takes a package name. Stub is the receiving side:
 * asInterface returns the local object when the binder lives in this process and a Proxy
 * otherwise, and onTransact unpacks incoming calls. Proxy writes the interface token and package
 * name into a Parcel, sends TRANSACTION_lockApp and rethrows any exception reported in the reply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppLockerService extends IInterface {
    abstract class Stub extends Binder implements IAppLockerService {

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface returns the
            // object itself to callers in the same process.
            this.attachInterface(this, "app.selravio.launcher.applocker.IAppLockerService");
        }

        public static IAppLockerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("app.selravio.launcher.applocker.IAppLockerService");
            if (iin != null && iin instanceof IAppLockerService) {
                return (IAppLockerService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("app.selravio.launcher.applocker.IAppLockerService");
                    return true;
                case TRANSACTION_lockApp:
                    // Rejects the call unless the caller wrote the same interface token, then
                    // reads the arguments in the order Proxy.lockApp wrote them.
                    data.enforceInterface("app.selravio.launcher.applocker.IAppLockerService");
                    String packageName = data.readString();
                    this.lockApp(packageName);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IAppLockerService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void lockApp(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("app.selravio.launcher.applocker.IAppLockerService");
                    data.writeString(pkg);
                    remote.transact(TRANSACTION_lockApp, data, reply, 0);
                    // Rethrows an exception that the receiving side wrote into the reply, instead
                    // of returning normally.
                    reply.readException();
                } finally {
                    // Both parcels came from the shared pool through obtain and go back to it in
                    // finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        static final int TRANSACTION_lockApp = IBinder.FIRST_CALL_TRANSACTION;
    }

    void lockApp(String packageName) throws RemoteException;
}
