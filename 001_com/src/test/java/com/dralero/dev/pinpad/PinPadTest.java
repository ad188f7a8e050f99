/*
 * Drives PinPadManager against the stub DevicePinPadService, which keeps loaded keys readable
 * through key(type, index) and records keypad settings, MAC packets and other requests. Expected
 * results are computed independently with the JDK: ecb builds DES or two-key triple DES, kcv
 * builds the usual check value, and the MAC and PIN-block tests rebuild the algorithms by hand.
 * Many tests first load MASTER as master key 0 and then a work key encrypted under it through
 * loadWorkKey, so each test relies on start to give it a fresh stub and manager. PIN entry and key
 * events are driven by the stub's type and press calls, and the listeners append to events in the
 * order callbacks arrive.
 */
package com.dralero.dev.pinpad;

import static com.dralero.stubs.DevicePinPadService.MK;
import static com.dralero.stubs.DevicePinPadService.TDK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.error.PinpadException;
import com.dralero.dev.util.HexUtil;
import com.dralero.smartpos.aidl.pinpad.MacInfo;
import com.dralero.smartpos.aidl.pinpad.PinInfo;
import com.dralero.stubs.DevicePinPadService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PinPadTest {

    /**
     * MASTER is also used as the SM4 master key, and SM4_CIPHER is MASTER encrypted under itself.
     */
    static final byte[] MASTER = hex("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] KEY = hex("11111111222222223333333344444444");
    static final byte[] DATA = hex("00112233445566778899AABBCCDDEEFF");
    /** GB/T 32907 SM4 example: MASTER is both the key and the plaintext */
    static final byte[] SM4_CIPHER = hex("681EDF34D206965E86B3E94F536E4246");

    private DevicePinPadService pad;
    private PinPadManager manager;
    /**
     * Callback log shared by the PIN, key-event and production-test listeners, checked in order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // The stub is registered before the manager reset and lookup, so the new manager binds to
        // it.
        pad = DevicePinPadService.register();
        Managers.reset(PinPadManager.class);
        manager = PinPadManager.getManager(RuntimeEnvironment.getApplication());
    }

    static byte[] hex(String s) {
        return HexUtil.hexStringToByte(s);
    }

    static byte[] ecb(boolean encrypt, byte[] key, byte[] data) throws Exception {
        // Uses DES for an 8-byte key and DESede otherwise. A 16-byte key is widened to 24 bytes by
        // copying its first 8 bytes to the end, the K1 K2 K1 form. Because of NoPadding, data must
        // be a multiple of 8 bytes.
        String alg = key.length == 8 ? "DES" : "DESede";
        if (key.length == 16) {
            key = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, key, 16, 8);
        }
        Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));
        return c.doFinal(data);
    }

    static byte[] kcv(byte[] key, int length) throws Exception {
        // The key encrypts eight zero bytes and the first length bytes are kept: loads pass 3 or 4
        // of them, and getCheckValue is compared against all 8.
        return Arrays.copyOf(ecb(true, key, new byte[8]), length);
    }

    /**
     * Loads MASTER in clear as master key 0 and then key, encrypted under MASTER, as work key 0 of
     * the type, both with four-byte check values. Afterwards the pad holds key in clear.
     */
    private void loadWorkKey(int type, byte[] key) throws Exception {
        manager.loadMainkey(0, MASTER, kcv(MASTER, 4));
        manager.loadWorkKey(type, 0, 0, ecb(true, MASTER, key), kcv(key, 4));
    }

    /**
     * Records each callback as a string: the current PIN length on every change, "ok" with the PIN
     * block as hex, "failed" with the code, or "cancel".
     */
    private PinPadManager.GetPinListener pinListener() {
        return new PinPadManager.GetPinListener() {
            public void onSuccess(byte[] pinBlock) {
                events.add("ok " + HexUtil.bcd2str(pinBlock));
            }

            public void onCancel() {
                events.add("cancel");
            }

            public void onInputChanged(int length) {
                events.add("" + length);
            }

            public void onFailed(int errorcode, String str) {
                events.add("failed " + errorcode);
            }
        };
    }

    @Test
    public void masterAndTransportKeys() throws Exception {
        // TEK 1 is KEY and the main key below is MASTER encrypted under KEY, so the pad decrypts
        // it to MASTER at index 1.
        manager.loadTek(1, KEY, kcv(KEY, 3));
        assertArrayEquals(KEY, pad.key(DevicePinPadService.TEK, 1));
        manager.loadEncryptedMainkey(1, ecb(true, KEY, MASTER), kcv(MASTER, 4));
        assertArrayEquals(MASTER, pad.key(MK, 1));
        // Master key 0 becomes KEY with no check value, so the KEK load below decrypts MASTER
        // under it into master key 2.
        manager.loadMainkey(0, KEY, null);
        // mode bit2~1 = 0: under master key 0
        manager.loadKekEncryptedMainkey((byte) 1, (byte) 2, (byte) 0, ecb(true, KEY, MASTER), null);
        assertArrayEquals(MASTER, pad.key(MK, 2));
        // The check value belongs to KEY, not MASTER, so the load is refused.
        assertThrows(DeviceArgsException.class, () -> manager.loadMainkey(3, MASTER, kcv(KEY, 4)));
        // No transport key is loaded at index 5 in this test, and the load fails with
        // PinpadException.
        assertThrows(PinpadException.class, () -> manager.loadEncryptedMainkey(5, MASTER, null));
    }

    @Test
    public void workKeys() throws Exception {
        loadWorkKey(PinPadManager.WKEY_TYPE_TDK, KEY);
        assertArrayEquals(KEY, pad.key(TDK, 0));
        // The MAK at index 0 equals the bytes passed, so with these arguments the key is stored as
        // given rather than decrypted.
        manager.loadWorkKey(PinPadManager.WKEY_TYPE_MAK, 0, 1, MASTER, null);
        assertArrayEquals(MASTER, pad.key(DevicePinPadService.MAK, 0));
        manager.loadSm4Mainkey(PinPadManager.MAINKEY_TYPE_SM4_TDK, 0, MASTER, null);
        // SM4_CIPHER decrypts under the SM4 master key MASTER back to MASTER, which becomes the
        // stored work key.
        manager.loadSm4WorkKey(PinPadManager.WKEY_TYPE_SM4_TDK, 0, 1, SM4_CIPHER, null);
        assertArrayEquals(MASTER, pad.key(PinPadManager.WKEY_TYPE_SM4_TDK, 1));
    }

    @Test
    public void tmsKeys() throws Exception {
        LoadTmsCmd load = new LoadTmsCmd();
        load.setType(LoadTmsCmd.TYPE_TMS);
        load.setKey(KEY);
        // The first load is a clear TMS key with its four-byte check value.
        load.setCheckValue(kcv(KEY, 4), 4);
        manager.loadTmsKey(load);
        // The command object is reused: the key is now MASTER encrypted under KEY, and the pad
        // stores MASTER as the TDK KEK of TMS id 1.
        load.setKeyMode(LoadTmsCmd.MODE_ENCRYPT);
        load.setType(LoadTmsCmd.TYPE_TDKKEK);
        load.setTmsId((byte) 1);
        load.setKey(ecb(true, KEY, MASTER));
        load.setCheckValue(null, 0);
        manager.loadTmsKey(load);
        assertArrayEquals(MASTER, pad.key(DevicePinPadService.TMS + LoadTmsCmd.TYPE_TDKKEK, 1));

        TmsDataDesCmd cmd = new TmsDataDesCmd();
        cmd.setType(TmsDataDesCmd.TYPE_TDK);
        cmd.setwKeyId((byte) 1);
        cmd.setData(DATA);
        // Encryption is the default mode, and the assertion shows that id 1 encrypts under MASTER.
        byte[] enc = manager.encryptOrDectyptByTmsKey(cmd);
        assertArrayEquals(ecb(true, MASTER, DATA), enc);
        cmd.setEncryptOrDecrypt(TmsDataDesCmd.MODE_DECRYPT);
        cmd.setData(enc);
        assertArrayEquals(DATA, manager.encryptOrDectyptByTmsKey(cmd));
    }

    @Test
    public void openKey() throws Exception {
        manager.loadOpenKey(3, KEY, null);
        byte[] enc = manager.encryptByOpenKey(1, 1, 3, DATA);
        assertArrayEquals(ecb(true, KEY, DATA), enc);
        assertArrayEquals(DATA, manager.decryptByOpenKey(1, 1, 3, enc));
        // Index 4 holds no open key.
        assertThrows(PinpadException.class, () -> manager.encryptByOpenKey(1, 1, 4, DATA));
    }

    @Test
    public void deleteFormatAndCheckValue() throws Exception {
        loadWorkKey(PinPadManager.WKEY_TYPE_TDK, KEY);
        // getCheckValue returns the full eight-byte check value.
        assertArrayEquals(kcv(KEY, 8), manager.getCheckValue(0, TDK, 0, null));
        manager.deleteKey(0, TDK, 0);
        assertNull(pad.key(TDK, 0));
        // Deleting a key that is already gone fails.
        assertThrows(PinpadException.class, () -> manager.deleteKey(0, TDK, 0));
        // Formatting clears every slot, master keys included.
        manager.formatKeyArea();
        assertTrue(pad.keys.isEmpty());
        assertThrows(PinpadException.class, () -> manager.getCheckValue(0, MK, 0, null));
    }

    @Test
    public void pinEntry() throws Exception {
        loadWorkKey(PinPadManager.WKEY_TYPE_PIK, KEY);
        GetPinCmd cmd = new GetPinCmd();
        cmd.setMin((byte) 2);
        cmd.setEncryMode(GetPinCmd.MODE_ISO_ENCRYPT_ZERO);
        cmd.setNeedCardCalc(GetPinCmd.MODE_NEED_CARD);
        cmd.setCardNo("6222021234567890123".getBytes());
        cmd.setInputTimes(GetPinCmd.MODE_INPUT_TIMES_TWICE);
        // min 2 is raised to 4, the PIN is asked twice, digits past max 6 are not taken
        manager.getPin(cmd, pinListener());
        // Three digits give length events 1 to 3. Confirming with fewer than four reports 134 but
        // keeps the digits, so typing "4" next makes the length 4.
        pad.type("123");
        manager.confirmGetPin();
        pad.type("4");
        // The first entry is taken and the length resets to 0 for the second one.
        manager.confirmGetPin();
        pad.type("1234");
        // Both entries match, so the encrypted block is delivered.
        manager.confirmGetPin();
        manager.getPin(cmd, pinListener());
        // Only six of the seven digits are taken. The second entry, 4321, differs, so the entry
        // fails with 129.
        pad.type("1234567");
        manager.confirmGetPin();
        pad.type("4321");
        manager.confirmGetPin();
        // Only length 6 is allowed now, so four digits are refused with 134, and the cancel that
        // follows reports "cancel".
        manager.setPinLengthFilter(new byte[]{6});
        manager.getPin(cmd, pinListener());
        pad.type("1234");
        manager.confirmGetPin();
        manager.cancelGetPin();
        // A non-cancelable entry ignores cancelGetPin, and no event follows.
        cmd.setCancelable(false);
        manager.getPin(cmd, pinListener());
        manager.cancelGetPin();
        // ISO format 0: 041234FFFFFFFFFF xor 0000123456789012
        String block = HexUtil.bcd2str(ecb(true, KEY, hex("041226CBA9876FED")));
        assertEquals(Arrays.asList("1", "2", "3", "failed 134", "4", "0", "1", "2", "3", "4", "ok " + block,
                "1", "2", "3", "4", "5", "6", "0", "1", "2", "3", "4", "failed 129",
                "1", "2", "3", "4", "failed 134", "cancel"), events);

        // ISO format 3 without the card: 3, length, PIN, fill A~F; format 4 (AES) is refused
        events.clear();
        cmd.setNeedCardCalc(GetPinCmd.MODE_NO_NEED_CARD);
        cmd.setEncryMode(GetPinCmd.MODE_ISO_ENCRYPT_THREE);
        cmd.setInputTimes(GetPinCmd.MODE_INPUT_TIMES_ONCE);
        manager.getPin(cmd, pinListener());
        pad.type("123456");
        manager.confirmGetPin();
        cmd.setEncryMode(GetPinCmd.MODE_ISO_ENCRYPT_FOUR);
        manager.getPin(cmd, pinListener());
        // Entries 0 to 5 are the six length changes and entry 6 holds the block. With the "ok "
        // prefix dropped and the block decrypted, it reads 3, length 6, the PIN and eight fill
        // nibbles, which bcd2str prints in lower case.
        assertTrue(HexUtil.bcd2str(ecb(false, KEY, hex(events.get(6).substring(3)))).matches("36123456[a-f]{8}"));
        // Format 4 is refused at once with -6, before any digit is typed.
        assertEquals("failed -6", events.get(7));
    }

    @Test
    public void softKeypadAndKeyEvents() throws Exception {
        manager.setPinpadHeight(600);
        manager.setPinpadSoundEffectEnable(true);
        assertEquals(600, pad.keypadHeight);
        assertTrue(pad.soundEffect);
        // A height of zero is rejected.
        assertThrows(DeviceArgsException.class, () -> manager.setPinpadHeight(0));
        // Twelve keys with four bytes of coordinates each, passed through to the pad unchanged.
        byte[] points = new byte[12 * 4];
        byte[] layout = manager.initPinpadViewForCB(points);
        assertArrayEquals(points, pad.keypadPoints);
        // The layout is twelve key codes in some order; once sorted it must be exactly 0 to 11.
        Arrays.sort(layout);
        assertArrayEquals(hex("000102030405060708090A0B"), layout);

        // ArrayList.add always returns true, so the listener records every event and answers true
        // only for code 66; press returns that answer.
        manager.registerPinPadKeyEventListener((code, action) -> events.add(code + "/" + action) && code == 66);
        assertTrue(pad.press(66, 1));
        assertFalse(pad.press(67, 0));
        assertEquals(Arrays.asList("66/1", "67/0"), events);
        manager.unregisterPinPadKeyEventListener();
        // With no listener registered, press returns false and nothing is recorded.
        assertFalse(pad.press(66, 1));
    }

    @Test
    public void macOverTwoPackets() throws Exception {
        // No master key is loaded and the expected MAC below uses KEY directly, so this load
        // stores KEY as given.
        manager.loadWorkKey(PinPadManager.WKEY_TYPE_MAK, 0, 1, KEY, null);
        // 2500 data bytes with format 80 padding: 0x80 and then zeros up to 2504, a multiple of 8.
        // All the expected MACs below run over this padded array.
        byte[] data = new byte[2504];
        Arrays.fill(data, 0, 2500, (byte) 0x31);
        GetMacCmd cmd = new GetMacCmd();
        cmd.setType(GetMacCmd.TYPE_X919);
        cmd.setData(Arrays.copyOf(data, 2500), GetMacCmd.DATA_FORMAT_80);
        data[2500] = (byte) 0x80;
        // ANSI X9.19: DES CBC under the left half, the last block under the whole key
        byte[] mac = new byte[8];
        // Each block is XORed into the running value and encrypted. i + 8 < length holds for every
        // block but the last, so those use single DES under the first 8 key bytes and the last
        // uses the whole 16-byte key.
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                mac[j] ^= data[i + j];
            }
            mac = ecb(true, i + 8 < data.length ? Arrays.copyOf(KEY, 8) : KEY, mac);
        }
        assertArrayEquals(mac, manager.getMac(cmd));
        // The data reaches the pad in two packets that differ in their leading byte.
        assertEquals(2, pad.macPackets.size());
        assertEquals(0xA0, pad.macPackets.get(0)[0] & 0xFF);
        assertEquals(0x80, pad.macPackets.get(1)[0] & 0xFF);

        // CUP ECB: the blocks XORed, as 16 hex characters; the first 8 encrypted, XORed with the last 8, encrypted
        // again; the first 8 hex characters of that
        byte[] xor = new byte[8];
        // Folds all 313 blocks into eight bytes by XOR.
        for (int i = 0; i < data.length; i++) {
            xor[i % 8] ^= data[i];
        }
        // bcd2str gives 16 hex digits, upper-cased before they are used as bytes.
        byte[] chars = HexUtil.bcd2str(xor).toUpperCase().getBytes();
        byte[] cup = ecb(true, KEY, Arrays.copyOf(chars, 8));
        for (int i = 0; i < 8; i++) {
            cup[i] ^= chars[8 + i];
        }
        cmd.setType(GetMacCmd.TYPE_CUP_ECB);
        assertArrayEquals(Arrays.copyOf(HexUtil.bcd2str(ecb(true, KEY, cup)).toUpperCase().getBytes(), 8), manager.getMac(cmd));
        cmd.setType(GetMacCmd.TYPE_XOR_3DES);
        // XOR_3DES encrypts the same folded eight bytes under the whole key.
        assertArrayEquals(ecb(true, KEY, xor), manager.getMac(cmd));
        cmd.setType(GetMacCmd.TYPE_BOC_EXTENED);
        // This MAC type is not supported, so it raises DeviceArgsException.
        assertThrows(DeviceArgsException.class, () -> manager.getMac(cmd));
    }

    @Test
    public void dataEncryptDecrypt() throws Exception {
        loadWorkKey(PinPadManager.WKEY_TYPE_TDK, KEY);
        // Without the random value, TDK encryption is plain ECB under KEY.
        assertArrayEquals(ecb(true, KEY, DATA), manager.encryptByTDK(false, (byte) 0, DATA, null));
        byte[] rnd = hex("A1A2A3A4A5A6A7A8B1B2B3B4B5B6B7B8");
        // With true and a 16-byte random value the result differs from plain ECB, and decrypting
        // with the same value restores DATA.
        byte[] enc = manager.encryptByTDK(true, (byte) 0, DATA, rnd);
        assertFalse(Arrays.equals(ecb(true, KEY, DATA), enc));
        assertArrayEquals(DATA, manager.decryptByTDK(true, (byte) 0, enc, rnd));
        // Index 1 has no TDK.
        assertThrows(PinpadException.class, () -> manager.encryptByTDK(false, (byte) 1, DATA, null));
        // Five bytes are not a multiple of the 8-byte block.
        assertThrows(DeviceArgsException.class, () -> manager.encryptByTDK(false, (byte) 0, new byte[5], null));

        manager.loadSm4Mainkey(PinPadManager.MAINKEY_TYPE_SM4_TDK, 0, MASTER, null);
        manager.loadSm4WorkKey(PinPadManager.WKEY_TYPE_SM4_TDK, 0, 0, SM4_CIPHER, null);
        // The SM4 work key is MASTER, so encrypting MASTER reproduces the reference vector.
        assertArrayEquals(SM4_CIPHER, manager.encryptDataUseSM4(false, (byte) 0, MASTER));
        // TEK 0 becomes MASTER, and decryptByTsk in ECB decrypts under it.
        manager.loadTek(0, MASTER, null);
        assertArrayEquals(DATA, manager.decryptByTsk(PinPadManager.TSK_DECRYPT_ECB, ecb(true, MASTER, DATA)));

        loadWorkKey(PinPadManager.WKEY_TYPE_DEK, KEY);
        enc = manager.encryptByDek(PinPadManager.DEK_ENCRYPT_ECB, 0, DATA);
        assertArrayEquals(ecb(true, KEY, DATA), enc);
        assertArrayEquals(DATA, manager.decryptByDek(PinPadManager.DEK_DECRYPT_ECB, 0, enc));
    }

    @Test
    public void cbcModesAreNotEcb() throws Exception {
        manager.loadSm4Mainkey(PinPadManager.MAINKEY_TYPE_SM4_TDK, 0, MASTER, null);
        manager.loadSm4WorkKey(PinPadManager.WKEY_TYPE_SM4_TDK, 0, 0, SM4_CIPHER, null);
        // Two identical 16-byte blocks, both MASTER.
        byte[] two = Arrays.copyOf(MASTER, 32);
        System.arraycopy(MASTER, 0, two, 16, 16);
        // The overload without the flag matches ECB.
        byte[] ecb = manager.encryptDataUseSM4((byte) 0, two);
        assertArrayEquals(ecb, manager.encryptDataUseSM4(false, (byte) 0, two));
        // In ECB both blocks encrypt alike, so the second one is SM4_CIPHER as well.
        assertArrayEquals(SM4_CIPHER, Arrays.copyOfRange(ecb, 16, 32));
        byte[] cbc = manager.encryptDataUseSM4(true, (byte) 0, two);
        // CBC leaves the first block as in ECB but chains the second, so the whole result differs.
        assertArrayEquals(SM4_CIPHER, Arrays.copyOf(cbc, 16));
        assertFalse(Arrays.equals(ecb, cbc));
        assertArrayEquals(two, manager.decryptDataUseSM4(true, (byte) 0, cbc));
        assertArrayEquals(two, manager.decryptDataUseSM4(false, (byte) 0, ecb));

        loadWorkKey(PinPadManager.WKEY_TYPE_DEK, KEY);
        byte[] enc = manager.encryptByDek(PinPadManager.DEK_ENCRYPT_CBC, 0, DATA);
        assertFalse(Arrays.equals(ecb(true, KEY, DATA), enc));
        assertArrayEquals(DATA, manager.decryptByDek(PinPadManager.DEK_DECRYPT_CBC, 0, enc));
    }

    @Test
    public void storageAndRsaCommands() throws Exception {
        // Master key 0 is MASTER, and the 3DES storage command encrypts one 8-byte block under it.
        manager.loadMainkey(0, MASTER, null);
        EDSCmd eds = new EDSCmd();
        eds.setEnryptMode(EDSCmd.MODE_ENCRYPT_STORAGE);
        eds.setEnrypt3DES(EDSCmd.MODE_3DES);
        eds.setPackData(Arrays.copyOf(DATA, 8));
        byte[] enc = manager.encryptAndDecryptAndStorage(eds);
        assertArrayEquals(ecb(true, MASTER, Arrays.copyOf(DATA, 8)), enc);
        eds.setEnryptOrDecrypt(EDSCmd.MODE_DECRYPT);
        eds.setPackData(enc);
        assertArrayEquals(Arrays.copyOf(DATA, 8), manager.encryptAndDecryptAndStorage(eds));

        // RSA key 1 with default settings encrypts with the public key. 128 bytes is the size of a
        // 1024-bit modulus, and decrypting with the private key restores DATA.
        EDRSACmd rsa = new EDRSACmd();
        rsa.setKeyID((byte) 1);
        rsa.setData(DATA);
        enc = manager.encryptAndDecryptRSA(rsa);
        assertEquals(128, enc.length);
        rsa.setMode_EncryptOrDecrypt(EDRSACmd.MODE_DECRYPT);
        rsa.setMode_key(EDRSACmd.KEYMODE_PRIVATE);
        rsa.setData(enc);
        assertArrayEquals(DATA, manager.encryptAndDecryptRSA(rsa));
    }

    @Test
    public void randomClockVersionAndCommands() throws Exception {
        byte[] random = manager.getRandom();
        assertEquals(8, random.length);
        // Two calls in a row must not repeat.
        assertFalse(Arrays.equals(random, manager.getRandom()));
        manager.setRTCTime(1700000000000L);
        assertEquals(1700000000000L, manager.getRTCTime());
        // A negative time is rejected.
        assertThrows(DeviceArgsException.class, () -> manager.setRTCTime(-5));
        pad.firmware = "PP-2.1";
        assertEquals("PP-2.1", manager.getPinVersion().getAppSoftVer());
        manager.loadMainkey(0, MASTER, null);
        // getAuthCode decrypts under master key 0, turning DATA encrypted under MASTER back into
        // DATA.
        assertArrayEquals(DATA, manager.getAuthCode(ecb(true, MASTER, DATA)));
        // The stub echoes the command data back.
        assertArrayEquals(DATA, manager.sendCmd(DATA));
        assertTrue(manager.testGuomi());
        pad.guomi = false;
        // testGuomi follows the pad's guomi flag and throws DeviceNotSupportException when it is
        // off.
        assertThrows(DeviceNotSupportException.class, () -> manager.testGuomi());
    }

    @Test
    public void signedFirmwareAndProductionTest() throws Exception {
        // A fresh 1024-bit RSA key pair; the pad verifies with the public half.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        pad.signKey = pair.getPublic();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(DATA);
        // The command carries the SHA-256 of DATA, the SHA256withRSA signature over DATA, and DATA
        // itself.
        PINSignCmd cmd = new PINSignCmd();
        cmd.setHash(MessageDigest.getInstance("SHA-256").digest(DATA));
        cmd.setSign(signer.sign());
        cmd.setMsg(DATA);
        manager.signed(cmd);
        // Swapping in a new message leaves the hash and signature of DATA, so the check fails.
        cmd.setMsg(KEY);
        assertThrows(DeviceArgsException.class, () -> manager.signed(cmd));

        PinPadManager.ProduceTestCallBack callback = new PinPadManager.ProduceTestCallBack() {
            public void onFailed(int errorCode, String reson) {
                events.add("failed " + reson);
            }

            public void excute(String msg) {
                events.add(msg);
            }

            public void onSuccess() {
                events.add("success");
            }
        };
        // Mode 3 runs the random, rtc and guomi checks and reports each one through excute. With
        // guomi off, the second run stops at that step with onFailed and no success.
        manager.produceTest((byte) 3, callback);
        pad.guomi = false;
        manager.produceTest((byte) 3, callback);
        assertEquals(Arrays.asList("random ok", "rtc ok", "guomi ok", "success", "random ok", "rtc ok", "failed guomi"),
                events);
    }

    @Test
    public void smartposInfosThroughParcel() {
        PinInfo pin = new PinInfo((byte) 1, (byte) 0, "6222021234567890123", "100", 4, 6, null, (byte) 0,
                (byte) 1, (byte) 1);
        pin.setRandomKeybord(true);
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", "input PIN");
        pin.setMap(map);
        Parcel p = Parcel.obtain();
        pin.writeToParcel(p, 0);
        p.setDataPosition(0);
        PinInfo pinRead = PinInfo.CREATOR.createFromParcel(p);
        // The card number comes back as the 16-digit PAN field: four zeros and the twelve digits
        // before the check digit.
        assertEquals("0000123456789012", pinRead.getCardno());
        assertTrue(pinRead.isRandomKeybord());
        assertFalse(pinRead.isV8Mask());
        // The extra map survives the round trip through the parcel.
        assertEquals(map, pinRead.getMap());

        MacInfo mac = new MacInfo((byte) 2, (byte) 3, (byte) 1, "313233", null);
        mac.setMap(map);
        p = Parcel.obtain();
        mac.writeToParcel(p, 0);
        p.setDataPosition(0);
        MacInfo macRead = MacInfo.CREATOR.createFromParcel(p);
        assertEquals("313233", macRead.getData());
        assertEquals(map, macRead.getMap());
    }
}
