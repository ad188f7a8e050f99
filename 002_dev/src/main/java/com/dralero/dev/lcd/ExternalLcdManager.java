/*
 * Client-side manager for an LCD module reached through a Binder service: it turns drawing,
 * clearing, brightness, raw-command, stored-picture, touch-input and upgrade requests into calls
 * on the ILcd interface that onServiceStart stores. getManager hands out one shared instance,
 * created on its first call. Each device method calls the service, passes the returned status code
 * to DeviceErrorHandler.throwException, and turns a RemoteException into DeviceUnkownException.
 * Before drawing or storing a picture, bitmaps that overflow the 240x320 area are adjusted by
 * scaleBitmap. Touch and upgrade callbacks from the service reach the caller's listener through
 * wrapper stubs that hold it by soft reference.
 */
package com.dralero.dev.lcd;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.util.BitmapUtil;

import java.lang.ref.SoftReference;

@DeviceName(bName = "dralero_device_lcd", sName = "DeviceSystemService")
public class ExternalLcdManager extends AbstractDeviceManager {

	private static ExternalLcdManager instance;
	/** 超出LCD显示范围时，缩放到整屏大小 */
	public static final int SCALE_TYPE_FIT = 0;
	/** 按比例缩放，将大小调整到LCD可显示范围内 */
	public static final int SCALE_TYPE_ADJUST = 1;
	/** 直接按原大小显示，多出的部分，截掉 */
	public static final int SCALE_TYPE_CROP = 2;

	/**
	 * Set only in onServiceStart and used by every device method, so onServiceStart must have run
	 * before any of them is called.
	 */
	private ILcd lcdService;

	/**
	 * 获得设备控制句柄
	 * 
	 * @param context
	 *            上下文环境
	 * @return 设备控制句柄
	 * @throws DeviceBaseException
	 */
	public static ExternalLcdManager getManager(Context context) throws DeviceBaseException {
		// Only the first call creates the instance; later calls return it and their context
		// argument is not used.
		if (instance == null) {
			instance = new ExternalLcdManager(context);
		}
		return instance;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @throws DeviceBaseException
	 */
	private ExternalLcdManager(Context context) throws DeviceBaseException {
		super(context);
	}

	@Override
	protected void onServiceStart(IBinder binder) {
		// asInterface returns the service object directly when it lives in this process, and
		// otherwise wraps the binder in a Proxy.
		lcdService = ILcd.Stub.asInterface(binder);
	}

	/**
	 * 获得模块固件版本
	 * 
	 * @return 模块固件版本
	 * @throws DeviceBaseException
	 */
	public String getVersion() throws DeviceBaseException {
		try {
			BinderRet ret = lcdService.getVersion();
			DeviceErrorHandler.throwException(ret.getRet());
			// The status is checked first, so the payload is only decoded on success; surrounding
			// whitespace is trimmed from the resulting string.
			return new String(ret.getData()).trim();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 屏幕刷新
	 * 
	 * @param bitmap
	 *            要显示的图片
	 */
	public void refresh(Bitmap bitmap) throws DeviceBaseException {

		// Draws from the top-left corner, scaling proportionally, through the service's refresh
		// call rather than show.
		refresh(0, 0, bitmap, SCALE_TYPE_ADJUST, true);

	}

	/**
	 * 屏幕刷新
	 * 
	 * @param bitmap
	 *            要显示的图片
	 * @param scaleType
	 *            缩放方式
	 */
	public void refresh(Bitmap bitmap, int scaleType) throws DeviceBaseException {

		refresh(0, 0, bitmap, scaleType, true);

	}

	/**
	 * 屏幕刷新或显示图片
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @param bitmap
	 *            要显示的图片
	 * @param scaleType
	 *            缩放方式
	 * @param isRefresh
	 *            true为刷新，false为显示
	 */
	public void refresh(int x, int y, Bitmap bitmap, int scaleType, boolean isRefresh) throws DeviceBaseException {
		try {
			// Scaling uses the same x and y as the drawing call, so the image is fitted to the
			// space left between that origin and the screen edge.
			Bitmap scaled = scaleBitmap(x, y, bitmap, scaleType);
			int result;
			if (isRefresh) {
				result = this.lcdService.refresh(x, y, scaled);
			} else {
				result = this.lcdService.show(x, y, scaled);
			}
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 图片超出240x320的显示范围时，按缩放方式调整图片
	 */
	private Bitmap scaleBitmap(int x, int y, Bitmap bitmap, int scaleType) {
		// A bitmap that fits from (x, y), for example 200x100 at (20, 20), is passed on unchanged.
		if (bitmap.getWidth() + x <= 240 && bitmap.getHeight() + y <= 320) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Clips each dimension to the room left from the origin: a 300x200 bitmap at (40, 0) gets
		// width 200 and keeps height 200.
		if (width + x > 240) {
			width = 240 - x;
		}
		if (height + y > 320) {
			height = 320 - y;
		}
		Bitmap result;
		// With ADJUST that 300x200 example is resized proportionally within 200x200, while FIT
		// ignores the origin and resizes to the full 240x320.
		if (scaleType == SCALE_TYPE_ADJUST) {
			result = BitmapUtil.resizeBitmap(true, bitmap, width, height);
		} else if (scaleType == SCALE_TYPE_FIT) {
			result = BitmapUtil.resizeBitmap(false, bitmap, 240, 320);
		} else {
			// Any scaleType other than ADJUST or FIT, including CROP, cuts the bitmap to the
			// clipped width and height.
			result = BitmapUtil.cutBitmap(bitmap, width, height);
		}
		return result;
	}

	/**
	 * 清屏
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @throws DeviceBaseException
	 */
	public void clear(int x, int y, int width, int height) throws DeviceBaseException {
		try {
			DeviceErrorHandler.throwException(lcdService.clear(x, y, width, height));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 清屏
	 * 
	 * @throws DeviceBaseException
	 */
	public void clear() throws DeviceBaseException {
		try {
			// Clears the full 240x320 area that scaleBitmap also assumes.
			DeviceErrorHandler.throwException(lcdService.clear(0, 0, 240, 320));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 设置屏幕亮度
	 * 
	 * @param brightness
	 *            亮度值，0~100
	 * @throws DeviceBaseException
	 */
	public void setBrightness(int brightness) throws DeviceBaseException {
		try {
			// Clamps to 0..100, so 150 becomes 100 and -5 becomes 0; the result always fits in the
			// signed byte cast below.
			if (brightness < 0)
				brightness = 0;
			if (brightness > 100)
				brightness = 100;
			// The command byte 0x02 is sent first, followed by the clamped level.
			byte[] aData = new byte[] { 0x02, (byte) brightness };
			BinderRet ret = this.lcdService.control(aData);
			DeviceErrorHandler.throwException(ret.getRet());
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 向模块发送直接指令
	 * 
	 * @param data
	 *            指令内容
	 * @return 模块返回数据
	 * @throws DeviceBaseException
	 */
	public byte[] control(byte[] data) throws DeviceBaseException {
		try {
			BinderRet ret = lcdService.control(data);
			DeviceErrorHandler.throwException(ret.getRet());
			// Returns the raw reply bytes unchanged, and only after the status code has been
			// checked.
			return ret.getData();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 下载固化在模块上的图片
	 * 
	 * @param bitmap
	 *            要显示的图片
	 * @param scaleType
	 *            缩放方式
	 * @throws DeviceBaseException
	 */
	public void downloadPersistPicture(int x, int y, int width, int height, Bitmap bitmap, int scaleType) throws DeviceBaseException {
		try {
			// Scales as if the bitmap were placed at the origin; x, y, width and height go to the
			// service unchanged and play no part in the scaling.
			Bitmap scaled = scaleBitmap(0, 0, bitmap, scaleType);
			DeviceErrorHandler.throwException(lcdService.loadPicture(x, y, width, height, scaled));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 下载固化在模块上的图片，按比例缩放
	 * 
	 * @param bitmap
	 *            要显示的图片
	 * @throws DeviceBaseException
	 */
	public void downloadPersistPicture(int x, int y, int width, int height, Bitmap bitmap) throws DeviceBaseException {
		downloadPersistPicture(x, y, width, height, bitmap, SCALE_TYPE_ADJUST);
	}

	/**
	 * 显示固化在模块上的图片
	 * 
	 * @param index
	 *            显示图片区域的区域号
	 * @throws DeviceBaseException
	 */
	public void showPersistPicture(int index) throws DeviceBaseException {
		try {
			DeviceErrorHandler.throwException(lcdService.showPicture(index));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 开始触屏输入
	 * 
	 * @param timeout
	 *            超时时间,0为一直等待输入，直到调用cancelInput才退出等待
	 * @param continuous
	 *            是否持续输入（true:输入一次后依然接收输入，直到cancelInput()调用）
	 * @param listener
	 *            输入事件回调.
	 * @throws DeviceBaseException
	 */
	public void startInput( int timeout, final boolean continuous, final OnLcdInputListener listener) throws DeviceBaseException {
		try {
			// Continuous input is sent as mode 0 and single input as mode 1; the listener is
			// wrapped so the service can call back across the binder.
			DeviceErrorHandler.throwException(lcdService.startInput(timeout, continuous?0:1, new InputListenerWrapper(listener)));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * 开始触屏输入
	 * 
	 * @param continuous
	 *            是否持续输入（true:输入一次后依然接收输入，直到cancelInput()调用）
	 * @param listener
	 *            输入事件回调.
	 * @throws DeviceBaseException
	 */
	public void startInput( final boolean continuous, final OnLcdInputListener listener) throws DeviceBaseException {
		// Uses a fixed timeout of 2 instead of asking the caller for one.
		this.startInput(2, continuous, listener);
	}
	
	
	
	/**
	 * 取消触屏输入
	 * 
	 * @throws DeviceBaseException
	 */
	public void cancelInput() throws DeviceBaseException {
		try {
			DeviceErrorHandler.throwException(lcdService.cancelInput());
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 开始升级触屏固件
	 * 
	 */
	public void startUpgrade(byte[] command, final OnLcdUpgradeListener listener) throws DeviceBaseException{
		try {
			DeviceErrorHandler.throwException(lcdService.startUpgrade(command, new UpgradeListenerWrapper(listener)));
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new DeviceUnkownException();
		}
	}

	/**
	 * Binder-side callback that forwards upgrade progress and the final code to the caller's
	 * listener, held by a SoftReference.
	 */
	private static class UpgradeListenerWrapper extends IOnLcdUpgradeListener.Stub {
		private SoftReference<OnLcdUpgradeListener> listenerRef;

		UpgradeListenerWrapper(OnLcdUpgradeListener listener) {
			listenerRef = new SoftReference<OnLcdUpgradeListener>(listener);
		}

		@Override
		public void onLcdUpgradeProgress(int progress) {
			// Each callback is dropped once the referenced listener has been cleared.
			if (listenerRef.get() != null) {
				listenerRef.get().onLcdUpgradeProgress(progress);
			}
		}

		@Override
		public void onLcdUpgradeFinished(int code) {
			if (listenerRef.get() != null) {
				listenerRef.get().onLcdUpgradeFinished(code);
			}
		}
	}

	/**
	 * Binder-side callback forwarding touch events, end of input and errors to the caller's
	 * listener in the same soft-reference way.
	 */
	private static class InputListenerWrapper extends IOnLcdInputListener.Stub {
		private SoftReference<OnLcdInputListener> listenerRef;

		InputListenerWrapper(OnLcdInputListener listener) {
			listenerRef = new SoftReference<OnLcdInputListener>(listener);
		}

		@Override
		public void onInput(byte[] params) {
			if (listenerRef.get() != null) {
				listenerRef.get().onInput(params);
			}
		}

		@Override
		public void onInputFinished() {
			if (listenerRef.get() != null) {
				listenerRef.get().onInputFinished();
			}
		}

		@Override
		public void onInputError(int error) {
			if (listenerRef.get() != null) {
				listenerRef.get().onInputError(error);
			}
		}
	}

	/**
	 * 触屏固件升级回调
	 * 
	 */
	public interface OnLcdUpgradeListener {
		/**
		 * 升级进度回调.
		 * 
		 * @param progress
		 *            当前进度
		 */
		public void onLcdUpgradeProgress(int progress);

		/**
		 * 升级结束.
		 * 
		 * @param code
		 *            错误码，0表示升级成功
		 */
		public void onLcdUpgradeFinished(int code);
	}

	/**
	 * 触屏输入回调
	 * 
	 *
	 */
	public static interface OnLcdInputListener {
		/**
		 * 输入事件回调.
		 * 
		 * @param params
		 *            结构为（X坐标低位,X坐标高位,Y坐标低位,Y坐标高位,触屏类型（0：按下、1：移动、2：松开））
		 */
		public void onInput(byte[] params);

		/**
		 * 输入结束回调（超时或者被调用了cancelInput）.
		 */
		public void onInputFinished();

		/**
		 * 错误回调。 目前只有监听超时的错误
		 */
		public void onInputError(int code);
	}


}
