// Stands in for the terminal's device service "dralero_device_magcard" (the magnetic stripe card reader).
package com.dralero.stubs;

import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.MagCardException;
import com.dralero.dev.magcard.IMagCard;
import com.dralero.dev.magcard.IOnSwipedListener;
import com.dralero.dev.magcard.MagCardCmd;
import com.dralero.dev.magcard.MagCardTrackData;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 磁条卡服务替身: 读出 present 放上的卡的磁道 (模式 1 二、三磁道, 模式 5 一、二、三磁道),
 * 每个磁道为 1 字节长度加数据; 没有磁道的卡刷卡失败. 无卡时刷卡等到 present 放上卡或 cancel: swipe 立即返回,
 * 卡由 present 交给等待的监听; swipeSync 阻塞调用的线程. cancel 只结束仍在等待的刷卡: swipe 的监听收到
 * onSwipeCanceled, swipeSync 答 EXP_MAGCARD_CANCELED.
 * 保存提示音、LRC 与刷卡速度以及最后收到的指令.
 */
public class DeviceMagCardService extends IMagCard.Stub {

    public static final String NAME = "dralero_device_magcard";

    public static final int SWIPE_FAILED = -((MagCardException.EXP_MAGCARD_SWIP_FAILED << 8) | 2);

    /** 放在读卡器上的卡的一、二、三磁道, null 为无卡 */
    public String[] card;
    public volatile MagCardCmd lastCmd;
    public boolean promptTone;
    public boolean lrc;
    public int speed;
    /** 等待放卡的 swipe 的监听与指令 */
    private IOnSwipedListener waiting;
    private MagCardCmd waitingCmd;
    private boolean canceled;

    public static DeviceMagCardService register() {
        DeviceMagCardService service = new DeviceMagCardService();
        ShadowServiceManager.addBinderService(NAME, IMagCard.class, service);
        return service;
    }

    /** 放上一张卡: 一、二、三磁道的字符串, 缺的磁道为 null */
    public synchronized void present(String track1, String track2, String track3) {
        card = new String[]{track1, track2, track3};
        notifyAll();
        if (waiting != null) {
            IOnSwipedListener l = waiting;
            waiting = null;
            answer(waitingCmd, l);
        }
    }

    @Override
    public synchronized void swipe(MagCardCmd cmd, IOnSwipedListener l) {
        lastCmd = cmd;
        if (card == null) {
            waiting = l;
            waitingCmd = cmd;
        } else {
            answer(cmd, l);
        }
    }

    private void answer(MagCardCmd cmd, IOnSwipedListener l) {
        BinderRet ret = read(cmd);
        try {
            if (ret.getRet() < 0) {
                l.onSwipeFailed(ret.getRet(), DeviceErrorHandler.getErrorReson(ret.getRet()));
            } else {
                l.onSwipeSuccess((MagCardTrackData) ret.getObj());
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized BinderRet swipeSync(MagCardCmd cmd) {
        lastCmd = cmd;
        canceled = false;
        try {
            while (card == null && !canceled) {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return read(cmd);
    }

    private BinderRet read(MagCardCmd cmd) {
        int mode = cmd.getMode();
        if (card == null) {
            return new BinderRet(-((MagCardException.EXP_MAGCARD_CANCELED << 8) | 2));
        }
        if (mode != MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD && mode != MagCardCmd.MODE_NONE_ENCRYPT_ALL) {
            // the stand-in encrypts no tracks
            return new BinderRet(DeviceErrorHandler.ERROR_ARGS);
        }
        if (card[0] == null && card[1] == null && card[2] == null) {
            return new BinderRet(SWIPE_FAILED);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = mode == MagCardCmd.MODE_NONE_ENCRYPT_ALL ? 0 : 1; i < 3; i++) {
            byte[] track = card[i] == null ? new byte[0] : card[i].getBytes(StandardCharsets.US_ASCII);
            out.write(track.length);
            out.write(track, 0, track.length);
        }
        // Built through the parcel, as the app receives it, so it fits both parts' MagCardTrackData.
        Parcel p = Parcel.obtain();
        p.writeInt(mode);
        p.writeInt(0);
        p.writeByteArray(out.toByteArray());
        p.setDataPosition(0);
        MagCardTrackData data = MagCardTrackData.CREATOR.createFromParcel(p);
        p.recycle();
        return new BinderRet(0, data);
    }

    @Override
    public synchronized void cancel() throws RemoteException {
        canceled = true;
        notifyAll();
        if (waiting != null) {
            IOnSwipedListener l = waiting;
            waiting = null;
            l.onSwipeCanceled();
        }
    }

    @Override
    public boolean setPromptTone(boolean isOpen) {
        // Only records the flag; no tone sounds when a card is read here, whereas the reader's
        // prompt tone sounds on a swipe.
        promptTone = isOpen;
        return true;
    }

    @Override
    public int getSwipeCardSpeed() {
        // Returns whatever the test stored in speed, zero until set; nothing is measured from the
        // presented card as a reader measures a real swipe.
        return speed;
    }

    @Override
    public int setLRC(boolean isOpen) {
        lrc = isOpen;
        return 0;
    }
}
