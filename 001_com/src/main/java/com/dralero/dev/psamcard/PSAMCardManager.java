/*
 * Gives access to up to three PSAM card slots, with one shared manager per slot id 1, 2 or 3. Each
 * constructor creates the matching inner AbstractDeviceManager subclass, whose DeviceName selects
 * that slot's service and whose onServiceStart stores the binder proxy in the outer mService. The
 * card methods forward reset, APDU, ETU and clock requests to that service and pass its result
 * code to DeviceErrorHandler. They fall back to null or false when no service is bound or the
 * remote call fails.
 */
package com.dralero.dev.psamcard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotFoundException;
import com.dralero.dev.error.DeviceNotSupportException;

/**
 * psam卡操作工具类，用于客户操作PSAM卡相关操作，按psamId区分PSAM1、PSAM2、PSAM3三个卡座
 */
public class PSAMCardManager {
	/**第一个PSAM卡*/
	public static final int PSAMCARD_1	= 1;
	/**第二个PSAM卡*/
	public static final int PSAMCARD_2	= 2;
	/**第三个PSAM卡*/
	public static final int PSAMCARD_3	= 3;
	
	/**
	 * One lazily created instance per slot, returned again on later getManager calls with the same
	 * id.
	 */
	private static PSAMCardManager mInstance1;
	private static PSAMCardManager mInstance2;
	private static PSAMCardManager mInstance3;
	
	/**
	 * Null until the slot's service binds, which is why every card method checks it first.
	 */
	private IPSAMCard mService;
	
	@DeviceName(bName = "dralero_device_psamcard2", sName="DevicePSAMCardService")
	private class SubPSAM2Manager extends AbstractDeviceManager {
		public SubPSAM2Manager(Context context) throws DeviceBaseException {
			super(context);
		}
		@Override
		protected void onServiceStart(IBinder binder) {
			mService = IPSAMCard.Stub.asInterface(binder);
		}
	}
	
	@DeviceName(bName = "dralero_device_psamcard1", sName="DevicePSAMCardService")
	private class SubPSAM1Manager extends AbstractDeviceManager {
		public SubPSAM1Manager(Context context) throws DeviceBaseException {
			super(context);
		}
		@Override
		protected void onServiceStart(IBinder binder) {
			mService = IPSAMCard.Stub.asInterface(binder);
		}
	}
	
	@DeviceName(bName = "dralero_device_psamcard3", sName="DevicePSAMCardService")
	private class SubPSAM3Manager extends AbstractDeviceManager {
		public SubPSAM3Manager(Context context) throws DeviceBaseException {
			super(context);
		}
		@Override
		protected void onServiceStart(IBinder binder) {
			mService = IPSAMCard.Stub.asInterface(binder);
		}
	}
	
	private PSAMCardManager(Context context, int psamId) throws DeviceBaseException {
		if (psamId == PSAMCARD_2) {
			new SubPSAM2Manager(context);
		} else if (psamId == PSAMCARD_1) {
			new SubPSAM1Manager(context);
		} else if (psamId == PSAMCARD_3) {
			new SubPSAM3Manager(context);
		} else {
			throw new DeviceNotFoundException();
		}
	}
	
	/**
	 * 获取PSAM卡控制器实例
	 * 
	 * @param context Context实例
	 * @param psamId PSAM卡ID,可选项：
	 * 				PSAMCardManager.PSAMCARD_1-第一个PSAM卡
	 * 				PSAMCardManager.PSAMCARD_2-第二个PSAM卡
	 * 				PSAMCardManager.PSAMCARD_3-第三个PSAM卡
	 * @return 返回psam卡控制器实例
	 * @throws DeviceBaseException psamId不支持时抛出
	 */
	public static PSAMCardManager getManager(Context context, int psamId) throws DeviceBaseException {
		if (psamId == PSAMCARD_1) {
			if (mInstance1 == null) {
				mInstance1 = new PSAMCardManager(context, PSAMCARD_1);
			}
			return mInstance1;
		} else if (psamId == PSAMCARD_2) {
			if (mInstance2 == null) {
				mInstance2 = new PSAMCardManager(context, PSAMCARD_2);
			}
			return mInstance2;
		} else if (psamId == PSAMCARD_3) {
			if (mInstance3 == null) {
				mInstance3 = new PSAMCardManager(context, PSAMCARD_3);
			}
			return mInstance3;
		}
		// Ids outside 1 to 3 create nothing and report the unsupported slot, for example "PSAM4".
		throw new DeviceNotSupportException("PSAM" + psamId);
	}
	
	/**
	 * 复位PSAM卡
	 * @return 复位返回信息，服务不可用时返回null
	 * @throws DeviceBaseException
	 */
	public byte[] reset() throws DeviceBaseException {
		try {
			if (mService == null) {
				return null;
			}
			BinderRet ret = mService.reset();
			// The result code is checked before the data is read; a RemoteException is only logged
			// and leads to the null below.
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * psam卡命令发送接口
	 * @param apduCmd 发送的指令
	 * @return 发送命令后取到的数据，服务不可用时返回null
	 * @throws DeviceBaseException
	 */
	public  byte[] apdu(byte[] apduCmd) throws DeviceBaseException {
		try {
			if (mService == null) {
				return null;
			}
			// The command bytes go to the card as given, and the card's response comes back in the
			// data field of ret.
			BinderRet ret = mService.sendApdu(apduCmd);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 设置通信波特率接口
	 * @param etuVal 通信波特率
	 * @return 成功返回true，失败返回false
	 * @throws DeviceBaseException
	 */
	public boolean setETU(byte etuVal) throws DeviceBaseException {
		try {
			if(mService == null){
				return false;
			}
			int ret = mService.setETU(etuVal);
			DeviceErrorHandler.throwException(ret);
			// True only after the result code has passed DeviceErrorHandler; a RemoteException is
			// logged and yields false.
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 设置通信频率接口
	 * @param clkVal  通信频率
	 * @return 成功返回true，失败返回false
	 * @throws DeviceBaseException
	 */
	public boolean setCLK(byte clkVal) throws DeviceBaseException {
		try {
			if (mService == null) {
				return false;
			}
			int ret = mService.setCLK(clkVal);
			DeviceErrorHandler.throwException(ret);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
}
