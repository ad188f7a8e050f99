/*
 * Exercises ExternalPinPadManager and ExternalPinPadLegacyManager against the
 * DeviceExternalPinPadService stub, which exposes the pad's keys, passwords, UID, directory and
 * baud rate as fields. Results are checked by computing the same cryptography with the JDK's
 * Cipher, so keys, PIN blocks, MACs and auth codes are compared byte for byte. Refusals from the
 * pad arrive as ExternalPinpadException and are checked by error id through errorOf; bad arguments
 * throw DeviceArgsException instead.
 */
package com.dralero.dev.externalpinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.ExternalPinpadException;
import com.dralero.stubs.DeviceExternalPinPadService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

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
        pad = DeviceExternalPinPadService.register();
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
        // For example MK becomes 0123456789ABCDEF FEDCBA9876543210 0123456789ABCDEF; AES keys are
        // used as given.
        SecretKeySpec k = new SecretKeySpec(alg.equals("DESede") ? cat(key, Arrays.copyOf(key, 8)) : key, alg);
        Cipher c = Cipher.getInstance(transformation);
        if (transformation.contains("CBC")) {
            // CBC starts from an all-zero IV of the cipher's block size, 8 for DES and 16 for AES;
            // with NoPadding the data must already be whole blocks.
            c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(new byte[c.getBlockSize()]));
        } else {
            c.init(Cipher.ENCRYPT_MODE, k);
        }
        return c.doFinal(data);
    }

    private static byte[] ecb(byte[] key, byte[] data) throws Exception {
        return crypt("DESede/ECB/NoPadding", key, data);
    }

    /**
     * The helper takes the random before the data, the reverse of getAuthCode's order.
     */
    private static byte[] auth(byte[] psw, byte[] random, byte[] data) throws Exception {
        return ExternalPINpadUtil.getAuthCode(psw, data, random, UID);
    }

    /** the legacy manager on a pad with UID and directory 0's password PSW */
    private ExternalPinPadLegacyManager legacy() throws Exception {
        ExternalPinPadLegacyManager legacy = ExternalPinPadLegacyManager.getManager(context);
        legacy.setUID(UID);
        // UID and directory 0's password can be set only once: a second setUID fails with 0x06 and
        // a second setPSW with 0x07.
        legacy.setPSW((byte) 0, PSW);
        return legacy;
    }

    private static byte[] kcv(byte[] key) throws Exception {
        // The check value is the first 4 bytes of 3DES over eight zero bytes.
        return Arrays.copyOf(crypt("DESede/ECB/NoPadding", key, new byte[8]), 4);
    }

    private static int errorOf(ThrowingRunnable call) {
        return assertThrows(ExternalPinpadException.class, call).getErrorId();
    }

    private byte[] key(int slot) {
        // Compares only the first 16 bytes of the stored key's encoding; an empty slot yields null
        // from the map and fails with a NullPointerException.
        return Arrays.copyOf(pad.keys.get(slot).getEncoded(), 16);
    }

    @Test
    public void openFallsBackTo115200ThenSelectResetClose() throws Exception {
        // The stub answers only at 115200, so open must move on from the default rate and settle
        // there.
        pad.speed = 115200;
        manager.open();
        assertEquals(115200, pad.baudrate);
        manager.selectDirectory((byte) 2);
        assertEquals(2, pad.directory);
        manager.reset();
        assertEquals(1, pad.resets);
        // close sets the baud rate to 0, and a command to the closed pad fails with 0x81.
        manager.close();
        assertEquals(0, pad.baudrate);
        assertEquals(0x81, errorOf(() -> manager.selectDirectory((byte) 1)));
    }

    @Test
    public void openStaysAt9600OrFailsWhenNoRateAnswers() throws Exception {
        // The default stub answers at 9600, so open stops there; at 4800 neither rate open tries
        // answers, and open fails.
        manager.open();
        assertEquals(9600, pad.baudrate);
        pad.speed = 4800;
        assertEquals(ExternalPinpadException.EXP_EXTERNAL_PINPAD_OPEN_FAILED, errorOf(manager::open));
        // open(int) neither probes nor falls back
        manager.open(4800);
        // Directory selection works after open(4800), so the rate given was the one used.
        manager.selectDirectory((byte) 3);
        assertEquals(3, pad.directory);
    }

    @Test
    public void remoteFailuresAreReported() throws Exception {
        // The dead binder replaces the service under its own name and reset makes getManager bind
        // it; every call then fails with DeviceUnkownException, not with a pad error id.
        Managers.registerDead(DeviceExternalPinPadService.NAME, IExternalPinPad.class);
        Managers.reset(ExternalPinPadManager.class);
        ExternalPinPadManager dead = ExternalPinPadManager.getManager(context);
        assertThrows(DeviceUnkownException.class, dead::open);
        assertThrows(DeviceUnkownException.class, () -> dead.selectDirectory((byte) 1));
        assertThrows(DeviceUnkownException.class, () -> dead.getPinblock(new ExPinInfo()));
        assertThrows(DeviceUnkownException.class, () -> dead.getMac(new ExMacInfo(), new byte[8], false));
        assertThrows(DeviceUnkownException.class, () -> dead.encryptData(new byte[8], new ExEncryptDataInfo()));
        assertThrows(DeviceUnkownException.class, () -> dead.downloadMkey(1, 0, MK));
        assertThrows(DeviceUnkownException.class, () -> dead.updateWKey((byte) 1, (byte) 2, (byte) 0, WK, new byte[4]));
        assertThrows(DeviceUnkownException.class, () -> dead.downloadKekEncryptedMainKey(1, 0, MK, new byte[4], 2));
        assertThrows(DeviceUnkownException.class, dead::getRandom);
    }

    @Test
    public void versionRandomTimeAndSerialNumber() throws Exception {
        // Two 8-byte randoms differ, and the eight time fields read back unchanged.
        byte[] random = manager.getRandom();
        assertEquals(8, random.length);
        assertFalse(Arrays.equals(random, manager.getRandom()));
        manager.setTime(0, 24, 5, 17, 9, 30, 59, 5);
        assertArrayEquals(new byte[]{0, 24, 5, 17, 9, 30, 59, 5}, manager.getTime());
        byte[] sn = "PP0012345678".getBytes();
        // The serial number lands in the pad and comes back from readSerialNum and from
        // getVersion.
        manager.writeSerialNum(sn);
        assertArrayEquals(sn, pad.sn);
        assertArrayEquals(sn, manager.readSerialNum());
        assertArrayEquals(sn, manager.getVersion().getSn());
    }

    @Test
    public void keysLoadPlainUnderTekAndUnderMasterKey() throws Exception {
        // 20 bytes: the key followed by its check value.
        manager.downloadMkey(1, 0x80, cat(MK, kcv(MK)));
        // The TEK's check value is AES-based, the first 4 bytes of AES over 16 zero bytes, unlike
        // the 3DES kcv.
        manager.downloadAukAndTek(5, TEK, Arrays.copyOf(crypt("AES/ECB/NoPadding", TEK, new byte[16]), 4));
        // The main key for slot 2 is sent AES-encrypted under the TEK in slot 5, with its 3DES
        // check value.
        manager.downloadTekEncryptMainKey(2, 5, cat(crypt("AES/ECB/NoPadding", TEK, WK), kcv(WK)));
        // The work key for slot 3 is sent 3DES-encrypted under the main key in slot 1; all three
        // slots end up holding the plain keys.
        manager.updateWKey((byte) 1, (byte) 3, (byte) 0, crypt("DESede/ECB/NoPadding", MK, WK), kcv(WK));
        assertArrayEquals(MK, key(1));
        assertArrayEquals(WK, key(2));
        assertArrayEquals(WK, key(3));
    }

    @Test
    public void keysUnderAKek() throws Exception {
        byte[] kek = hex("11111111111111112222222222222222");
        // the main key call names only the main key's slot: the KEK is the key held there, and is replaced
        manager.downloadMkey(1, 0x80, kek);
        manager.downloadKekEncryptedMainKey(1, 0x80, ecb(kek, MK), kcv(MK), 0);
        assertArrayEquals(kcv(MK), manager.getCheckValue((byte) 1, (byte) 0x80, (byte) 0));
        // The work key is encrypted under the key now in slot 1 and stored in slot 2; a wrong
        // check value gives 0xF5, and naming slot 9, which holds nothing, gives 0x13.
        manager.downloadKekEncryptedWorkKey(0, 2, 1, 0, ecb(MK, WK), kcv(WK), 0);
        assertArrayEquals(WK, key(2));
        assertEquals(0xF5, errorOf(() -> manager.downloadKekEncryptedWorkKey(0, 3, 1, 0, ecb(MK, WK), kcv(MK), 0)));
        assertEquals(0x13, errorOf(() -> manager.downloadKekEncryptedWorkKey(0, 3, 9, 0, ecb(MK, WK), kcv(WK), 0)));
    }

    @Test
    public void badKeysAreRefused() throws Exception {
        // A zero check value fails with the same 0xF5; a 15-byte TEK throws DeviceArgsException;
        // nothing is stored either way.
        assertEquals(0xF5, errorOf(() -> manager.downloadMkey(1, 0x80, cat(MK, new byte[4]))));
        assertThrows(DeviceArgsException.class, () -> manager.downloadAukAndTek(5, new byte[15], new byte[4]));
        assertTrue(pad.keys.isEmpty());
    }

    @Test
    public void checkValuesOfLoadedKeys() throws Exception {
        manager.downloadMkey(1, 0x80, MK);
        // getKeyCheckValue and getCheckValue agree; after clearWKey the slot is empty and its
        // check value gives 0xF1.
        assertArrayEquals(kcv(MK), manager.getKeyCheckValue(1, 0x80, 0));
        assertArrayEquals(kcv(MK), manager.getCheckValue((byte) 1, (byte) 0x80, (byte) 0));
        manager.clearWKey((byte) 1, (byte) 0x80);
        assertEquals(0xF1, errorOf(() -> manager.getCheckValue((byte) 1, (byte) 0x80, (byte) 0)));
    }

    @Test
    public void pinBlockIsIsoFormat0UnderThePinKey() throws Exception {
        manager.downloadMkey(1, 0x82, MK);
        pad.pin = "123456";
        ExPinInfo info = new ExPinInfo();
        info.setWkeyID((byte) 1);
        // The PAN part uses the 12 digits of 6225880123456789 before its last digit, 588012345678,
        // behind four zeros; the XOR result is encrypted under the slot-1 key.
        info.setCardno("6225880123456789");
        // 06123456FFFFFFFF xor 0000588012345678
        assertArrayEquals(crypt("DESede/ECB/NoPadding", MK, hex("06126CD6EDCBA987")), manager.getPinblock(info));
        // An empty PIN gives 0x0F; format 1 is refused with DeviceArgsException.
        pad.pin = "";
        assertEquals(0x0F, errorOf(() -> manager.getPinblock(info)));
        info.setFormat((byte) 1);
        assertThrows(DeviceArgsException.class, () -> manager.getPinblock(info));
    }

    @Test
    public void macOverDataSentInParts() throws Exception {
        manager.downloadMkey(1, 0x81, MK);
        ExMacInfo info = new ExMacInfo();
        info.setWkIndex((byte) 1);
        // 18 bytes, zero-padded to 24 for CBC; the MAC is the last 8-byte block.
        byte[] data = "0200 pay 12.00 CNY".getBytes();
        byte[] cbc = crypt("DESede/CBC/NoPadding", MK, Arrays.copyOf(data, 24));
        byte[] mac = Arrays.copyOfRange(cbc, 16, 24);
        // A first part of exactly 8 bytes with last false returns null; the final part completes
        // the MAC over the whole data, matching the one-call result.
        assertNull(manager.getMac(info, Arrays.copyOf(data, 8), false));
        assertArrayEquals(mac, manager.getMac(info, Arrays.copyOfRange(data, 8, data.length), true));
        // mode bit 7 set: 3DES; clear: SM4, which the pad does not compute
        assertArrayEquals(mac, manager.getMac((byte) 1, data, (byte) 0, (byte) 0x80, null, true));
        assertThrows(DeviceArgsException.class, () -> manager.getMac((byte) 1, data, (byte) 0, (byte) 0, null, true));
        // Method type 1 is refused.
        info.setMethodType((byte) 1);
        assertThrows(DeviceArgsException.class, () -> manager.getMac(info, data, true));
    }

    @Test
    public void encryptUnderTheDataKey() throws Exception {
        manager.downloadMkey(1, 0x80, MK);
        ExEncryptDataInfo info = new ExEncryptDataInfo();
        info.setKeyId((byte) 1);
        info.setUseCBC(true);
        // 16 bytes, two whole blocks, so the CBC result needs no padding.
        byte[] data = "card data 123456".getBytes();
        assertArrayEquals(crypt("DESede/CBC/NoPadding", MK, data), manager.encryptData(data, info));
        info.setDisperFlag(true);
        // Dispersal is refused with DeviceArgsException.
        assertThrows(DeviceArgsException.class, () -> manager.encryptData(data, info));
    }

    @Test
    public void displayAndQrCode() throws Exception {
        byte[] line = ExternalPINpadUtil.formartStr("请输入密码");
        manager.display(1, line, 0);
        assertArrayEquals(line, pad.display.get(1));
        // With the first argument true the pad records QR type 0x80; the code and caption are
        // stored as given.
        manager.showQRCode(true, "https://pay.example/q/1".getBytes(), "scan".getBytes());
        assertEquals(0x80, pad.qrType);
        assertEquals("https://pay.example/q/1", new String(pad.qr[0]));
        assertEquals("scan", new String(pad.qr[1]));
    }

    @Test
    public void legacyCommandsReachThePad() throws Exception {
        ExternalPinPadLegacyManager legacy = ExternalPinPadLegacyManager.getManager(context);
        byte[] uid = hex("0102030405060708");
        legacy.setUID(uid);
        assertArrayEquals(uid, pad.uid);
        // A second setUID is refused with 0x06.
        assertEquals(0x06, errorOf(() -> legacy.setUID(uid)));
        legacy.downloadMkey(1, 0x81, MK);
        byte[] data = "12345678".getBytes();
        // Over a single 8-byte block with a zero IV, getMacOld equals 3DES-CBC of that block under
        // the slot-1 key.
        assertArrayEquals(crypt("DESede/CBC/NoPadding", MK, data),
                legacy.getMacOld((byte) 1, (byte) 0x80, (byte) 0, null, data));
    }

    @Test
    public void legacyKeyCommandsWithAuthCodes() throws Exception {
        ExternalPinPadLegacyManager legacy = legacy();
        // One random serves every auth code in this test; each auth code covers the command's
        // argument bytes followed by its data.
        byte[] random = legacy.getRandom();
        assertEquals(0x07, errorOf(() -> legacy.setPSW((byte) 0, PSW)));
        byte[] mk = cat(MK, kcv(MK));
        byte[] wk = ecb(MK, WK);
        // The auth data starts 01 00 00 01: the three byte arguments, then the one-byte array.
        legacy.downloadMkey((byte) 1, (byte) 0, (byte) 0, new byte[]{1}, mk, auth(PSW, random, cat(hex("01000001"), mk)));
        assertArrayEquals(MK, key(1));
        // disperseWkey's auth data is its three byte arguments, 01 02 00, then the encrypted key
        // and its check value.
        legacy.disperseWkey((byte) 1, (byte) 2, (byte) 0, wk, kcv(WK), auth(PSW, random, cat(hex("010200"), cat(wk, kcv(WK)))));
        assertArrayEquals(WK, key(2));
        // Eight zero bytes are not a valid auth code, giving 0x05; with a correct one, clearing
        // leaves the pad with no keys.
        assertEquals(0x05, errorOf(() -> legacy.clearWKey((byte) 2, (byte) 1, new byte[8])));
        legacy.clearWKey((byte) 2, (byte) 1, auth(PSW, random, hex("0201")));
        assertTrue(pad.keys.isEmpty());
        // a plain main key, then a PIN key under it, each answered with its check value
        assertArrayEquals(kcv(MK), legacy.termMkeyParallelDownload((byte) 3, mk, null));
        assertArrayEquals(kcv(WK), legacy.selectPIK((byte) 3, (byte) 0x80, new byte[]{10}, cat(wk, kcv(WK))));
        assertArrayEquals(WK, key(3));
        // the pad makes the terminal master keys and keys itself
        legacy.downTMK(2, new byte[]{4, 5}, null, (byte) 0);
        // The pad generates these keys: the two in slots 4 and 5 differ, and slot 4's check value
        // matches the key it holds.
        legacy.downKEY(1, new byte[]{6});
        assertArrayEquals(kcv(key(4)), legacy.getCheckValue((byte) 4, (byte) 0x80, (byte) 0));
        assertFalse(Arrays.equals(key(4), key(5)));
        assertTrue(pad.keys.containsKey(6));
    }

    @Test
    public void legacyDirectoryLogRateAndRestore() throws Exception {
        ExternalPinPadLegacyManager legacy = legacy();
        byte[] random = legacy.getRandom();
        byte[] r16 = new byte[16];
        byte[] r2 = {7, 7};
        // publishing child directory 2 makes its IMK that directory's password
        assertArrayEquals(kcv(WK), legacy.publishPINPad(r16, r2, (byte) 2, WK, auth(PSW, random, cat(cat(r16, r2), cat(new byte[]{2}, WK)))));
        // The parent's password does not authenticate directory 2 (0x05); the key given when
        // publishing does, and the pad moves to directory 2.
        assertEquals(0x05, errorOf(() -> legacy.dirSecurityAuthenticate((byte) 2, new byte[]{4}, auth(PSW, random, hex("0204")))));
        legacy.dirSecurityAuthenticate((byte) 2, new byte[]{4}, auth(WK, random, hex("0204")));
        assertEquals(2, pad.directory);
        // The data key is loaded through the newer manager, so both managers drive the same pad.
        manager.downloadMkey(1, 0x80, MK);
        byte[] data = "txn 0001   12.00".getBytes();
        // Mode 0xA0 with key 1 encrypts the data, and the log then returns its 3DES-CBC result;
        // mode 0x10 is refused.
        legacy.tranEncryptData((byte) 0xA0, (byte) 1, data);
        assertArrayEquals(crypt("DESede/CBC/NoPadding", MK, data), legacy.readLog((byte) 1, (byte) 2, (byte) 0, (byte) 0, null));
        assertThrows(DeviceArgsException.class, () -> legacy.tranEncryptData((byte) 0x10, (byte) 1, data));
        // rate code 4: the pad answers at 115200 from now on
        assertArrayEquals("115200".getBytes(), legacy.setBps((byte) 0, (byte) 4, null));
        // Restoring returns 8 bytes and wipes keys, passwords and UID, but the pad keeps answering
        // at 115200, so open finds it there.
        assertEquals(8, legacy.restorePINPad(r2, auth(WK, random, r2)).length);
        assertTrue(pad.keys.isEmpty() && pad.psw.isEmpty() && pad.uid == null);
        manager.open();
        assertEquals(115200, pad.baudrate);
    }

    @Test
    public void authCodeIsRetailMacOverDataRandomAndUid() throws Exception {
        byte[] datas = "0123456789".getBytes();
        byte[] random = hex("A1A2A3A4A5A6A7A8");
        byte[] uid = hex("0102030405060708");
        // 26 bytes, zero padded to 32: DES-CBC under the left half, the last block under 3DES (L, R, L)
        byte[] padded = Arrays.copyOf(cat(cat(datas, random), uid), 32);
        // 10 + 8 + 8 = 26 bytes; bytes 16 to 23 of the chain are the output of the third block,
        // which is XORed into the fourth before the 3DES step.
        byte[] chain = crypt("DES/CBC/NoPadding", Arrays.copyOf(MK, 8), Arrays.copyOf(padded, 24));
        byte[] last = Arrays.copyOfRange(padded, 24, 32);
        for (int i = 0; i < 8; i++) {
            last[i] ^= chain[16 + i];
        }
        assertArrayEquals(crypt("DESede/ECB/NoPadding", MK, last), ExternalPINpadUtil.getAuthCode(MK, datas, random, uid));
    }

    @Test
    public void formartStrMapsTableCharactersAndPads() throws Exception {
        // 余 and 额 stand at 6 and 7 in the pad's character table: 0x7F + index; then 0x80 and zeros
        assertArrayEquals(hex("4142858680000000"), ExternalPINpadUtil.formartStr("AB余额"));
        // A character outside the table throws; formartStrWithoutException with false drops it and
        // pads with zeros, with no 0x80 mark.
        assertThrows(Exception.class, () -> ExternalPINpadUtil.formartStr("中"));
        assertArrayEquals(hex("4142000000000000"), ExternalPINpadUtil.formartStrWithoutException("AB中", false));
    }
}
