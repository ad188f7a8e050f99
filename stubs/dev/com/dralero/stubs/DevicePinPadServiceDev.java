// Stands in for the terminal's device service "dralero_device_pinpad" (the PIN pad and its key store), with the
// arguments read the way 002's PinPadManager sends them.
package com.dralero.stubs;

import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.pinpad.GetPinCmd;
import com.dralero.dev.pinpad.IGetPinListener;
import com.dralero.dev.pinpad.IPinPad;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;

/**
 * 002 PIN 键盘服务替身: 与 DevicePinPadService 同一个密钥库和算法, 只有 002 PinPadManager 传参与 001 不同的调用
 * 在这里按 002 的说明换成父类的读法:
 * <ul>
 * <li>getPin: 模式字节 bit1 为 DUKPT, 不算, 参数错</li>
 * <li>loadWorkKey (主密钥类型 0~2, 主密钥索引, 工作密钥类型, 密文, 校验值): 用该索引的主密钥解密</li>
 * <li>loadTekEncryptedWorkkey (单密钥类型 0 即 TEK, TEK 索引, 工作密钥类型, 密文, 校验值)</li>
 * <li>loadSm4WorkKey (mkSwitch 为 SM4 主密钥索引, 工作密钥类型, 工作密钥索引, 密文, 校验值)</li>
 * <li>encryptOrDecryptByOpenKey: mode bit7 CBC (否则 ECB), bit6 解密, bit5 填充 (不做, 参数错); 3DES</li>
 * <li>getCheckValue (密钥类型, 密钥索引, 算法, variant)</li>
 * <li>encryptData 的 TDK 请求: p1, 索引, 数据, 8 字节 ivKey; p1 bit6 解密, bit1 3DES (否则 DES, 密钥左半),
 * bit0 有数据; CBC, 初始向量为 ivKey. bit7 (SM4) 的请求与 001 相同</li>
 * <li>encyptAndDecryptDataByDEK (加密, 索引, 模式, 数据); 模式 2 / 3 为 CBC 加密 / 解密</li>
 * </ul>
 */
public class DevicePinPadServiceDev extends DevicePinPadService {

    public static DevicePinPadServiceDev register() {
        DevicePinPadServiceDev service = new DevicePinPadServiceDev();
        ShadowServiceManager.addBinderService(NAME, IPinPad.class, service);
        return service;
    }

    @Override
    public void getPin(GetPinCmd cmd, IGetPinListener listener) throws RemoteException {
        super.getPin(cmd, listener);
        // 002 模式字节 bit1 为 DUKPT (001 为不可取消), 不算
        if (pinListener != null && (pinBytes[1] & 0x02) != 0) {
            pinListener = null;
            listener.onFailed(ERR_ARGS, "不支持的 PIN 格式");
        }
    }

    @Override
    public int loadWorkKey(int mainKeyType, int mainKeyIndex, int type, byte[] key, byte[] checkValue) {
        return mainKeyType < 0 || mainKeyType > 2 ? ERR_ARGS : super.loadWorkKey(type, mainKeyIndex, 0, key, checkValue);
    }

    @Override
    public int loadTekEncryptedWorkkey(int tekType, int tekIndex, int type, byte[] key, byte[] checkValue) {
        return tekType != 0 ? ERR_ARGS : super.loadTekEncryptedWorkkey(type, tekIndex, 0, key, checkValue);
    }

    @Override
    public int loadSm4WorkKey(int mainKeyIndex, int type, int workKeyIndex, byte[] key, byte[] checkValue) {
        return super.loadSm4WorkKey(type, mainKeyIndex, workKeyIndex, key, checkValue);
    }

    @Override
    public BinderRet encryptOrDecryptByOpenKey(int mode, int keyIndex, int reserved, byte[] data) {
        // 父类: bit7 3DES, bit6 解密, bit5 ECB
        if ((mode & 0x20) != 0) {
            return new BinderRet(ERR_ARGS);
        }
        return super.encryptOrDecryptByOpenKey(0x80 | mode & 0x40 | ((mode & 0x80) != 0 ? 0 : 0x20), keyIndex, reserved, data);
    }

    @Override
    public BinderRet getCheckValue(int keyType, int keyIndex, int algo, byte[] variant) {
        return super.getCheckValue(algo, keyType, keyIndex, variant);
    }

    @Override
    public BinderRet encryptData(byte[] data) {
        int p1 = data[0];
        if ((p1 & 0x80) != 0) {
            return super.encryptData(data);
        }
        byte[] key = key(TDK, data[1]);
        if (key == null) {
            return new BinderRet(ERR_KEY);
        } else if ((p1 & 1) == 0 || data.length < 2 + 8 + 8) {
            return new BinderRet(ERR_ARGS);
        }
        // CBC 用 ivKey: 加密时先与第一块异或, 解密后第一块再与它异或, 其余由全 0 向量的 CBC 算
        byte[] iv = Arrays.copyOfRange(data, data.length - 8, data.length);
        byte[] in = Arrays.copyOfRange(data, 2, data.length - 8);
        boolean decrypt = (p1 & 0x40) != 0;
        for (int i = 0; !decrypt && i < 8; i++) {
            in[i] ^= iv[i];
        }
        byte[] out = cipher("DESede", (p1 & 2) != 0 ? key : Arrays.copyOf(key, 8), in, !decrypt, true);
        for (int i = 0; decrypt && out != null && i < 8; i++) {
            out[i] ^= iv[i];
        }
        return result(out);
    }

    @Override
    public BinderRet encyptAndDecryptDataByDEK(boolean encrypt, int keyIndex, int mode, byte[] data) {
        // 模式 2 加密, 3 解密为 CBC (同 TSK_*_CBC), 向量全 0
        if (mode == (encrypt ? 2 : 3)) {
            byte[] key = key(DEK, keyIndex);
            return key == null ? new BinderRet(ERR_KEY) : result(cipher("DESede", key, data, encrypt, true));
        }
        return super.encyptAndDecryptDataByDEK(encrypt, mode, keyIndex, data);
    }
}
