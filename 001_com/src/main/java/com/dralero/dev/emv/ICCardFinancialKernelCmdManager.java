package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

/**
 * emv内核层读卡管理器.
 * 
 * 
 */
public class ICCardFinancialKernelCmdManager {
	/**
	 * Null until onServiceStart. The methods below use it without a check.
	 */
	private IICCardFinancialKernelCmd mService;

	ICCardFinancialKernelCmdManager() {
	}

	void onServiceStart(IBinder binder) {
		// Replaces any previous interface. EmvManager calls this from its own onServiceStart.
		mService = IICCardFinancialKernelCmd.Stub.asInterface(binder);
	}

	/**
	 * 标准借贷记的起始流程.
	 * 
	 * @param data
	 * @param callback
	 *            回调参数，由emv核心返回处理后在这里返回.
	 * @throws DeviceBaseException
	 * @TODO 服务负责解包
	 */
	public void standardDebitAndCreditStartProcInf(byte[] data,
			ICCardKernelMsgReport callback) throws DeviceBaseException {
		try {
			// Every asynchronous call wraps the callback in a new proxy. A null callback is
			// allowed, and its events are dropped. A RemoteException is thrown as
			// DeviceUnkownException.
			int ret = mService.standardDebitAndCreditStartProcInf(data,
					new ICCardKernelMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 脱机认证：终端行为分析.
	 * 
	 * @param data
	 * @param callback
	 * @throws DeviceBaseException
	 *             MALLOC_ERROR、分配内存错误<br/>
	 *             ICCARD_NO_ACTION、IC卡无任何应用<br/>
	 *             ICCARD_REFUSE、交易拒绝<br/>
	 *             SET_DISPATCH_METHOD_SUCCESS、设置调用接口成功<br/>
	 *             STATE_ERROR、状态错误<br/>
	 *             RELEASE_POILY_FAILURE 释放Poliy Manager失败
	 * @TODO 服务负责解包
	 */
	public void offlineAuthStartProcInf(byte[] data,
			ICCardKernelMsgReport callback) throws DeviceBaseException {
		try {
			int ret = mService.offlineAuthStartProcInf(data,
					new ICCardKernelMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 进入标准借贷记内核流程.
	 * 
	 * @param data
	 * @param callback
	 * @throws DeviceBaseException
	 *             参考接口列表
	 * @TODO 服务负责解包
	 */
	public void standardDebitAndCreditKernelProcInf(byte[] data,
			ICCardKernelMsgReport callback) throws DeviceBaseException {
		try {
			int ret = mService.standardDebitAndCreditKernelProcInf(data,
					new ICCardKernelMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 上送联机数据.
	 * 
	 * @param data
	 *            由emv核心根据SDK返回的联机数据的处理后的结果.
	 * @param callback
	 *            回调参数，由emv核心返回处理后在这里返回.
	 * @TODO 服务负责解包
	 */
	public void inputOnlineRespDataInf(byte[] data, ICCardKernelMsgReport callback)
			throws DeviceBaseException {
		try {
			int ret = mService.inputOnlineRespDataInf(data,
					new ICCardKernelMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 终端行为分析和授权处理.
	 * 
	 * @param arrCmd
	 * @param callback
	 * @throws DeviceBaseException
	 *             STATE_ERROR<br/>
	 *             ICCARD_REFUSE<br/>
	 *             ICCARD_NO_ACTION<br/>
	 *             RELEASE_POILY_FAILURE
	 * @TODO 服务负责解包
	 */
	public void standardDebitAndCreditCompleteProcInf(byte[] arrCmd,
			ICCardKernelMsgReport callback) throws DeviceBaseException {
		try {
			int ret = mService.standardDebitAndCreditCompleteProcInf(arrCmd,
					new ICCardKernelMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 非接预处理流程.
	 * 
	 * @param arrCmd
	 * @param callback
	 * @throws DeviceBaseException
	 */
	public void rfPretreatmentProcess(byte[] arrCmd, ICCardKernelMsgReport callback)
			throws DeviceBaseException {
		try {
			// Same proxy and error rules as standardDebitAndCreditStartProcInf. Only a code
			// rejected by throwException reaches the caller.
			int ret = mService.rfPretreatmentProcess(arrCmd, new ICCardKernelMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 非接触非接初始化，第一次发送起始命令.
	 * 
	 * @param arrCmd
	 * @param callback
	 * @throws DeviceBaseException
	 */
	public void rfStartProcInf(byte[] arrCmd, ICCardKernelMsgReport callback)
			throws DeviceBaseException {
		try {
			int ret = mService.rfStartProcInf(arrCmd, new ICCardKernelMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 非接触内核流程发送命令.
	 * 
	 * @param arrCmd
	 * @param callback
	 * @throws DeviceBaseException
	 */

	public void rfKernelProcInf(byte[] arrCmd, ICCardKernelMsgReport callback)
			throws DeviceBaseException {
		try {
			int ret = mService.rfKernelProcInf(arrCmd, new ICCardKernelMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 非接触非接交易结束处理.
	 * 
	 * @param arrCmd
	 * @param callback
	 * @throws DeviceBaseException
	 */
	public void rfCompleteProcInf(byte[] arrCmd, ICCardKernelMsgReport callback)
			throws DeviceBaseException {
		try {
			int ret = mService.rfCompleteProcInf(arrCmd, new ICCardKernelMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 读取内核数据.
	 * 
	 * @param arrTlvTags
	 * @return 内核数据
	 */
	public byte[] readKernelData(byte[] arrTlvTags)
			throws DeviceBaseException {
		try {
			// Data is returned only for result 0. Null comes back when throwException does not
			// throw for the code.
			BinderRet ret = mService.readKernelData(arrTlvTags);
			if (ret.getRet() == 0) {
				return ret.getData();
			} else {
				DeviceErrorHandler.throwException(ret.getRet());
			}
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
		return null;
	}
	
	/**
	 * 日志读取.
	 * 
	 * @param type
	 * @param callback
	 * @return
	 */
	public byte[] readCardLog(byte type, ICCardKernelMsgReport callback)
			throws DeviceBaseException {
		try {
			// Besides returning data synchronously, this passes a proxy, so the service can also
			// report through callback. Data is returned only for result 0.
			BinderRet ret = mService.readCardLog(type, new ICCardKernelMsgReportProxy(callback));
			if (ret.getRet() == 0) {
				return ret.getData();
			} else {
				DeviceErrorHandler.throwException(ret.getRet());
			}
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
		return null;
	}
	
	/**
	 * 带挂失卡选择的日志读取.
	 * 
	 * @param type1
	 * @param type2
	 * @param callback
	 * @return
	 */
	public byte[] readCardLoadLog(byte type1, byte type2, ICCardKernelMsgReport callback)
			throws DeviceBaseException {
		try {
			// type1 and type2 go to the service unchecked. The same result and null rules as
			// readKernelData apply.
			BinderRet ret = mService.readCardLoadLog(type1, type2, new ICCardKernelMsgReportProxy(callback));
			if (ret.getRet() == 0) {
				return ret.getData();
			} else {
				DeviceErrorHandler.throwException(ret.getRet());
			}
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
		return null;
	}

	/**
	 * QPBOC余额读取.
	 * 
	 * @param type
	 * @param callback
	 * @return
	 */
	public byte[] readCardOfflineBalance(byte type, ICCardKernelMsgReport callback)
			throws DeviceBaseException {
		try {
			BinderRet ret = mService.readCardOfflineBalance(type, new ICCardKernelMsgReportProxy(callback));
			if (ret.getRet() == 0) {
				return ret.getData();
			} else {
				DeviceErrorHandler.throwException(ret.getRet());
			}
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
		return null;
	}

	/**
	 * 对账卡余额读取.
	 * 
	 * @param type
	 * @param callback
	 * @return
	 */
	public byte[] readCardOfflineDoubleBalance(byte type, ICCardKernelMsgReport callback)
			throws DeviceBaseException {
		try {
			BinderRet ret = mService.readCardOfflineDoubleBalance(type, new ICCardKernelMsgReportProxy(callback));
			if (ret.getRet() == 0) {
				return ret.getData();
			} else {
				DeviceErrorHandler.throwException(ret.getRet());
			}
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
		return null;
	}
	
	/**
	 * 卡片状态复位命令.
	 * 
	 * @param type (发卡行更新状态 1:成功 0:失败)
	 */
	public void resetKernel(byte type) throws DeviceBaseException {
		try {
			// type is passed as given. Only the returned code is checked.
			int ret = mService.resetKernel(type);
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 非接发卡行更新处理.
	 * 
	 * @param callback
	 * @throws DeviceBaseException
	 */
	public void rfIssupdataProcInf(ICCardKernelMsgReport callback) throws DeviceBaseException
	{
		try
		{

			// Only the callback is sent; this call carries no data.
			int ret = mService.rfIssupdataProcInf(new ICCardKernelMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}
	/**
	 * 处理消息的回调接口,IPCSDK内部调用,请勿调用.
	 * 
	 * 
	 */
	public static class ICCardKernelMsgReportProxy extends
			IICCardKernelMsgReport.Stub {
		/**
		 * May be null. Events are then discarded.
		 */
		private ICCardKernelMsgReport mReport;

		public ICCardKernelMsgReportProxy(ICCardKernelMsgReport callback) {
			mReport = callback;
		}

		@Override
		public void handleMessage(int eventID, byte[] additionaldata)
				throws RemoteException {
			// When the service runs in another process, this is invoked on a binder thread, not
			// the main thread.
			if (mReport != null) {
				mReport.handleMessage(eventID, additionaldata);
			}
		}

	};
	
	/**
	 * 发送异步命令的回调接口.
	 * 
	 * 
	 */
	public static interface ICCardKernelMsgReport {
		/**
		 * Delivered through ICCardKernelMsgReportProxy, with eventID and additionaldata passed on
		 * unchanged.
		 */
		public void handleMessage(int eventID, byte[] additionaldata);
	}
}
