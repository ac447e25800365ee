/*
 * Defines a Binder contract for a remote permission service with six calls: toggle it, read, write
 * or delete a string by namespace and key, ask whether permission is granted, and read a numeric
 * state. PermissionServiceProxy is the calling side: it writes the interface token and the
 * arguments into a Parcel, sends them under a transaction code from 1 to 6 and reads the reply.
 * PermissionServiceStub is the serving side: onTransact checks the same token, reads the arguments
 * in the same order, calls the subclass's method and writes the reply. Both sides must agree on
 * the descriptor string, the codes and the argument order, or a call fails or reaches the wrong
 * method.
 */
package controlfile;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPermissionService extends IInterface {

    /**
     * Transaction code 1; the boolean travels as the int 1 or 0 in both directions.
     */
    boolean setEnabled(boolean enable) throws RemoteException;

    /**
     * Transaction code 2; returns whatever string the service writes, which may be null.
     */
    String queryValue(String namespace, String key) throws RemoteException;

    /**
     * Transaction code 3; sends two strings and returns nothing.
     */
    void setValue(String namespace, String key) throws RemoteException;

    /**
     * Transaction code 4; same argument layout as queryValue.
     */
    void deleteValue(String namespace, String key) throws RemoteException;

    /**
     * Transaction code 5; no arguments.
     */
    boolean isGranted() throws RemoteException;

    /**
     * Transaction code 6; PermissionServiceClient treats 1 as still in progress and 2, 3 and 4 as
     * end states.
     */
    int getState() throws RemoteException;

    /**
     * Subclasses supply the six methods, and onTransact routes incoming transactions to them; as a
     * Binder, an instance can be handed to clients as the service's IBinder.
     */
    public static abstract class PermissionServiceStub extends Binder implements IPermissionService {

        public static class PermissionServiceProxy implements IPermissionService {

            /**
             * The binder of the service process; every call goes through transact on it, so each
             * method can throw RemoteException if that process dies.
             */
            private IBinder remote;

            public PermissionServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean setEnabled(boolean enable) throws RemoteException {
                // Both parcels come from the shared pool and go back to it in finally, whether
                // transact succeeds or throws; every proxy method follows this pattern.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // This token must equal the string that enforceInterface checks in onTransact,
                    // or the stub rejects the call with a SecurityException.
                    _data.writeInterfaceToken("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    _data.writeInt(enable ? 1 : 0);
                    // Flags 0 makes the call synchronous, so the calling thread blocks until the
                    // service writes its reply.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the service reported; it must come before reading
                    // results because the reply begins with this exception header.
                    _reply.readException();
                    // Any non-zero int reads as true, matching the 1 or 0 that the stub writes.
                    return _reply.readInt()!=0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String queryValue(String namespace, String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    // Namespace then key; this order must match the two readString calls for code
                    // 2 in onTransact.
                    _data.writeString(namespace);
                    _data.writeString(key);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setValue(String namespace, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    _data.writeString(namespace);
                    _data.writeString(value);
                    // Only the exception header comes back for code 3; there is no payload to
                    // read.
                    remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteValue(String namespace, String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    _data.writeString(namespace);
                    _data.writeString(key);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isGranted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt()!=0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query without a token check, so a caller can learn which
                // interface the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    return true;
                case 1:
                    data.enforceInterface("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    // Maps a non-zero int to true, mirroring the proxy's writeInt(enable ? 1 : 0).
                    boolean _result = this.setEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    // Java evaluates arguments from left to right, so the first readString is the
                    // namespace and the second the key, matching the proxy's write order.
                    String _result_string = this.queryValue(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(_result_string);
                    return true;
                case 3:
                    data.enforceInterface("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    this.setValue(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    this.deleteValue(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    // Reuses the boolean declared under case 1, because all cases of the switch
                    // share one scope.
                    _result = this.isGranted();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 6:
                    data.enforceInterface("com.manager.explorer.permmgrservice.service.IESPermMgrService");
                    int _result_int = this.getState();
                    reply.writeNoException();
                    reply.writeInt(_result_int);
                    return true;
            }
            // Codes other than 1 to 6 and the descriptor query fall back to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
