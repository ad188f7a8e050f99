/*
 * Exercises PinPadManager, NewKeySystemManager and JHKeyManager against in-process services,
 * loading keys in plain or wrapped form. Each device result is compared with the same operation
 * computed locally through the JDK Cipher, MessageDigest and Signature classes. Every test starts
 * from a freshly registered pad service and a reset manager singleton, then reads the pad's stored
 * keys, typed digits, packets and flags directly. The static helpers build the expected values:
 * two-key 3DES ECB and CBC, check values and an X9.19 MAC. Listener callbacks go into one event
 * list, so a test can assert their exact order.
 */
package com.dralero.dev.pinpad;

import static com.dralero.stubs.DevicePinPadService.MAK;
import static com.dralero.stubs.DevicePinPadService.MK;
import static com.dralero.stubs.DevicePinPadService.TDK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.os.ServiceManager;

import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.PinpadException;
import com.dralero.dev.pinpad.NewKeySystemManager.KeyAlgo;
import com.dralero.dev.pinpad.NewKeySystemManager.KeyType;
import com.dralero.dev.util.HexUtil;
import com.dralero.stubs.DevicePinPadServiceDev;
import com.dralero.stubs.JHKeyService;
import com.dralero.stubs.Managers;
import com.dralero.stubs.NewKeySystemService;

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
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PinPadTest {

    /**
     * These are sixteen-byte values, so ecb and cbc treat MASTER and KEY as two-key 3DES keys and
     * DATA as two 8-byte blocks.
     */
    static final byte[] MASTER = hex("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] KEY = hex("11111111222222223333333344444444");
    static final byte[] DATA = hex("00112233445566778899AABBCCDDEEFF");
    /** GB/T 32907 SM4 example: MASTER is both the key and the plaintext */
    static final byte[] SM4_CIPHER = hex("681EDF34D206965E86B3E94F536E4246");

    private final Context context = RuntimeEnvironment.getApplication();
    private DevicePinPadServiceDev pad;
    private PinPadManager manager;
    /**
     * Filled by the PIN and production-test callbacks in the order they fire; JUnit 4 creates a
     * new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * A fresh pad service is registered, then Managers.reset is called for PinPadManager before
     * getManager. The later tests use the same order whenever they replace a service, so the
     * manager here talks to this test's pad.
     */
    @Before
    public void start() throws Exception {
        pad = DevicePinPadServiceDev.register();
        Managers.reset(PinPadManager.class);
        manager = PinPadManager.getManager(context);
    }

    static byte[] hex(String s) {
        return HexUtil.hexStringToByte(s);
    }

    /**
     * An 8-byte key selects single DES and any other length DESede. A 16-byte key K1K2 is widened
     * to K1K2K1 by copying its first 8 bytes to the end of a new 24-byte array, so the caller's
     * array is left untouched; a 24-byte key is used as given. NoPadding requires data in whole
     * 8-byte blocks.
     */
    static byte[] ecb(boolean encrypt, byte[] key, byte[] data) throws Exception {
        String alg = key.length == 8 ? "DES" : "DESede";
        if (key.length == 16) {
            key = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, key, 16, 8);
        }
        Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));
        return c.doFinal(data);
    }

    /** 3DES CBC encryption under a 16-byte key */
    static byte[] cbc(byte[] key, byte[] iv, byte[] data) throws Exception {
        // K1K2 becomes K1K2K1 as in ecb, but this helper assumes a 16-byte key.
        byte[] key3 = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, key3, 16, 8);
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key3, "DESede"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    /**
     * The key encrypts 8 zero bytes and the first length bytes are kept, so kcv(KEY, 4) is the
     * first 4 bytes of that block and kcv(KEY, 8) is the whole block.
     */
    static byte[] kcv(byte[] key, int length) throws Exception {
        return Arrays.copyOf(ecb(true, key, new byte[8]), length);
    }

    /** ANSI X9.19 over whole blocks: DES CBC under the left half, the last block under the whole key */
    static byte[] x919(byte[] key, byte[] data) throws Exception {
        // The running MAC starts at zero, which acts as a zero IV for the chain. data must be a
        // multiple of 8 bytes, or the inner loop reads past its end.
        byte[] mac = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                mac[j] ^= data[i + j];
            }
            // Arrays.copyOf(key, 8) is 8 bytes, so ecb uses single DES; only the last block, where
            // i + 8 reaches data.length, uses the full key as 3DES. For the 16 bytes of DATA,
            // block 0 goes under the left half (8 < 16) and block 1 under the whole key (16 < 16
            // is false).
            mac = ecb(true, i + 8 < data.length ? Arrays.copyOf(key, 8) : key, mac);
        }
        return mac;
    }

    /**
     * MASTER is loaded in plain as the key-encrypting main key, then the work key is loaded
     * wrapped under it by ECB with a 4-byte check value. The tests later find the work key in slot
     * 0 of its type and the main key in MK slot 0.
     */
    private void loadWorkKey(int type, byte[] key) throws Exception {
        manager.loadMainkey(PinPadManager.MAINKEY_TYPE_KEK, MASTER, kcv(MASTER, 4));
        manager.loadWorkKey(PinPadManager.MAINKEY_TYPE_KEK, 0, type, ecb(true, MASTER, key), kcv(key, 4));
    }

    @Test
    public void masterAndTransportKeys() throws Exception {
        // Transport key 1 takes a 3-byte check value. The main key wrapped under it is unwrapped
        // into MK slot 1, and the one wrapped under the KEK main key goes to slot 2; a null check
        // value is accepted in both calls.
        manager.loadTek(1, KEY, kcv(KEY, 3));
        manager.loadEncryptedMainkey(1, ecb(true, KEY, MASTER), kcv(MASTER, 4));
        assertArrayEquals(MASTER, pad.key(MK, 1));
        manager.loadMainkey(PinPadManager.MAINKEY_TYPE_KEK, KEY, null);
        manager.loadKekEncryptedMainkey((byte) 1, (byte) 2, (byte) 0, ecb(true, KEY, MASTER), null);
        assertArrayEquals(MASTER, pad.key(MK, 2));
        // Index 3, given a check value computed from KEY rather than MASTER, must raise an
        // argument error. Index 5, where no transport key was loaded, must end in a
        // PinpadException.
        assertThrows(DeviceArgsException.class, () -> manager.loadMainkey(3, MASTER, kcv(KEY, 4)));
        assertThrows(PinpadException.class, () -> manager.loadEncryptedMainkey(5, MASTER, null));
    }

    @Test
    public void workKeys() throws Exception {
        loadWorkKey(PinPadManager.WKEY_TYPE_TDK, KEY);
        assertArrayEquals(KEY, pad.key(TDK, 0));
        // SM4_CIPHER decrypted under MASTER gives MASTER back, so the unwrapped SM4 work key in
        // slot 1 must equal MASTER.
        manager.loadSm4Mainkey(PinPadManager.MAINKEY_TYPE_SM4_TDK, 2, MASTER, null);
        manager.loadSm4WorkKey(2, PinPadManager.WKEY_TYPE_SM4_TDK, 1, SM4_CIPHER, null);
        assertArrayEquals(MASTER, pad.key(PinPadManager.WKEY_TYPE_SM4_TDK, 1));
        manager.loadTek(1, KEY, null);
        // The key is wrapped under transport key 1 and must land in MAK slot 1.
        manager.loadTekEncryptedWorkKey(0, 1, PinPadManager.WKEY_TYPE_MAK, ecb(true, KEY, MASTER), kcv(MASTER, 4));
        assertArrayEquals(MASTER, pad.key(MAK, 1));
    }

    @Test
    public void tmsKeys() throws Exception {
        // One command object is reused. First KEY goes in as a plain TMS key. Then the key mode is
        // switched to encrypt, and MASTER, wrapped under KEY, is loaded with type TYPE_TDKKEK and
        // a 3-byte check value.
        LoadTmsCmd load = new LoadTmsCmd();
        load.setType(LoadTmsCmd.TYPE_TMS);
        load.setKey(KEY);
        manager.loadTmsKey(load);
        load.setKeyMode(LoadTmsCmd.MODE_ENCRYPT);
        load.setType(LoadTmsCmd.TYPE_TDKKEK);
        load.setKey(ecb(true, KEY, MASTER));
        load.setCheckValue(kcv(MASTER, 3), 3);
        manager.loadTmsKey(load);
        TmsDataDesCmd cmd = new TmsDataDesCmd();
        cmd.setType(TmsDataDesCmd.TYPE_TDK);
        cmd.setData(DATA);
        // Encryption through the TMS TDK type must equal plain 3DES ECB under MASTER, which holds
        // only if the wrapped key was unwrapped with KEY.
        assertArrayEquals(ecb(true, MASTER, DATA), manager.encryptOrDectyptByTmsKey(cmd));
    }

    @Test
    public void openKey() throws Exception {
        manager.loadOpenKey(3, KEY, null);
        // The second argument picks the mode: 0 gives ECB and 1 gives CBC, matching cbc with an
        // all-zero IV. Decrypting the CBC result in mode 1 must restore DATA.
        assertArrayEquals(ecb(true, KEY, DATA), manager.encryptByOpenKey(0, 0, 3, DATA));
        byte[] enc = manager.encryptByOpenKey(0, 1, 3, DATA);
        assertArrayEquals(cbc(KEY, new byte[8], DATA), enc);
        assertArrayEquals(DATA, manager.decryptByOpenKey(0, 1, 3, enc));
    }

    @Test
    public void deleteFormatAndCheckValue() throws Exception {
        loadWorkKey(PinPadManager.WKEY_TYPE_TDK, KEY);
        // The check value comes back as all 8 bytes of the encrypted zero block, not a truncated
        // prefix.
        assertArrayEquals(kcv(KEY, 8), manager.getCheckValue(TDK, 0, 0, null));
        // Deleting main key 0 leaves a null slot in the pad, and formatting empties the whole key
        // map, TDK 0 included.
        manager.deleteKey(0, MK, 0);
        assertNull(pad.key(MK, 0));
        manager.formatKeyArea();
        assertTrue(pad.keys.isEmpty());
    }

    @Test
    public void pinEntry() throws Exception {
        loadWorkKey(PinPadManager.WKEY_TYPE_PIK, KEY);
        GetPinCmd cmd = new GetPinCmd();
        cmd.setMin((byte) 13);
        cmd.setMax((byte) 12);
        cmd.setEncryMode(GetPinCmd.MODE_ISO_ENCRYPT_ZERO);
        cmd.setNeedCardCalc(GetPinCmd.MODE_NEED_CARD);
        // ISO format 0 takes the 12 rightmost card digits before the last one: 6222021234567890123
        // gives 123456789012, the account field in the block comment below.
        cmd.setCardNo("6222021234567890123".getBytes());
        cmd.setInputTimes(GetPinCmd.MODE_INPUT_TIMES_TWICE);
        PinPadManager.GetPinListener listener = new PinPadManager.GetPinListener() {
            public void onSuccess(byte[] result) {
                events.add(HexUtil.bcd2str(result));
            }

            public void onFailed(int code, String msg) {
                events.add("failed " + code);
            }

            public void onCancel() {
                events.add("cancel");
            }

            // Only a length of zero is recorded; in the expected events it marks the start of the
            // second entry of a PIN that is asked twice.
            public void onInputChanged(int length) {
                if (length == 0) {
                    events.add("again");
                }
            }
        };
        // min 13 is lowered to 12; the PIN is asked twice
        manager.getPin(cmd, listener);
        // Eleven digits, one short of the lowered minimum, are confirmed first, and the expected
        // events put a failure before anything else, so the short confirmation goes to onFailed
        // and the entry carries on. One more digit then completes the first entry, and twelve
        // digits are typed again for the second.
        pad.type("12345678901");
        manager.confirmGetPin();
        pad.type("2");
        manager.confirmGetPin();
        pad.type("123456789012");
        manager.confirmGetPin();
        // A second request is cancelled at once and must give only the cancel event.
        manager.getPin(cmd, listener);
        manager.cancelGetPin();
        // a DUKPT PIN block is not computed
        cmd.setUseDukpt(true);
        // With DUKPT set, getPin must report the argument error through onFailed instead of
        // producing a PIN block.
        manager.getPin(cmd, listener);
        cmd.setUseDukpt(false);
        // ISO format 0: 0C123456789012FF xor 0000123456789012
        String block = HexUtil.bcd2str(ecb(true, KEY, hex("0C1226622EE882ED")));
        assertEquals(Arrays.asList("failed 134", "again", block, "cancel", "failed " + DeviceErrorHandler.ERROR_ARGS), events);

        // an extras message of 128..255 bytes travels whole
        char[] message = new char[200];
        Arrays.fill(message, 'm');
        cmd.setExtrasMessage(new String(message));
        // With a key type set, the hardware PIN command bytes must also survive the parcel round
        // trip.
        cmd.setKeyType(KeyType.MK_MAC);
        Parcel p = Parcel.obtain();
        cmd.writeToParcel(p, 0);
        // The read position is rewound to 0 before createFromParcel; otherwise reading would start
        // after the written data.
        p.setDataPosition(0);
        GetPinCmd read = GetPinCmd.CREATOR.createFromParcel(p);
        assertEquals(new String(message), read.getExtrasMessage());
        assertArrayEquals(cmd.getHwPinCmd(), read.getHwPinCmd());
    }

    @Test
    public void dekCbcModeIsCbc() throws Exception {
        loadWorkKey(PinPadManager.WKEY_TYPE_DEK, KEY);
        // CBC mode for the DEK must match 3DES CBC with an all-zero IV, not ECB, and the matching
        // decrypt mode must restore DATA.
        byte[] enc = manager.encryptByDek(0, PinPadManager.DEK_ENCRYPT_CBC, DATA);
        assertArrayEquals(cbc(KEY, new byte[8], DATA), enc);
        assertArrayEquals(DATA, manager.decryptByDek(0, PinPadManager.DEK_DECRYPT_CBC, enc));
    }

    @Test
    public void amountColourSurvivesParcel() {
        GetPinCmd cmd = new GetPinCmd();
        // 0xFFFF8000 has its top bit set and is negative as an int, so the round trip must keep
        // all 32 bits, sign included.
        cmd.setAmountColor(0xFFFF8000);
        Parcel p = Parcel.obtain();
        cmd.writeToParcel(p, 0);
        p.setDataPosition(0);
        assertEquals(0xFFFF8000, GetPinCmd.CREATOR.createFromParcel(p).getAmountColor());
    }

    @Test
    public void softKeypadAndKeyEvents() throws Exception {
        manager.setPinpadHeight(600);
        assertEquals(600, pad.keypadHeight);
        assertEquals(12, manager.initPinpadViewForCB(new byte[48]).length);
        // The listener consumes only key code 66, and press returns its answer. After
        // unregistering, the same press is no longer consumed.
        manager.registerPinPadKeyEventListener((code, action) -> code == 66);
        assertTrue(pad.press(66, 1));
        manager.unregisterPinPadKeyEventListener();
        assertFalse(pad.press(66, 1));
    }

    @Test
    public void macOverTwoPackets() throws Exception {
        loadWorkKey(PinPadManager.WKEY_TYPE_MAK, KEY);
        // 4000 bytes of 0x31 are 500 whole blocks, so x919 applies. The manager must send them to
        // the pad in exactly two packets while the MAC still covers the whole input.
        byte[] data = new byte[4000];
        Arrays.fill(data, (byte) 0x31);
        GetMacCmd cmd = new GetMacCmd();
        cmd.setType(GetMacCmd.TYPE_X919);
        cmd.setData(data);
        assertArrayEquals(x919(KEY, data), manager.getMac(cmd));
        assertEquals(2, pad.macPackets.size());
    }

    @Test
    public void dataEncryptDecrypt() throws Exception {
        loadWorkKey(PinPadManager.WKEY_TYPE_TDK, KEY);
        byte[] iv = hex("A1A2A3A4A5A6A7A8");
        // true selects CBC with the given IV, and the result must equal local 3DES CBC under KEY.
        byte[] enc = manager.encryptByTDK(true, (byte) 0, iv, DATA);
        assertArrayEquals(cbc(KEY, iv, DATA), enc);
        assertArrayEquals(DATA, manager.decryptByTDK(true, (byte) 0, iv, enc));
        // Reloading with type DEK puts KEY in DEK slot 0 as well, for the ECB pair below.
        loadWorkKey(PinPadManager.WKEY_TYPE_DEK, KEY);
        enc = manager.encryptByDek(0, PinPadManager.DEK_ENCRYPT_ECB, DATA);
        assertArrayEquals(ecb(true, KEY, DATA), enc);
        assertArrayEquals(DATA, manager.decryptByDek(0, PinPadManager.DEK_DECRYPT_ECB, enc));
        manager.loadSm4Mainkey(PinPadManager.MAINKEY_TYPE_SM4_TDK, 0, MASTER, null);
        manager.loadSm4WorkKey(0, PinPadManager.WKEY_TYPE_SM4_TDK, 0, SM4_CIPHER, null);
        // false selects ECB: MASTER under the SM4 work key MASTER gives SM4_CIPHER.
        assertArrayEquals(SM4_CIPHER, manager.encryptDataUseSM4(false, (byte) 0, MASTER));
        // two equal blocks: ECB repeats the block, CBC does not
        byte[] two = Arrays.copyOf(MASTER, 32);
        System.arraycopy(MASTER, 0, two, 16, 16);
        assertArrayEquals(SM4_CIPHER, Arrays.copyOfRange(manager.encryptDataUseSM4(false, (byte) 0, two), 16, 32));
        // In CBC the second block is chained with the first ciphertext block, so it must differ
        // from SM4_CIPHER. Decrypting in CBC mode must restore both blocks.
        byte[] cbc = manager.encryptDataUseSM4(true, (byte) 0, two);
        assertFalse(Arrays.equals(SM4_CIPHER, Arrays.copyOfRange(cbc, 16, 32)));
        assertArrayEquals(two, manager.decryptDataUseSM4(true, (byte) 0, cbc));
        // Transport key 0 set to MASTER is the key that encryptByTsk must use in ECB mode.
        manager.loadTek(0, MASTER, null);
        assertArrayEquals(ecb(true, MASTER, DATA), manager.encryptByTsk(PinPadManager.TSK_ENCRYPT_ECB, DATA));
    }

    @Test
    public void storageAndRsaCommands() throws Exception {
        manager.loadTek(0, MASTER, null);
        EDSCmd eds = new EDSCmd();
        // One 8-byte block in 3DES mode must come back encrypted under transport key 0, which is
        // MASTER.
        eds.setEnrypt3DES(EDSCmd.MODE_3DES);
        eds.setPackData(Arrays.copyOf(DATA, 8));
        assertArrayEquals(ecb(true, MASTER, Arrays.copyOf(DATA, 8)), manager.encryptAndDecryptAndStorage(eds));
        EDRSACmd rsa = new EDRSACmd();
        rsa.setData(DATA);
        // The RSA command first runs with its default modes, and its output replaces the data.
        // Switching to decrypt with the private key must then restore DATA.
        rsa.setData(manager.encryptAndDecryptRSA(rsa));
        rsa.setMode_EncryptOrDecrypt(EDRSACmd.MODE_DECRYPT);
        rsa.setMode_key(EDRSACmd.KEYMODE_PRIVATE);
        assertArrayEquals(DATA, manager.encryptAndDecryptRSA(rsa));
    }

    @Test
    public void randomClockVersionAndCommands() throws Exception {
        assertFalse(Arrays.equals(manager.getRandom(), manager.getRandom()));
        manager.setRTCTime(1700000000000L);
        assertEquals(1700000000000L, manager.getRTCTime());
        assertEquals("PP-1.0.0", manager.getPinVersion().getBootSoftVer());
        manager.loadMainkey(0, MASTER, null);
        // getAuthCode must undo ECB under main key 0 (MASTER) and return DATA, and sendCmd must
        // echo its bytes.
        assertArrayEquals(DATA, manager.getAuthCode(ecb(true, MASTER, DATA)));
        assertArrayEquals(DATA, manager.sendCmd(DATA));
        assertTrue(manager.testGuomi());
    }

    @Test
    public void signedFirmwareAndProductionTest() throws Exception {
        // A fresh 1024-bit RSA pair signs DATA with SHA256withRSA. The command carries the SHA-256
        // of DATA, the signature and DATA itself.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(DATA);
        PINSignCmd cmd = new PINSignCmd();
        cmd.setHash(MessageDigest.getInstance("SHA-256").digest(DATA));
        cmd.setSign(signer.sign());
        cmd.setMsg(DATA);
        // Without a verification key on the pad, signed must report not-supported; once the public
        // key is set, the same command must pass.
        assertThrows(DeviceNotSupportException.class, () -> manager.signed(cmd));
        pad.signKey = pair.getPublic();
        manager.signed(cmd);

        // Production test mode 2 must report its steps through excute in order and then call
        // onSuccess, with no onFailed in between.
        manager.produceTest((byte) 2, new PinPadManager.ProduceTestCallBack() {
            public void onSuccess() {
                events.add("success");
            }

            public void excute(String pos) {
                events.add(pos);
            }

            public void onFailed(int code, String msg) {
                events.add(msg);
            }
        });
        assertEquals(Arrays.asList("random ok", "rtc ok", "success"), events);
    }

    @Test
    public void testForKorea() throws Exception {
        // RFC 4269 SEED example: zero key, plaintext 00..0F
        byte[] data = hex("00000000000000000000000000000000000102030405060708090A0B0C0D0E0F");
        assertArrayEquals(hex("5EBAC6E0054E166819AFF1CC6D346CDB"), manager.testForKorea(data));
        // The input is a 16-byte key followed by a 16-byte block, 32 bytes in all, and a 20-byte
        // input must be rejected as an argument error.
        assertThrows(DeviceArgsException.class, () -> manager.testForKorea(new byte[20]));
    }

    @Test
    public void newKeySystem() throws Exception {
        // The new key system has its own service and singleton, registered and reset in the same
        // order as in start.
        NewKeySystemService keys = NewKeySystemService.register();
        Managers.reset(NewKeySystemManager.class);
        NewKeySystemManager system = NewKeySystemManager.getManager(context);
        // MK_KEY is loaded in plain with a 5-byte check value. MK_TDK 1 arrives wrapped under it
        // by ECB, so the service must hold KEY after unwrapping.
        system.loadKey(new KeyInfo.KeyParamBuilder().setType(KeyType.MK_KEY).setKey(MASTER)
                .setCheckValue(kcv(MASTER, 5)).build());
        system.loadKey(new KeyInfo.KeyParamBuilder().setType(KeyType.MK_TDK).setId(1).setKey(ecb(true, MASTER, KEY))
                .setEncryptKeyType(KeyType.MK_KEY).build());
        assertArrayEquals(KEY, keys.key(KeyType.MK_TDK, 1));

        GetEncryptDataCmd.EncryptDataCmdBuilder cmd = new GetEncryptDataCmd.EncryptDataCmdBuilder()
                .setKeyType(KeyType.MK_TDK).setKeyId(1).setUseECB(true).setData(DATA);
        byte[] enc = system.encryptByTDK(cmd.build());
        assertArrayEquals(ecb(true, KEY, DATA), enc);
        // The builder is reused: CBC with an IV encrypts, then decode() turns the same settings
        // into a decryption, so with the ciphertext as data the result must be DATA.
        cmd.setUseECB(false).setIv(hex("0102030405060708"));
        enc = system.encryptByTDK(cmd.build());
        assertArrayEquals(DATA, system.encryptByTDK(cmd.decode().setData(enc).build()));

        GetMacCmd mac = new GetMacCmd();
        // The MAC uses MK_TDK 1 of the new key system, which holds KEY, so it must match x919
        // under KEY.
        mac.setKeyType(KeyType.MK_TDK);
        mac.setwKeyID((byte) 1);
        mac.setType(GetMacCmd.TYPE_X919);
        mac.setData(DATA);
        assertArrayEquals(x919(KEY, DATA), system.getMac(mac));

        // DUKPT initial key 2 is loaded with its KSN. One derivation with a maximum counter of 1
        // must return the KSN with its last digit raised from 0 to 1, and a second derivation past
        // that maximum must be refused.
        system.loadKey(new KeyInfo.KeyParamBuilder().setType(KeyType.DUKPT_IPEK).setId(2).setKey(KEY)
                .setDukptIKSN(hex("FFFF9876543210E00000")).build());
        DukptDerivedKeyInfo info = new DukptDerivedKeyInfo.KeyParamBuilder().setID(2).setAlgo(KeyAlgo.TDES_112)
                .setMaxECounter(1).build();
        assertArrayEquals(hex("FFFF9876543210E00001"), system.dukptDerivedKey(info));
        assertThrows(DeviceArgsException.class, () -> system.dukptDerivedKey(info));
    }

    @Test
    public void jhKeyService() throws Exception {
        // This service is linked to pad, and JHKeyManager reaches it through pad; clearing
        // pad.jhService later makes getManager throw not-supported.
        JHKeyService jh = JHKeyService.register(pad);
        Managers.reset(JHKeyManager.class);
        JHKeyManager keys = JHKeyManager.getManager(context);
        keys.loadJHMainkey(0, MASTER, kcv(MASTER, 4));
        keys.loadJHWorkKey(TDK, 0, 1, ecb(true, MASTER, KEY), kcv(KEY, 4));
        // true encrypts and false decrypts, in ECB since no IV is given, with slot 1 holding KEY.
        byte[] enc = keys.encryptByJHTDK(true, (byte) 1, DATA);
        assertArrayEquals(ecb(true, KEY, DATA), enc);
        assertArrayEquals(DATA, keys.encryptByJHTDK(false, (byte) 1, enc));
        // The SM4 main key MASTER loaded under index 2 must encrypt MASTER to SM4_CIPHER.
        keys.loadJHSm4Mainkey(2, 0, MASTER, null);
        assertArrayEquals(SM4_CIPHER, keys.encryptDataUseJHSM4(true, (byte) 2, MASTER));
        // KEY is wrapped with the service's own RSA public key using PKCS#1 padding, and the
        // service must unwrap it into MK slot 3.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, jh.rsa.getPublic());
        keys.loadJHMainKeyByPkEncrypt(0, 0, 3, rsa.doFinal(KEY), kcv(KEY, 4));
        assertArrayEquals(KEY, jh.key(MK, 3));

        pad.jhService = null;
        Managers.reset(JHKeyManager.class);
        assertThrows(DeviceNotSupportException.class, () -> JHKeyManager.getManager(context));
    }

    @Test
    public void keyLoadRemoteFailuresAreReported() throws Exception {
        // A dead binder is registered under jh_dead and given to the pad as its JH service. The
        // manager is still created, but every key load must fail with DeviceUnkownException.
        Managers.registerDead("jh_dead", IJHKeyService.class);
        pad.jhService = ServiceManager.getService("jh_dead");
        Managers.reset(JHKeyManager.class);
        JHKeyManager keys = JHKeyManager.getManager(context);
        byte[] check = kcv(MASTER, 4);
        assertThrows(DeviceUnkownException.class, () -> keys.loadJHMainKeyByPkEncrypt(0, 0, 3, MASTER, check));
        assertThrows(DeviceUnkownException.class, () -> keys.loadJHSm4Mainkey(2, 0, MASTER, null));
        assertThrows(DeviceUnkownException.class, () -> keys.loadJHWorkKey(TDK, 0, 1, MASTER, check));
        assertThrows(DeviceUnkownException.class, () -> keys.loadJHMainkey(0, MASTER, check));

        // The new key system must fail the same way once its service name is bound to a dead
        // binder.
        Managers.registerDead(NewKeySystemService.NAME, INewKeySystem.class);
        Managers.reset(NewKeySystemManager.class);
        NewKeySystemManager system = NewKeySystemManager.getManager(context);
        KeyInfo key = new KeyInfo.KeyParamBuilder().setType(KeyType.MK_KEY).setKey(MASTER).build();
        assertThrows(DeviceUnkownException.class, () -> system.loadKey(key));
    }
}
