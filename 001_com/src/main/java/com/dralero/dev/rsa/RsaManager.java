/*
 * Exposes RSA key operations of a device service reached over Binder: key generation, reading and
 * storing public keys and signatures, encryption, decryption, signing and verification. getManager
 * lazily builds one shared instance, and onServiceStart turns the binder into the IRsaService
 * proxy that every method then calls. Each method forwards its arguments unchanged and passes the
 * returned status to DeviceErrorHandler.throwException. Any RemoteException becomes a
 * DeviceUnkownException.
 */
package com.dralero.dev.rsa;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

/**
 * SignaturePadManager carries the same sName; only the bName differs between the two annotations.
 */
@DeviceName(bName = "dralero_device_rsa_storage", sName = "DevicePinPadService")
public class RsaManager extends AbstractDeviceManager {

    /**
     * Null until onServiceStart runs, and every public method dereferences it without a check.
     */
    private IRsaService mService;

    /**
     * Filled on the first getManager call; later calls ignore their context argument and return
     * this same object.
     */
    private static RsaManager mInstance;

    /**
     * Type tags passed as the first storeKey argument, so one service call stores either kind of
     * object: 0x04 from storeRSAPublicKey, 0x05 from storeRSASignature.
     */
    private static final byte KEY_TYPE_RSA_PUBK = 0x04;
    private static final byte KEY_TYPE_RSA_SIGNATURE = 0x05;

    public RsaManager(Context context) throws DeviceBaseException {
        super(context);
    }

    public static RsaManager getManager(Context context) throws DeviceBaseException {
        if (mInstance == null) {
            mInstance = new RsaManager(context);
        }
        return mInstance;
    }

    @Override
    protected void onServiceStart(IBinder binder) {
        mService = IRsaService.Stub.asInterface(binder);
    }

    /**
     * Returns the BinderRet data only after throwException has been given the status code; algo
     * and keyLength reach the service without any check here.
     */
    public byte[] genRSAKey(int index, String algo, int keyLength) throws DeviceBaseException {
        try {
            BinderRet binderRet = mService.genRSAKey(index, algo, keyLength);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            // Every Binder transport failure is reported as the same DeviceUnkownException, and
            // the RemoteException itself is dropped.
            throw new DeviceUnkownException();
        }
    }

    public byte[] getRSAPubkey(int sn) throws DeviceBaseException {
        try {
            BinderRet binderRet = mService.getRSAPubkey(sn);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public byte[] getRSASignature(int sn) throws DeviceBaseException {
        try {
            BinderRet binderRet = mService.getRSASignature(sn);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * storeKey returns a bare int status rather than a BinderRet, so the store methods have no
     * data to return.
     */
    public void storeRSAPublicKey(int keyIndex, byte[] key) throws DeviceBaseException {
        try {
            int result = mService.storeKey(KEY_TYPE_RSA_PUBK, keyIndex, key);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public void storeRSASignature(int keyIndex, byte[] key) throws DeviceBaseException {
        try {
            int result = mService.storeKey(KEY_TYPE_RSA_SIGNATURE, keyIndex, key);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public byte[] encryptWithRSA(int keyIndex, byte[] data) throws DeviceBaseException {
        try {
            BinderRet binderRet = mService.encryptWithRSA(keyIndex, data);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public byte[] decryptWithRSA(int keyIndex, byte[] data) throws DeviceBaseException {
        try {
            BinderRet binderRet = mService.decryptWithRSA(keyIndex, data);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    public byte[] signWithRSA(int keyIndex, byte[] data) throws DeviceBaseException {
        try {
            BinderRet binderRet = mService.signWithRSA(keyIndex, data);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * The outcome comes only as a status code, so a normal return is the only success signal and a
     * rejected signature can surface only as an exception from DeviceErrorHandler.
     */
    public void verifySignatureWithRSA(int keyIndex, byte[] data, byte[] signature) throws DeviceBaseException {
        try {
            int result = mService.verifySignatureWithRSA(keyIndex, data, signature);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }
}
