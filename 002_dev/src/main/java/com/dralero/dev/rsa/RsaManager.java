/*
 * Forwards RSA key generation, key and signature storage, encryption, decryption, signing and
 * verification, each addressed by an index, to the IRsaService proxy stored by onServiceStart.
 * Each call passes the remote status code to DeviceErrorHandler.throwException and, where the
 * service returns data, hands back the BinderRet payload. Each RemoteException becomes
 * DeviceUnkownException. The proxy is set only when the service starts, so calls need that to have
 * happened first.
 */
package com.dralero.dev.rsa;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.base.Permission;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

@DeviceName(bName = "dralero_device_rsa_storage", sName = "DevicePinPadService")
@Permission("android.permission.CLOUDPOS_RSA")
public class RsaManager extends AbstractDeviceManager {
	
	/**
	 * RSA service proxy; it stays null until onServiceStart assigns it.
	 */
	private IRsaService remoteService;
	
	private static RsaManager sharedInstance;
	
	
	/**
	 * The constructor is public, so getManager's shared instance is not the only one callers can
	 * create.
	 */
	public RsaManager(Context context) throws DeviceBaseException {
		super(context);
	}
	
	public static RsaManager getManager(Context context) throws DeviceBaseException {

		// Lazy creation: later calls return the first instance and ignore their context.
		if (sharedInstance == null) {
			sharedInstance = new RsaManager(context);
		}

		return sharedInstance;
	}
	
	

	@Override
	protected void onServiceStart(IBinder service) {
		remoteService = IRsaService.Stub.asInterface(service);
	}

	
	public byte[] genRSAKey(int index, String pwdcode, int keyLength) throws DeviceBaseException {
		try {
			// The index, pwdcode and keyLength are passed through unchanged; this class does not
			// check them.
			BinderRet r = remoteService.genRSAKey(index, pwdcode, keyLength);
			DeviceErrorHandler.throwException(r.getRet());
			return r.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	public byte[] getRSAPubkey(int index) throws DeviceBaseException {
		try {
			BinderRet r = remoteService.getRSAPubkey(index);
			DeviceErrorHandler.throwException(r.getRet());
			return r.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	
	public byte[] getRSASignature(int index) throws DeviceBaseException {
		try {
			BinderRet r = remoteService.getRSASignature(index);
			DeviceErrorHandler.throwException(r.getRet());
			return r.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}


	/**
	 * The two store methods share the remote storeKey call and differ only in the type code passed
	 * first.
	 */
	public void storeRSAPublicKey(int index, byte[] pubkey) throws DeviceBaseException {
		try {
			// 存储类型4: RSA公钥
			DeviceErrorHandler.throwException(remoteService.storeKey(4, index, pubkey));
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	public void storeRSASignature(int index, byte[] modsig) throws DeviceBaseException {
		try {
			// 存储类型5: RSA签名
			DeviceErrorHandler.throwException(remoteService.storeKey(5, index, modsig));
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	
	public byte[] encryptWithRSA(int index, byte[] input) throws DeviceBaseException {
		try {
			BinderRet r = remoteService.encryptWithRSA(index, input);
			DeviceErrorHandler.throwException(r.getRet());
			return r.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	public byte[] decryptWithRSA(int index, byte[] input) throws DeviceBaseException {
		try {
			BinderRet r = remoteService.decryptWithRSA(index, input);
			DeviceErrorHandler.throwException(r.getRet());
			return r.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	public byte[] signWithRSA(int index, byte[] inputHash) throws DeviceBaseException {
		try {
			// No hashing happens here; the bytes named inputHash are sent exactly as given.
			BinderRet r = remoteService.signWithRSA(index, inputHash);
			DeviceErrorHandler.throwException(r.getRet());
			return r.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	public void verifySignatureWithRSA(int index, byte[] inputHash, byte[] signature) throws DeviceBaseException {
		try {
			// Nothing is returned, so a signature that passes shows only as throwException not
			// throwing.
			DeviceErrorHandler.throwException(remoteService.verifySignatureWithRSA(index, inputHash, signature));
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
}
