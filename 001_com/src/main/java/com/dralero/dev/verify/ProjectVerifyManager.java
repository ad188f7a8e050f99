/*
 * Process-wide singleton that forwards project-id write and verify requests to a bound
 * IProjectVerify service and turns the integer status it returns into exceptions through
 * DeviceErrorHandler. mService is assigned only in onServiceStart, so both request methods depend
 * on the base class having delivered the binder first.
 */
package com.dralero.dev.verify;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

@DeviceName(bName = "dralero_device_verify_project", sName = "DevicePinPadService")
public class ProjectVerifyManager extends AbstractDeviceManager {

	private static ProjectVerifyManager mInstance;

	private IProjectVerify mService;

	private ProjectVerifyManager(Context context) throws DeviceBaseException {
		super(context);
	}

	@Override
	protected void onServiceStart(IBinder binder) {
		mService = IProjectVerify.Stub.asInterface(binder);
	}

	/**
	 * The first Context passed is the one kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static ProjectVerifyManager getManager(Context context)
			throws DeviceBaseException {
		if (mInstance == null) {
			mInstance = new ProjectVerifyManager(context);
		}
		return mInstance;
	}

	/**
	 * 写入项目信息
	 */
	public void writeProjectInfo(String projectId) throws DeviceBaseException {
		try {
			int ret = mService.writeProjectInfo(projectId);
			// 写入失败,抛出异常
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			// A RemoteException is only printed, so the method returns normally and the caller
			// receives no exception.
			e.printStackTrace();
		}
	}

	/**
	 * 验证项目信息
	 */
	public void verify(String projectId) throws DeviceBaseException {
		try {
			int ret = mService.verifyProjectInfo(projectId);
			//验证失败,抛出异常
			DeviceErrorHandler.throwException(ret);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
