/*
 * Exposes the older command set of the external PIN pad service on top of ExternalPinPadManager,
 * with its own IExternalPinPad proxy that is filled when the service binds. Each public method
 * forwards its arguments to one service call and passes the returned status to
 * DeviceErrorHandler.throwException. It then returns the reply data, if any. Unlike the parent, a
 * RemoteException is only printed here; the method then returns null, returns nothing, or, for
 * dirSecurityAuthenticate, returns 0x03. getManager hands out one shared instance, separate from
 * the one the parent's getManager creates.
 */
package com.dralero.dev.externalpinpad;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

public class ExternalPinPadLegacyManager extends ExternalPinPadManager {

	public static final String TAG = "ExternalPinPadManager";

	/**
	 * Distinct from the parent's private static instance, so this class's getManager and the
	 * parent's return different objects.
	 */
	private static ExternalPinPadLegacyManager mInstance;

	/**
	 * Assigned only in onServiceStart; every method below dereferences it, so the service must
	 * have started before they are called.
	 */
	private IExternalPinPad mService;

	private ExternalPinPadLegacyManager(Context c) throws Exception {
		super(c);
	}

	@Override
	protected void onServiceStart(IBinder binder) {
		// super runs first so the parent's own proxy is also set, which the inherited methods such
		// as open and getRandom depend on.
		super.onServiceStart(binder);
		mService = IExternalPinPad.Stub.asInterface(binder);
	}

	/**
	 * A failing constructor is only printed, so this returns null and leaves mInstance empty; the
	 * next call tries to construct again.
	 */
	public static ExternalPinPadLegacyManager getManager(Context c) {
		if (mInstance == null) {
			try {
				mInstance = new ExternalPinPadLegacyManager(c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mInstance;
	}
	
	public byte[] selectPIK(byte pKeyID, byte pKeyMode, byte[] useTime,byte[] pKeyData) throws DeviceBaseException{
		try {
			BinderRet ret = mService.selectPIK(pKeyID, pKeyMode, useTime, pKeyData);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void disperseWkey(byte mKeyID, byte wKeyID,byte wKeyType, byte[] wKeyData, byte[] wKeyChkValue, byte[] authCode)
			throws DeviceBaseException {
		try {
			int ret = mService.disperseWkey(mKeyID, wKeyID, wKeyType, wKeyData, wKeyChkValue, authCode);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Goes through the service's downloadMkey1 with an authorisation code; the parent's
	 * downloadMkey(int, int, byte[]) uses downloadMkey2 instead.
	 */
	public void downloadMkey(byte mkeyID,byte mKeyFilter,byte cno,byte[]useNo,byte[]mKeyData,byte[]authCode) throws DeviceBaseException{
		try {
			int ret = mService.downloadMkey1(mkeyID, mKeyFilter, cno, useNo, mKeyData, authCode);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes the mode byte, and only bits 7, 6 and 0 are read: bit 7 clear selects SM4, bit 6
	 * sets the disperse flag and bit 0 the process-key flag. Example: 0x41 makes all three true,
	 * while 0x80 makes all three false.
	 */
	public byte[] getMacOld(byte wKeyID,byte mode,byte methodType,byte[] randomFactor,byte[] reserved) throws DeviceBaseException{
		ExMacInfo info = new ExMacInfo();
		info.setWkIndex(wKeyID);
		info.setUseSm4(((mode>>7)&0x01 )== 0);
		info.setDisperseFlag(((mode>>6)&0x01)==1);
		info.setProcessKey((mode & 0x01)==1);
		info.setMethodType(methodType);
		info.setRandomFactor(randomFactor);
		return getMacOld(info, reserved);
	}
	
	/**
	 * Calls the service's getMac with no message data; the parent's getMac sends the data and a
	 * flag through getMac2.
	 */
	public byte[] getMacOld(ExMacInfo extMacInfo, byte[] reserved) throws DeviceBaseException {
		try {
			BinderRet ret = mService.getMac(extMacInfo, reserved);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The parent's encryptData passes the data itself to encryptData2 rather than an authorisation
	 * code.
	 */
	@Deprecated
	public byte[] encryptDataOld(ExEncryptDataInfo encryptInfo,byte[] authcode) throws DeviceBaseException{
		try {
			BinderRet ret = mService.encryptData1(encryptInfo, authcode);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * This overload carries an authorisation code and calls clearWKey; the parent's two-argument
	 * clearWKey calls clearWKey1 without one.
	 */
	public void clearWKey(byte wKeyCount,byte wKeyIndex,byte[]authCode) throws DeviceBaseException{
		try {
			int ret = mService.clearWKey(wKeyCount, wKeyIndex, authCode);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public byte[] readLog(byte wKeyCount,byte dir,byte mode,byte mParam,byte[]reserved) throws DeviceBaseException{
		try {
			BinderRet ret = mService.readLog(wKeyCount, dir,  mode, mParam,reserved);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public byte[] termMkeyParallelDownload(byte mKeyID, byte[] tMkey, byte[] reserved) throws DeviceBaseException {
		try {
			BinderRet ret = mService.termMkeyParallelDownload(mKeyID, tMkey, reserved);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public byte[] setBps(byte wKeyCount, byte wKeyIndex, byte[] useNo) throws DeviceBaseException{
		try {
			BinderRet ret = mService.setBps(wKeyCount, wKeyIndex, useNo);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Returns the status code itself once throwException returns without throwing; if the binder
	 * call fails, 0x03 is returned instead.
	 */
	public int dirSecurityAuthenticate(byte dir,byte[] bps, byte[] authCode) throws DeviceBaseException {
		try {
			int ret = mService.dirSecurityAuthenticate(dir, bps, authCode);
			DeviceErrorHandler.throwException(ret);
			return ret;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0x03;
	}
	
	public byte[] restorePINPad(byte[] rand1, byte[] authCode) throws DeviceBaseException {
		try {
			BinderRet ret =  mService.restorePINPad(rand1,authCode);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void tranEncryptData(byte mode,byte sno,byte[] inData) throws DeviceBaseException{
		try {
			int ret = mService.tranEncryptData(mode, sno, inData);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public byte[] publishPINPad(byte[]rand16, byte[]rand2, byte childDir,byte[]imk,byte[] authCode) throws DeviceBaseException{
		try {
			BinderRet ret = mService.publishPINPad(rand16, rand2, childDir, imk, authCode);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public void setUID(byte[] uid) throws DeviceBaseException{
		try {
			int ret = mService.setUID(uid);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	
	public void setPSW(byte mode, byte[] param) throws DeviceBaseException {
		try {
			int ret = mService.setPSW(mode, param);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * IMKCount stays an int for the service call instead of being narrowed to a byte.
	 */
	public void downTMK(int IMKCount, byte[] IMKIndex,byte[]reserved1,byte riskParam) throws DeviceBaseException{	
		try {
			int ret =	mService.downTMK(IMKCount, IMKIndex, reserved1,riskParam);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void downKEY(int TMKCount,byte[]TMKIndex) throws DeviceBaseException{
		try {
			int ret = mService.downKEY(TMKCount, TMKIndex);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
