/*
 * Decodes camera frames for QR scanning on the thread that owns this Handler. A message with what
 * 10000 carries the frame bytes in obj and the width and height in arg1 and arg2. The frame is
 * rotated a quarter turn and passed to QuickScannerZbar. A non-null result goes to the library's
 * handler as what 10004 and to its callback; a null result sends 10005 instead. An "isDecoding"
 * flag in the "scanParam" preferences makes frames that arrive during a decode get dropped rather
 * than queued.
 */
package com.dralero.smartpos.qrscan.base.decode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dralero.smartpos.aidl.qrscan.QuickScannerZbar;
import com.dralero.smartpos.qrscan.base.QuickScanLibraryCallbackZbar;
import com.dralero.smartpos.qrscan.base.QuickScanLibraryZbar;

public class DecodeHandlerZbar extends Handler {

	private Context mContext;
	private QuickScannerZbar quickScanner;
	private QuickScanLibraryZbar mQuickScanLibrary = null;
	private byte[] rotatedData;
	private int libResult;
	private boolean isDecoding = false;

	DecodeHandlerZbar(Context context, QuickScanLibraryZbar quickScanLibrary) {
		this.mContext = context;
		this.mQuickScanLibrary = quickScanLibrary;
		quickScanner = new QuickScannerZbar(context);
		// A flag left set by a decode that never finished (the process died) is cleared here.
		context.getSharedPreferences("scanParam", 0).edit().putBoolean("isDecoding", false).commit();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
			if (mContext != null) {
				SharedPreferences settings = mContext.getSharedPreferences("scanParam", 0);
				isDecoding = settings.getBoolean("isDecoding", false);
			}
			// The flag is reread from preferences on every frame, so a decode started through
			// another handler instance on the same preferences also blocks this one.
			if(isDecoding){
				return;
			}else{
				SharedPreferences sp1 = mContext.getSharedPreferences("scanParam", 0);
				SharedPreferences.Editor editor = sp1.edit();
				editor.putBoolean("isDecoding", true);
				editor.commit();
			}
			byte[] data = (byte[]) msg.obj;
			try {
				decode(data,msg.arg1,msg.arg2);
			} finally {
				// Also cleared when data is null or the decode throws.
				mContext.getSharedPreferences("scanParam", 0).edit().putBoolean("isDecoding", false).commit();
			}
			break;
		case 10001:
			// Quits the looper of the thread running this handler, so no further frames are
			// decoded after this message.
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	private void decode(byte[] data,int width, int height) {
		String result = null;
		if(data != null){
			// rotate the frame by 90 degrees clockwise
			rotatedData = new byte[data.length];
			// Each source pixel (x, y) lands at row x, column height-1-y of a height-wide image;
			// with width 4 and height 2, index 0 goes to 1 and index 7 goes to 6. Only
			// width*height bytes are written; any bytes past that in data stay zero.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++)
					rotatedData[x * height + height - y - 1] = data[x + y * width];
			}
			int tmp = width;
			width = height;
			height = tmp;
			// The dimensions are swapped before this call to match the rotated buffer.
			result = quickScanner.quickDecode(rotatedData, width, height,"data/ct/libbc-jni.so",null);
			if (mContext != null) {
				SharedPreferences sp1 = mContext.getSharedPreferences("scanParam", 0);
				SharedPreferences.Editor editor = sp1.edit();
				editor.putBoolean("isDecoding", false);
				editor.commit();
			}
			// The flag is already cleared at this point, so the next frame may start decoding
			// while the result is still being delivered.
			if (result != null) {
				if (mQuickScanLibrary.getQuickScanHandler() != null) {
					Message msgHandler = new Message();
					msgHandler.obj = result;
					msgHandler.what = 10004;
					mQuickScanLibrary.getQuickScanHandler().sendMessage(msgHandler);
				}
				QuickScanLibraryCallbackZbar callback = mQuickScanLibrary.getCallback();
				if (callback != null) {
					callback.onReceivedScanResult(result);
				}
			} else {
				if (mQuickScanLibrary.getQuickScanHandler() != null) {
					mQuickScanLibrary.getQuickScanHandler().sendEmptyMessage(
							10005);
				}
			}
		}
		
		return;
	}

}
