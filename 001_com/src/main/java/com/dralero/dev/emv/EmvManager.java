/*
 * Gives callers one lazily created instance whose three command managers are bound to a remote EMV
 * service. When the base class reports the service binder, onServiceStart converts it to
 * IEmvServer, asks it for three sub-binders and hands each to the matching manager, which then
 * routes its calls through that binder. Callers can get the managers before binding, so their
 * calls need onServiceStart to have run first.
 */
package com.dralero.dev.emv;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;

/**
 * 臂采用单例模式.<br/>
 * 可获取<br/>
 * {@link ICCardFinancialAppCmdManager}<br/>
 * {@link ICCardFinancialKernelCmdManager}<br/>
 * {@link ICCardLoadToKernelRequstCmdManager}
 * 
 */
@DeviceName(bName = "dralero_device_emv", sName = "DeviceEmvService")
public class EmvManager extends AbstractDeviceManager
{
	private static EmvManager mInstance;
	/**
	 * These are static, so the managers are created once per process and shared by every instance
	 * that getManager returns.
	 */
	private static final ICCardFinancialAppCmdManager mAppCmdManager = new ICCardFinancialAppCmdManager();
	private static final ICCardFinancialKernelCmdManager mKernelCmdManager = new ICCardFinancialKernelCmdManager();
	private static final ICCardLoadToKernelRequstCmdManager mRequstCmdManager = new ICCardLoadToKernelRequstCmdManager();
	
	public static short SOCKET_READ_TIMEOUT_EXCEPTION = 0x0001;
	public static short INVALID_PACKET_EXCEPTION = 0x0002;
	
	private EmvManager(Context ctx) throws Exception
	{
		super(ctx);
	}

	/**
	 * 单例模式.
	 * 
	 * @param context
	 * @return 单例的EmvManager
	 * @throws Exception
	 */
	public static EmvManager getManager(Context context) throws Exception
	{
		if (mInstance == null)
		{
			// Only the first call's context reaches the constructor; the context passed on any
			// later call is ignored.
			mInstance = new EmvManager(context);
		}
		return mInstance;
	}

	/**
	 * 服务载入回调.
	 */
	@Override
	protected void onServiceStart(IBinder binder)
	{
		IEmvServer server = IEmvServer.Stub.asInterface(binder);
		try
		{
			// The managers are bound in this order. If one call throws RemoteException, the
			// managers after it stay unbound, and the exception is only printed.
			mAppCmdManager.onServiceStart(server.getICCardFinancialAppCmd());
			mKernelCmdManager.onServiceStart(server.getICCardFinancialKernelCmd());
			mRequstCmdManager.onServiceStart(server.getICCardLoadToKernelRequstCmd());
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取Emv应用层读卡管理器.
	 */
	public ICCardFinancialAppCmdManager getICCardFinancialAppCmdManager()
	{
		return mAppCmdManager;
	}

	/**
	 * 获取Emv内核层管理器.
	 */
	public ICCardFinancialKernelCmdManager getICCardFinancialKernelCmdManager()
	{
		return mKernelCmdManager;
	}

	/**
	 * 获取Emv筛选管理器.
	 */
	public ICCardLoadToKernelRequstCmdManager getICCardLoadToKernelRequstCmdManager()
	{
		return mRequstCmdManager;
	}

	
}
