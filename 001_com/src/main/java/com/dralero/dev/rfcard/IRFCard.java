/*
 * Defines the Binder contract for a card-host service: the interface's methods, a Stub that a
 * server extends to decode incoming transactions and call its own implementations, and a Proxy
 * that turns each client call into a Parcel round trip. A client gets an IRFCard from asInterface,
 * which gives the Stub itself when in the same process, otherwise a Proxy. Each call writes the
 * descriptor token, then its arguments in a fixed order, and the Stub reads them back in that same
 * order. Results come back as a plain int, or as a BinderRet that follows a 1/0 presence flag.
 * Both ends must agree exactly on codes, argument order and result format.
 */
package com.dralero.dev.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

//interface
public interface IRFCard extends IInterface
{
	/**
	 * Server-side base class: a service subclasses it, implements the IRFCard methods, and returns
	 * it as its binder so that onTransact can route each incoming code to those methods.
	 */
	abstract class Stub extends Binder implements IRFCard
	{
		/**
		 * Token shared by both ends: the Proxy writes it at the start of every request,
		 * enforceInterface checks it, and asInterface uses it to look up a local implementation,
		 * so a change on only one side breaks every call.
		 */
		private static final String DESCRIPTOR = "com.dralero.dev.rfcard.IRFCard";

		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, 0 through 22; client and
		 * server must use the same offset for each operation, so renumbering or reusing one sends
		 * calls to the wrong method.
		 */
		private static final int TRANSACTION_REGIST_CARDHOST_LISTENER = (IBinder.FIRST_CALL_TRANSACTION + 0 );
		private static final int TRANSACTION_UNREGIST_CARDHOST_LISTENER = (IBinder.FIRST_CALL_TRANSACTION + 1 );
		private static final int TRANSACTION_SET_CARDHOST_LED = (IBinder.FIRST_CALL_TRANSACTION + 2 );
		private static final int TRANSACTION_SET_CARDHOST_BEEP = (IBinder.FIRST_CALL_TRANSACTION + 3 );
		private static final int TRANSACTION_RESET = (IBinder.FIRST_CALL_TRANSACTION + 4 );
		private static final int TRANSACTION_HALT = (IBinder.FIRST_CALL_TRANSACTION + 5 );
		private static final int TRANSACTION_STATE = (IBinder.FIRST_CALL_TRANSACTION + 6 );
		private static final int TRANSACTION_SEND_APDU = (IBinder.FIRST_CALL_TRANSACTION + 7 );
		private static final int TRANSACTION_GET_TYPE = (IBinder.FIRST_CALL_TRANSACTION + 8 );
		private static final int TRANSACTION_GETATQA = (IBinder.FIRST_CALL_TRANSACTION + 9 );
		private static final int TRANSACTION_OPERAM1 = (IBinder.FIRST_CALL_TRANSACTION + 10 );
		private static final int TRANSACTION_OPERA_FELICA = (IBinder.FIRST_CALL_TRANSACTION +11);
		private static final int TRANSACTION_SEND_APDU_TO_IDCARD = (IBinder.FIRST_CALL_TRANSACTION +12);
		private static final int TRANSACTION_PRESENT_CHECK = (IBinder.FIRST_CALL_TRANSACTION +13);
		private static final int TRANSACTION_FORCE_M1_STYLE = (IBinder.FIRST_CALL_TRANSACTION +14);
		private static final int TRANSACTION_READ_M1_STORAGE = (IBinder.FIRST_CALL_TRANSACTION +15);
		private static final int TRANSACTION_WRITE_M1_STORAGE = (IBinder.FIRST_CALL_TRANSACTION +16);
		private static final int TRANSACTION_WUPA_RESET = (IBinder.FIRST_CALL_TRANSACTION +17);
		private static final int TRANSACTION_STATE_WITH_ECP = (IBinder.FIRST_CALL_TRANSACTION +18);
		private static final int TRANSACTION_RESET_WITH_ECP = (IBinder.FIRST_CALL_TRANSACTION +19);
		private static final int TRANSACTION_GET_VASSDATA = (IBinder.FIRST_CALL_TRANSACTION +20);
		private static final int TRANSACTION_RESET2 = (IBinder.FIRST_CALL_TRANSACTION +21);
		private static final int TRANSACTION_SET_FELICA_PARAMATERS = (IBinder.FIRST_CALL_TRANSACTION +22);
		// construction
		public Stub()
		{ this.attachInterface(this, Stub.DESCRIPTOR); }

		// cast IRFCard
		public static  IRFCard asInterface(IBinder obj)
		{
			// A null binder yields a null interface rather than a Proxy, so callers must check the
			// result before use.
			if((obj==null))
				return null;

			// In the same process the Binder has this descriptor attached by the Stub constructor
			// and is returned directly, so calls skip parceling and run on the caller's thread.
			IInterface iin=obj.queryLocalInterface(Stub.DESCRIPTOR);
			if(iin!=null && (iin instanceof IRFCard))
				return (IRFCard)iin;

			// For a binder from another process, a new Proxy is built on each call; all of them
			// forward to the same remote object.
			return new Proxy(obj);
		}

		// get binder object
		public IBinder asBinder()
		{ return this; }

		// onTransact
		public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException
		{
			// Each case checks the token, reads arguments in the order its Proxy method wrote
			// them, calls the implementation, and writes a no-exception marker before any result.
			switch(code)
			{
				case Stub.TRANSACTION_REGIST_CARDHOST_LISTENER :
				{// register listener
					// Rejects a parcel whose leading token is not DESCRIPTOR, so no argument is
					// read from a request meant for another interface.
					data.enforceInterface(DESCRIPTOR);
					// A null binder written by the Proxy for a null listener becomes a null
					// ICardStateListener here, and the implementation receives null.
					BinderRet retVal = registCardHostListener(ICardStateListener.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					// Nullable BinderRet results are sent as flag 1 and the object, or flag 0
					// alone; the Proxy reads the flag first, so the two sides must keep this
					// layout in step.
					if (null != retVal) {
						reply.writeInt(1);
						retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}

				case Stub.TRANSACTION_UNREGIST_CARDHOST_LISTENER :
				{// unregister listener
					data.enforceInterface(DESCRIPTOR);
					// The call has no arguments and returns nothing, so the reply holds only the
					// no-exception marker.
					unregistCardHostListener();
					reply.writeNoException();
					return true;
				}

				case Stub.TRANSACTION_SET_CARDHOST_LED :
				{// led
					data.enforceInterface(DESCRIPTOR);
					// createByteArray returns null when the Proxy wrote a null array, so setLed
					// must accept a null argument.
					int retVal = setLed(data.createByteArray());
					reply.writeNoException();
					reply.writeInt(retVal);
					return true;
				}

				case Stub.TRANSACTION_SET_CARDHOST_BEEP :
				{// beep
						data.enforceInterface(DESCRIPTOR);
						// The same byte-array read as the LED case; the int result goes back
						// unchanged, with no presence flag.
						int retVal = pwmBeep(data.createByteArray());
						reply.writeNoException();
						reply.writeInt(retVal);
						return true;
				}

				case Stub.TRANSACTION_RESET :
				{// reset
					data.enforceInterface(DESCRIPTOR);
					BinderRet retVal = reset();
					reply.writeNoException();
					if (null != retVal) {
						reply.writeInt(1);
						retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}

				case Stub.TRANSACTION_HALT :
				{// halt
					data.enforceInterface(DESCRIPTOR);
					int retVal = halt();
					reply.writeNoException();
					reply.writeInt(retVal);
					return true;
				}

				case Stub.TRANSACTION_STATE :
				{// get state
					data.enforceInterface(DESCRIPTOR);
					// Plain int results are written directly; unlike BinderRet replies there is no
					// flag, so an int cannot signal absence.
					int retVal = state();
					reply.writeNoException();
					reply.writeInt(retVal);
					return true;
				}

				case Stub.TRANSACTION_SEND_APDU :
				{// send apdu
					data.enforceInterface(DESCRIPTOR);
					// The whole command buffer arrives as one length-prefixed array; its contents
					// are passed to sendApdu as-is.
					BinderRet retVal = sendApdu(data.createByteArray());
					reply.writeNoException();
					if (null != retVal) {
						reply.writeInt(1);
						retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}

				case Stub.TRANSACTION_GET_TYPE :
				{// get Type
					data.enforceInterface(DESCRIPTOR);
					int type = getType();
					reply.writeNoException();
					reply.writeInt(type);
					return true;
				}

				case Stub.TRANSACTION_GETATQA :
				{// getATQA
					data.enforceInterface(DESCRIPTOR);
					BinderRet retVal = getATQA();
					reply.writeNoException();
					if (null != retVal) {
						reply.writeInt(1);
						retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}

				case Stub.TRANSACTION_OPERAM1 :
				{// operam1
					data.enforceInterface(DESCRIPTOR);
					BinderRet retVal = operaM1(data.createByteArray());
					reply.writeNoException();
					if (null != retVal) {
						reply.writeInt(1);
						retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}

				case Stub.TRANSACTION_OPERA_FELICA :
				{// felica r/w operation
					data.enforceInterface(DESCRIPTOR);
					BinderRet retVal = operaFelica(data.createByteArray());
					reply.writeNoException();
					if (null != retVal) {
						reply.writeInt(1);
						retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case  Stub.TRANSACTION_SEND_APDU_TO_IDCARD :
				{// send apdu to id card
					data.enforceInterface(DESCRIPTOR);
					BinderRet retVal = sendApduToIDCard(data.createByteArray());
					reply.writeNoException();
					if (null != retVal) {
						reply.writeInt(1);
						retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case Stub.TRANSACTION_PRESENT_CHECK : {
					data.enforceInterface(DESCRIPTOR);
					int retVal = presentCheck();
					reply.writeNoException();
					reply.writeInt(retVal);
					return true;
				}
				case Stub.TRANSACTION_FORCE_M1_STYLE : {

					data.enforceInterface(DESCRIPTOR);
					int retVal = forceM1Style();
					reply.writeNoException();
					reply.writeInt(retVal);
					return true;
				}
				case Stub.TRANSACTION_READ_M1_STORAGE: {

					data.enforceInterface(DESCRIPTOR);
					// Reads exactly the single byte the Proxy wrote with writeByte; reading an int
					// here would desynchronise the parcel.
					BinderRet retVal = readM1Storage(data.readByte());
					reply.writeNoException();
					if (null != retVal) {
						reply.writeInt(1);
						retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case Stub.TRANSACTION_WRITE_M1_STORAGE: {

					data.enforceInterface(DESCRIPTOR);
					// Java evaluates arguments left to right, so the first readByte is the offset
					// and the second is the data, matching the Proxy's write order.
					int retVal = writeM1Storage(data.readByte(), data.readByte());
					reply.writeNoException();
					reply.writeInt(retVal);
					return true;
				}

				case Stub.TRANSACTION_WUPA_RESET : {
					data.enforceInterface(DESCRIPTOR);
					BinderRet retVal = wupaReset();
					reply.writeNoException();
					if (null != retVal) {
						reply.writeInt(1);
						retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}

				case Stub.TRANSACTION_STATE_WITH_ECP: {

					data.enforceInterface(DESCRIPTOR);
					// The four ints are read left to right as nFWT, mN, nWithCid and nCid, the
					// same order stateWithECP writes them.
					int retVal = stateWithECP(data.readInt(),data.readInt(),data.readInt(),data.readInt());
					reply.writeNoException();
					reply.writeInt(retVal);
					return true;
				}

				case Stub.TRANSACTION_RESET_WITH_ECP: {

					data.enforceInterface(DESCRIPTOR);
					// Same four-int layout as the state case, but the result travels as a flagged
					// BinderRet instead of an int.
					BinderRet retVal = resetWithECP(data.readInt(),data.readInt(),data.readInt(),data.readInt());
					reply.writeNoException();
					if (null != retVal) {
						reply.writeInt(1);
						retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}

				case Stub.TRANSACTION_GET_VASSDATA: {

					data.enforceInterface(DESCRIPTOR);
					// Three ints come first, then two arrays; swapping any write in the Proxy
					// would feed array-length data into an int parameter.
					BinderRet retVal = getVASData(data.readInt(),data.readInt(),data.readInt(),data.createByteArray(),data.createByteArray());
					reply.writeNoException();
					if (null != retVal) {
						reply.writeInt(1);
						retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case Stub.TRANSACTION_RESET2 :
				{// reset
						data.enforceInterface(DESCRIPTOR);
						// One byte is read and passed to reset2; the reply uses the flagged
						// BinderRet layout.
						BinderRet retVal = reset2(data.readByte());
						reply.writeNoException();
						if (null != retVal) {
							reply.writeInt(1);
							retVal.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
						} else {
							reply.writeInt(0);
						}
						return true;
				}
				case Stub.TRANSACTION_SET_FELICA_PARAMATERS:
				{
					data.enforceInterface(DESCRIPTOR);
					// Reads the int family before the array, mirroring setFelicaParamaters in the
					// Proxy.
					int retVal = setFelicaParamaters(data.readInt(),data.createByteArray());
					reply.writeNoException();
					reply.writeInt(retVal);
					return true;

				}
				// Answers a descriptor query without enforcing the token, since the caller is
				// asking which interface this is.
				case IBinder.INTERFACE_TRANSACTION:
				{// interface descriptor query
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}

			// Codes not matched above fall back to Binder's own handling, which covers the
			// framework's reserved codes and reports others as unhandled.
			return super.onTransact(code, data, reply, flag);
		}

		// implements of IRFCard
		private static class Proxy implements IRFCard
		{
			/**
			 * Binder of the remote Stub; every method sends its transaction through it.
			 */
			private IBinder remote;

			Proxy(IBinder obj)
			{
				remote = obj;
			}

			/**
			 * Returns the remote binder, not the Proxy, so the object can be passed on in another
			 * parcel.
			 */
			public IBinder asBinder()
			{
				return remote;
			}

			// register listener
			public BinderRet registCardHostListener(ICardStateListener listener) throws RemoteException
			{
				// Both parcels come from a pool and go back in the finally block even when
				// transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet _result;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder; otherwise only its binder crosses
					// the process boundary.
					data.writeStrongBinder((listener != null ? listener.asBinder() : null));

					// Flag 0 makes the call synchronous, so the reply is filled when transact
					// returns.
					remote.transact(Stub.TRANSACTION_REGIST_CARDHOST_LISTENER, data, reply, 0);
					// Rethrows an exception the Stub wrote into the reply; it must come before
					// reading the result, since the result follows the marker.
					reply.readException();

					// Reads the presence flag: nonzero means a BinderRet follows, zero yields
					// null; for example a reply of 0 returns null without reading further.
					if (0 != reply.readInt()) {
						_result = BinderRet.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				}
				finally
				{
					// Recycling is safe at this point because the BinderRet, if any, was already
					// built from the reply.
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			/**
			 * Sends only the token; the server writes just the no-exception marker, so nothing is
			 * read after readException.
			 */
			public void unregistCardHostListener() throws RemoteException
			{// un register listener
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_UNREGIST_CARDHOST_LISTENER, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public int setLed(byte[] LedMode) throws RemoteException
			{// led mode
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// writeByteArray stores the length and then the bytes, and the Stub's
					// createByteArray reads them back as one array.
					data.writeByteArray(LedMode);
					remote.transact(Stub.TRANSACTION_SET_CARDHOST_LED, data, reply, 0);
					reply.readException();

					// The int is read only after readException has confirmed that the server wrote
					// no exception.
					_result = reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public int pwmBeep(byte[] inData) throws RemoteException
			{// beep
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(inData);

					remote.transact(Stub.TRANSACTION_SET_CARDHOST_BEEP, data, reply, 0);
					reply.readException();

					// Returns the server's int without interpretation; callers must know what each
					// value means.
					_result = reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public BinderRet reset() throws RemoteException
			{// reset
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet _result;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_RESET, data, reply, 0);
					reply.readException();

					// reset sends no arguments, so the request holds only the token before the
					// flagged reply is read.
					if (0 != reply.readInt()) {
						_result = BinderRet.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public int halt() throws RemoteException
			{// halt
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_HALT, data, reply, 0);
					reply.readException();

					// Same request shape as reset, but the reply is a bare int with no flag.
					_result = reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public int state() throws RemoteException
			{// get state
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_STATE, data, reply, 0);
					reply.readException();

					_result = reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public BinderRet sendApdu(byte[] pInBuf) throws RemoteException
			{// send apdu
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet _result;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(pInBuf);

					remote.transact(Stub.TRANSACTION_SEND_APDU, data, reply, 0);
					reply.readException();

					// A null return means the server returned null, not a transport failure;
					// transport failures arrive as RemoteException.
					if (0 != reply.readInt()) {
						_result = BinderRet.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public int getType() throws RemoteException
			{// card host type
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_GET_TYPE, data, reply, 0);
					reply.readException();

					// The same int-only reply shape as state and halt.
					_result = reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public BinderRet getATQA() throws RemoteException
			{// get ATQA
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet _result;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_GETATQA, data, reply, 0);
					reply.readException();

					// getATQA takes no input, so the reply is the only data exchanged.
					if (0 != reply.readInt()) {
						_result = BinderRet.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}

				return _result;
			}
			
			public BinderRet operaM1(byte[] pInBuf)  throws RemoteException
			{// m1 opera
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet _result;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// The command buffer is passed through unchanged; any framing inside it is up
					// to the server implementation.
					data.writeByteArray(pInBuf);

					remote.transact(Stub.TRANSACTION_OPERAM1, data, reply, 0);
					reply.readException();

					if (0 != reply.readInt()) {
						_result = BinderRet.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public BinderRet operaFelica(byte[] pInBuf) throws RemoteException {
				// felica r/w operation
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Same layout as operaM1 and sendApdu, differing only in the transaction code
					// used.
					data.writeByteArray(pInBuf);

					remote.transact(Stub.TRANSACTION_OPERA_FELICA, data, reply, 0);
					reply.readException();

					if (0 != reply.readInt()) {
						_result = BinderRet.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				}
				finally {
					reply.recycle();
					data.recycle();
				}

				return _result;
			}
			public BinderRet sendApduToIDCard(byte[] pInBuf) throws RemoteException
			{// send apdu to id card
					Parcel data = Parcel.obtain();
					Parcel reply = Parcel.obtain();
					BinderRet _result;
					try
					{
							data.writeInterfaceToken(DESCRIPTOR);
							data.writeByteArray(pInBuf);

							// Uses its own code, so the server can route it apart from sendApdu
							// even though the payload layout is the same.
							remote.transact(Stub.TRANSACTION_SEND_APDU_TO_IDCARD, data, reply, 0);
							reply.readException();

							if (0 != reply.readInt()) {
								_result = BinderRet.CREATOR.createFromParcel(reply);
							} else {
								_result = null;
							}
					}
					finally
					{
							reply.recycle();
							data.recycle();
					}

					return _result;
			}

			public int presentCheck() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// No arguments; the int result is returned as received.
					remote.transact(Stub.TRANSACTION_PRESENT_CHECK, data, reply, 0);
					reply.readException();
					_result = reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			public int forceM1Style() throws RemoteException {

				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// Request and reply match presentCheck; only the transaction code differs.
					remote.transact(Stub.TRANSACTION_FORCE_M1_STYLE, data, reply, 0);
					reply.readException();
					_result = reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			public BinderRet readM1Storage(byte nOffset) throws RemoteException {


				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet _result;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// The offset is a signed Java byte, so a value above 127 such as 200 must be
					// cast and arrives as -56 unless the server masks it.
					data.writeByte(nOffset);

					remote.transact(Stub.TRANSACTION_READ_M1_STORAGE, data, reply, 0);
					reply.readException();

					if (0 != reply.readInt()) {
						_result = BinderRet.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public int writeM1Storage(byte nOffset,byte inData) throws RemoteException {


				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// Offset is written before the data byte; the Stub reads them in that order.
					data.writeByte(nOffset);
					data.writeByte(inData);
					remote.transact(Stub.TRANSACTION_WRITE_M1_STORAGE, data, reply, 0);
					reply.readException();
					_result = reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}


			public BinderRet wupaReset() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// No arguments; the reply uses the flagged BinderRet layout, so null is a
					// valid result.
					remote.transact(Stub.TRANSACTION_WUPA_RESET, data, reply, 0);
					reply.readException();
					if (0 != reply.readInt()) {
						_result = BinderRet.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			public int stateWithECP(int nFWT,int mN,int nWithCid,int nCid) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);

					// The four ints are written in parameter order, which the Stub depends on when
					// it reads them back.
					data.writeInt(nFWT);
					data.writeInt(mN);
					data.writeInt(nWithCid);
					data.writeInt(nCid);

					remote.transact(Stub.TRANSACTION_STATE_WITH_ECP, data, reply, 0);
					reply.readException();
					_result = reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			public BinderRet resetWithECP(int nFWT,int mN,int nWithCid,int nCid) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					// Same four-int request as stateWithECP; only the reply format differs.
					data.writeInt(nFWT);
					data.writeInt(mN);
					data.writeInt(nWithCid);
					data.writeInt(nCid);

					remote.transact(Stub.TRANSACTION_RESET_WITH_ECP, data, reply, 0);
					reply.readException();
					if (0 != reply.readInt()) {
						_result = BinderRet.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}

			public BinderRet getVASData(int nFWT, int mN, int nWithCid, byte[] input_val, byte[] state) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(nFWT);
					data.writeInt(mN);
					data.writeInt(nWithCid);
					// Arrays follow the three ints; a null array is written as a null marker and
					// reaches the server as null.
					data.writeByteArray(input_val);
					data.writeByteArray(state);

					remote.transact(Stub.TRANSACTION_GET_VASSDATA, data, reply, 0);
					reply.readException();
					if (0 != reply.readInt()) {
						_result = BinderRet.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			public BinderRet reset2(byte FeliTime) throws RemoteException {
				// reset
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				BinderRet _result;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// Sends a single byte, so values above 127 must be cast and arrive negative.
					data.writeByte(FeliTime);
					remote.transact(Stub.TRANSACTION_RESET2, data, reply, 0);
					reply.readException();

					if (0 != reply.readInt()) {
						_result = BinderRet.CREATOR.createFromParcel(reply);
					} else {
						_result = null;
					}
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}

				return _result;
			}

			public int setFelicaParamaters(int family,byte[] struct) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;
				try{
					data.writeInterfaceToken(DESCRIPTOR);

					// Family goes first and the structure bytes second, matching the Stub's
					// readInt followed by createByteArray.
					data.writeInt(family);
					data.writeByteArray(struct);

					remote.transact(Stub.TRANSACTION_SET_FELICA_PARAMATERS, data, reply, 0);
					reply.readException();
					_result = reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
		}
	}

	// register listener
	public BinderRet registCardHostListener(ICardStateListener listener) throws RemoteException;

	// unregister listener
	public void unregistCardHostListener() throws RemoteException;

	// led
	public int setLed(byte[] LedMode) throws RemoteException;

	// beep
	public int pwmBeep(byte[] inData) throws RemoteException;

	// reset
	public BinderRet reset() throws RemoteException;

	// halt
	public int halt()  throws RemoteException;

	// state
	public int state() throws RemoteException;

	// send apdu
	public BinderRet sendApdu(byte[] pInBuf) throws RemoteException;

	// card host type
	public int getType() throws RemoteException;

	// get ATQA
	public BinderRet getATQA() throws RemoteException;

	/**
	 * Returns null when the server's implementation returned null, carried by the zero flag.
	 */
	public BinderRet operaM1(byte[] pInBuf) throws RemoteException;

	// felica r/w operation
	public BinderRet operaFelica(byte[] pInBuf) throws RemoteException;

	//send apdu to id card
	public  BinderRet sendApduToIDCard(byte[] pInBuf) throws RemoteException;

	/**
	 * Returns a bare int; its meaning is defined by the server implementation.
	 */
	public int presentCheck()        throws RemoteException;

	public int forceM1Style() throws RemoteException;

	/**
	 * The offset crosses the process boundary as a single signed byte.
	 */
	public BinderRet readM1Storage(byte nOffset) throws RemoteException;

	/**
	 * Parameter order is offset then data, and both Proxy and Stub keep that order.
	 */
	public int writeM1Storage(byte nOffset, byte intData) throws RemoteException;

	public BinderRet wupaReset() throws RemoteException;

	/**
	 * Four ints, sent and received in declared order.
	 */
	public int stateWithECP(int nFWT,int mN,int nWithCid,int nCid) throws RemoteException;

	public BinderRet resetWithECP(int nFWT,int mN,int nWithCid,int nCid) throws RemoteException;

	/**
	 * Either array may be null; a null written by the Proxy reaches the server as null.
	 */
	public BinderRet getVASData(int nFWT,int mN,int nWithCid,byte[] inData,byte[] statue) throws RemoteException;

	//reset
	public BinderRet reset2(byte FelisTime) throws RemoteException;

	/**
	 * The int family is sent before the structure bytes.
	 */
	public int setFelicaParamaters(int family,byte[] structure) throws RemoteException;
}
