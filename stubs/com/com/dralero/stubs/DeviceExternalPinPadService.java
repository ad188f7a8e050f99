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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 外置密码键盘服务替身: 只在 speed 波特率下应答; 按槽位保存密钥 (3DES 或 AES, 密文密钥用槽位中的密钥解密,
 * 指令不指明 KEK 时用目标槽位中原有的密钥, 新密钥取而代之), 用 JDK 计算校验值、ISO 格式 0 的 PIN block
 * (密码取自 pin)、CBC-MAC 与加解密, 别的格式、方法与分散答 ERROR_ARGS; 保存目录、序列号、时间、UID、
 * 目录口令、交易记录以及显示内容供测试读取。旧指令的鉴权码按 ExternalPINpadUtil.getAuthCode 的算法
 * 以目录口令对 指令数据 + 键盘上次给出的随机数 + UID 计算。参数名按 001_com; 002_dev 含义不同的指令
 * 由 stubs/dev 的 DeviceExternalPinPadServiceDev 改读。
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
    /** writeSN 按 mode 存的密钥初始化序列号 */
    public final Map<Integer, byte[]> initSn = new HashMap<>();
    /** 上次 getRandom 给出的随机数 */
    public byte[] random;
    /** 各目录的口令 (鉴权码的密钥) */
    public final Map<Integer, byte[]> psw = new HashMap<>();
    /** 各目录的交易记录 (tranEncryptData 的密文) */
    public final Map<Integer, List<byte[]>> log = new HashMap<>();
    public byte[] time;
    public byte[] uid;
    public byte[] pinLengths;
    public final Map<Integer, byte[]> display = new HashMap<>();
    public final Map<Integer, String> text = new HashMap<>();
    public int qrType;
    public byte[][] qr;
    private final ByteArrayOutputStream macData = new ByteArrayOutputStream();
    /** setBps 的波特率代码 */
    static final int[] RATES = {9600, 19200, 38400, 57600, 115200};

    public static DeviceExternalPinPadService register() {
        DeviceExternalPinPadService service = new DeviceExternalPinPadService();
        ShadowServiceManager.addBinderService(NAME, IExternalPinPad.class, service);
        return service;
    }

    static int err(int errId) {
        return -((errId << 8) | DEV);
    }

    /** 串口未打开: 0x81; 波特率不对, 键盘不应答: 超时 */
    private int state() {
        return baudrate == 0 ? err(0x81) : baudrate != speed ? DeviceErrorHandler.ERROR_TIMEOUT : 0;
    }

    static SecretKey tdes(byte[] k) {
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
    int load(int slot, SecretKey kek, byte[] data) {
        return load(slot, kek, data, "DESede");
    }

    private int load(int slot, SecretKey kek, byte[] data, String alg) {
        int n = data.length / 8 * 8;
        byte[] key = Arrays.copyOf(data, n);
        if (kek != null) {
            key = crypt(Cipher.DECRYPT_MODE, kek, false, key);
        }
        SecretKey k = alg.equals("AES") ? new SecretKeySpec(key, alg) : tdes(key);
        return store(slot, k, n < data.length ? Arrays.copyOfRange(data, n, data.length) : null);
    }

    /** 槽位 kekSlot 中的密钥加密的密钥存入 slot; 校验值 kcv 为 null 时可跟在数据后 */
    int under(byte kekSlot, byte slot, byte[] data, byte[] kcv) {
        SecretKey kek = key(kekSlot);
        return kek == null ? err(0x13) : load(slot, kek, kcv == null ? data : cat(data, kcv));
    }

    /** 成功时回槽位 slot 中密钥的校验值 */
    BinderRet kcv(int ret, byte slot) {
        return ret != 0 ? new BinderRet(ret) : new BinderRet(0, checkValue(key(slot)), null);
    }

    /** 鉴权码: 目录 dir 的口令对 data (字节与字节数组依次) + random + uid 补零, 左半 DES-CBC, 末块再右半解密、左半加密 */
    int auth(int dir, byte[] code, Object... data) {
        byte[] key = psw.get(dir & 0xFF);
        if (key == null || random == null) {
            return err(key == null ? 0x0D : 0x15);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object d : data) {
            byte[] b = d instanceof Byte ? new byte[]{(Byte) d} : d == null ? new byte[0] : (byte[]) d;
            out.write(b, 0, b.length);
        }
        out.write(random, 0, random.length);
        if (uid != null) {
            out.write(uid, 0, uid.length);
        }
        byte[] in = out.toByteArray();
        SecretKey left = new SecretKeySpec(key, 0, 8, "DES");
        byte[] c = crypt(Cipher.ENCRYPT_MODE, left, true, Arrays.copyOf(in, (in.length + 7) / 8 * 8));
        c = Arrays.copyOfRange(c, c.length - 8, c.length);
        c = crypt(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 8, 8, "DES"), false, c);
        return Arrays.equals(code, crypt(Cipher.ENCRYPT_MODE, left, false, c)) ? 0 : err(0x05);
    }

    static byte[] cat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    SecretKey key(byte slot) {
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
        random = new byte[8];
        new SecureRandom().nextBytes(random);
        return new BinderRet(0, random.clone(), null);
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
        if (info.getFormat() != 0 || info.isDisperFlag() || info.isUseProcessKey() || info.isUseSm4()) {
            return new BinderRet(DeviceErrorHandler.ERROR_ARGS);
        }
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
        if (info.isUseSm4() || info.getMethodType() != 0 || info.isDisperseFlag() || info.isProcessKey()) {
            return new BinderRet(DeviceErrorHandler.ERROR_ARGS);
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
        if (info.isUseSM4() || info.isDisperFlag() || info.isProcessKeyFlag()) {
            return new BinderRet(DeviceErrorHandler.ERROR_ARGS);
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

    /** 001: KEK 为给主密钥 mkeyID 装入的密钥 (downloadKekEncryptKek 的 index), 主密钥取而代之; 不分套别 (keyLen) */
    @Override
    public int downloadKekEncryptMKey(byte mkeyID, byte mode, byte keyLen, byte[] keyData, byte[] checkValue) {
        return under(mkeyID, mkeyID, keyData, checkValue);
    }

    /** 001: 槽位 KEKID 中的 KEK 加密的密钥存入 mkeyID */
    @Override
    public int downloadKekEncryptWKey(int type, byte mkeyID, byte KEKID, byte mode, byte keyLen, byte[] keyData,
                                      byte[] checkValue) {
        return under(KEKID, mkeyID, keyData, checkValue);
    }

    /**
     * 002 downloadTekEncryptKek: 槽位 mKeyIndex 中的密钥加密的密钥 (可跟校验值) 存入 index; type 为 KeyType 代码,
     * AES 类 (0x89–0x8B, 0x8E) 存为 AES, 国密类 (0x86–0x88, 0x8D, 0x94–0x96) 不计算, 其余 3DES
     */
    @Override
    public int downloadTekEncryptMainkey3(byte type, byte index, byte mKeyIndex, byte[] keyData) {
        int t = type & 0xFF;
        if (t == 0x8D || t >= 0x86 && t <= 0x88 || t >= 0x94 && t <= 0x96) {
            return DeviceErrorHandler.ERROR_ARGS;
        }
        SecretKey kek = key(mKeyIndex);
        String alg = t == 0x8E || t >= 0x89 && t <= 0x8B ? "AES" : "DESede";
        return kek == null ? err(0x13) : load(index, kek, keyData, alg);
    }

    /** 密钥初始化序列号, 按 mode 存 */
    @Override
    public int writeSN(byte mode, byte[] sn) {
        initSn.put(mode & 0xFF, sn.clone());
        return 0;
    }

    /** 类型 type 的初始化序列号的前 len 字节; 没有: 0xF0, 不够长: 0x03 */
    @Override
    public BinderRet readSN(byte len, byte type) {
        byte[] s = initSn.get(type & 0xFF);
        if (s == null || (len & 0xFF) > s.length) {
            return new BinderRet(err(s == null ? 0xF0 : 0x03));
        }
        return new BinderRet(0, Arrays.copyOf(s, len & 0xFF), null);
    }

    /** 001: PIN 密钥 pKeyData 以槽位 pKeyID 中的密钥加密, 取而代之, 回其校验值; pKeyMode bit7 清 (SM4) 不计算 */
    @Override
    public BinderRet selectPIK(byte pKeyID, byte pKeyMode, byte[] useTime, byte[] pKeyData) {
        return pik(pKeyID, pKeyMode < 0, pKeyData);
    }

    BinderRet pik(byte slot, boolean tdes, byte[] data) {
        return kcv(tdes ? under(slot, slot, data, null) : DeviceErrorHandler.ERROR_ARGS, slot);
    }

    /** 001: 主密钥 mKeyID 加密的工作密钥存入 wKeyID */
    @Override
    public int disperseWkey(byte mKeyID, byte wKeyID, byte wKeyType, byte[] wKeyData, byte[] wKeyChkValue, byte[] authCode) {
        int ret = auth(directory, authCode, mKeyID, wKeyID, wKeyType, wKeyData, wKeyChkValue);
        return ret != 0 ? ret : under(mKeyID, wKeyID, wKeyData, wKeyChkValue);
    }

    /** 001: 明文主密钥 mKeyData 存入 mkeyID */
    @Override
    public int downloadMkey1(byte mkeyID, byte mKeyFilter, byte cno, byte[] useNo, byte[] mKeyData, byte[] authCode) {
        int ret = auth(directory, authCode, mkeyID, mKeyFilter, cno, useNo, mKeyData);
        return ret != 0 ? ret : load(mkeyID, null, mKeyData);
    }

    /** 001: 清除 wKeyIndex 起的 wKeyCount 个槽位 */
    @Override
    public int clearWKey(byte wKeyCount, byte wKeyIndex, byte[] authCode) {
        int ret = auth(directory, authCode, wKeyCount, wKeyIndex);
        return ret != 0 ? ret : clear(wKeyIndex, wKeyCount & 0xFF);
    }

    int clear(byte from, int count) {
        boolean cleared = false;
        for (int i = 0; i < count; i++) {
            cleared |= keys.remove((from + i) & 0xFF) != null;
        }
        return cleared ? 0 : err(0x1D);
    }

    /** 001: 目录 dir 的交易记录从第 mParam 条起的 wKeyCount 条 */
    @Override
    public BinderRet readLog(byte wKeyCount, byte dir, byte mode, byte mParam, byte[] reserved) {
        List<byte[]> records = log.getOrDefault(dir & 0xFF, new ArrayList<>());
        int from = mParam & 0xFF;
        if (from + (wKeyCount & 0xFF) > records.size()) {
            return new BinderRet(err(0x03));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] r : records.subList(from, from + (wKeyCount & 0xFF))) {
            out.write(r, 0, r.length);
        }
        return new BinderRet(0, out.toByteArray(), null);
    }

    /** 001: 明文终端主密钥 tMkey 存入 mKeyID */
    @Override
    public BinderRet termMkeyParallelDownload(byte mKeyID, byte[] tMkey, byte[] reserved) {
        return kcv(load(mKeyID, null, tMkey), mKeyID);
    }

    /** 001 的参数名不合此指令, 按位置读: wKeyIndex 为 RATES 的下标; 此后只在新波特率下应答; 回新波特率 (ASCII) */
    @Override
    public BinderRet setBps(byte wKeyCount, byte wKeyIndex, byte[] useNo) {
        if (wKeyIndex < 0 || wKeyIndex >= RATES.length) {
            return new BinderRet(err(0x03));
        }
        speed = RATES[wKeyIndex];
        return new BinderRet(0, String.valueOf(speed).getBytes(), null);
    }

    /** 以目录 dir 的口令核对鉴权码, 通过则进入该目录 */
    @Override
    public int dirSecurityAuthenticate(byte dir, byte[] bps, byte[] authCode) {
        int ret = auth(dir, authCode, dir, bps);
        if (ret == 0) {
            directory = dir;
        }
        return ret;
    }

    /** 回到出厂状态: 清除密钥、口令、UID 与交易记录, 回新随机数 */
    @Override
    public BinderRet restorePINPad(byte[] rand1, byte[] authCode) {
        int ret = auth(directory, authCode, rand1);
        if (ret != 0) {
            return new BinderRet(ret);
        }
        keys.clear();
        psw.clear();
        log.clear();
        uid = null;
        return getRandom();
    }

    /** 001: 槽位 sno 中的密钥加密 inData, 记入当前目录; mode 如 ExEncryptDataInfo.getMode, 只算 0x80 ECB 与 0xA0 CBC */
    @Override
    public int tranEncryptData(byte mode, byte sno, byte[] inData) {
        return (mode & 0xDF) != 0x80 ? DeviceErrorHandler.ERROR_ARGS : record(sno, (mode & 0x20) != 0, inData);
    }

    int record(byte slot, boolean cbc, byte[] data) {
        SecretKey k = key(slot);
        if (k == null) {
            return err(0xF4);
        }
        log.computeIfAbsent(directory & 0xFF, d -> new ArrayList<>()).add(crypt(Cipher.ENCRYPT_MODE, k, cbc, data));
        return 0;
    }

    /** 001: imk (16 字节) 成为子目录 childDir 的口令, 回其校验值 */
    @Override
    public BinderRet publishPINPad(byte[] rand16, byte[] rand2, byte childDir, byte[] imk, byte[] authCode) {
        int ret = imk.length != 16 ? err(0x03) : auth(directory, authCode, rand16, rand2, childDir, imk);
        if (ret != 0) {
            return new BinderRet(ret);
        }
        psw.put(childDir & 0xFF, imk.clone());
        return new BinderRet(0, checkValue(tdes(imk)), null);
    }

    /** 目录 mode 的口令 (16 字节), 只能设一次 */
    @Override
    public int setPSW(byte mode, byte[] param) {
        if (psw.containsKey(mode & 0xFF) || param.length != 16) {
            return err(psw.containsKey(mode & 0xFF) ? 0x07 : 0x03);
        }
        psw.put(mode & 0xFF, param.clone());
        return 0;
    }

    /** 001: 键盘为 IMKIndex 所列的前 IMKCount 个槽位各生成一个 3DES 终端主密钥 */
    @Override
    public int downTMK(int IMKCount, byte[] IMKIndex, byte[] reserved1, byte riskParam) {
        return generate(IMKCount, IMKIndex);
    }

    /** 001: 同 downTMK, 为 TMKIndex 所列的槽位生成 */
    @Override
    public int downKEY(int TMKCount, byte[] TMKIndex) {
        return generate(TMKCount, TMKIndex);
    }

    private int generate(int count, byte[] slots) {
        if (count > slots.length) {
            return err(0x03);
        }
        for (int i = 0; i < count; i++) {
            byte[] k = new byte[16];
            new SecureRandom().nextBytes(k);
            keys.put(slots[i] & 0xFF, tdes(k));
        }
        return 0;
    }
}
