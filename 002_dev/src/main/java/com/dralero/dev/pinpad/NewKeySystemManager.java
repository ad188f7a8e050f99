/*
 * Client-side singleton for the key system service, and the home of the KeyAlgo and KeyType code
 * enums that KeyInfo writes into commands. onServiceStart receives the service binder and stores
 * it wrapped by INewKeySystem.Stub.asInterface; until then service is null. Each public operation
 * calls the matching service method and passes the returned status to
 * DeviceErrorHandler.throwException. loadKey turns a RemoteException into DeviceUnkownException,
 * while getMac, encryptByTDK and dukptDerivedKey print the stack trace and return null.
 */
package com.dralero.dev.pinpad;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.error.DeviceUnkownException;

@DeviceName(sName = "DevicePinPadService", bName = "dralero_device_newkey_system")
public class NewKeySystemManager extends AbstractDeviceManager {

	private INewKeySystem service;
	
	private static NewKeySystemManager instance = null;
	
	public enum KeyAlgo {
		TDES_112(0),
		TDES_168(1),
		AES_128(2),
		AES_192(3),
		AES_256(4),
		RSA(5),
		SM4(6),
		SM2(7);
		
		private int value = 0;
		private KeyAlgo(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		/**
		 * Indexes values() by ordinal, which works because the codes run 0 to 7 in declaration
		 * order; from(6) gives SM4, and 8 or a negative number throws.
		 */
		public static KeyAlgo from(int value) {
			if (value < 0 || value >= KeyAlgo.values().length) {
				throw new IndexOutOfBoundsException("value must between 0 ~ " 
			+ KeyAlgo.values().length + " but receive " + value);
			}
			
			return KeyAlgo.values()[value];
		}
	}
	
	public enum KeyType {
		CTRL_KEY(0x00),
		DTEK_KEY(0x01),
		AUK_KEY(0x02),
		
		MK_KEY(0x03),
		MK_PIK(0x04),
		MK_TDK(0x05),
		MK_MAC(0x06),
		
		FIXED_PIK(0x07),
		FIXED_TDK(0x08),
		FIXED_MAC(0x09),
		
		DUKPT_IPEK(0x0a),
		DUKPT_PIK(0x0b),
		DUKPT_TDK(0x0c),
		DUKPT_MAC(0x0d);
		
		private int value = 0;
		private KeyType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
		
		/**
		 * Codes 0x00 to 0x0d match the ordinals, so from(0x0a) returns DUKPT_IPEK, and 14 or more
		 * throws.
		 */
		public static KeyType from(int value) {
			if (value < 0 || value >= KeyType.values().length) {
				throw new IndexOutOfBoundsException("value must between 0 ~ "
						+ KeyType.values().length + " but receive " + value);
			}
			
			return KeyType.values()[value];
		}
	}
	
	
	/**
	 * Returns a constant true, so the check in getManager never throws.
	 */
	private static boolean isSupported() {
		return true;
	}
	
	
	private NewKeySystemManager(Context context) throws DeviceBaseException {
		super(context);
	}
	
	public static NewKeySystemManager getManager(Context context) throws
			DeviceBaseException {
		if (!isSupported()) {
			throw new DeviceNotSupportException("Un support new key system");
		}
		
		// Created lazily on the first call; later calls return that first instance whatever
		// context they pass.
		if (null == instance) {
			instance = new NewKeySystemManager(context);
		}
		
		return instance;
	}
	
	@Override
	protected void onServiceStart(IBinder binder) {
		service = INewKeySystem.Stub.asInterface(binder);
	}
	
	/**
	 * load key
	 * @param key see{@link KeyInfo}
	 * @throws DeviceBaseException
	 */
	public void loadKey(KeyInfo key) throws DeviceBaseException {
		try {
			// The int status from the service goes straight to throwException, which decides
			// whether an error is raised.
			DeviceErrorHandler.throwException(service.loadkey(key));
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * get mac
	 * @param cmd see{@link GetMacCmd}
	 * @return mac 
	 */
	public byte[] getMac(GetMacCmd cmd) throws DeviceBaseException {
		try {
			BinderRet ret = service.getMac(cmd);
			// The status is checked before the data is read, so data is returned only when
			// throwException does not throw.
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Reached only after a RemoteException, so callers must treat null as a failed call.
		return null;
	}
	
	/**
	 * encrypt data by tdk
	 * @param cmd see{@link GetEncryptDataCmd}
	 * @return encrypt data
	 */
	public byte[] encryptByTDK(GetEncryptDataCmd cmd) throws DeviceBaseException {
		try {
			BinderRet ret = service.encryptByTDK(cmd);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public byte[] dukptDerivedKey(DukptDerivedKeyInfo info) throws DeviceBaseException {
		try {
			BinderRet ret = service.dupktDerivedKey(info);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
}
