/*
 * Defines a binder interface for a key store service and writes its IPC plumbing by hand: the
 * service extends Stub, and callers in other processes get a Proxy. A call to Proxy writes an
 * interface token and the arguments into a Parcel and sends it with a transaction code.
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the service's
 * method, and writes a no-exception marker followed by the result. Nullable Parcelable arguments
 * and results travel behind an int flag of 1 or 0. Nothing in a Parcel names its fields, so Proxy
 * and Stub must agree on every code and on the order and kind of each field.
 */
package com.dralero.dev.keyserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IKeyStoreBinderNew extends IInterface {

    /**
     * Sent as TRANSACTION_saveObject. Either argument may be null, and the int reply is whatever
     * the service returns; no meaning is given to it here.
     */
    public int saveObject(ObjectProp objProp,CertItem certItem) throws RemoteException;

    /**
     * Unlike saveObject, the second value is a plain String plus a separate int rather than a
     * CertItem. It is written with writeString and writeInt and needs no null flag.
     */
    public int saveObject2(ObjectProp objProp,String pri,int type) throws RemoteException;

    /**
     * Returns null whenever the service's implementation returns null, because the reply then
     * carries only a 0 flag and no CertItem.
     */
    public CertItem loadObject(ObjectProp objProp,int policy) throws RemoteException;

    public int deleteObject(ObjectProp objProp) throws RemoteException;

    public int deleteAll() throws RemoteException;

    /**
     * encryptData and decryptData share one wire layout: a null flag and CertItem, the alg int,
     * then the input bytes. The reply is a single byte array that may be null.
     */
    public byte[] encryptData(CertItem certItem,int alg,byte[] input) throws RemoteException;

    public byte[] decryptData(CertItem certItem,int alg,byte[] input) throws RemoteException;

    /**
     * These label variants send the label as a String in place of a CertItem. Otherwise they match
     * encryptData and decryptData field for field.
     */
    public byte[] encrptDataByLabel(String label,int alg,byte[] input) throws RemoteException;

    public byte[] decrptDataByLable(String label,int alg,byte[] input) throws RemoteException;

    public int genKeyPair(String label,int keyLen)throws RemoteException;

    /**
     * genCsr and selfSign both send a label followed by a null-flagged SubjectNames and get back
     * one byte array.
     */
    public byte[] genCsr(String label,SubjectNames subjectNames)throws RemoteException;

    /**
     * The Stub reads the match string into a local named constraint and passes it through
     * unchanged. The reply is a string array that may be null.
     */
    public String[] queryCertLabels(String match)throws RemoteException;

    public String[] queryPrivateKeyLabels()throws RemoteException;

    /**
     * The three byte arrays are written and read in the order csr, signCert, pri. Swapping any two
     * on one side would hand the service the wrong data, with no error raised.
     */
    public byte[] signCsr(byte[] csr,byte[] signCert,byte[] pri)throws RemoteException;

    public byte[] selfSign(String label, SubjectNames subjectNames)throws RemoteException;

    public static abstract class Stub extends Binder implements IKeyStoreBinderNew {

        /**
         * Registers this object under the interface name, so queryLocalInterface in asInterface
         * finds it when the caller is in the same process.
         */
        public Stub() {
            attachInterface(this, IKeyStoreBinderNew.class.getName());
        }

        /**
         * Cast an IBinder object into an IKeyStoreBinderNew interface,
         * generating a proxy if needed.
         */
        public static IKeyStoreBinderNew asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // When the binder lives in this process, this yields the Stub itself and calls skip
            // marshalling. Otherwise the binder is remote and is wrapped in a new Proxy.
            IInterface iin = obj.queryLocalInterface(IKeyStoreBinderNew.class.getName());

            if (iin != null && iin instanceof IKeyStoreBinderNew) {
                return (IKeyStoreBinderNew) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case handles one of the TRANSACTION_ codes. Codes not listed here fall through
            // to Binder.onTransact.
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query. It is answered with
                // the interface name and needs no enforceInterface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(IKeyStoreBinderNew.class.getName());
                    return true;
                }
                case TRANSACTION_saveObject: {
                    // enforceInterface reads the token that Proxy wrote first and throws
                    // SecurityException if it does not name this interface. It must therefore run
                    // before any argument is read.
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    ObjectProp objectProp;
                    // A 0 flag means the caller passed null. A nonzero flag means an ObjectProp
                    // follows, rebuilt through its CREATOR.
                    if (0 != data.readInt()) {
                        objectProp = ObjectProp.CREATOR.createFromParcel(data);
                    } else {
                        objectProp = null;
                    }
                    CertItem certItem;
                    if (0 != data.readInt()) {
                        certItem = CertItem.CREATOR.createFromParcel(data);
                    } else {
                        certItem = null;
                    }
                    int _result = this.saveObject(objectProp, certItem);
                    // writeNoException must come before the result, because the Proxy's
                    // readException consumes this marker before it reads the int.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_saveObject2: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    ObjectProp objectProp;
                    if (0 != data.readInt()) {
                        objectProp = ObjectProp.CREATOR.createFromParcel(data);
                    } else {
                        objectProp = null;
                    }
                    // pri and type are read right after the ObjectProp, in the order the Proxy
                    // writes them.
                    String pri = data.readString();
                    int type = data.readInt();
                    int _result = this.saveObject2(objectProp, pri ,type);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_loadObject: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    ObjectProp objectProp;
                    if (0 != data.readInt()) {
                        objectProp = ObjectProp.CREATOR.createFromParcel(data);
                    } else {
                        objectProp = null;
                    }
                    // policy follows the ObjectProp and is forwarded to the service unchanged.
                    int policy = data.readInt();
                    CertItem _result = this.loadObject(objectProp,policy);
                    reply.writeNoException();
                    // The result goes behind a 1 or 0 flag so the Proxy can return null.
                    // PARCELABLE_WRITE_RETURN_VALUE is passed as the flags argument, which
                    // CertItem.writeToParcel does not read.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_deleteObject: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    ObjectProp objectProp;
                    if (0 != data.readInt()) {
                        objectProp = ObjectProp.CREATOR.createFromParcel(data);
                    } else {
                        objectProp = null;
                    }
                    int _result = this.deleteObject(objectProp);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_deleteAll: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    // deleteAll carries nothing after the token, so nothing more is read before
                    // the call.
                    int _result = this.deleteAll();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_encryptData: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    CertItem certItem;
                    if (0 != data.readInt()) {
                        certItem = CertItem.CREATOR.createFromParcel(data);
                    } else {
                        certItem = null;
                    }
                    int alg = data.readInt();
                    // createByteArray returns null when the sender wrote a null array, so the
                    // service may receive null input.
                    byte[] input = data.createByteArray();
                    byte[] output = this.encryptData(certItem,alg,input);
                    reply.writeNoException();
                    // A null output is recorded as such, and the Proxy's createByteArray turns it
                    // back into null.
                    reply.writeByteArray(output);
                    return true;
                }

                case TRANSACTION_decryptData: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    CertItem certItem;
                    if (0 != data.readInt()) {
                        certItem = CertItem.CREATOR.createFromParcel(data);
                    } else {
                        certItem = null;
                    }
                    int alg = data.readInt();
                    byte[] input = data.createByteArray();
                    byte[] output = this.decryptData(certItem,alg,input);
                    reply.writeNoException();
                    reply.writeByteArray(output);
                    return true;
                }

                case TRANSACTION_encryptDataByLabel: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    // The label is a plain String with no null flag; writeString and readString
                    // carry null themselves.
                    String label = data.readString();
                    int alg = data.readInt();
                    byte[] input = data.createByteArray();
                    byte[] output = this.encrptDataByLabel(label,alg,input);
                    reply.writeNoException();
                    reply.writeByteArray(output);
                    return true;
                }

                case TRANSACTION_decrptDataByLable: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    String label = data.readString();
                    int alg = data.readInt();
                    byte[] input = data.createByteArray();
                    byte[] output = this.decrptDataByLable(label,alg,input);
                    reply.writeNoException();
                    reply.writeByteArray(output);
                    return true;
                }

                case TRANSACTION_genKeyPair: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    String label = data.readString();
                    int keyLen = data.readInt();
                    // keyLen reaches the service exactly as the caller gave it; neither side
                    // checks its range.
                    int ret = this.genKeyPair(label, keyLen);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }

                case TRANSACTION_genCsr: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    String label = data.readString();
                    SubjectNames subjectNames;
                    // SubjectNames uses the same 1 or 0 flag as the Parcelable arguments above. A
                    // 0 hands the service null.
                    if (0 != data.readInt()) {
                        subjectNames = SubjectNames.CREATOR.createFromParcel(data);
                    } else {
                        subjectNames = null;
                    }
                    byte[] ret = this.genCsr(label,subjectNames);
                    reply.writeNoException();
                    reply.writeByteArray(ret);
                    return true;
                }

                case TRANSACTION_queryCertLabels: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    // The caller's match string arrives here and is forwarded unchanged.
                    String constraint = data.readString();
                    String[] ret = this.queryCertLabels(constraint);
                    reply.writeNoException();
                    reply.writeStringArray(ret);
                    return true;
                }

                case TRANSACTION_queryPrivateKeyLabels: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    String[] ret = this.queryPrivateKeyLabels();
                    reply.writeNoException();
                    reply.writeStringArray(ret);
                    return true;
                }

                case TRANSACTION_signCsr: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());

                    // Read in the order csr, signCert, pri, the same order Proxy.signCsr writes
                    // them.
                    byte[] csr = data.createByteArray();
                    byte[] signCert = data.createByteArray();
                    byte[] pri = data.createByteArray();

                    byte[] crt = this.signCsr(csr,signCert,pri);
                    reply.writeNoException();
                    reply.writeByteArray(crt);
                    return true;
                }

                case TRANSACTION_selfSign: {
                    data.enforceInterface(IKeyStoreBinderNew.class.getName());
                    String label = data.readString();
                    SubjectNames subjectNames;
                    if (0 != data.readInt()) {
                        subjectNames = SubjectNames.CREATOR.createFromParcel(data);
                    } else {
                        subjectNames = null;
                    }
                    byte[] ret = this.selfSign(label,subjectNames);
                    reply.writeNoException();
                    reply.writeByteArray(ret);
                    return true;
                }

            }
            // Binder.onTransact handles the framework's own codes and returns false for any code
            // it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation that turns each interface method into one blocking
         * transaction on the remote binder. It holds no state besides that binder.
         */
        private static class Proxy implements IKeyStoreBinderNew {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than the Proxy, which is what
                // IInterface.asBinder must give.
                return remote;
            }

            @Override
            public int saveObject(ObjectProp objProp, CertItem certItem) throws RemoteException {
                // Both Parcels come from the framework pool and are recycled in finally. They are
                // returned to the pool even when transact throws RemoteException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    // The interface token must be written first, because the Stub's
                    // enforceInterface reads it before anything else.
                    _data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    // A null argument is sent as a 0 flag alone. A non-null one is sent as 1
                    // followed by the object's own fields, matching the Stub's reads.
                    if ((objProp != null)) {
                        _data.writeInt(1);
                        objProp.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((certItem != null)) {
                        _data.writeInt(1);
                        certItem.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes this a blocking two-way call: the reply is filled in before
                    // transact returns.
                    remote.transact(TRANSACTION_saveObject, _data, _reply, 0);
                    // readException rethrows an exception the service side recorded in the reply.
                    // Otherwise it consumes the no-exception marker, so the next read is the
                    // result.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int saveObject2(ObjectProp objProp, String pri,int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    if ((objProp != null)) {
                        _data.writeInt(1);
                        objProp.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(pri);
                    _data.writeInt(type);
                    // This code must equal the one the Stub switches on, or the call reaches a
                    // different case with a different field layout.
                    remote.transact(TRANSACTION_saveObject2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public CertItem loadObject(ObjectProp objProp,int policy) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CertItem _result;
                try {
                    _data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    if ((objProp != null)) {
                        _data.writeInt(1);
                        objProp.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // policy is written after the ObjectProp, which is the order the Stub reads
                    // it.
                    _data.writeInt(policy);
                    remote.transact(TRANSACTION_loadObject, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the service returned null, and null is returned here as well.
                    if (0 != _reply.readInt()) {
                        _result = CertItem.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int deleteObject(ObjectProp objProp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    if ((objProp != null)) {
                        _data.writeInt(1);
                        objProp.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_deleteObject, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int deleteAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    remote.transact(TRANSACTION_deleteAll, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] encryptData(CertItem certItem, int alg, byte[] input) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result = null;
                try {
                    _data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    if ((certItem != null)) {
                        _data.writeInt(1);
                        certItem.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(alg);
                    // A null input is sent as a null array and reaches the service as null.
                    _data.writeByteArray(input);
                    remote.transact(TRANSACTION_encryptData, _data, _reply, 0);
                    _reply.readException();
                    // The reply holds only the byte array, which may be null.
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] decryptData(CertItem certItem, int alg, byte[] input) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result = null;
                try {
                    _data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    if ((certItem != null)) {
                        _data.writeInt(1);
                        certItem.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(alg);
                    _data.writeByteArray(input);

                    remote.transact(TRANSACTION_decryptData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public byte[] encrptDataByLabel(String label, int alg, byte[] input) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result = null;
                try {
                    _data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    // The label goes in place of the CertItem; the remaining fields match
                    // encryptData.
                    _data.writeString(label);
                    _data.writeInt(alg);
                    _data.writeByteArray(input);

                    remote.transact(TRANSACTION_encryptDataByLabel, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public byte[] decrptDataByLable(String label, int alg, byte[] input) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result = null;
                try {
                    _data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    _data.writeString(label);
                    _data.writeInt(alg);
                    _data.writeByteArray(input);

                    remote.transact(TRANSACTION_decrptDataByLable, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int genKeyPair(String label, int keyLen) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try{


                    data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    data.writeString(label);
                    // The int is sent unchanged and read into the Stub's keyLen.
                    data.writeInt(keyLen);
                    remote.transact(TRANSACTION_genKeyPair, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();

                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] genCsr(String label, SubjectNames subjectNames) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte[] ret = null;

                try{


                    data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    data.writeString(label);

                    // Same null-flag scheme as the Stub's genCsr case reads: 0 for null, or 1 and
                    // the SubjectNames fields.
                    if ((subjectNames != null)) {
                        data.writeInt(1);
                        subjectNames.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(TRANSACTION_genCsr, data, reply, 0);
                    reply.readException();
                    ret = reply.createByteArray();

                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public String[] queryCertLabels(String constraint) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String[] ret;
                try{

                    data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    data.writeString(constraint);
                    remote.transact(TRANSACTION_queryCertLabels, data, reply, 0);
                    reply.readException();
                    // createStringArray gives null if the service returned a null array.
                    ret = reply.createStringArray();

                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public String[] queryPrivateKeyLabels() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String[] ret;
                try{

                    data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    remote.transact(TRANSACTION_queryPrivateKeyLabels, data, reply, 0);
                    reply.readException();
                    ret = reply.createStringArray();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return ret;
            }

            @Override
            public byte[] signCsr(byte[] csr, byte[] signCert, byte[] pri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte[] crt = null;
                try {

                    data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    // The order csr, signCert, pri must match the Stub's three createByteArray
                    // calls.
                    data.writeByteArray(csr);
                    data.writeByteArray(signCert);
                    data.writeByteArray(pri);
                    remote.transact(TRANSACTION_signCsr, data, reply, 0);
                    reply.readException();
                    crt = reply.createByteArray();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return crt;
            }

            @Override
            public byte[] selfSign(String label, SubjectNames subjectNames) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte[] crt = null;
                try{

                    data.writeInterfaceToken(IKeyStoreBinderNew.class.getName());
                    data.writeString(label);

                    // selfSign shares genCsr's layout, so the same null flag precedes
                    // SubjectNames.
                    if ((subjectNames != null)) {
                        data.writeInt(1);
                        subjectNames.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(TRANSACTION_selfSign, data, reply, 0);
                    reply.readException();
                    crt = reply.createByteArray();

                }finally {
                    reply.recycle();
                    data.recycle();
                }
                return crt;
            }
        }

        /**
         * Codes start at IBinder.FIRST_CALL_TRANSACTION, the lowest code for user-defined calls,
         * which is 1. Each method adds its own offset, so saveObject is 1, genKeyPair is 10 and
         * selfSign is 15. Stub and Proxy both use these constants, so changing or reusing an
         * offset sends calls to the wrong case.
         */
        public static final int TRANSACTION_saveObject = (IBinder.FIRST_CALL_TRANSACTION);
        public static final int TRANSACTION_saveObject2 = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_loadObject = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_deleteObject = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_deleteAll = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_encryptData = (IBinder.FIRST_CALL_TRANSACTION + 5);
        public static final int TRANSACTION_decryptData = (IBinder.FIRST_CALL_TRANSACTION + 6);
        public static final int TRANSACTION_encryptDataByLabel = (IBinder.FIRST_CALL_TRANSACTION + 7);
        public static final int TRANSACTION_decrptDataByLable= (IBinder.FIRST_CALL_TRANSACTION + 8);
        public static final int TRANSACTION_genKeyPair= (IBinder.FIRST_CALL_TRANSACTION + 9);
        public static final int TRANSACTION_genCsr= (IBinder.FIRST_CALL_TRANSACTION + 10);
        public static final int TRANSACTION_queryCertLabels= (IBinder.FIRST_CALL_TRANSACTION + 11);
        public static final int TRANSACTION_queryPrivateKeyLabels= (IBinder.FIRST_CALL_TRANSACTION + 12);
        public static final int TRANSACTION_signCsr= (IBinder.FIRST_CALL_TRANSACTION + 13);
        public static final int TRANSACTION_selfSign= (IBinder.FIRST_CALL_TRANSACTION + 14);


    }
}
