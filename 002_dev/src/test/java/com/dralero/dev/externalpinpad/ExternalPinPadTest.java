package com.dralero.dev.externalpinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.ExternalPinpadException;
import com.dralero.dev.externalpinpad.ExternalPinPadManager.KeyType;
import com.dralero.stubs.DeviceExternalPinPadService;
import com.dralero.stubs.DeviceExternalPinPadServiceDev;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ExternalPinPadTest {

    private static final byte[] MK = hex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] WK = hex("00112233445566778899AABBCCDDEEFF");
    private static final byte[] TEK = hex("000102030405060708090A0B0C0D0E0F");
    private static final byte[] PSW = hex("89ABCDEF0123456776543210FEDCBA98");
    private static final byte[] UID = hex("0102030405060708");

    private final Context context = RuntimeEnvironment.getApplication();
    private DeviceExternalPinPadService pad;
    private ExternalPinPadManager manager;

    @Before
    public void start() throws Exception {
        pad = DeviceExternalPinPadServiceDev.register();
        Managers.reset(ExternalPinPadManager.class);
        Managers.reset(ExternalPinPadLegacyManager.class);
        manager = ExternalPinPadManager.getManager(context);
    }

    private static byte[] hex(String s) {
        return com.dralero.dev.util.HexUtil.hexStringToByte(s);
    }

    private static byte[] cat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** JDK encryption; a 16-byte DESede key is used as K1 K2 K1 */
    private static byte[] crypt(String transformation, byte[] key, byte[] data) throws Exception {
        String alg = transformation.substring(0, transformation.indexOf('/'));
        SecretKeySpec k = new SecretKeySpec(alg.equals("DESede") ? cat(key, Arrays.copyOf(key, 8)) : key, alg);
        Cipher c = Cipher.getInstance(transformation);
        if (transformation.contains("CBC")) {
            c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(new byte[c.getBlockSize()]));
        } else {
            c.init(Cipher.ENCRYPT_MODE, k);
        }
        return c.doFinal(data);
    }

    private static byte[] ecb(byte[] key, byte[] data) throws Exception {
        return crypt("DESede/ECB/NoPadding", key, data);
    }

    private static byte[] auth(byte[] psw, byte[] random, byte[] data) throws Exception {
        return ExternalPINpadUtil.getAuthCode(psw, data, random, UID);
    }

    /** the legacy manager on a pad with UID and directory 0's password PSW */
    private ExternalPinPadLegacyManager legacy() throws Exception {
        ExternalPinPadLegacyManager legacy = ExternalPinPadLegacyManager.getManager(context);
        legacy.setUID(UID);
        legacy.setPSW((byte) 0, PSW);
        return legacy;
    }

    private byte[] key(int slot) {
        return Arrays.copyOf(pad.keys.get(slot).getEncoded(), 16);
    }

    private static byte[] kcv(byte[] key) throws Exception {
        return Arrays.copyOf(crypt("DESede/ECB/NoPadding", key, new byte[8]), 4);
    }

    private static byte[] cbcMac(byte[] key, byte[] data) throws Exception {
        byte[] cbc = crypt("DESede/CBC/NoPadding", key, Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        return Arrays.copyOfRange(cbc, cbc.length - 8, cbc.length);
    }

    private static int errorOf(ThrowingRunnable call) {
        return assertThrows(ExternalPinpadException.class, call).getErrorId();
    }

    @Test
    public void openFallsBackTo115200ThenSelectResetClose() throws Exception {
        pad.speed = 115200;
        manager.open();
        assertEquals(115200, pad.baudrate);
        manager.selectDirectory((byte) 2);
        assertEquals(2, pad.directory);
        manager.reset();
        assertEquals(1, pad.resets);
        manager.close();
        assertEquals(0, pad.baudrate);
        assertEquals(0x81, errorOf(() -> manager.selectDirectory((byte) 1)));
    }

    @Test
    public void openFailsWhenNoRateAnswers() {
        pad.speed = 4800;
        assertEquals(129, errorOf(manager::open));
    }

    @Test
    public void versionRandomTimeSerialNumberAndTusn() throws Exception {
        byte[] random = manager.getRandom();
        assertEquals(8, random.length);
        assertFalse(Arrays.equals(random, manager.getRandom()));
        manager.setTime(24, 5, 17, 9, 30, 59, 0, 1);
        assertArrayEquals(new byte[]{24, 5, 17, 9, 30, 59, 0, 1}, manager.getTime());
        byte[] sn = "PP0012345678".getBytes();
        manager.writeSerialNum(sn);
        assertArrayEquals(sn, manager.readSerialNum());
        assertArrayEquals(sn, manager.getVersion().getSn());
        assertArrayEquals(sn, manager.readTusn());
        manager.downloadMkey(0, 0x81, MK);
        assertArrayEquals(cat(sn, cbcMac(MK, cat(random, sn))), manager.getTusnMac(random));
        assertEquals(0, manager.writeSN((byte) 1, sn));
        assertArrayEquals(Arrays.copyOf(sn, 4), manager.readSN((byte) 4, (byte) 1));
        assertEquals(0xF0, errorOf(() -> manager.readSN((byte) 4, (byte) 2)));
    }

    @Test
    public void keysLoadPlainAndUnderTek() throws Exception {
        manager.downloadMkey(1, 0x80, cat(MK, kcv(MK)));
        manager.downloadAukAndTek(5, TEK, Arrays.copyOf(crypt("AES/ECB/NoPadding", TEK, new byte[16]), 4));
        manager.downloadTekEncryptMainKey(2, 5, cat(crypt("AES/ECB/NoPadding", TEK, WK), kcv(WK)));
        assertArrayEquals(MK, Arrays.copyOf(pad.keys.get(1).getEncoded(), 16));
        assertArrayEquals(WK, Arrays.copyOf(pad.keys.get(2).getEncoded(), 16));
    }

    @Test
    public void keysUnderAKekOrTek() throws Exception {
        byte[] kek = hex("11111111111111112222222222222222");
        manager.downloadMkey(1, 0x80, kek);
        manager.downloadKekEncryptedMainKey(1, 2, ecb(kek, MK), kcv(MK), 0);
        assertArrayEquals(kcv(MK), manager.getCheckValue(2, KeyType.MAIN_TDES_TDK));
        assertEquals(0xF5, errorOf(() -> manager.downloadKekEncryptedMainKey(1, 2, ecb(kek, MK), kcv(WK), 0)));
        manager.downloadKekEncryptedWorkKey(2, 0x80, 2, 3, ecb(MK, WK), kcv(WK), 0);
        assertArrayEquals(WK, key(3));
        // a TEK under the main key in slot 2; downloadTek sends a key under the one held in its own slot
        manager.downloadTekEncryptKek(KeyType.TEK_TDES, 4, 2, ecb(MK, TEK), kcv(TEK));
        assertArrayEquals(TEK, key(4));
        manager.downloadTek(KeyType.TEK_TDES, 4, cat(ecb(TEK, WK), kcv(WK)));
        assertArrayEquals(WK, key(4));
        manager.downloadTek(KeyType.TEK_AES, 4, ecb(WK, TEK), Arrays.copyOf(crypt("AES/ECB/NoPadding", TEK, new byte[16]), 4));
        assertEquals("AES", pad.keys.get(4).getAlgorithm());
        assertThrows(DeviceArgsException.class, () -> manager.downloadTek(KeyType.TEK_SM, 4, TEK));
    }

    @Test
    public void badKeysAreRefused() throws Exception {
        assertEquals(0xF5, errorOf(() -> manager.downloadMkey(1, 0x80, cat(MK, new byte[4]))));
        assertThrows(DeviceArgsException.class, () -> manager.downloadAukAndTek(5, new byte[15], new byte[4]));
        assertTrue(pad.keys.isEmpty());
    }

    @Test
    public void checkValuesOfLoadedKeys() throws Exception {
        manager.downloadMkey(1, 0x82, MK);
        assertArrayEquals(kcv(MK), manager.getCheckValue(1, KeyType.WKEY_TDES_PIK));
        assertArrayEquals(kcv(MK), manager.getKeyCheckValue(1, 0x82, 0));
        manager.clearWKey((byte) 1, (byte) 0x82);
        assertEquals(0xF1, errorOf(() -> manager.getCheckValue(1, KeyType.MAIN_TDES_PIK)));
    }

    @Test
    public void pinBlockIsIsoFormat0UnderThePinKey() throws Exception {
        manager.downloadMkey(1, 0x82, MK);
        pad.pin = "123456";
        ExPinInfo info = new ExPinInfo();
        info.setWkeyID((byte) 1);
        info.setCardno("6225880123456789");
        // 06123456FFFFFFFF xor 0000588012345678
        byte[] pinBlock = crypt("DESede/ECB/NoPadding", MK, hex("06126CD6EDCBA987"));
        assertArrayEquals(pinBlock, manager.getPinblock(info));

        List<String> events = new ArrayList<>();
        ExternalPinPadManager.ExGetPinListener listener = new ExternalPinPadManager.ExGetPinListener() {
            @Override
            public void onSuccess(byte[] pinblock) {
                events.add(Arrays.toString(pinblock));
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                events.add(errCode + " " + errMsg);
            }

            @Override
            public void onInputChanged(int len, int maxLen) {
                events.add(len + "/" + maxLen);
            }
        };
        manager.getPinblock(info, listener);
        assertEquals(Arrays.asList("1/12", "2/12", "3/12", "4/12", "5/12", "6/12", Arrays.toString(pinBlock)), events);
        events.clear();
        pad.pin = "";
        manager.getPinblock(info, listener);
        assertEquals(Arrays.asList(-((0x0F << 8) | 0x83) + " 外置密码键盘错误：[15:输入密码为空]"), events);
        info.setFormat((byte) 1);
        assertThrows(DeviceArgsException.class, () -> manager.getPinblock(info));
    }

    @Test
    public void macOverDataSentInParts() throws Exception {
        manager.downloadMkey(1, 0x81, MK);
        ExMacInfo info = new ExMacInfo();
        info.setWkIndex((byte) 1);
        byte[] data = "0200 pay 12.00 CNY".getBytes();
        assertNull(manager.getMac(info, Arrays.copyOf(data, 8), false));
        assertArrayEquals(cbcMac(MK, data), manager.getMac(info, Arrays.copyOfRange(data, 8, data.length), true));
        // dataType bit 7 set: 3DES; clear: SM4, which the pad does not compute
        assertArrayEquals(cbcMac(MK, data), manager.getMac((byte) 1, data, (byte) 0, (byte) 0x80, null, true));
        assertThrows(DeviceArgsException.class, () -> manager.getMac((byte) 1, data, (byte) 0, (byte) 0, null, true));
        assertThrows(DeviceArgsException.class, () -> manager.getMac((byte) 1, data, (byte) 1, (byte) 0x80, null, true));
    }

    @Test
    public void encryptAndDecryptUnderTheDataKey() throws Exception {
        manager.downloadMkey(1, 0x80, MK);
        ExEncryptDataInfo info = new ExEncryptDataInfo();
        info.setKeyId((byte) 1);
        info.setUseCBC(true);
        byte[] data = "card data 123456".getBytes();
        byte[] cipher = manager.encryptData(data, info);
        assertArrayEquals(crypt("DESede/CBC/NoPadding", MK, data), cipher);
        assertArrayEquals(data, manager.decryptData(cipher, info));
        info.setDisperFlag(true);
        assertThrows(DeviceArgsException.class, () -> manager.encryptData(data, info));
    }

    @Test
    public void displayQrCodeTextAndWelcome() throws Exception {
        byte[] line = "PIN:".getBytes();
        manager.display(1, line, 0);
        assertArrayEquals(line, pad.display.get(1));
        manager.showQRCode(true, new byte[]{4}, "https://pay.example/q/1".getBytes());
        assertEquals(0x80, pad.qrType);
        assertEquals("https://pay.example/q/1", new String(pad.qr[1]));
        manager.showText(2, "请刷卡");
        assertEquals("请刷卡", pad.text.get(2));
        manager.backToWelcome();
        assertTrue(pad.display.isEmpty() && pad.text.isEmpty());
        assertNull(pad.qr);
    }

    @Test
    public void legacyCommandsReachThePad() throws Exception {
        ExternalPinPadLegacyManager legacy = ExternalPinPadLegacyManager.getManager(context);
        byte[] uid = hex("0102030405060708");
        legacy.setUID(uid);
        assertArrayEquals(uid, pad.uid);
        assertEquals(0x06, errorOf(() -> legacy.setUID(uid)));
        legacy.downloadMkey(1, 0x81, MK);
        byte[] data = "12345678".getBytes();
        assertArrayEquals(cbcMac(MK, data), legacy.getMacOld((byte) 1, (byte) 0x80, (byte) 0, null, data));
        ExEncryptDataInfo info = new ExEncryptDataInfo();
        info.setKeyId((byte) 1);
        assertArrayEquals(crypt("DESede/ECB/NoPadding", MK, data), legacy.encryptDataOld(info, data));
    }

    @Test
    public void legacyKeyCommands() throws Exception {
        ExternalPinPadLegacyManager legacy = legacy();
        byte[] random = legacy.getRandom();
        legacy.downloadMkey((byte) 1, (byte) 0x10, (byte) 0, MK, kcv(MK), auth(PSW, random, cat(hex("011000"), cat(MK, kcv(MK)))));
        assertArrayEquals(MK, key(1));
        // international keys sent under the key held in their slot replace it
        assertArrayEquals(kcv(WK), legacy.selectPIK((byte) 1, (byte) 0x04, ecb(MK, WK), kcv(WK)));
        assertThrows(DeviceArgsException.class, () -> legacy.selectPIK((byte) 1, (byte) 0x03, ecb(MK, WK), kcv(WK)));
        legacy.disperseWkey((byte) 1, (byte) 0, (byte) 0x80, ecb(WK, MK), kcv(MK), null);
        assertArrayEquals(MK, key(1));
        assertThrows(DeviceArgsException.class, () -> legacy.disperseWkey((byte) 1, (byte) 0, (byte) 0x80, ecb(MK, WK), kcv(WK), new byte[8]));
        legacy.downTMK(1, kcv(WK), ecb(MK, WK), (byte) 0x80);
        legacy.downKEY(1, cat(kcv(TEK), ecb(WK, TEK)));
        assertArrayEquals(TEK, key(1));
        // commands that name the pad by its serial number
        byte[] sn = "PP0012345678".getBytes();
        manager.writeSerialNum(sn);
        assertArrayEquals(kcv(MK), legacy.termMkeyParallelDownload((byte) 2, cat(MK, kcv(MK)), sn));
        assertEquals(0x03, errorOf(() -> legacy.termMkeyParallelDownload((byte) 2, MK, "PP0000000000".getBytes())));
        assertArrayEquals(kcv(WK), legacy.publishPINPad(sn, ecb(MK, WK), (byte) 2, kcv(WK), hex("20240517")));
        assertArrayEquals(WK, key(2));
        assertEquals(0x05, errorOf(() -> legacy.clearWKey((byte) 2, (byte) 0x80, new byte[8])));
        legacy.clearWKey((byte) 2, (byte) 0x80, auth(PSW, random, hex("0280")));
        assertFalse(pad.keys.containsKey(2));
    }

    @Test
    public void legacyDirectoryLogRateAndRestore() throws Exception {
        ExternalPinPadLegacyManager legacy = legacy();
        byte[] random = legacy.getRandom();
        legacy.setPSW((byte) 2, WK);
        byte[] randomNum = {9, 9};
        assertEquals(0x05, errorOf(() -> legacy.dirSecurityAuthenticate((byte) 2, randomNum, auth(PSW, random, hex("020909")))));
        legacy.dirSecurityAuthenticate((byte) 2, randomNum, auth(WK, random, hex("020909")));
        assertEquals(2, pad.directory);
        manager.downloadMkey(1, 0x80, MK);
        byte[] data = "txn 0001   12.00".getBytes();
        legacy.tranEncryptData((byte) 1, (byte) 16, data);
        assertEquals(0x03, errorOf(() -> legacy.tranEncryptData((byte) 1, (byte) 8, data)));
        assertArrayEquals(ecb(MK, data), legacy.readLog((byte) 0, (byte) 0, (byte) 0, (byte) 0, auth(WK, random, new byte[4])));
        // rate code 4: the pad answers at 115200 from now on
        assertArrayEquals("115200".getBytes(), legacy.setBps((byte) 0, (byte) 4, auth(WK, random, hex("0004"))));
        assertEquals(8, legacy.restorePINPad(randomNum, auth(WK, random, randomNum)).length);
        assertTrue(pad.keys.isEmpty() && pad.psw.isEmpty() && pad.uid == null);
        manager.open();
        assertEquals(115200, pad.baudrate);
    }
}
