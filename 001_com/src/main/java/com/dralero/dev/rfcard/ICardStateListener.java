/*
 * Callback contract through which card arrival and removal are reported across processes. A
 * receiver subclasses Stub and implements the two methods; whoever holds its binder gets a proxy
 * from asInterface and calls onCardDetected or onCardLost on it. onCardDetected sends the card
 * type followed by an optional Tag marked as present or absent, and onCardLost sends nothing
 * beyond the interface token. Both calls wait for the receiver to finish before returning.
 */
package com.dralero.dev.rfcard;

import android.nfc.Tag;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICardStateListener extends IInterface {

    /**
     * Called when a card is detected.
     * @param cardType card type code
     * @param tag detected card, may be null
     */
    void onCardDetected(int cardType, Tag tag) throws RemoteException;

    /**
     * Called when the card is lost.
     */
    void onCardLost() throws RemoteException;

    abstract class Stub extends Binder implements ICardStateListener {

        /**
         * Written as the token in each callback and checked by enforceInterface; it differs from
         * the descriptors of the other contracts here, which reuse the same transaction numbers.
         */
        private static final String DESCRIPTOR = "com.dralero.dev.rfcard.ICardStateListener";

        /**
         * onCardDetected is 1 and onCardLost 2; since other contracts use these numbers too, the
         * descriptor check is what rejects a call aimed at a different interface.
         */
        static final int TRANSACTION_onCardDetected = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onCardLost = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICardStateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // When the listener lives in the same process, the Stub itself comes back and each
            // callback runs directly on the calling thread without parceling.
            if (iin != null && (iin instanceof ICardStateListener)) {
                return (ICardStateListener) iin;
            }
            return new CardStateListenerProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class CardStateListenerProxy implements ICardStateListener {

            private IBinder remote;

            CardStateListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCardDetected(int cardType, Tag tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The card type goes out before the presence flag, and onTransact reads them
                    // in that order.
                    _data.writeInt(cardType);
                    // Writes 1 followed by the Tag's own parcel form, or 0 alone when tag is null,
                    // so a missing tag arrives as null rather than failing to unpack.
                    if (tag != null) {
                        _data.writeInt(1);
                        tag.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call: the caller blocks until the receiver's
                    // onCardDetected returns, and an exception thrown there comes back through
                    // readException.
                    remote.transact(TRANSACTION_onCardDetected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCardLost() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the reply carries nothing but the exception marker.
                    remote.transact(TRANSACTION_onCardLost, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCardDetected: {
                    data.enforceInterface(DESCRIPTOR);
                    int cardType = data.readInt();
                    // Stays null unless the flag read next is nonzero, mirroring the proxy's
                    // encoding of an absent tag.
                    Tag tag = null;
                    if (0 != data.readInt()) {
                        tag = Tag.CREATOR.createFromParcel(data);
                    }
                    this.onCardDetected(cardType, tag);
                    // Written after the callback returns, which is what releases the waiting
                    // caller in the proxy.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCardLost: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCardLost();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed above go to Binder's own handling, which reports unknown codes as
            // not handled.
            return super.onTransact(code, data, reply, flags);
        }

    }

}
