/*
 * Client-side singleton for the magnetic-card reader service. Once the base class delivers the
 * binder through onServiceStart, each public method forwards to the remote IMagCard interface.
 * Asynchronous swipes wrap the caller's listener in a MainThreadSwipeListener, which reposts
 * binder callbacks onto the main looper. swipeSync instead returns the track data directly after
 * passing the service's result code to the error handler. Most remote failures are caught and
 * mapped to null, false or -1; the asynchronous swipe drops them.
 */
package com.dralero.dev.magcard;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.base.Permission;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

@DeviceName(bName = "dralero_device_magcard", sName = "DeviceMagCardService")
@Permission("android.permission.CLOUDPOS_MSR")
public class MagCardManager extends AbstractDeviceManager {
    /**
     * 磁道一读取错误
     */
    public static final int MAGCARD_FIRST_TRACK_ERROR = 1;
    /**
     * 磁道二读取错误
     */
    public static final int MAGCARD_SECOND_TRACK_ERROR = 2;
    /**
     * 磁道三读取错误
     */
    public static final int MAGCARD_THIRD_TRACK_ERROR = 3;

    /**
     * Assigned only in onServiceStart, so it stays null until that runs. Of the methods here, only
     * cancel checks for null.
     */
    private IMagCard service;

    /**
     * Created lazily by getManager. Later calls return the same instance whatever Context they
     * pass.
     */
    private static MagCardManager instance;
    /**
     * Bound to the main looper so every swipe callback runs on the main thread, whichever binder
     * thread the service calls in on.
     */
    private Handler handler;

    /**
     * get service instance
     */
    private MagCardManager(Context context) throws DeviceBaseException {
        super(context);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onServiceStart(IBinder binder) {
        service = IMagCard.Stub.asInterface(binder);
    }

    /**
     * get magcard intance
     */
    public static MagCardManager getManager(Context context) throws DeviceBaseException {
        // Only the first successful call constructs the manager. If the base constructor throws
        // DeviceBaseException, instance stays null and the next call tries again.
        if (instance == null) {
            instance = new MagCardManager(context);
        }
        return instance;
    }

    /**
     * 刷卡
     *
     * @param cmd      参数配置
     * @param listener 回调
     * @see MagCardCmd
     */
    public void swipe(MagCardCmd cmd, OnSwipedListener listener) {
        try {
            // A new wrapper is created for each swipe. If the remote call fails, the exception is
            // dropped and the listener is never called.
            service.swipe(cmd, new MainThreadSwipeListener(listener));
        } catch (RemoteException e) {
        }
    }

    /**
     * 刷卡
     *
     * @param listener 回调
     */
    public void swipe(OnSwipedListener listener) {
        // Uses mode 1 with key id 0 and no random bytes.
        swipe(MagcardCmdBuilder.buildDefaultCmd(), listener);
    }

    /**
     * 刷卡 返回三道磁道信息
     *
     * @param listener 回调
     */
    public void swipe3(OnSwipedListener listener) {
        // Uses mode 5, the only mode under which MagCardTrackData also parses a first track.
        swipe(MagcardCmdBuilder.buildThreeTrackDataCmd(), listener);
    }

    /**
     * 同步刷卡
     *
     * @return {@link MagCardTrackData}
     */
    public MagCardTrackData swipeSync(MagCardCmd cmd) throws DeviceBaseException {
        try {
            // The result code is handed to DeviceErrorHandler.throwException before the object is
            // cast. A RemoteException instead ends in a null return.
            BinderRet ret = service.swipeSync(cmd);
            DeviceErrorHandler.throwException(ret.getRet());
            return (MagCardTrackData) ret.getObj();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 刷卡操作的监听
     */
    public interface OnSwipedListener {
        /**
         * 刷卡成功的回调
         */
        void onSwipeSuccess(MagCardTrackData trackData);

        /**
         * 刷卡取消的回调
         */
        void onSwipeCanceled();

        /**
         * 刷卡失败的回调
         */
        void onSwipeFailed(int errorCode, String message);
    }

    /**
     * Each callback captures its arguments and posts a Runnable to the main handler. The wrapped
     * listener is null-checked when the Runnable runs, so a null listener simply discards results.
     */
    private class MainThreadSwipeListener extends IOnSwipedListener.Stub {

        private OnSwipedListener listener;

        public MainThreadSwipeListener(OnSwipedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSwipeSuccess(final MagCardTrackData trackData) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSwipeSuccess(trackData);
                    }
                }
            });
        }

        @Override
        public void onSwipeCanceled() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSwipeCanceled();
                    }
                }
            });
        }

        @Override
        public void onSwipeFailed(final int code, final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSwipeFailed(code, msg);
                    }
                }
            });

        }

    }

    /**
     * cancel
     */
    public void cancel() {
        try {
            if (service != null) {
                service.cancel();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置提示音
     */
    public boolean setPromptTone(boolean flag) {
        try {
            return service.setPromptTone(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取刷卡速度，远程调用失败时返回 -1
     */
    public int getSwipeCardSpeed() {
        try {
            return service.getSwipeCardSpeed();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 设置LRC规则
     */
    public boolean setLRC(boolean lrc) throws DeviceBaseException {
        try {
            // Returns true only after throwException returns for the service's code. A failed
            // remote call gives false.
            int ret = service.setLRC(lrc);
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

}
