/*
 * Binder interface with three calls that return no result: send a byte array to the teacher
 * server, log in with a name and a user id, and log out. Stub dispatches incoming transaction
 * codes to the abstract methods on the service side. Proxy marshals each call into a Parcel on the
 * client side, and asInterface chooses between them depending on whether the binder lives in the
 * caller's process. Each Proxy call is a synchronous transact with flags 0. The reply carries only
 * the exception marker, which readException turns back into a thrown exception.
 */
package com.lanreno.digilab;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILanrenoService extends IInterface {

    void sendMsgToTeacherServer(byte[] msg) throws RemoteException;

    void login(String name, String userId) throws RemoteException;

    void logout() throws RemoteException;

    abstract class Stub extends Binder implements ILanrenoService {

        private static final String DESCRIPTOR = "com.lanreno.digilab.ILanrenoService";

        /**
         * Consecutive offsets from FIRST_CALL_TRANSACTION. Stub and Proxy share these constants,
         * and the process on the other end of the binder must use the same numbers.
         */
        static final int TRANSACTION_sendMsgToTeacherServer = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_login = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_logout = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Lets asInterface in this process find the Stub directly through queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public static com.lanreno.digilab.ILanrenoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get the Stub itself and call it without a Parcel.
            if ((iin != null) && (iin instanceof com.lanreno.digilab.ILanrenoService)) {
                return ((com.lanreno.digilab.ILanrenoService) iin);
            }
            return new com.lanreno.digilab.ILanrenoService.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_sendMsgToTeacherServer: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the length-prefixed array that writeByteArray produced. A null array
                    // written by the Proxy comes back as null.
                    byte[] msg = data.createByteArray();
                    this.sendMsgToTeacherServer(msg);
                    // Writes the "no error" marker that the Proxy's readException expects before
                    // it returns.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads name then userId, matching the Proxy's write order. Swapping either
                    // side would swap the arguments.
                    String name = data.readString();
                    String userid = data.readString();

                    this.login(name, userid);

                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_logout: {
                    // logout has no arguments, but the token is still checked so that stray
                    // parcels are rejected.
                    data.enforceInterface(DESCRIPTOR);

                    this.logout();

                    reply.writeNoException();

                    return true;
                }

            }

            // Unknown codes go to Binder's default handling, which returns false for them.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILanrenoService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void sendMsgToTeacherServer(byte[] msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Must match the createByteArray read in onTransact.
                    data.writeByteArray(msg);

                    mRemote.transact(Stub.TRANSACTION_sendMsgToTeacherServer, data, reply, 0);
                    // Throws on the client any exception the service side wrote into the reply.
                    reply.readException();
                } finally {
                    // Parcels go back to the pool whether or not the transaction succeeded.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void login(String name, String userid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // name is written before userid, the order in which onTransact reads them.
                    data.writeString(name);

                    data.writeString(userid);

                    mRemote.transact(Stub.TRANSACTION_login, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Only the interface token is sent, because logout has no arguments.
                    mRemote.transact(Stub.TRANSACTION_logout, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
