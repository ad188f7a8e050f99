package com.dralero.dev.emv;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

/**
 * emv应用层读卡管理器.
 * 
 */
public class ICCardFinancialAppCmdManager
{
	/**
	 * Null until onServiceStart. Every method below dereferences it without a check.
	 */
	private IICCardFinancialAppCmd mService;

	ICCardFinancialAppCmdManager()
	{
	}

	/**
	 * 服务绑定回调.
	 * 
	 * @param binder
	 */
	void onServiceStart(IBinder binder)
	{
		// Replaces any previous interface. EmvManager calls this from its own onServiceStart.
		mService = IICCardFinancialAppCmd.Stub.asInterface(binder);
	}

	/**
	 * 通讯测试.
	 * 
	 * @throws DeviceBaseException
	 */
	public void comTest() throws DeviceBaseException
	{
		try
		{
			// Pattern used throughout: a non-zero code goes to DeviceErrorHandler.throwException,
			// while a RemoteException is thrown as DeviceUnkownException.
			int ret = mService.comTest();
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 通过命令设置参数设置.
	 * 
	 * @param type
	 *            参数类型
	 * @param commID
	 *            参数ID
	 * @return 参数设置结果
	 * @throws DeviceBaseException
	 *             UN_COM_TEST
	 * 
	 * @TODO 服务负责解包
	 */
	public byte[] paramsSettings(byte type, byte commID) throws DeviceBaseException
	{
		try
		{
			BinderRet ret = mService.paramsSettings(type, commID);
			// Data is returned only for result 0. Null comes back when throwException returns
			// without throwing for a non-zero code.
			if (ret.getRet() == 0)
			{
				return ret.getData();
			}
			else
			{
				DeviceErrorHandler.throwException(ret.getRet());
			}
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
		return null;
	}

	/**
	 * 指定参数获取.
	 * 
	 * @param type
	 *            参数类型
	 * @return 参数值
	 * @throws DeviceBaseException
	 *             AMOUNT ERROR_APDU PARAM_ERROR PN_IDLE_STATE PN_100A_APPLICATION
	 * @TODO 服务负责解包
	 */
	public byte paramsGetting(byte type) throws DeviceBaseException
	{
		try
		{
			// The int result is checked by throwException first. Only its low 8 bits are returned,
			// so 0x0123 gives 0x23.
			int ret = mService.paramsGetting(type);
			DeviceErrorHandler.throwException(ret);
			return (byte) ret;
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 读取硬件信息.
	 * 
	 * @return SN、商户号、终端号、终端参数内容模块名称及版本信息
	 * @throws DeviceBaseException
	 * @TODO 服务负责解包
	 */
	public byte[] readStorageInfo() throws DeviceBaseException
	{
		try
		{
			BinderRet ret = mService.readStorageInfo();
			if (ret.getRet() == 0)
			{
				return ret.getData();
			}
			else
			{
				DeviceErrorHandler.throwException(ret.getRet());
			}
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
		return null;
	}

	
	/**
	 * 清除交易.
	 * @throws DeviceBaseException DeviceErrorHandler.AMOUNT_ERROR,DeviceErrorHandler.PN_ERROR_APDU,DeviceErrorHandler.WRITE_STORAGE_ERROR
	 */
	public void clearTransData() throws DeviceBaseException
	{
		try
		{
			int ret = mService.clearTransData();
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 检查电子现金命令.
	 * 
	 * @param cardType
	 *            卡类型
	 * @param authenMode
	 *            联机脱机类型
	 * @param callback
	 * @throws DeviceBaseException
	 *             NO_APPLICATION CARD_BLOCKED
	 */
	public void checkCard(byte cardType, byte authenMode, ICCardAppMsgReport callback)
			throws DeviceBaseException
	{
		try
		{
			// Each call wraps the callback in a new proxy. A null callback is accepted, and its
			// events are dropped.
			int ret = mService
					.checkCard(cardType, authenMode, new ICCardAppMsgReportProxy(
							callback));
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 取消检查命令.
	 * 
	 * @param cardType
	 * @param callback
	 * @throws DeviceBaseException
	 */
	public void cancelCheck(byte cardType, ICCardAppMsgReport callback)
			throws DeviceBaseException
	{
		try
		{
			// The proxy is a new Binder object, not the one passed to checkCard, even when the
			// callback is the same.
			int ret = mService
					.cancelCheck(cardType, new ICCardAppMsgReportProxy(
							callback));
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}

	
	/**
	 * 中止内核命令.
	 * 
	 * @param cardType
	 * @param callback
	 * @throws DeviceBaseException
	 */
	public void abortKernel(byte cardType, ICCardAppMsgReport callback)
			throws DeviceBaseException
	{
		try
		{
			int ret = mService
					.abortKernel(cardType, new ICCardAppMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 取消检卡命令.
	 * 
	 * @throws DeviceBaseException
	 */
	public void cancelCheckCard() throws DeviceBaseException
	{
		try
		{
			int ret = mService
					.cancelCheckCard();
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 收集批上送.
	 * 
	 * @throws DeviceBaseException
	 * @TODO 服务负责解包
	 */
	public byte[] collectBatchSent() throws DeviceBaseException
	{
		try
		{
			BinderRet ret = mService.collectBatchSent();
			if (ret.getRet() == 0)
			{
				return ret.getData();
			}
			else
			{
				DeviceErrorHandler.throwException(ret.getRet());
			}
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
		return null;
	}

	/**
	 * 清除批上送.
	 * 
	 * @throws DeviceBaseException
	 */
	public void clearBatchSent() throws DeviceBaseException
	{
		try
		{
			int ret = mService.clearBatchSent();
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}

	
	/**
	 * 组建联机请求数据包.
	 * 
	 * @param params
	 * @return 详见参考接口列表
	 * @throws Exception
	 * @TODO 服务负责解包
	 */
	public byte[] onlinePackage(byte[] params) throws Exception
	{
		// From here through print, RemoteException is not caught. A failed remote call reaches the
		// caller as RemoteException rather than DeviceUnkownException.
		BinderRet ret = mService.onlinePackage(params);
		if (ret.getRet() == 0)
		{
			return ret.getData();
		}
		else
		{
			DeviceErrorHandler.throwException(ret.getRet());
		}
		return null;
	}

	/**
	 * 联机请求.
	 * 
	 * @param backTime
	 * @param connMode
	 *            连接方式 <br/>
	 *            0x01串口连接 0x02 Wifi连接 0x03 拨号连接 0x04 GPRS连接
	 * @param onlineBuf
	 *            联机请求包
	 * @param callback
	 *            联机结果上传
	 * @throws Exception
	 */
	public void online(byte backTime, byte connMode, byte[] onlineBuf,
			ICCardAppMsgReport callback) throws Exception
	{
		// As with onlinePackage, a RemoteException propagates to the caller.
		int ret = mService.online(backTime, connMode, onlineBuf, new ICCardAppMsgReportProxy(
				callback));

		DeviceErrorHandler.throwException(ret);
	}

	/**
	 * 保存Tlog数据.
	 * 
	 * @param logData
	 * 
	 * @throws Exception
	 */
	public void saveTxnLog(byte[] logData) throws Exception
	{
		int ret = mService.saveTxnLog(logData);
		DeviceErrorHandler.throwException(ret);
	}

	/**
	 * CA公钥管理参数写入.
	 * 
	 * @throws Exception
	 */
	public void updatePublicKey(byte[] publicKey) throws Exception
	{
		int ret = mService.updatePublicKey(publicKey);
		DeviceErrorHandler.throwException(ret);
	}

	/**
	 * 按键信息组建打印包.
	 * 
	 * @param resultData
	 *            阅读该文档参考接口<br/>
	 *            0x01 成功 0x02 失败 0x03 电子现金拒绝
	 * @return 打印包详见接口定义
	 * @throws Exception
	 * @TODO 服务负责解包
	 */
	public byte[] buildPrinterData(byte[] resultData) throws Exception
	{
		// Same result rule as the readers: data only for 0. A RemoteException propagates here
		// instead of yielding null.
		BinderRet ret = mService.buildPrinterData(resultData);
		if (ret.getRet() == 0)
		{
			return ret.getData();
		}
		else
		{
			DeviceErrorHandler.throwException(ret.getRet());
		}
		return null;
	}

	/**
	 * 凭条打印.
	 * 
	 * @param printerData
	 *            由接口0x0B组建
	 * @param callback
	 *            回调
	 * @throws Exception
	 */
	public void print(byte[] printerData, ICCardAppMsgReport callback) throws Exception
	{
		int ret = mService.print(printerData, new ICCardAppMsgReportProxy(
				callback));
		DeviceErrorHandler.throwException(ret);
	}

	
	/**
	 * Ymodem参数在线下载.
	 * 
	 * @throws DeviceBaseException
	 */
	public void ymodemPramasDownload(ICCardAppMsgReport callback) throws DeviceBaseException
	{
		try
		{
			int ret = mService.ymodemPramasDownload(new ICCardAppMsgReportProxy(
					callback));
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 内核数据恢复出厂.
	 * 
	 * @throws DeviceBaseException
	 */
	public void formartCoreSystem() throws DeviceBaseException
	{
		try
		{
			int ret = mService.formartCoreSystem();
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}

	/**
	 * AID参数写入.
	 * 
	 * @param aidParam
	 *            apdu指令包
	 * @return 若失败返回错误码，详见接口文档 ，实际返回失败：`0x1663---0x1665` 成功：`0x1635`
	 * @throws DeviceBaseException
	 */
	public int updateAIDParams(byte writeContion, byte[] aidParam) throws DeviceBaseException
	{
		// Stays -1 only if the remote call throws. Otherwise the service's own code is returned
		// once throwException has let it pass.
		int ret = -1;
		try
		{
			ret = mService.updateAIDParams(writeContion, aidParam);
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * CAPK参数写入.
	 * 
	 * @param capkParam
	 *            apdu指令包
	 * @return 若失败返回错误码，详见接口文档 ，实际返回失败：`0x1663---0x1665` 成功：`0x1635`
	 * @throws DeviceBaseException
	 */
	public int updateCAPKParams(byte writeContion, byte[] capkParam)
			throws DeviceBaseException
	{
		// Same -1 rule as updateAIDParams.
		int ret = -1;
		try
		{
			ret = mService.updateCAPKParams(writeContion, capkParam);
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * AID参数读取.
	 * 
	 * @param reqStr
	 *            请求读AID参数的APDU指令包
	 * @return 返回的AID相关参数
	 * @throws DeviceBaseException
	 */
	public byte[] aidParamRead(byte[] reqStr) throws DeviceBaseException
	{

		try
		{
			BinderRet ret = mService.aidParamRead(reqStr);
			if (ret.getRet() == 0)
			{
				return ret.getData();
			}
			else
			{
				DeviceErrorHandler.throwException(ret.getRet());
			}
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
		return null;
	}

	/**
	 * CA公钥参数读取.
	 * 
	 * @param reqStr
	 *            请求CA公钥参数的APDU指令包
	 * @return 返回的CA公钥相关参数
	 * @throws DeviceBaseException
	 */
	public byte[] caPublicKeyParamRead(byte[] reqStr) throws DeviceBaseException
	{
		try
		{
			BinderRet ret = mService.caPublicKeyParamRead(reqStr);
			if (ret.getRet() == 0)
			{
				return ret.getData();
			}
			else
			{
				DeviceErrorHandler.throwException(ret.getRet());
			}
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
		return null;
	}

	/**
	 * 上送结算数据.
	 * 
	 * @return
	 * @throws DeviceBaseException
	 */
	public byte[] collectSettlementData() throws DeviceBaseException
	{
		try
		{
			BinderRet ret = mService.collectSettlementData();
			if (ret.getRet() == 0)
			{
				return ret.getData();
			}
			else
			{
				DeviceErrorHandler.throwException(ret.getRet());
			}
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
		return null;
	}

	/**
	 * Checkusum算法-校验值生成.
	 * 
	 * @return 校验值
	 * @throws DeviceBaseException
	 */
	public byte[] getChecksum() throws DeviceBaseException
	{
		try
		{
			BinderRet ret = mService.getChecksum();
			if (ret.getRet() == 0)
			{
				return ret.getData();
			}
			else
			{
				DeviceErrorHandler.throwException(ret.getRet());
			}
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
		return null;
	}

	/**
	 * 测试命令.
	 * 
	 * @throws DeviceBaseException
	 */
	public void setInternalTest(byte testID, byte[] testParams, ICCardAppMsgReport callback)
			throws DeviceBaseException
	{
		try
		{
			int ret = mService.setInternalTest(testID, testParams,
					new ICCardAppMsgReportProxy(callback));
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 非接AID和CAPK参数写入.
	 * 
	 * @param class_type_length
	 *            参数类型 0x08：RF_TERMINAL_AID 0x0A：RF_TERMINAL_CAPK
	 * @param str
	 *            数据参数
	 * @return 返回错误码 NEED_LONGTH_BIG、MALLOC_ERROR、FUN_PARAMETER_ERROR 0x0000：成功
	 * @throws DeviceBaseException
	 *             NEED_LONGTH_BIG分配内存大小失败 MALLOC_ERROR分配内存错误 FUN_PARAMETER_ERROR参数错误
	 */
	public int updateDRLParams(byte class_type_length, byte[] str)
			throws DeviceBaseException
	{

		// Same -1 rule as updateAIDParams. class_type_length is passed through without a check
		// here.
		int ret = -1;
		try
		{
			ret = mService.updateDRLParams(class_type_length, str);
			DeviceErrorHandler.throwException(ret);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 非接参数读取命令.
	 * 
	 * @param data
	 * @return 非接参数
	 * @throws DeviceBaseException
	 */
	public byte[] drlParamRead(byte[] data) throws DeviceBaseException
	{

		try
		{
			BinderRet ret = mService.drlParamRead(data);
			if (ret.getRet() == 0)
			{
				return ret.getData();
			}
			else
			{
				DeviceErrorHandler.throwException(ret.getRet());
			}
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
		return null;
	}

	/**
	 * 读卡鉴权管理.
	 * 
	 * @param readMode
	 *            检卡模式<br/>
	 * <br/>
	 *            0x00 接触检卡 0x01 非接检卡
	 * @param authMode
	 *            授权模式<br/>
	 * <br/>
	 *            0x01 联机授权 0x02 脱机授权
	 * @param callback
	 *            检卡结果回调
	 * @throws DeviceBaseException
	 */
	public void checkCardForAuth(byte readMode, byte authMode,
			ICCardAppMsgReport callback) throws DeviceBaseException
	{
		try
		{
			int ret = mService.checkCardForAuth(readMode, authMode,
					new ICCardAppMsgReportProxy(callback));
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
	public static class ICCardAppMsgReportProxy extends IICCardAppMsgReport.Stub
	{
		/**
		 * May be null. handleMessage then discards the event.
		 */
		private ICCardAppMsgReport mReport;

		public ICCardAppMsgReportProxy(ICCardAppMsgReport callback)
		{
			mReport = callback;
		}

		@Override
		public void handleMessage(int eventID, byte[] additionaldata)
				throws RemoteException
		{
			// When the service runs in another process, this is invoked on a binder thread, not
			// the main thread.
			if (mReport != null)
			{
				mReport.handleMessage(eventID, additionaldata);
			}
		}

	};

	/**
	 * emv应用层相关的消息的回调接口，异步接口.
	 * 
	 * 
	 */
	public static interface ICCardAppMsgReport
	{
		/**
		 * Events arrive through ICCardAppMsgReportProxy, with eventID and additionaldata passed on
		 * as received.
		 */
		public void handleMessage(int eventID, byte[] additionaldata);
	}
	
	/**
	 * 设置局部内核相关数据，并返回设备相关的数据.
	 * 
	 * @param data
	 * @throws DeviceBaseException
	 *             NEED_LONGTH_BIG、FUN_PARAMETER_ERROR
	 */
	public byte[] setPartKernelData(byte[] data) throws DeviceBaseException
	{
		try
		{
			// Same result rule as the other readers: data for 0, otherwise throwException, or
			// null.
			BinderRet ret = mService.setPartKennelDatas(data);
			if (ret.getRet() == 0)
			{
				return ret.getData();
			}
			else
			{
				DeviceErrorHandler.throwException(ret.getRet());
			}
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
		return null;
	}
	
	/**
	 * 获取硬件层真实错误码.
	 * 
	 * @throws DeviceBaseException
	 */
	public byte[] getExactErrorCode() throws DeviceBaseException
	{
		try
		{
			BinderRet ret = mService.getExactErrorCode();
		    // Unlike the other readers, data is returned for any code that throwException lets
		    // pass, not only for 0.
		    DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		}
		catch (RemoteException e)
		{
			throw new DeviceUnkownException();
		}
	}
}
