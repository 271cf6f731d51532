/*
 * Binder interface for asking another component for a step count through one call, getSteps. The
 * service side extends Stub and implements getSteps, and onTransact unpacks each incoming call,
 * checks its token and writes the int back. The client side passes its IBinder to
 * Stub.asInterface. It gets the object itself when that lives in the same process, or otherwise a
 * Proxy that marshals the call through transact. Both ends must use the same DESCRIPTOR and
 * TRANSACTION_getSteps.
 */
package com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast;

public interface Stepservce extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.Stepservce {
        /**
         * Written by the proxy as the interface token, checked by enforceInterface, and returned
         * for INTERFACE_TRANSACTION. A mismatch between the two sides makes enforceInterface
         * throw.
         */
        private static final java.lang.String DESCRIPTOR = "com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.Stepservce";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it and same-process callers skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.Stepservce interface,
         * generating a proxy if needed.
         */
        public static com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.Stepservce asInterface(android.os.IBinder obj) {
            // A null binder yields null, so callers must check the result before calling getSteps.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.Stepservce))) {
                return ((com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.Stepservce) iin);
            }
            // No local object matched, so each call on the returned proxy goes through transact.
            return new com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.Stepservce.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getSteps: {
                    // Reads the token the proxy wrote first. This must precede any other reads
                    // from data.
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getSteps();
                    // The reply is written as status then result, matching the proxy's
                    // readException followed by readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not handled here fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.garrotec.admin.kuibu.qkbb.ServersAndBroadcast.Stepservce {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getSteps() throws android.os.RemoteException {
                // Both parcels come from a shared pool and are recycled in finally, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_getSteps, _data, _reply, 0);
                    // Rethrows any exception the service side wrote, before the result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes below FIRST_CALL_TRANSACTION are reserved, so the first method takes offset 0 and
         * a second would take +1.
         */
        static final int TRANSACTION_getSteps = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public int getSteps() throws android.os.RemoteException;
}
