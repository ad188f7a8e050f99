// Stands in for the terminal's device service "dralero_device_pinpad" (the PIN pad and its key store).
package com.dralero.stubs;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.PinpadException;
import com.dralero.dev.pinpad.EDRSACmd;
import com.dralero.dev.pinpad.EDSCmd;
import com.dralero.dev.pinpad.GetMacCmd;
import com.dralero.dev.pinpad.GetPinCmd;
import com.dralero.dev.pinpad.IGetPinListener;
import com.dralero.dev.pinpad.IPinPad;
import com.dralero.dev.pinpad.IPinPadKeyEventListener;
import com.dralero.dev.pinpad.IProduceTestCallBack;
import com.dralero.dev.pinpad.LoadTmsCmd;
import com.dralero.dev.pinpad.PINPadVersion;
import com.dralero.dev.pinpad.PINSignCmd;
import com.dralero.dev.pinpad.TmsDataDesCmd;
import com.dralero.dev.util.HexUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * PIN 键盘服务替身. 密钥按 (类型, 索引) 保存; 密文下载的密钥先用调用所指的密钥 (ECB) 解密, 校验值为密钥加密
 * 全 0 块的前几个字节. 服务的参数按 001 PinPadManager 的说明理解:
 * <ul>
 * <li>MK 主密钥: loadMainkey 明文; loadEncryptedMainkey 用同索引的 TEK 解密, loadEncryptedMainkey2 用 keyType 号 TEK;
 * loadKekEncryptedMainKey 用 mode bit2~1 所指的主密钥 (0~2); loadMainKeyByPkEncrypt 用 RSA 私钥</li>
 * <li>PIK / MAK / TDK / DEK 工作密钥 (索引 = 主密钥索引): loadWorkKey (类型, 主密钥索引, 0 密文 / 1 明文),
 * loadTekEncryptedWorkkey 同样但用 TEK</li>
 * <li>SM4 主密钥 6~8 (loadSm4Mainkey2 用 SM_TEK), SM4 工作密钥 9~11 (用对应的 SM4 主密钥), TEK / SM_TEK
 * (tekDownload), TMS + 类型 (loadTms, 密文用 TMS 类型的 mKeyId 密钥), OPEN (loadOpenKey) 与 SN (loadSerialNumMainkey)
 * 的密文用同索引的 TEK</li>
 * </ul>
 * 失败返回负数: 没有密钥为 PinpadException 获取密钥失败, 校验值或数据不对为 ERROR_ARGS.
 * 002 PinPadManager 的读法见 stubs/dev 的 DevicePinPadServiceDev.
 */
public class DevicePinPadService extends IPinPad.Stub {

    public static final String NAME = "dralero_device_pinpad";

    public static final int MK = 0, PIK = 1, MAK = 2, TDK = 3, DEK = 4, SM4_MK = 6, SM4_WK = 9, SN = 13;
    public static final int TEK = 0x20, SM_TEK = 0x21, TMS = 0x30, OPEN = 0x40;

    static final int ERR_KEY = -((PinpadException.GET_PIN_ENCRYPT_FAILED << 8) | 1);
    static final int ERR_ARGS = DeviceErrorHandler.ERROR_ARGS;

    private static final Provider BC = new BouncyCastleProvider();

    public final Map<Integer, byte[]> keys = new HashMap<>();
    /** RSA 密钥对, 按 EDRSACmd 的 keyID, 第一次使用时生成 */
    public final Map<Integer, KeyPair> rsaKeys = new HashMap<>();
    /** 固件签名公钥 */
    public PublicKey signKey;
    /** getMac 收到的每一包 */
    public final List<byte[]> macPackets = new ArrayList<>();
    public byte[] keypadPoints;
    public int keypadHeight;
    public boolean soundEffect;
    public byte[] pinLengthFilter;
    public IPinPadKeyEventListener keyListener;
    public long rtc = System.currentTimeMillis();
    public String hardware = "PP-H1";
    public String firmware = "PP-1.0.0";
    public boolean guomi = true;
    /** getJHServiceBinder 的返回 (002 的 JH 密钥服务) */
    public IBinder jhService;

    private GetPinCmd pinCmd;
    /** pinCmd.getPinCmd(): wKeyId, mode (bit7 国密, bit2 输入两次, bit0 过程密钥), min, max */
    protected byte[] pinBytes;
    protected IGetPinListener pinListener;
    private final StringBuilder digits = new StringBuilder();
    private String firstEntry;

    public static DevicePinPadService register() {
        DevicePinPadService service = new DevicePinPadService();
        ShadowServiceManager.addBinderService(NAME, IPinPad.class, service);
        return service;
    }

    public byte[] key(int type, int index) {
        return keys.get(slot(type, index));
    }

    private static int slot(int type, int index) {
        return type << 8 | (index & 0xFF);
    }

    private static String alg(int slot) {
        int type = slot >> 8;
        return type >= SM4_MK && type <= SM4_WK + 2 || type == SM_TEK ? "SM4" : "DESede";
    }

    /** DES (8 字节密钥), 3DES (16 / 24), AES, SM4 或 SEED (BouncyCastle), 不填充, 向量全 0; 数据不对返回 null */
    public static byte[] cipher(String alg, byte[] key, byte[] data, boolean encrypt, boolean cbc) {
        try {
            if (alg.equals("DESede") && key.length == 8) {
                alg = "DES";
            } else if (alg.equals("DESede") && key.length == 16) {
                key = Arrays.copyOf(key, 24);
                System.arraycopy(key, 0, key, 16, 8);
            }
            String name = alg + (cbc ? "/CBC/NoPadding" : "/ECB/NoPadding");
            Cipher c = alg.startsWith("DES") || alg.equals("AES") ? Cipher.getInstance(name) : Cipher.getInstance(name, BC);
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            SecretKeySpec spec = new SecretKeySpec(key, alg);
            if (cbc) {
                c.init(mode, spec, new IvParameterSpec(new byte[c.getBlockSize()]));
            } else {
                c.init(mode, spec);
            }
            return c.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** 校验值: 密钥加密一个全 0 块 */
    public static byte[] kcv(String alg, byte[] key) {
        return cipher(alg, key, new byte[alg.equals("DESede") ? 8 : 16], true, false);
    }

    /** 没有校验值, 或校验值与密钥的校验值开头相同 */
    public static boolean checks(String alg, byte[] key, byte[] chk) {
        byte[] kcv = kcv(alg, key);
        return kcv != null && (chk == null || chk.length == 0 || Arrays.equals(Arrays.copyOf(kcv, chk.length), chk));
    }

    /** 保存密钥; under < 0 为明文, 否则先用该位置的密钥解密 */
    private int load(int slot, byte[] data, byte[] chk, int under) {
        byte[] key = data;
        if (under >= 0) {
            byte[] kek = keys.get(under);
            if (kek == null) {
                return ERR_KEY;
            }
            key = cipher(alg(under), kek, data, false, false);
        }
        if (key == null || !checks(alg(slot), key, chk)) {
            return ERR_ARGS;
        }
        keys.put(slot, key);
        return 0;
    }

    private BinderRet crypt(int slot, byte[] data, boolean encrypt, boolean cbc) {
        byte[] key = keys.get(slot);
        return key == null ? new BinderRet(ERR_KEY) : result(cipher(alg(slot), key, data, encrypt, cbc));
    }

    protected static BinderRet result(byte[] data) {
        return data == null ? new BinderRet(ERR_ARGS) : new BinderRet(0, data, null);
    }

    @Override
    public int loadMainkey(int keyId, byte[] key, byte[] checkValue) {
        return load(slot(MK, keyId), key, checkValue, -1);
    }

    @Override
    public int loadEncryptedMainkey(int keyId, byte[] key, byte[] checkValue) {
        return load(slot(MK, keyId), key, checkValue, slot(TEK, keyId));
    }

    @Override
    public int loadEncryptedMainkey2(int keyType, int keyId, byte[] key, byte[] checkValue) {
        return load(slot(MK, keyId), key, checkValue, slot(TEK, keyType));
    }

    @Override
    public int loadKekEncryptedMainKey(byte mode, byte keyIndex, byte downloadMode, byte[] key, byte[] checkValue) {
        return load(slot(MK, keyIndex), key, checkValue, slot(MK, mode >> 1 & 3));
    }

    @Override
    public int loadWorkKey(int type, int keyIndex, int mode, byte[] key, byte[] checkValue) {
        return load(slot(type, keyIndex), key, checkValue, mode == 0 ? slot(MK, keyIndex) : -1);
    }

    @Override
    public int loadTekEncryptedWorkkey(int type, int keyIndex, int mode, byte[] key, byte[] checkValue) {
        return load(slot(type, keyIndex), key, checkValue, mode == 0 ? slot(TEK, keyIndex) : -1);
    }

    @Override
    public int loadSm4Mainkey(int keyType, int keyIndex, byte[] key, byte[] checkValue) {
        return load(slot(keyType, keyIndex), key, checkValue, -1);
    }

    @Override
    public int loadSm4Mainkey2(int keyType, int keyIndex, int workKeyType, byte[] key, byte[] checkValue) {
        return load(slot(keyType, keyIndex), key, checkValue, slot(SM_TEK, keyIndex));
    }

    @Override
    public int loadSm4WorkKey(int type, int keyIndex, int workKeyIndex, byte[] key, byte[] checkValue) {
        return load(slot(type, workKeyIndex), key, checkValue, slot(type - SM4_WK + SM4_MK, keyIndex));
    }

    @Override
    public int loadSerialNumMainkey(int mode, int keyIndex, byte[] key, byte[] checkValue) {
        return load(slot(SN, keyIndex), key, checkValue, slot(TEK, keyIndex));
    }

    @Override
    public int tekDownload(byte mode, byte tekId, byte[] key, byte[] checkValue) {
        // bit7 国密, bit6 无校验值, bit1~0 校验值长度 (0 为 4 字节)
        int length = (mode & 0x40) != 0 ? 0 : (mode & 3) == 0 ? 4 : mode & 3;
        byte[] chk = checkValue == null ? null : Arrays.copyOf(checkValue, length);
        return load(slot((mode & 0x80) != 0 ? SM_TEK : TEK, tekId), key, chk, -1);
    }

    @Override
    public int loadTms(LoadTmsCmd cmd) {
        // mode, type, tmsId, mKeyId, 16 字节密钥, 校验值; mode bit7 密文 (用 TMS 类型的 mKeyId 密钥解密), bit3 CBC
        byte[] c = cmd.getCmd();
        int slot = slot(TMS + c[1], c[2]);
        byte[] key = Arrays.copyOfRange(c, 4, 20);
        byte[] chk = Arrays.copyOfRange(c, 20, c.length);
        if (c[0] < 0) {
            byte[] kek = key(TMS + LoadTmsCmd.TYPE_TMS, c[3]);
            if (kek == null) {
                return ERR_KEY;
            }
            key = cipher("DESede", kek, key, false, (c[0] & 0x08) != 0);
        }
        return load(slot, key, chk, -1);
    }

    @Override
    public int loadOpenKey(int mode, int keyIndex, byte[] key, byte[] checkValue) {
        return load(slot(OPEN, keyIndex), key, checkValue, mode == 1 ? -1 : slot(TEK, keyIndex));
    }

    @Override
    public int loadMainKeyByPkEncrypt(int type, int index, int keyId, byte[] key, byte[] checkValue) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa(index).getPrivate());
            return load(slot(MK, keyId), c.doFinal(key), checkValue, -1);
        } catch (GeneralSecurityException e) {
            return ERR_ARGS;
        }
    }

    @Override
    public int deleteKey(int mode, int type, int index) {
        // mode 0 删一个密钥, 其它删掉这一类
        return keys.keySet().removeIf(s -> mode == 0 ? s == slot(type, index) : s >> 8 == type) ? 0 : ERR_KEY;
    }

    @Override
    public int formatKeyArea() {
        keys.clear();
        return 0;
    }

    @Override
    public BinderRet getCheckValue(int algo, int keyType, int keyIndex, byte[] variant) {
        // algo: 0 TDES, 1 AES, 2 SM4, 其它为参数错; variant 与密钥逐字节异或
        byte[] key = key(keyType, keyIndex);
        if (algo < 0 || algo > 2) {
            return new BinderRet(ERR_ARGS);
        } else if (key == null) {
            return new BinderRet(ERR_KEY);
        }
        key = key.clone();
        for (int i = 0; variant != null && i < key.length; i++) {
            key[i] ^= variant[i % variant.length];
        }
        return result(kcv(algo == 1 ? "AES" : algo == 2 ? "SM4" : "DESede", key));
    }

    @Override
    public BinderRet sendCmd(byte[] cmd) {
        // 回环: 原样返回收到的指令
        return result(cmd);
    }

    @Override
    public BinderRet encryptData(byte[] data) {
        // mode, 索引, [16 字节随机数], 数据; bit7 SM4, bit6 解密, bit1 CBC, bit0 有随机数
        int mode = data[0];
        boolean sm4 = (mode & 0x80) != 0;
        int slot = slot(sm4 ? SM4_WK + 2 : TDK, data[1]);
        byte[] key = keys.get(slot);
        int start = (mode & 1) != 0 ? 18 : 2;
        if (key != null && start == 18) {
            // 动态密钥: TDK 加密随机数
            key = cipher(alg(slot), key, Arrays.copyOfRange(data, 2, 18), true, false);
        }
        return key == null ? new BinderRet(ERR_KEY) : result(cipher(alg(slot), key,
                Arrays.copyOfRange(data, start, data.length), (mode & 0x40) == 0, (mode & 2) != 0));
    }

    @Override
    public BinderRet encrypt(byte[] data) {
        // 单密钥 (TEK 0): mode bit0 解密, bit1 CBC
        return crypt(slot(TEK, 0), Arrays.copyOfRange(data, 1, data.length), (data[0] & 1) == 0, (data[0] & 2) != 0);
    }

    @Override
    public BinderRet encyptAndDecryptDataByDEK(boolean encrypt, int mode, int keyIndex, byte[] data) {
        // mode 0 加密, 1 解密, 加 2 为 CBC; 与 encrypt 不符为参数错
        if ((mode & ~2) != (encrypt ? 0 : 1)) {
            return new BinderRet(ERR_ARGS);
        }
        return crypt(slot(DEK, keyIndex), data, encrypt, (mode & 2) != 0);
    }

    @Override
    public BinderRet encryptOrDecryptByTms(TmsDataDesCmd cmd) {
        // mode bit7 DES (否则 3DES), bit6 解密, bit5 CBC; type, wKeyId, 数据
        byte[] c = cmd.getCmd();
        byte[] key = key(TMS + c[1], c[2]);
        if (key == null) {
            return new BinderRet(ERR_KEY);
        }
        return result(cipher("DESede", c[0] < 0 ? Arrays.copyOf(key, 8) : key, Arrays.copyOfRange(c, 3, c.length),
                (c[0] & 0x40) == 0, (c[0] & 0x20) != 0));
    }

    @Override
    public BinderRet encryptOrDecryptByOpenKey(int mode, int keyIndex, int reserved, byte[] data) {
        // bit7 3DES (否则 DES), bit6 解密, bit5 ECB (否则 CBC)
        byte[] key = key(OPEN, keyIndex);
        if (key == null) {
            return new BinderRet(ERR_KEY);
        }
        return result(cipher("DESede", (mode & 0x80) != 0 ? key : Arrays.copyOf(key, 8), data,
                (mode & 0x40) == 0, (mode & 0x20) == 0));
    }

    @Override
    public BinderRet encryptAndDecryptAndStorage(EDSCmd cmd) {
        // mode bit7 存储 (主密钥 0, 否则通讯用 TEK 0), bit6 解密, bit1 3DES (否则 DES); 数据用 CBC
        byte[] c = cmd.getCmd();
        byte[] key = key(c[0] < 0 ? MK : TEK, 0);
        if (key == null) {
            return new BinderRet(ERR_KEY);
        }
        return result(cipher("DESede", (c[0] & 2) != 0 ? key : Arrays.copyOf(key, 8), Arrays.copyOfRange(c, 1, c.length),
                (c[0] & 0x40) == 0, true));
    }

    @Override
    public BinderRet encryptAndDecryptRSA(EDRSACmd cmd) {
        // keyID, mode (bit7 解密, bit0 私钥), 数据
        byte[] c = cmd.getCmd();
        try {
            KeyPair pair = rsa(c[0]);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(c[1] < 0 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, (c[1] & 1) != 0 ? pair.getPrivate() : pair.getPublic());
            return result(rsa.doFinal(c, 2, c.length - 2));
        } catch (GeneralSecurityException e) {
            return new BinderRet(ERR_ARGS);
        }
    }

    public KeyPair rsa(int keyId) throws GeneralSecurityException {
        if (!rsaKeys.containsKey(keyId)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsaKeys.put(keyId, generator.generateKeyPair());
        }
        return rsaKeys.get(keyId);
    }

    @Override
    public BinderRet getMac(GetMacCmd cmd) {
        // 每包: mode, keyId, type, 数据; mode bit5 还有后续包, bit7 非国密 (否则用 SM4 MAK)
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] last = null;
        for (byte[] p : cmd.getCmdList()) {
            macPackets.add(p);
            data.write(p, 3, p.length - 3);
            last = p;
        }
        if (last == null) {
            return new BinderRet(ERR_ARGS);
        }
        int slot = slot(last[0] < 0 ? MAK : SM4_WK + 1, last[1]);
        byte[] key = keys.get(slot);
        return key == null ? new BinderRet(ERR_KEY) : result(mac(alg(slot), key, last[2], data.toByteArray()));
    }

    /**
     * MAC 类型 (GetMacCmd 的 TYPE_*): 0 X9.9, 整个密钥的 CBC-MAC; 以下只用 DES / 3DES 密钥: 2 X9.19 (DES CBC 后用右半密钥解密,
     * 左半密钥加密), 3 银联 ECB (各块异或, 转成 16 个十六进制字符, 前 8 个加密后与后 8 个异或再加密, 取结果十六进制的前 8 个字符),
     * 7 各块异或后加密. 其它类型不计算, 返回 null
     */
    public static byte[] mac(String alg, byte[] key, int type, byte[] data) {
        boolean des = alg.equals("DESede");
        if (type == 0 || type == GetMacCmd.TYPE_X919 && des) {
            boolean x919 = type != 0;
            byte[] c = cipher(x919 ? "DES" : alg, x919 ? Arrays.copyOf(key, 8) : key, data, true, true);
            if (c == null) {
                return null;
            }
            byte[] mac = Arrays.copyOfRange(c, c.length - (des ? 8 : 16), c.length);
            return x919 ? cipher("DES", Arrays.copyOf(key, 8), cipher("DES", Arrays.copyOfRange(key, 8, 16), mac, false, false),
                    true, false) : mac;
        } else if (!des || type != GetMacCmd.TYPE_CUP_ECB && type != GetMacCmd.TYPE_XOR_3DES) {
            return null;
        }
        byte[] xor = new byte[8];
        for (int i = 0; i < data.length; i++) {
            xor[i % 8] ^= data[i];
        }
        if (type == GetMacCmd.TYPE_XOR_3DES) {
            return cipher(alg, key, xor, true, false);
        }
        byte[] hex = HexUtil.bcd2str(xor).toUpperCase().getBytes();
        byte[] mac = cipher(alg, key, Arrays.copyOf(hex, 8), true, false);
        for (int i = 0; mac != null && i < 8; i++) {
            mac[i] ^= hex[8 + i];
        }
        mac = mac == null ? null : cipher(alg, key, mac, true, false);
        return mac == null ? null : Arrays.copyOf(HexUtil.bcd2str(mac).toUpperCase().getBytes(), 8);
    }

    @Override
    public BinderRet getAuthCode(byte[] data) {
        // 用主密钥 0 解密
        return crypt(slot(MK, 0), data, false, false);
    }

    @Override
    public void getPin(GetPinCmd cmd, IGetPinListener listener) throws RemoteException {
        // 只算 ISO 格式 0~3, 用 PIK 工作密钥; 国密, 过程密钥, 格式 4 (AES) 与组不成的指令为参数错
        try {
            pinBytes = cmd.getPinCmd();
        } catch (Exception e) {
            pinBytes = null;
        }
        pinCmd = cmd;
        pinListener = null;
        if (pinBytes == null || cmd.getEncryMode() < 0 || cmd.getEncryMode() > 3 || (pinBytes[1] & 0x81) != 0) {
            listener.onFailed(ERR_ARGS, "不支持的 PIN 格式");
            return;
        }
        // No PIN screen or keypad is opened here: digits reach the stub only through type, while
        // on the PIN pad the user enters them.
        pinListener = listener;
        digits.setLength(0);
        firstEntry = null;
    }

    /** 用户在键盘上按下数字, 超过最大长度的不收 */
    public void type(String keys) throws Exception {
        for (char ch : keys.toCharArray()) {
            if (pinListener != null && digits.length() < pinBytes[3]) {
                digits.append(ch);
                pinListener.onInputChanged(digits.length());
            }
        }
    }

    @Override
    public void confirmGetPin() throws RemoteException {
        if (pinListener == null) {
            return;
        }
        byte[] c = pinBytes;
        String pin = digits.toString();
        if (pin.length() < c[2] || !allowed(pin.length())) {
            pinListener.onFailed(PinpadException.GET_PIN_NO_ENOUGH, "输入长度不够");
            return;
        }
        digits.setLength(0);
        if ((c[1] & 0x04) != 0 && firstEntry == null) {
            firstEntry = pin;
            pinListener.onInputChanged(0);
            return;
        }
        IGetPinListener listener = pinListener;
        pinListener = null;
        if (firstEntry != null && !firstEntry.equals(pin)) {
            listener.onFailed(PinpadException.GET_PIN_ERROR_PASSWORD_NOT_SAME, "两次密码输入不一致");
            return;
        }
        // ISO 9564: 格式号, 长度, PIN, 格式 0 / 2 补 F, 1 补随机数字, 3 补随机 A~F; 格式 0 / 3 在 needCardCalc 时
        // 与 "0000" + 卡号 12 位 (setCardNo 所给) 异或; 用 PIK 加密
        int format = pinCmd.getEncryMode();
        StringBuilder field = new StringBuilder().append(format).append(Integer.toHexString(pin.length())).append(pin);
        SecureRandom random = new SecureRandom();
        while (field.length() < 16) {
            field.append(Integer.toHexString(format == 1 ? random.nextInt(16) : format == 3 ? 10 + random.nextInt(6) : 15));
        }
        byte[] block = HexUtil.hexStringToByte(field.substring(0, 16));
        boolean card = (format == 0 || format == 3) && pinCmd.getNeedCardCalc() == GetPinCmd.MODE_NEED_CARD;
        byte[] pan = card ? HexUtil.hexStringToByte(new String(pinCmd.getCardNo())) : new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] ^= pan[i];
        }
        BinderRet ret = crypt(slot(PIK, c[0]), block, true, false);
        if (ret.getRet() != 0) {
            listener.onFailed(PinpadException.GET_PIN_ENCRYPT_FAILED, "获取密钥失败");
        } else {
            listener.onSuccess(ret.getData());
        }
    }

    /** setPinLengthFilter 给出允许的长度 */
    private boolean allowed(int length) {
        for (int i = 0; pinLengthFilter != null && i < pinLengthFilter.length; i++) {
            if (pinLengthFilter[i] == length) {
                return true;
            }
        }
        return pinLengthFilter == null;
    }

    @Override
    public void cancelGetPin() throws RemoteException {
        if (pinListener != null && pinCmd.isCancelable()) {
            pinListener.onCancel();
            pinListener = null;
        }
    }

    @Override
    public BinderRet initPinpadViewForCB(byte[] points) {
        // 每个按键 4 字节坐标 (x, y 各 2 字节); 返回每个按键上的数字, 随机排列
        keypadPoints = points;
        // Nothing is drawn at the given points; they are only stored, and each key just gets a
        // shuffled index, whereas the device lays out its soft keypad there.
        List<Byte> layout = new ArrayList<>();
        for (int i = 0; i < points.length / 4; i++) {
            layout.add((byte) i);
        }
        Collections.shuffle(layout, new SecureRandom());
        byte[] out = new byte[layout.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = layout.get(i);
        }
        return result(out.length == 0 ? null : out);
    }

    @Override
    public int setSoftPinPadHeight(int height) {
        if (height <= 0) {
            return ERR_ARGS;
        }
        keypadHeight = height;
        return 0;
    }

    @Override
    public int setPinpadSoundEffectEnable(boolean enable) {
        soundEffect = enable;
        return 0;
    }

    @Override
    public int setPinLengthFilter(byte[] filter) {
        pinLengthFilter = filter;
        return 0;
    }

    @Override
    public void setOnKeyEventListener(IPinPadKeyEventListener listener) {
        keyListener = listener;
    }

    /** 用户按下一个键, 返回应用是否处理了它 */
    public boolean press(int keycode, int action) throws RemoteException {
        return keyListener != null && keyListener.onKeyEvent(keycode, action);
    }

    @Override
    public BinderRet getRandom() {
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        return result(random);
    }

    @Override
    public long getRTCTime() {
        // Returns the stored value, which only setRTCTime changes, so unlike a hardware real-time
        // clock it does not advance between calls.
        return rtc;
    }

    @Override
    public int setRTCTime(long time) {
        if (time < 0) {
            return ERR_ARGS;
        }
        rtc = time;
        return 0;
    }

    @Override
    public BinderRet getPinVersion() {
        // Both boot and app versions come from the fixed hardware and firmware strings, not from a
        // device.
        PINPadVersion version = new PINPadVersion();
        version.setBootHardVer(hardware.getBytes());
        version.setAppHardVer(hardware.getBytes());
        version.setBootSoftVer(firmware.getBytes());
        version.setAppSoftVer(firmware.getBytes());
        return new BinderRet(0, version);
    }

    @Override
    public int firmwareSignAuth(PINSignCmd cmd) {
        // type, SHA-256 (32), 签名 (公钥模长), 固件; 签名为 SHA256withRSA
        byte[] c = cmd.getCmd();
        if (signKey == null) {
            return DeviceErrorHandler.ERROR_DEVICE_NOT_SUPPORT;
        }
        try {
            int signLength = (((RSAPublicKey) signKey).getModulus().bitLength() + 7) / 8;
            byte[] msg = Arrays.copyOfRange(c, 33 + signLength, c.length);
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(signKey);
            verifier.update(msg);
            boolean ok = Arrays.equals(MessageDigest.getInstance("SHA-256").digest(msg), Arrays.copyOfRange(c, 1, 33))
                    && verifier.verify(Arrays.copyOfRange(c, 33, 33 + signLength));
            return ok ? 0 : ERR_ARGS;
        } catch (GeneralSecurityException | RuntimeException e) {
            return ERR_ARGS;
        }
    }

    @Override
    public void produceTest(byte mode, IProduceTestCallBack callback) throws RemoteException {
        // 依次检查随机数, RTC, 国密; mode 为要做的步数
        String[] steps = {"random", "rtc", "guomi"};
        // Each step checks only this stub's own state: its random source, the stored rtc and the
        // guomi flag. No PIN pad hardware is tested.
        for (int i = 0; i < mode && i < steps.length; i++) {
            boolean ok = i == 0 ? getRandom().getRet() == 0 : i == 1 ? rtc >= 0 : testGuomi() == 0;
            if (!ok) {
                callback.onFailed(ERR_ARGS, steps[i]);
                return;
            }
            callback.excute(steps[i] + " ok");
        }
        callback.onSuccess();
    }

    @Override
    public int testGuomi() {
        return guomi ? 0 : DeviceErrorHandler.ERROR_DEVICE_NOT_SUPPORT;
    }

    @Override
    public BinderRet testForKorea(byte[] data) {
        // SEED: 前 16 字节为密钥, 其后的数据 ECB 加密
        return result(cipher("SEED", Arrays.copyOf(data, 16), Arrays.copyOfRange(data, 16, data.length), true, false));
    }

    @Override
    public IBinder getJHServiceBinder() {
        return jhService;
    }
}
