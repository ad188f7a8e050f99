// Stands in for the terminal's device service "dralero_device_externalpinpad_service" (the external PIN pad), as 002_dev calls it.
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.externalpinpad.IExternalPinPad;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;

/**
 * 002_dev 的外置密码键盘服务替身: 即 DeviceExternalPinPadService, 只是 002 的参数含义与 001 不同的指令
 * (KEK 密钥下载与旧指令) 按 002 的参数名读。鉴权码 (mac, mkCmac) 同父类; 指令带的键盘序列号须为 sn.
 */
public class DeviceExternalPinPadServiceDev extends DeviceExternalPinPadService {

    public static DeviceExternalPinPadServiceDev register() {
        DeviceExternalPinPadServiceDev service = new DeviceExternalPinPadServiceDev();
        ShadowServiceManager.addBinderService(NAME, IExternalPinPad.class, service);
        return service;
    }

    /** 槽位 KEKIdx 中的 KEK 加密的主密钥存入 mKeyIndex */
    @Override
    public int downloadKekEncryptMKey(byte KEKIdx, byte mKeyIndex, byte type, byte[] keyData, byte[] checkValue) {
        return under(KEKIdx, mKeyIndex, keyData, checkValue);
    }

    /** 槽位 KEKIdx 中的 KEK 加密的工作密钥存入 wKeyIndex */
    @Override
    public int downloadKekEncryptWKey(int KEKIdx, byte KEKType, byte mKeyIndex, byte wKeyIndex, byte type, byte[] keyData,
                                      byte[] checkValue) {
        return under((byte) KEKIdx, wKeyIndex, keyData, checkValue);
    }

    /** 密钥灌装: 以槽位 mkIndex 中的密钥加密的密钥取而代之, 回其校验值; keyType 0x04 国际, 0x03 国密不计算 */
    @Override
    public BinderRet selectPIK(byte mkIndex, byte keyType, byte[] encKey, byte[] chk) {
        return pik(mkIndex, keyType == 0x04, cat(encKey, chk));
    }

    /** 分散灌装 PIN 密钥: 同 selectPIK, mode bit7 为 3DES; 带分散因子的分散不计算 */
    @Override
    public int disperseWkey(byte index, byte flag, byte mode, byte[] key, byte[] checkValue, byte[] randomFactor) {
        boolean disperse = randomFactor != null && randomFactor.length > 0;
        return disperse || mode >= 0 ? DeviceErrorHandler.ERROR_ARGS : under(index, index, key, checkValue);
    }

    /** 明文主密钥 mkMeta 存入 mkIndex, 校验值 mKcv */
    @Override
    public int downloadMkey1(byte mkIndex, byte mkLenAndEnc, byte mkVal, byte[] mkMeta, byte[] mKcv, byte[] mkCmac) {
        int ret = auth(directory, mkCmac, mkIndex, mkLenAndEnc, mkVal, mkMeta, mKcv);
        return ret != 0 ? ret : load(mkIndex, null, cat(mkMeta, mKcv));
    }

    @Override
    public int clearWKey(byte index, byte keyType, byte[] mac) {
        int ret = auth(directory, mac, index, keyType);
        return ret != 0 ? ret : clear(index, 1);
    }

    /** 当前目录的第 seq 条交易记录 */
    @Override
    public BinderRet readLog(byte index, byte cmd, byte arg, byte seq, byte[] mac) {
        int ret = auth(directory, mac, index, cmd, arg, seq);
        return ret != 0 ? new BinderRet(ret) : super.readLog((byte) 1, directory, (byte) 0, seq, null);
    }

    @Override
    public BinderRet termMkeyParallelDownload(byte mkIndex, byte[] key, byte[] u_pinpad_id) {
        boolean mine = Arrays.equals(u_pinpad_id, sn);
        return mine ? super.termMkeyParallelDownload(mkIndex, key, null) : new BinderRet(err(0x03));
    }

    /** bps 为 RATES 的下标 */
    @Override
    public BinderRet setBps(byte flag, byte bps, byte[] mac) {
        int ret = auth(directory, mac, flag, bps);
        return ret != 0 ? new BinderRet(ret) : super.setBps(flag, bps, mac);
    }

    /** 槽位 mk_index 中的密钥 (3DES ECB) 加密 data_len 字节的 data, 记入当前目录 */
    @Override
    public int tranEncryptData(byte mk_index, byte data_len, byte[] data) {
        return (data_len & 0xFF) != data.length ? err(0x03) : record(mk_index, false, data);
    }

    /** 主密钥 uMK 以槽位 mkIndex 中的密钥 (PK) 加密, 取而代之, 回其校验值 */
    @Override
    public BinderRet publishPINPad(byte[] uPINPadID, byte[] uMK, byte mkIndex, byte[] KCV, byte[] timeStamp) {
        return Arrays.equals(uPINPadID, sn) ? kcv(under(mkIndex, mkIndex, uMK, KCV), mkIndex) : new BinderRet(err(0x03));
    }

    /** 终端主密钥 encPik 以槽位 index 中的密钥加密, 取而代之, 校验值 FHash; algo bit7 为 3DES (清为 SM4, 不计算) */
    @Override
    public int downTMK(int index, byte[] FHash, byte[] encPik, byte algo) {
        return algo >= 0 ? DeviceErrorHandler.ERROR_ARGS : under((byte) index, (byte) index, encPik, FHash);
    }

    /** 4 字节校验值后跟以槽位 index 中的密钥 (TMK) 加密的密钥, 取而代之 */
    @Override
    public int downKEY(int index, byte[] kcvWithEncryptedKey) {
        byte[] d = kcvWithEncryptedKey;
        return under((byte) index, (byte) index, Arrays.copyOfRange(d, 4, d.length), Arrays.copyOf(d, 4));
    }
}
