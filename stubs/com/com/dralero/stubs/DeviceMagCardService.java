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
 * 每个磁道为 1 字节长度加数据; 无卡时刷卡失败. cancel 结束最后一次刷卡, 其监听收到 onSwipeCanceled.
 * 保存提示音、LRC 与刷卡速度以及最后收到的指令.
 */
public class DeviceMagCardService extends IMagCard.Stub {

    public static final String NAME = "dralero_device_magcard";

    public static final int SWIPE_FAILED = -((MagCardException.EXP_MAGCARD_SWIP_FAILED << 8) | 2);

    /** 放在读卡器上的卡的一、二、三磁道, null 为无卡 */
    public String[] card;
    public MagCardCmd lastCmd;
    public boolean promptTone;
    public boolean lrc;
    public int speed;
    private IOnSwipedListener listener;

    public static DeviceMagCardService register() {
        DeviceMagCardService service = new DeviceMagCardService();
        ShadowServiceManager.addBinderService(NAME, IMagCard.class, service);
        return service;
    }

    /** 放上一张卡: 一、二、三磁道的字符串, 缺的磁道为 null */
    public void present(String track1, String track2, String track3) {
        card = new String[]{track1, track2, track3};
    }

    @Override
    public void swipe(MagCardCmd cmd, IOnSwipedListener l) throws RemoteException {
        listener = l;
        BinderRet ret = swipeSync(cmd);
        if (ret.getRet() < 0) {
            l.onSwipeFailed(ret.getRet(), DeviceErrorHandler.getErrorReson(ret.getRet()));
        } else {
            l.onSwipeSuccess((MagCardTrackData) ret.getObj());
        }
    }

    @Override
    public BinderRet swipeSync(MagCardCmd cmd) {
        lastCmd = cmd;
        int mode = cmd.getMode();
        if (card == null) {
            return new BinderRet(SWIPE_FAILED);
        }
        if (mode != MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD && mode != MagCardCmd.MODE_NONE_ENCRYPT_ALL) {
            // the stand-in encrypts no tracks
            return new BinderRet(DeviceErrorHandler.ERROR_ARGS);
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
    public void cancel() throws RemoteException {
        if (listener != null) {
            listener.onSwipeCanceled();
            listener = null;
        }
    }

    @Override
    public boolean setPromptTone(boolean isOpen) {
        promptTone = isOpen;
        return true;
    }

    @Override
    public int getSwipeCardSpeed() {
        return speed;
    }

    @Override
    public int setLRC(boolean isOpen) {
        lrc = isOpen;
        return 0;
    }
}
