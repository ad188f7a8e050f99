// Stands in for the terminal's device service "dralero_device_externalpinpad_service" (the external PIN pad on a serial port).
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.externalpinpad.ExEncryptDataInfo;
import com.dralero.dev.externalpinpad.ExMacInfo;
import com.dralero.dev.externalpinpad.ExPinInfo;
import com.dralero.dev.externalpinpad.ExternalPinpadVersion;
import com.dralero.dev.externalpinpad.IExGetPinListener;
import com.dralero.dev.externalpinpad.IExternalPinPad;
import com.dralero.dev.util.HexUtil;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 外置密码键盘服务替身: 只在 speed 波特率下应答; 按槽位保存密钥 (3DES 或 AES, 密文密钥用槽位中的密钥解密),
 * 用 JDK 计算校验值、ISO 格式 0 的 PIN block (密码取自 pin)、CBC-MAC 与加解密; 保存目录、序列号、时间、
 * UID 以及显示内容供测试读取。未模拟的指令回 0x02 (不识别的指令)
 */
public class DeviceExternalPinPadService extends IExternalPinPad.Stub {

    public static final String NAME = "dralero_device_externalpinpad_service";
    private static final int DEV = 0x83;

    /** 键盘应答的波特率 */
    public int speed = 9600;
    /** 测试在键盘上键入的密码 */
    public String pin = "";

    /** 当前打开的波特率, 0 为未打开 */
    public int baudrate;
    public byte directory;
    public int resets;
    public boolean cancelled;
    public final Map<Integer, SecretKey> keys = new HashMap<>();
    public byte[] sn = new byte[0];
    public byte[] time;
    public byte[] uid;
    public byte[] pinLengths;
    public final Map<Integer, byte[]> display = new HashMap<>();
    public final Map<Integer, String> text = new HashMap<>();
    public int qrType;
    public byte[][] qr;
    private final ByteArrayOutputStream macData = new ByteArrayOutputStream();

    public static DeviceExternalPinPadService register() {
        DeviceExternalPinPadService service = new DeviceExternalPinPadService();
        ShadowServiceManager.addBinderService(NAME, IExternalPinPad.class, service);
        return service;
    }

    private static int err(int errId) {
        return -((errId << 8) | DEV);
    }

    /** 串口未打开: 0x81; 波特率不对, 键盘不应答: 超时 */
    private int state() {
        return baudrate == 0 ? err(0x81) : baudrate != speed ? DeviceErrorHandler.ERROR_TIMEOUT : 0;
    }

    private static SecretKey tdes(byte[] k) {
        byte[] k24 = new byte[24];
        for (int i = 0; i < 24; i++) {
            k24[i] = k[i % k.length];
        }
        return new SecretKeySpec(k24, "DESede");
    }

    private static byte[] crypt(int mode, SecretKey key, boolean cbc, byte[] data) {
        try {
            Cipher c = Cipher.getInstance(key.getAlgorithm() + (cbc ? "/CBC/NoPadding" : "/ECB/NoPadding"));
            if (cbc) {
                c.init(mode, key, new IvParameterSpec(new byte[c.getBlockSize()]));
            } else {
                c.init(mode, key);
            }
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] checkValue(SecretKey key) {
        int block = key.getAlgorithm().equals("AES") ? 16 : 8;
        return Arrays.copyOf(crypt(Cipher.ENCRYPT_MODE, key, false, new byte[block]), 4);
    }

    private static byte[] mac(SecretKey key, byte[] data) {
        byte[] enc = crypt(Cipher.ENCRYPT_MODE, key, true, Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        return Arrays.copyOfRange(enc, enc.length - 8, enc.length);
    }

    private int store(int slot, SecretKey key, byte[] kcv) {
        if (kcv != null && !Arrays.equals(kcv, checkValue(key))) {
            return err(0xF5);
        }
        keys.put(slot & 0xFF, key);
        return 0;
    }

    /** 密钥数据后可跟 4 字节校验值; kek 为 null 时是明文 */
    private int load(int slot, SecretKey kek, byte[] data) {
        int n = data.length / 8 * 8;
        byte[] key = Arrays.copyOf(data, n);
        if (kek != null) {
            key = crypt(Cipher.DECRYPT_MODE, kek, false, key);
        }
        return store(slot, tdes(key), n < data.length ? Arrays.copyOfRange(data, n, data.length) : null);
    }

    private static byte[] cat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private SecretKey key(byte slot) {
        return keys.get(slot & 0xFF);
    }

    @Override
    public int open(int baudrate) {
        this.baudrate = baudrate;
        return 0;
    }

    @Override
    public int close() {
        baudrate = 0;
        return 0;
    }

    @Override
    public int reset() {
        int s = state();
        resets += s == 0 ? 1 : 0;
        return s;
    }

    @Override
    public BinderRet getRandom() {
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        return new BinderRet(0, random, null);
    }

    @Override
    public BinderRet getVersion() {
        ExternalPinpadVersion version = new ExternalPinpadVersion();
        version.setSn(sn);
        return new BinderRet(0, version);
    }

    @Override
    public int selectDirectory(byte dir) {
        int s = state();
        if (s == 0) {
            directory = dir;
        }
        return s;
    }

    @Override
    public int clearWKey1(byte index, byte type) {
        return keys.remove(index & 0xFF) == null ? err(0x1D) : 0;
    }

    @Override
    public BinderRet getPin(ExPinInfo info) {
        SecretKey k = key(info.getWkeyID());
        if (k == null) {
            return new BinderRet(err(0xF3));
        }
        if (pin.isEmpty()) {
            return new BinderRet(err(0x0F));
        }
        // ISO 9564 格式 0: 0L + 密码 + F 填充, 与 0000 + 卡号 12 位异或
        byte[] block = HexUtil.hexStringToByte((String.format("0%X", pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16));
        byte[] pan = HexUtil.hexStringToByte(new String(info.getCardno()));
        for (int i = 0; i < 8; i++) {
            block[i] ^= pan[i];
        }
        return new BinderRet(0, crypt(Cipher.ENCRYPT_MODE, k, false, block), null);
    }

    @Override
    public void getPin2(ExPinInfo info, IExGetPinListener listener) throws android.os.RemoteException {
        for (int i = 1; i <= pin.length(); i++) {
            listener.onInputChanged(i, info.getMax());
        }
        BinderRet ret = getPin(info);
        if (ret.getRet() < 0) {
            listener.onFailed(ret.getRet(), DeviceErrorHandler.getErrorReson(ret.getRet()));
        } else {
            listener.onSuccess(ret.getData());
        }
    }

    @Override
    public int cancelGetPin() {
        cancelled = true;
        return 0;
    }

    /** 3DES CBC-MAC (零 IV, 补零); finished 为 false 时只累积数据 */
    @Override
    public BinderRet getMac2(ExMacInfo info, byte[] data, boolean finished) {
        SecretKey k = key(info.getWkIndex());
        if (info.isUseSm4()) {
            return new BinderRet(err(0x16));
        }
        if (k == null) {
            return new BinderRet(err(0xF2));
        }
        macData.write(data, 0, data.length);
        if (!finished) {
            return new BinderRet(0);
        }
        byte[] all = macData.toByteArray();
        macData.reset();
        return new BinderRet(0, mac(k, all), null);
    }

    @Override
    public BinderRet getMac(ExMacInfo info, byte[] data) {
        return getMac2(info, data, true);
    }

    @Override
    public BinderRet encryptData2(ExEncryptDataInfo info, byte[] data) {
        return cryptData(Cipher.ENCRYPT_MODE, info, data);
    }

    @Override
    public BinderRet encryptData1(ExEncryptDataInfo info, byte[] data) {
        return cryptData(Cipher.ENCRYPT_MODE, info, data);
    }

    @Override
    public BinderRet decryptData(byte[] data, ExEncryptDataInfo info) {
        return cryptData(Cipher.DECRYPT_MODE, info, data);
    }

    private BinderRet cryptData(int mode, ExEncryptDataInfo info, byte[] data) {
        SecretKey k = key(info.getKeyId());
        if (info.isUseSM4()) {
            return new BinderRet(err(0x16));
        }
        if (k == null) {
            return new BinderRet(err(0xF4));
        }
        return new BinderRet(0, crypt(mode, k, info.isUseCBC(), data), null);
    }

    @Override
    public BinderRet getTime() {
        return new BinderRet(0, time, null);
    }

    @Override
    public BinderRet setTime(byte t0, byte t1, byte t2, byte t3, byte t4, byte t5, byte t6, byte t7) {
        time = new byte[]{t0, t1, t2, t3, t4, t5, t6, t7};
        return new BinderRet(0, time.clone(), null);
    }

    @Override
    public int downloadMkey2(byte mKeyIndex, byte keyType, byte[] keyData) {
        return load(mKeyIndex, null, keyData);
    }

    /** 主密钥 p0 加密的工作密钥存入槽位 p1; 校验值为 4 字节的 tail, 否则跟在密钥数据后 */
    @Override
    public int updateWKey(byte p0, byte p1, byte p2, byte[] keyData, byte[] tail) {
        SecretKey mk = key(p0);
        return mk == null ? err(0xF1) : load(p1, mk, tail != null && tail.length == 4 ? cat(keyData, tail) : keyData);
    }

    @Override
    public int downloadAukAndTek(int index, byte[] key, byte[] checkValue) {
        return store(index, new SecretKeySpec(key, "AES"), checkValue);
    }

    @Override
    public int downloadTekEncryptMainkey(byte kekIndex, byte mKeyIndex, byte[] keyData) {
        SecretKey kek = key(kekIndex);
        return kek == null ? err(0x13) : load(mKeyIndex, kek, keyData);
    }

    @Override
    public int downloadKekEncryptKek(byte type, byte index, byte keyIndex, byte[] keyData) {
        SecretKey kek = key(keyIndex);
        return kek == null ? err(0x13) : load(index, kek, keyData);
    }

    @Override
    public BinderRet readAndWriteSN(byte mode, byte[] data) {
        if (mode == 0) {
            sn = data.clone();
            return new BinderRet(0);
        }
        return (mode & 0xFF) == 0x80 ? new BinderRet(0, sn, null) : new BinderRet(err(0x03));
    }

    @Override
    public BinderRet readTusn(int index) {
        return new BinderRet(0, sn, null);
    }

    /** TUSN 后跟槽位 index 的密钥对 随机数 + TUSN 的 MAC */
    @Override
    public BinderRet getTusnMac(int index, byte[] random) {
        SecretKey k = keys.get(index);
        if (k == null) {
            return new BinderRet(err(0xF2));
        }
        return new BinderRet(0, cat(sn, mac(k, cat(random, sn))), null);
    }

    @Override
    public BinderRet getKeyCheckValue(byte index, byte keyType, byte mode) {
        return getCheckValue(index, keyType, mode);
    }

    @Override
    public BinderRet getCheckValue(byte index, byte keyType, byte mode) {
        SecretKey k = key(index);
        return k == null ? new BinderRet(err(0xF1)) : new BinderRet(0, checkValue(k), null);
    }

    @Override
    public int setPinLengthFilter(byte[] filter) {
        pinLengths = filter;
        return 0;
    }

    @Override
    public int display(int line, byte[] data, byte interval) {
        display.put(line, data);
        return 0;
    }

    @Override
    public int showQRCode(int type, byte[] qrcodeText, byte[] descripText) {
        qrType = type;
        qr = new byte[][]{qrcodeText, descripText};
        return 0;
    }

    @Override
    public int showText(int line, String text) {
        this.text.put(line, text);
        return 0;
    }

    @Override
    public int backToWelcome() {
        display.clear();
        text.clear();
        qr = null;
        return 0;
    }

    @Override
    public int setUID(byte[] uid) {
        if (this.uid != null) {
            return err(0x06);
        }
        this.uid = uid;
        return 0;
    }

    // 以下指令替身不模拟

    @Override
    public int downloadKekEncryptMKey(byte p0, byte p1, byte p2, byte[] keyData, byte[] checkValue) {
        return err(0x02);
    }

    @Override
    public int downloadKekEncryptWKey(int p0, byte p1, byte p2, byte p3, byte p4, byte[] keyData, byte[] checkValue) {
        return err(0x02);
    }

    @Override
    public int downloadTekEncryptMainkey3(byte type, byte index, byte mKeyIndex, byte[] keyData) {
        return err(0x02);
    }

    @Override
    public int writeSN(byte mode, byte[] sn) {
        return err(0x02);
    }

    @Override
    public BinderRet readSN(byte len, byte type) {
        return new BinderRet(err(0x02));
    }

    @Override
    public BinderRet selectPIK(byte pKeyID, byte pKeyMode, byte[] useTime, byte[] pKeyData) {
        return new BinderRet(err(0x02));
    }

    @Override
    public int disperseWkey(byte mKeyID, byte wKeyID, byte wKeyType, byte[] wKeyData, byte[] wKeyChkValue, byte[] authCode) {
        return err(0x02);
    }

    @Override
    public int downloadMkey1(byte mkeyID, byte mKeyFilter, byte cno, byte[] useNo, byte[] mKeyData, byte[] authCode) {
        return err(0x02);
    }

    @Override
    public int clearWKey(byte wKeyCount, byte wKeyIndex, byte[] authCode) {
        return err(0x02);
    }

    @Override
    public BinderRet readLog(byte wKeyCount, byte dir, byte mode, byte mParam, byte[] reserved) {
        return new BinderRet(err(0x02));
    }

    @Override
    public BinderRet termMkeyParallelDownload(byte mKeyID, byte[] tMkey, byte[] reserved) {
        return new BinderRet(err(0x02));
    }

    @Override
    public BinderRet setBps(byte wKeyCount, byte wKeyIndex, byte[] useNo) {
        return new BinderRet(err(0x02));
    }

    @Override
    public int dirSecurityAuthenticate(byte dir, byte[] bps, byte[] authCode) {
        return err(0x02);
    }

    @Override
    public BinderRet restorePINPad(byte[] rand1, byte[] authCode) {
        return new BinderRet(err(0x02));
    }

    @Override
    public int tranEncryptData(byte mode, byte sno, byte[] inData) {
        return err(0x02);
    }

    @Override
    public BinderRet publishPINPad(byte[] rand16, byte[] rand2, byte childDir, byte[] imk, byte[] authCode) {
        return new BinderRet(err(0x02));
    }

    @Override
    public int setPSW(byte mode, byte[] param) {
        return err(0x02);
    }

    @Override
    public int downTMK(int IMKCount, byte[] IMKIndex, byte[] reserved1, byte riskParam) {
        return err(0x02);
    }

    @Override
    public int downKEY(int TMKCount, byte[] TMKIndex) {
        return err(0x02);
    }
}
