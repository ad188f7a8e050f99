/*
 * Client side of the external PIN pad service: holds the IExternalPinPad proxy delivered to
 * onServiceStart and turns each public call into one binder request. A reply's status goes to
 * DeviceErrorHandler.throwException before any data or object is returned. A RemoteException
 * becomes DeviceUnkownException. open() first tries 9600 baud and then 115200, using a select of
 * directory 0x01 to check that the pad answers. Several methods narrow int arguments to bytes or
 * pack length fields before the call.
 */
package com.dralero.dev.externalpinpad;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.ExternalPinpadException;

@DeviceName(bName = "dralero_device_externalpinpad_service", sName = "DevicePinPadService")
public class ExternalPinPadManager extends AbstractDeviceManager {

	public static final String TAG = "ExternalPinPadManager";

	/**
	 * Created by getManager; ExternalPinPadLegacyManager keeps a separate instance of its own.
	 */
	private static ExternalPinPadManager mInstance;

	/**
	 * Private and null until onServiceStart runs; a subclass reaches the service through its own
	 * proxy or through these methods.
	 */
	private IExternalPinPad mService;

	protected ExternalPinPadManager(Context c) throws DeviceBaseException {
		super(c);
	}

	@Override
	protected void onServiceStart(IBinder binder) {
		mService = IExternalPinPad.Stub.asInterface(binder);
		Log.d(TAG, "外置密码键盘服务启动: " + mService);
	}

	/**
	 * Unlike the subclass, a constructor failure propagates to the caller, and because mInstance
	 * stays null a later call constructs again.
	 */
	public static ExternalPinPadManager getManager(Context c) throws DeviceBaseException {
		if (mInstance == null) {
			mInstance = new ExternalPinPadManager(c);
		}
		return mInstance;
	}


	public void open() throws DeviceBaseException {
		try {
			// The status of the 9600 open goes to throwException before any probe is made.
			int ret = mService.open(9600);
			DeviceErrorHandler.throwException(ret);
			boolean selectSuccess = false;
			// A failed probe here only leads to the 115200 attempt, so the exception is dropped
			// without logging.
			try {
				selectDirectory((byte) 0x01);
				selectSuccess = true;
			} catch (DeviceBaseException e) {
			}
			// retry at 115200 baud if the pinpad does not answer at 9600
			if(!selectSuccess){
				// The status of this second open is not passed to throwException; only the
				// directory select below decides success.
				mService.open(115200);
				try {
					selectDirectory((byte) 0x01);
					selectSuccess = true;
				} catch (DeviceBaseException e) {
					e.printStackTrace();
				}
			}
			// If neither baud rate answers the probe, the method throws ExternalPinpadException
			// EXP_EXTERNAL_PINPAD_OPEN_FAILED (0x81).
			if(!selectSuccess){
				throw new ExternalPinpadException(ExternalPinpadException.EXP_EXTERNAL_PINPAD_OPEN_FAILED);
			}
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * Opens at the one given rate, with no probe and no fallback.
	 */
	public void open(int baudrate) throws DeviceBaseException {
		try {
			int ret = mService.open(baudrate);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * Catches every Exception, including one from a proxy that is still null, so closing does not
	 * throw an Exception to the caller.
	 */
	public void close() {
		try {
			mService.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reset() throws DeviceBaseException {
		try {
			int ret = mService.reset();
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	public byte[] getRandom() throws DeviceBaseException {
		Log.d(TAG, "获取随机数");
		try {
			BinderRet ret = mService.getRandom();
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	public ExternalPinpadVersion getVersion() throws DeviceBaseException {
		try {
			BinderRet ret = mService.getVersion();
			DeviceErrorHandler.throwException(ret.getRet());
			// The reply object is cast to ExternalPinpadVersion, so a reply carrying another type
			// fails with ClassCastException.
			return (ExternalPinpadVersion) ret.getObj();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * open() uses this as its probe, so any change to how it reports errors changes how open
	 * chooses the baud rate.
	 */
	public void selectDirectory(byte dir) throws DeviceBaseException {
		try {
			int ret = mService.selectDirectory(dir);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * This form calls clearWKey1 with no authorisation code; the subclass adds an overload that
	 * takes one.
	 */
	public void clearWKey(byte key1Count, byte key1) throws DeviceBaseException {
		try {
			int ret = mService.clearWKey1(key1Count, key1);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * On RemoteException this throws DeviceUnkownException instead of returning null.
	 */
	public byte[] getPinblock(ExPinInfo pinInfo) throws DeviceBaseException {
		try {
			BinderRet ret = mService.getPin(pinInfo);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * Like close, swallows any Exception after printing it.
	 */
	public void cancelGetPin(){
		try {
			mService.cancelGetPin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same mode decoding as the subclass's getMacOld: bit 7 clear means SM4, bit 6 the
	 * disperse flag and bit 0 the process-key flag. Example: mode 0x01 gives SM4 and process key
	 * without dispersal. mab and flag go on to getMac2 unchanged.
	 */
	public byte[] getMac(byte key, byte[] mab, byte methodType, byte mode, byte[] randomFactor, boolean flag) throws DeviceBaseException {

		ExMacInfo info = new ExMacInfo();
		info.setWkIndex(key);
		info.setUseSm4(((mode >> 7) & 0x01) == 0);
		info.setDisperseFlag(((mode >> 6) & 0x01) == 1);
		info.setProcessKey((mode & 0x01) == 1);
		info.setMethodType(methodType);
		info.setRandomFactor(randomFactor);

		return getMac(info, mab, flag);
	}

	public byte[] getMac(ExMacInfo extMacInfo, byte[] datas, boolean flag) throws DeviceBaseException {
		try {
			BinderRet ret = mService.getMac2(extMacInfo, datas, flag);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * Data comes first here but second in the call to encryptData2.
	 */
	public byte[] encryptData(byte[] datas, ExEncryptDataInfo encryptInfo) throws DeviceBaseException {
		try {
			BinderRet ret = mService.encryptData2(encryptInfo, datas);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	public byte[] getTime() throws DeviceBaseException {
		try {
			BinderRet ret = mService.getTime();
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	public byte[] setTime(int type, int year, int month, int day, int hour, int minute, int second, int week) throws DeviceBaseException {
		try {
			// Each field is cast to a byte, keeping only its low 8 bits, so values above 255 wrap;
			// for example, 300 is sent as 44.
			BinderRet ret = mService.setTime((byte) type, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second, (byte) week);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	public void updateWKey(byte mKeyID, byte wKeyID, byte mode, byte[] opWKeyData, byte[] opWKeyCheckValue) throws DeviceBaseException {
		try {
			int ret = mService.updateWKey(mKeyID, wKeyID, mode, opWKeyData, opWKeyCheckValue);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}


	public void downloadMkey(int mKeyID, int mode, byte[] mKeyData ) throws DeviceBaseException {
		try {
			// mKeyID and mode are narrowed to bytes the same way.
			int ret = mService.downloadMkey2((byte)mKeyID, (byte)mode, mKeyData);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}

	}

	public void display(int mode,byte[] data, int position)  throws DeviceBaseException {
		try {
			// mode stays an int while position is narrowed to a byte.
			int ret = mService.display(mode,data,(byte)position);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}

	}

	public void downloadKekEncryptedMainKey(int mkeyID,int mode,byte[] mKeyData,byte[] mKeyChk,int useNo)
			throws DeviceBaseException{
		try {
			// 0x40 when no length is given, otherwise the length goes into the high nibble (4 maps to 0)
			int keyLen = 0;
			if(useNo == 0){
				keyLen = 0x40;
			}else{
				// Examples: useNo 1, 2 and 3 give 0x10, 0x20 and 0x30. From 16 up, the shifted
				// value passes 0xFF and the byte cast keeps only the low 8 bits, so 16 is sent as
				// 0x00.
				keyLen = useNo == 4 ? 0x00 : (useNo << 4);
			}

			int ret = mService.downloadKekEncryptMKey((byte) mkeyID, (byte) mode, (byte)keyLen, mKeyData, mKeyChk);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * Builds the length byte the same way as downloadKekEncryptedMainKey, then adds type + 1 to
	 * it; type is also sent on its own as an int.
	 */
	public  void downloadKekEncryptedWorkKey(int type, int mkeyID, int KEKID, int mode, byte[] mKeyData, byte[] mKeyChk, int useNo) throws DeviceBaseException {
		try {
			int keyLen = 0;
			if(useNo == 0){
				keyLen = 0x40;
			}else{
				keyLen = useNo == 4 ? 0x00 : (useNo << 4);
			}

			// Example: useNo 2 and type 1 give 0x20 + 2 = 0x22; useNo 0 and type 0 give 0x41.
			keyLen += type + 1;
			int ret = mService.downloadKekEncryptWKey(type, (byte) mkeyID, (byte) KEKID, (byte)mode, (byte) keyLen, mKeyData, mKeyChk);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}

	}


    public void downloadAukAndTek(int wKeyType, byte[] wKeyData, byte[] wKeyChkValue) throws DeviceBaseException {

        // Checked before any binder call: key data must be exactly 16 bytes and the check value
        // exactly 4, otherwise DeviceArgsException is thrown and the service is not contacted.
        if(wKeyData== null || wKeyData.length != 16 || wKeyChkValue == null || wKeyChkValue.length != 4){
            throw new DeviceArgsException("Params error");
        }

        try {
            int ret = mService.downloadAukAndTek(wKeyType, wKeyData, wKeyChkValue);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }

    }

	public void downloadTekEncryptMainKey(int tmkId, int mode, byte[] wKeyData) throws DeviceBaseException {


		try {
			// The service takes mode before tmkId, the reverse of this method's parameter order,
			// so the arguments are swapped on purpose here.
			int ret = mService.downloadTekEncryptMainkey((byte) mode, (byte) tmkId, wKeyData);


			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}

	}

	public void writeSerialNum(byte[] serialNum) throws DeviceBaseException {
        try {
            // Mode byte 0 writes the serial number; the reply's data is discarded and only its
            // status is checked.
            BinderRet ret = mService.readAndWriteSN((byte) 0, serialNum);
            DeviceErrorHandler.throwException(ret.getRet());
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
	}

	public byte[] readSerialNum() throws DeviceBaseException {
		try {
			// Mode 0x80 reads instead, with an empty payload, and the serial number comes back as
			// the reply data.
			BinderRet ret = mService.readAndWriteSN((byte) 0x80, new byte[0]);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	public byte[] getKeyCheckValue(int keyId, int keyType, int mode)
			throws DeviceBaseException {
		try {
			// Int arguments are narrowed to bytes for getKeyCheckValue; getCheckValue below uses a
			// separate service call that already takes bytes.
			BinderRet ret = mService.getKeyCheckValue((byte) keyId, (byte)keyType, (byte)mode);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {

			throw new DeviceUnkownException();
		}
	}

	/**
	 * Like the other methods here, a RemoteException is rethrown as DeviceUnkownException rather
	 * than swallowed.
	 */
	public void setPinLengthFilter(byte[] pinLengths) throws DeviceBaseException {
		try {
			int ret = mService.setPinLengthFilter(pinLengths);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	public void showQRCode(boolean isHighScreen, byte[] qrcodeText, byte[] descripText) throws DeviceBaseException {
		try {
		    // true selects 0x80 and false 0x00; both texts go to the service unchanged.
		    int type = isHighScreen ? 0x80 : 0x00;
			int ret = mService.showQRCode(type, qrcodeText, descripText);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}


	public void downloadKekEncryptKek(byte mode,byte mkeyID,byte keyIndex,byte[] key)  throws DeviceBaseException {
		try {
			// All four arguments are passed to the service exactly as given.
			int ret = mService.downloadKekEncryptKek(mode, mkeyID,keyIndex, key);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}

	}

	public byte[] getCheckValue(byte wkIndex,byte dkType,byte mode) throws DeviceBaseException{
		try {
			BinderRet ret = mService.getCheckValue(wkIndex, dkType,mode);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

}
