/*
 * Wraps a bound printer service so callers can print byte data and bitmaps and can query the
 * printer state. Each call either blocks or reports through a callback. Each blocking call takes
 * the monitor syncObject, clears errorId, hands the request to mService with the shared mListener,
 * and waits. That listener stores the result code and wakes the caller, which then turns a nonzero
 * code into an exception. Callback variants pass a PrinterStateProxy instead, which reposts the
 * result onto the main thread through mHandler.
 */
package com.dralero.dev.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.PrinterException;
import com.dralero.dev.util.ByteArrayUtil;

import java.util.List;

@DeviceName(bName = "dralero_device_printer", sName = "DevicePrinterService")
public class PrinterManager extends AbstractDeviceManager {
	/**
	 * Callback contract for non-blocking prints; errorId and reason come either from the service
	 * or from a DeviceUnkownException when the remote call itself fails.
	 */
	public interface OnPrinterStateChangedListener {
		void onPrintFinished();
		void onPrintFailed(int errorId, String reason);
	}
	
	private static PrinterManager mInstance;
	
	private IPrinter mService;
	
	/**
	 * 一包打印数据的最大长度
	 */
	public static final int MAX_PRINT_PACK	= 1800;
	//条码打印模式
	/**用户指定打印位置和大小*/
	public static final int PRINT_BMP_MODE_DEFAULT			= 0;
	/**自动根据图片大小打印*/
	public static final int PRINT_BMP_MODE_AUTO 			= 1;
	/**居中打印用户指定大小的条码*/
	public static final int PRINT_BMP_MODE_DEFAULT_CENTER	= 2;
	/**居中打印条形码，自动根据图片大小打印*/
	public static final int PRINT_BMP_MODE_AUTO_CENTER		= 3;
	
	/**
	 * Bound to the main looper, so PrinterStateProxy delivers every result on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so contexts
	 * passed on later calls are not used.
	 */
	public static PrinterManager getManager(Context context) throws DeviceBaseException {
		if (mInstance == null) {
			mInstance = new PrinterManager(context);
		}
		return mInstance;
	}
	
	private PrinterManager(Context context) throws DeviceBaseException {
		super(context);
	}
	
	@Override
	protected void onServiceStart(IBinder binder) {
		mService = IPrinter.Stub.asInterface(binder);
	}
	
	/**
	 * Monitor shared by the blocking print methods and mListener: the caller waits on it and the
	 * callback notifies it.
	 */
	private static final Object syncObject = new Object();
	/**
	 * Result of the last blocking print, with 0 meaning success; mListener writes it while the
	 * caller sits in wait, and the caller reads it after waking.
	 */
	private short errorId = 0;
	/**
	 * One listener reused by every blocking call; its methods block on syncObject until the
	 * caller's wait releases it, so a callback arriving on another thread during the service call
	 * cannot notify before the wait begins.
	 */
	private IPrinterStateChangedListener mListener = new IPrinterStateChangedListener.Stub() {
		
		@Override
		public void onPrintFinished() throws RemoteException {
			synchronized (syncObject) {
				errorId = 0;
				syncObject.notify();
			}
		}
		
		@Override
		public void onPrintError(int errorId, String reason)throws RemoteException {
			synchronized (syncObject) {
				// The service's int code is narrowed to short, and the outer field is named
				// explicitly because the parameter shadows it.
				PrinterManager.this.errorId = (short)errorId;
				syncObject.notify();
			}
		}
	};
	
	/**设置打印超时时间*/
	public void setWaitingTimeout(int time) {
		try {
			// A RemoteException is only logged, so the timeout can stay unchanged without the
			// caller knowing.
			mService.setWaitingTimeout(time);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打印一段数据到打印机中，数据按不超过MAX_PRINT_PACK的包分批发送<br>
	 * 注意：打印数据将阻塞打印线程，直到所有数据打印完毕<br>
	 * @param builder 打印数据
	 * @throws DeviceBaseException
	 */
	public void printSync(PrinterDataBuilder builder) throws DeviceBaseException {
		// Each entry is the byte length of one pack inside the built data, in order; consecutive
		// packs are merged into chunks of at most MAX_PRINT_PACK bytes, so that a pack is never
		// split across two sends.
		List<Integer> lens = builder.getPackLens();
		byte[] data = builder.build();
		int currentLen = 0;
		int currentPos = 0;
		for(int i = 0; i < lens.size(); i++){
			// Example with lens 1000, 700, 500: 1000 and then 1700 fit, but adding 500 would give
			// 2200, so bytes 0 to 1700 are sent, currentPos becomes 1700 and currentLen restarts
			// at 500.
			if(currentLen + lens.get(i) > MAX_PRINT_PACK){
				printSync(ByteArrayUtil.subArray(data, currentPos, currentLen));
				currentPos = currentPos + currentLen;
				currentLen = lens.get(i);
			}else{
				currentLen = currentLen + lens.get(i);
			}
		}
		// Sends the last accumulated chunk, which in the example above is bytes 1700 to 2200; an
		// empty pack list sends nothing.
		if(currentLen > 0){
			printSync(ByteArrayUtil.subArray(data, currentPos, currentLen));
		}
	}
	
	/**
	 * 在新线程中打印一段数据到打印机中，结果通过回调通知<br>
	 * @param builder 打印数据
	 * @param listener 打印结果回调
	 */
	public void print(final PrinterDataBuilder builder, final OnPrinterStateChangedListener listener){
		// Runs the blocking printSync off the caller's thread, so the listener is called on this
		// worker thread rather than on the main thread as with PrinterStateProxy.
		new Thread(){
			public void run(){
				try {
					printSync(builder);
					listener.onPrintFinished();
				} catch (DeviceBaseException e) {
					listener.onPrintFailed(e.getErrorId(), e.getErrorReason());
				}
			}
		}.start();
	}

	@Deprecated
	public void printSync(byte[] data) throws DeviceBaseException {
		try {
			synchronized (syncObject) {
				// Cleared before sending so that a code left from an earlier job is not reported
				// for this one.
				errorId = 0;
				mService.print(data, mListener);
				try {
					syncObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Any nonzero code that DeviceErrorHandler.throwException lets through is still
				// raised here as a PrinterException.
				DeviceErrorHandler.throwException(errorId);
				if(errorId != 0){
					throw new PrinterException(errorId);
				}
			}
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	@Deprecated
	public void print(byte[] data, OnPrinterStateChangedListener listener) {
		try {
			mService.print(data, new PrinterStateProxy(listener));
		} catch (RemoteException e) {
			DeviceUnkownException error = new DeviceUnkownException();
			// The binder failure goes through a proxy as well, so the listener sees it on the main
			// thread like any service error.
			new PrinterStateProxy(listener).onPrintError(error.getErrorId(), error.getErrorReason());
		}
	}
	
	/**
	 * 以默认模式打印位图，阻塞直到打印完毕
	 * @param bmp
	 * @throws DeviceBaseException
	 */
	public void printBMPSync(Bitmap bmp) throws DeviceBaseException {
		printBMPSync(bmp, PRINT_BMP_MODE_DEFAULT);
	}
	/**
	 * 以指定模式打印位图，阻塞直到打印完毕
	 * @param bmp
	 * @param mode 打印模式，PRINT_BMP_MODE_*
	 * @throws DeviceBaseException
	 */
	public void printBMPSync(Bitmap bmp, int mode) throws DeviceBaseException {
		try {
			synchronized (syncObject) {
				errorId = 0;
				mService.printBMP(bmp, mode, mListener);
				try {
					syncObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DeviceErrorHandler.throwException(errorId);
				if(errorId != 0){
					throw new PrinterException(errorId);
				}
			}
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}

	}
	
	/**
	 * 以默认模式打印位图，结果通过回调通知
	 * @param bmp
	 */
	public void printBMP(Bitmap bmp, OnPrinterStateChangedListener listener){
		printBMP(bmp, PRINT_BMP_MODE_DEFAULT, listener);
	}
	
	/**
	 * 以指定模式打印位图，结果通过回调通知
	 * @param bmp
	 * @param mode 打印模式，PRINT_BMP_MODE_*
	 */
	public void printBMP(Bitmap bmp, int mode, OnPrinterStateChangedListener listener){
		try {
			mService.printBMP(bmp, mode, new PrinterStateProxy(listener));
		} catch (RemoteException e) {
			DeviceUnkownException error = new DeviceUnkownException();
			new PrinterStateProxy(listener).onPrintError(error.getErrorId(), error.getErrorReason());
		}
	}
	
	/**
	 * 左对齐快速打印位图，阻塞直到打印完毕
	 * @param bmp
	 * @throws DeviceBaseException
	 */
	public void printBMPFastSync(Bitmap bmp) throws DeviceBaseException {
		printBMPFastSync(bmp, PrinterDataParams.Align.left);
	}
	
	
	/**
	 * 按指定对齐方式快速打印位图，阻塞直到打印完毕
	 * @param bmp
	 * @param align 对齐方式
	 * @throws DeviceBaseException
	 */
	public void printBMPFastSync(Bitmap bmp, PrinterDataParams.Align align) throws DeviceBaseException {
		// Maps the alignment enum to the numeric code passed to the service: left 0, center 1,
		// right 2.
		int nAlign = 0;
		switch (align) {
		case left:
			nAlign = 0;
			break;
		case center:
			nAlign = 1;
			break;
		case right:
			nAlign = 2;
			break;
		default:
			break;
		}
		
		try {
			synchronized (syncObject) {
				errorId = 0;
				mService.printBMPFast(bmp, nAlign, mListener);
				try {
					syncObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DeviceErrorHandler.throwException(errorId);
				if(errorId != 0){
					throw new PrinterException(errorId);
				}
			}
		} catch (RemoteException e) {
			throw new DeviceUnkownException();
		}
	}
	
	/**
	 * 左对齐快速打印位图，结果通过回调通知
	 * @param bmp
	 */
	public void printBMPFast(Bitmap bmp, OnPrinterStateChangedListener listener){
		printBMPFast(bmp, PrinterDataParams.Align.left, listener);
	}
	
	public void printBMPFast(Bitmap bmp, PrinterDataParams.Align align, OnPrinterStateChangedListener listener){
		int nAlign = 0;
		switch (align) {
		case left:
			nAlign = 0;
			break;
		case center:
			nAlign = 1;
			break;
		case right:
			nAlign = 2;
			break;
		default:
			break;
		}
		try {
			mService.printBMPFast(bmp, nAlign, new PrinterStateProxy(listener));
		} catch (RemoteException e) {
			DeviceUnkownException error = new DeviceUnkownException();
			new PrinterStateProxy(listener).onPrintError(error.getErrorId(), error.getErrorReason());
		}
	}
	
	
	/**
	 * 获取打印状态
	 * @return 打印头状态，通信失败返回-1
	 */
	public int getState() {
		try {
			return mService.getPrintState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	
	/**
	 * 获取黑标检测状态
	 * @return 黑标状态，通信失败返回-1
	 */
	public int getBlackMarkState() {
		try {
			return mService.getBlackMarkState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Adapts a caller's listener to the service callback interface; a null listener is accepted
	 * and its callbacks are dropped.
	 */
	private class PrinterStateProxy extends IPrinterStateChangedListener.Stub {
		private OnPrinterStateChangedListener mListener;
		
		public PrinterStateProxy(OnPrinterStateChangedListener listener) {
			mListener = listener;
		}

		@Override
		public void onPrintFinished() throws RemoteException {
			// Posting keeps user code off the binder thread that delivers the callback.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onPrintFinished();
					}
				}
			});
		}

		@Override
		public void onPrintError(final int errorId, final String reason) {
			mHandler.post(new Runnable() {
					
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onPrintFailed(errorId, reason);
					}
				}
			});
		}
	}
}
