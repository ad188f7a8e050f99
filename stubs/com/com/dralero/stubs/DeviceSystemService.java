// Stands in for the terminal's device service "dralero_device_system" (beeper, cash box, LEDs, storage, logo, firmware upgrades).
package com.dralero.stubs;

import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.SystemDevException;
import com.dralero.dev.system.ISystemDev;
import com.dralero.dev.system.IUpgradeCallBack;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统设备服务替身: 记下收到的指令, 读操作从记下的内容作答
 */
public class DeviceSystemService extends ISystemDev.Stub {

    public static final String NAME = "dralero_device_system";

    public int beeps;
    public int cashBoxPops;
    public byte[] leds;
    public final byte[] storage = new byte[1024];
    public final Map<Byte, byte[]> logos = new HashMap<>();
    public boolean polling;
    public boolean asleep;
    /** 固件版本与各设备状态, 由测试设定 */
    public byte[] version;
    public final Map<Byte, Integer> devStatus = new HashMap<>();
    public byte[] productionCmd;
    /** 已写入的固件: 路径 -> 读到的字节数 */
    public final Map<String, Long> flashed = new HashMap<>();

    public static DeviceSystemService register() {
        DeviceSystemService service = new DeviceSystemService();
        ShadowServiceManager.addBinderService(NAME, ISystemDev.class, service);
        return service;
    }

    @Override
    public int beeper(byte times) {
        beeps += times;
        return 0;
    }

    @Override
    public int popCashBox() {
        cashBoxPops++;
        return 0;
    }

    @Override
    public BinderRet getSystemVersion() {
        return new BinderRet(0, version, null);
    }

    @Override
    public BinderRet readStorage(int index, int length) {
        if (index < 0 || length < 0 || index + length > storage.length) {
            return new BinderRet(DeviceErrorHandler.ERROR_ARGS);
        }
        return new BinderRet(0, Arrays.copyOfRange(storage, index, index + length), null);
    }

    @Override
    public int writeStorage(int index, byte[] data) {
        if (index < 0 || index + data.length > storage.length) {
            return DeviceErrorHandler.ERROR_ARGS;
        }
        System.arraycopy(data, 0, storage, index, data.length);
        return 0;
    }

    @Override
    public int checkDevStatus(byte devId) {
        Integer status = devStatus.get(devId);
        return status == null ? DeviceErrorHandler.ERROR_DEVICE_NOT_SUPPORT : status;
    }

    @Override
    public int sleep() {
        asleep = true;
        return 0;
    }

    @Override
    public BinderRet comTest(byte[] data) {
        return new BinderRet(0, data, null);
    }

    @Override
    public int downloadLogo(byte index, byte[] data) {
        logos.put(index, data);
        return 0;
    }

    @Override
    public int openPolling() {
        polling = true;
        return 0;
    }

    @Override
    public int closePolling() {
        polling = false;
        return 0;
    }

    @Override
    public void updateK21(String imagePath, IUpgradeCallBack callback) throws RemoteException {
        flash(imagePath, callback);
    }

    @Override
    public int setRFLed(byte[] data) {
        leds = data;
        return 0;
    }

    @Override
    public int productionTest(byte[] data) {
        productionCmd = data;
        return data == null || data.length == 0 ? DeviceErrorHandler.ERROR_ARGS : 0;
    }

    @Override
    public void updateIDBoard(String imagePath, IUpgradeCallBack callback) throws RemoteException {
        flash(imagePath, callback);
    }

    /** 按 4 KiB 分块读取镜像, 每块报告一次进度 */
    private void flash(String imagePath, IUpgradeCallBack callback) throws RemoteException {
        File image = new File(imagePath);
        if (!image.isFile()) {
            callback.onFailed(-(SystemDevException.UPGRADE_FAILED_FILE_NOT_FOUND << 8), imagePath);
            return;
        }
        long total = image.length();
        long current = 0;
        byte[] block = new byte[4096];
        try (FileInputStream in = new FileInputStream(image)) {
            int n;
            while ((n = in.read(block)) != -1) {
                current += n;
                callback.onProcess((int) current, (int) total);
            }
        } catch (IOException e) {
            callback.onFailed(-(SystemDevException.UPGRADE_FAILED_IO_ERROR << 8), e.getMessage());
            return;
        }
        flashed.put(imagePath, current);
        callback.onSuccess();
    }
}
