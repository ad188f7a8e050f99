/*
 * Client-side front end to the magnetic card reader service, reached over binder. getManager
 * creates one shared instance lazily, and mService becomes usable once onServiceStart receives the
 * service binder. Asynchronous swipes hand the service a SwipeListenerProxy, which reposts each
 * service callback onto the main thread before it reaches the caller's listener. The synchronous
 * and setting calls turn binder failures into exceptions or fallback return values.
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
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

@DeviceName(bName = "dralero_device_magcard",sName="DeviceMagCardService")
public class MagCardManager extends AbstractDeviceManager {

    public static final int MAGCARD_FIRST_TRACK_ERROR = 1;
    public static final int MAGCARD_SECOND_TRACK_ERROR = 2;
    public static final int MAGCARD_THIRD_TRACK_ERROR = 3;

    private static MagCardManager mInstance;
    private IMagCard mService;


    /**
     * Bound to the main looper, so every OnSwipedListener callback runs on the main thread,
     * whichever binder thread delivered it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private MagCardManager(Context ctx) throws DeviceBaseException {
        super(ctx);
    }

    @Override
    protected void onServiceStart(IBinder b) {
        this.mService = IMagCard.Stub.asInterface(b);
    }

    /**
     * Creates the single instance on the first call; later calls return that instance and ignore
     * their Context.
     */
    public static MagCardManager getManager(Context c) throws DeviceBaseException {
        if (mInstance == null) {
            mInstance = new MagCardManager(c);
        }
        return mInstance;
    }

    /**
     * 刷卡并异步返回刷卡信息
     * @param cmd 刷卡指令 (参考 {@link MagCardCmd} )
     * @param l 刷卡监听器
     */
    public void swipe(MagCardCmd cmd, OnSwipedListener l) {

        try {
            // The listener is wrapped in a binder stub so the service can call back. If this
            // remote call fails, the listener gets onSwipeFailed with DeviceUnkownException's code.
            mService.swipe(cmd, new SwipeListenerProxy(l));
        } catch (RemoteException e) {
            DeviceUnkownException failure = new DeviceUnkownException();
            // Reported through a fresh proxy so that this failure also arrives on the main thread,
            // just like a service callback.
            new SwipeListenerProxy(l).onSwipeFailed(failure.getErrorId(), failure.getErrorReason());
        }
    }

    /**
     * 刷卡并异步返回刷卡信息,使用默认指令
     * @param l 刷卡监听器
     */
    public void swipe(OnSwipedListener l) {
        // The default command is mode 1 with key 0 and no random data. swipe3 below differs only
        // in using mode 5, which adds track one to the parsed result.
        swipe(MagcardCmdBuilder.buildDefaultCmd(),l);
    }

    public void swipe3(OnSwipedListener l){
        swipe(MagcardCmdBuilder.buildThreeTrackDataCmd(),l);
    }

    /**
     * 刷卡并同步返回结果
     * @param cmd 刷卡指令 (参考 {@link MagCardCmd} )
     * @return MagCardTrackData 刷卡信息 (参考 {@link MagCardTrackData} )
     * @throws DeviceBaseException 刷卡失败时抛出错误码参考{@link com.dralero.dev.error.DeviceErrorCodeReference}.
     */
    public MagCardTrackData swipeSync(MagCardCmd cmd) throws DeviceBaseException {
        try {
            BinderRet ret = this.mService.swipeSync(cmd);
            // Any non-success code is thrown as DeviceBaseException before the cast, so data is
            // only returned on success. A failed binder call throws DeviceUnkownException.
            DeviceErrorHandler.throwException(ret.getRet());

            return (MagCardTrackData) ret.getObj();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * 取消刷卡
     */
    public void cancel() {
        try {
            // Guarded because mService stays null until onServiceStart has run; a cancel before
            // that does nothing.
            if (this.mService != null) {
                this.mService.cancel();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启或关闭刷卡提示音
     * @param isOpen true：启动，false：关闭
     * @return 操作是否成功
     */
    public boolean setPromptTone(boolean isOpen) {
        try {
            // False is returned both when the service refuses and when the binder call itself
            // fails.
            return this.mService.setPromptTone(isOpen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取刷卡速度
     * @return 刷卡速度，-1：获取失败
     */
    public int getSwipeCardSpeed() {
        try {
            // -1 is the fallback only for a failed binder call; any value the service returns is
            // passed through unchanged.
            return this.mService.getSwipeCardSpeed();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public boolean setLRC(boolean isOpen) throws DeviceBaseException {
        try {
            // throwException throws on a non-success code, so true means the service accepted the
            // setting. False is returned only when the binder call fails.
            int ret = mService.setLRC(isOpen);
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


    public interface OnSwipedListener {
        /**
         * 刷卡成功
         * @param data 刷卡信息
         */
        void onSwipeSuccess(MagCardTrackData data);

        /**
         * 取消刷卡
         */
        void onSwipeCanceled();

        /**
         * 刷卡失败
         * @param errno 错误码（参考{@link com.dralero.dev.error.DeviceErrorCodeReference}）
         * @param errMsg 错误信息
         */
        void onSwipeFailed(int errno, String errMsg);
    }

    /**
     * Binder stub handed to the service. It holds the caller's listener and posts each callback to
     * mHandler, skipping the callback when the listener is null.
     */
    private class SwipeListenerProxy extends IOnSwipedListener.Stub {

        private OnSwipedListener mListener;

        public SwipeListenerProxy(OnSwipedListener l) {
            this.mListener = l;
        }

        @Override
        public void onSwipeSuccess(final MagCardTrackData data) throws RemoteException {
            // post returns at once, so the service's callback is not held up while the listener
            // runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSwipeSuccess(data);
                    }
                }
            });


        }

        @Override
        public void onSwipeCanceled() throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSwipeCanceled();
                    }
                }
            });

        }

        @Override
        public void onSwipeFailed(final int errorCode, final String reason) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSwipeFailed(errorCode, reason);
                    }
                }
            });

        }
    }
}
