/*
 * Hand-written Binder interface with a single call, sendMsgToChatServer, which carries a byte
 * array across processes and returns a boolean. Stub is the service side: it registers under
 * DESCRIPTOR and unpacks calls in onTransact. asInterface gives a client the local Stub when both
 * live in one process, and otherwise a Proxy that marshals arguments into a Parcel and calls
 * transact. Both sides must agree on DESCRIPTOR, the transaction code and the Parcel field order.
 */
package com.lanreno.digilab;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IChatService extends IInterface {

    boolean sendMsgToChatServer(byte[] msg) throws RemoteException;

    abstract class Stub extends Binder implements IChatService {

        private static final String DESCRIPTOR = "com.lanreno.digilab.IChatService";

        static final int TRANSACTION_sendMsgToChatServer = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers this object so that queryLocalInterface on the same binder returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static com.lanreno.digilab.IChatService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local hit lets in-process callers skip Parcel marshalling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof com.lanreno.digilab.IChatService)) {
                return ((com.lanreno.digilab.IChatService) iin);
            }
            return new com.lanreno.digilab.IChatService.Stub.Proxy(obj);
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
                case TRANSACTION_sendMsgToChatServer: {

                    // Throws SecurityException unless the parcel starts with the token the Proxy
                    // wrote through writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);

                    boolean result = this.sendMsgToChatServer(data.createByteArray());

                    reply.writeNoException();
                    // The boolean is sent as 1 or 0, and the Proxy turns it back with readInt() !=
                    // 0.
                    reply.writeInt(result ? 1 : 0);

                    return true;
                }

            }

            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IChatService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean sendMsgToChatServer(byte[] msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean sendSuccessful;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeByteArray(msg);

                    mRemote.transact(Stub.TRANSACTION_sendMsgToChatServer, data, reply, 0);
                    // Rethrows any exception the service recorded in the reply; otherwise the
                    // result int follows.
                    reply.readException();

                    sendSuccessful = reply.readInt() != 0;
                } finally {
                    // Recycling in finally returns both parcels to the pool even if transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return sendSuccessful;
            }
        }
    }
}
