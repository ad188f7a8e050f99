package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

/**
 * 向内核反馈信息管理器.
 * 
 * 
 */
public class ICCardLoadToKernelRequstCmdManager {
	/**
	 * Null until onServiceStart. The methods below use it without a check.
	 */
	private IICCardLoadToKernelRequstCmd mService;

	ICCardLoadToKernelRequstCmdManager() {
	}

	void onServiceStart(IBinder binder) {
		// Replaces any previous interface. EmvManager calls this from its own onServiceStart.
		mService = IICCardLoadToKernelRequstCmd.Stub.asInterface(binder);
	}

	/**
	 * 金额录入.
	 * 
	 * @param data
	 * @throws DeviceBaseException
	 *             STATE_ERROR<br/>
	 *             MALLOC_ERROR<br/>
	 *             OPEN_DEVICE_FAILURE<br/>
	 *             SET_DISPLAY_COLOR_FAILURE<br/>
	 *             SET_ENCRYPTION_INFORMATION_FAILURE<br/>
	 *             SET_DEVICE_FAILURE
	 * @TODO 服务负责解包
	 */
	public void amountByUser(byte[] data) throws DeviceBaseException {
		try {
			// Each method sends one reply to the kernel. A non-zero code goes to throwException,
			// while a RemoteException is thrown as DeviceUnkownException.
			int ret = mService.amountByUser(data);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * PIN密码输入.
	 * 
	 * @param data
	 * @throws DeviceBaseException
	 *             STATE_ERROR、MALLOC_ERROR、OPEN_DEVICE_FAILURE、
	 *             SET_DISPLAY_COLOR_FAILURE、SET_ENCRYPTION_INFORMATION_FAILURE、
	 *             SET_DEVICE_FAILURE
	 * @TODO 服务负责解包
	 */
	public void pinByUser(byte[] data) throws DeviceBaseException {
		try {
			int ret = mService.pinByUser(data);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 账户类型选择.
	 * 
	 * @param data
	 * @throws DeviceBaseException
	 * @TODO 服务负责解包
	 */
	public void accTypeSelectByUser(byte[] data) throws DeviceBaseException {
		try {
			int ret = mService.accTypeSelectByUser(data);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 操作员身份认证结果上送.
	 * 
	 * @param data
	 *            操作员身份认证结果：<br>
	 *            0x01成功；<br>
	 *            0x02重输 <br>
	 *            0x03卡片锁卡 <br>
	 *            0x04 拒绝
	 * @throws DeviceBaseException
	 *             STATE_ERROR、MALLOC_ERROR、UPDATE_EVENT_SUCCESS、INPUT_PIN_SUCCESS
	 * @TODO 服务负责解包
	 */
	public void resultOfUserAuthentication(byte[] data)
			throws DeviceBaseException {
		try {
			int ret = mService.resultOfUserAuthentication(data);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 收集用户选择的AID.
	 * 
	 * @TODO 服务负责解包
	 * @param data
	 * @throws DeviceBaseException
	 */
	public void resultOfAIDSelect(byte[] data) throws DeviceBaseException {
		try {
			int ret = mService.resultOfAIDSelect(data);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 收集用户语音提示结果.
	 * 
	 * @param data
	 * @throws DeviceBaseException
	 * @TODO 服务负责解包
	 */
	public void resultOfIssuerVoiceReference(byte... data)
			throws DeviceBaseException {
		try {
			// Varargs: passing a single byte sends a one-byte array. A call with no arguments
			// sends an empty array, not null.
			int ret = mService.resultOfIssuerVoiceReference(data);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 用户收集终端执行PBOC流程命令的结果信息.
	 * @param arrCmd
	 *            0x00成功/0x01失败/0x02脱机批上送失败
	 * @throws DeviceBaseException
	 * @TODO 服务负责解包
	 */
	public void resultOfMessageExcute(byte arrCmd) throws DeviceBaseException {
		try {
			// A single byte is sent. The values listed in the Javadoc are not checked here.
			int ret = mService.resultOfMessageExcute(arrCmd);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 电子现金联机脱机类型选择及金额审核结果.
	 * 
	 * @param arrCmd
	 * @throws DeviceBaseException
	 * @TODO 服务负责解包
	 */
	public void resultOfElectricCashTip(byte... arrCmd)
			throws DeviceBaseException {
		try {
			// Varargs as in resultOfIssuerVoiceReference. A call with no arguments sends a
			// zero-length array.
			int ret = mService.resultOfElectricCashTip(arrCmd);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 用户收集应用配置数据.
	 * 
	 * @param arrCmd
	 * @throws DeviceBaseException
	 * @TODO 服务负责解包
	 */
	public void appConfigData(byte[] arrCmd) throws DeviceBaseException {
		try {
			int ret = mService.appConfigData(arrCmd);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 用户确认信息应答.
	 * 
	 * @param arrCmd
	 *            用户确认结果<br/>
	 *            0x01超时或取消，0x00完成确认
	 * @throws DeviceBaseException
	 */
	public void panInfoConfirm(byte arrCmd) throws DeviceBaseException {
		try {
			// The byte goes to the service unchecked. The Javadoc gives 0x00 for confirmed and
			// 0x01 for timeout or cancel.
			int ret = mService.panInfoConfirm(arrCmd);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 电子现金脱机金额超限应答.
	 * @param arrCmd 0x01签名
	 *            0x02不签名
	 * @throws DeviceBaseException
	 */
	public void resultOfSignatureRequest(byte arrCmd) throws DeviceBaseException {
		try {
			int ret = mService.resultOfSigantureRequest(arrCmd);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 电子现金持卡人认证结果.
	 * @param arrCmd
	 *            0x00脱机PIN验证成功，0x01脱机PIN验证失败， 0x02脱机PIN验证成功，验证失败后需重新验证；
	 *            0x03 脱机PIN 验证成功，还有PIN 尝试机会；
	 *            0x04 该PIN 已被锁住
	 * @throws DeviceBaseException
	 */
	public void resultOfCvmFlagVerify(byte arrCmd) throws DeviceBaseException {
		try {
			int ret = mService.resultOfCvmFlagVerify(arrCmd);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

}
