/*
 * Declares a two-call binder interface: registering a client, and exchanging a byte-array request
 * for a byte-array reply. It also implements the marshalling for both calls. On the calling side,
 * asInterface returns either the local object or a Proxy that packs the arguments into a Parcel
 * and calls transact. On the serving side, onTransact unpacks the same layout and calls the
 * concrete register or exchange. The request layout is an interface token, an int presence flag,
 * the two ClientInfo strings when the flag is 1, and, for exchange only, the request bytes.
 * Replies hold a no-exception marker followed by the result.
 */
package com.tortebex.easylink.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IEasyLink define the working mechanism of the communication server.
 *
 */
public interface IEasyLink extends IInterface {

    boolean register(ClientInfo appInfo) throws RemoteException;

    byte[] exchange(ClientInfo appInfo, byte[] request) throws RemoteException;

    abstract class Stub extends Binder implements IEasyLink {
        /**
         * Each Proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface, so both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.tortebex.easylink.aidl.IEasyLink";
        /**
         * The codes only have to match between Proxy and onTransact. Exchange takes
         * FIRST_CALL_TRANSACTION and register takes the next value, so changing either on one side
         * alone would route calls to the wrong method.
         */
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_exchange = (IBinder.FIRST_CALL_TRANSACTION);

        public static IEasyLink asInterface(IBinder obj) {
            if (((obj == null))) {
                return null;
            } else {
                // In the same process, queryLocalInterface returns this Stub itself, so calls skip
                // marshalling. A binder from another process yields null here and is wrapped in a
                // Proxy.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (((iin != null) && (iin instanceof IEasyLink))) {
                    return (IEasyLink) iin;
                } else {
                    return new Proxy(obj);
                }
            }
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply,
                                  final int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the token string, without calling
                // into the implementation.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_register:
                    data.enforceInterface(DESCRIPTOR);
                    ClientInfo clientInfo;
                    // A leading 0 means the caller passed null, and register then receives null
                    // instead of a ClientInfo.
                    if ((0 != data.readInt())) {
                        clientInfo = ClientInfo.CREATOR.createFromParcel(data);
                    } else {
                        clientInfo = null;
                    }
                    boolean result = this.register(clientInfo);
                    reply.writeNoException();
                    // The boolean crosses as an int, 1 for true, which the Proxy reads back as
                    // true when non-zero.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                case TRANSACTION_exchange: {
                    data.enforceInterface(DESCRIPTOR);
                    ClientInfo info;
                    if ((0 != data.readInt())) {
                        info = ClientInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }
                    // createByteArray gives null when the caller wrote a null array, so exchange
                    // implementations can receive a null request.
                    byte[] request = data.createByteArray();
                    byte[] out = this.exchange(info, request);
                    reply.writeNoException();
                    reply.writeByteArray(out);
                    return true;
                }
            }
            // Codes other than the two calls and the descriptor query fall back to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IEasyLink {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public byte[] exchange(ClientInfo appInfo, byte[] request)
                    throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    // The token goes first, then the presence flag and fields, then the request
                    // bytes; onTransact reads them in exactly this order.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((appInfo != null)) {
                        _data.writeInt(1);
                        appInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(request);
                    mRemote.transact(Stub.TRANSACTION_exchange, _data, _reply, 0);
                    // Throws here if the remote side recorded an exception instead of writing a
                    // result, so _result is only read from a successful reply.
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    // Both Parcels return to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean register(ClientInfo appInfo) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((appInfo != null)) {
                        _data.writeInt(1);
                        appInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
