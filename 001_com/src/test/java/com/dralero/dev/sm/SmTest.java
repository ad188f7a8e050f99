/*
 * Drives SMManager against a stub service that keeps SM2 public and private keys, SM4 keys and
 * signatures by slot. Tests cover key creation and storage, SM2 and SM4 round trips, and SM3
 * hashing checked against BouncyCastle. They also cover SM2 signatures made and verified by slot
 * or with raw keys. Finally they check the error ids for missing keys, bad input and failed
 * verification.
 */
package com.dralero.dev.sm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dralero.dev.error.SMException;
import com.dralero.dev.util.HexUtil;
import com.dralero.stubs.DeviceSmService;
import com.dralero.stubs.Managers;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmTest {

    /**
     * The signer ID mixed into SM2 signatures; signing and verifying must use the same one.
     */
    private static final String ID = "1234567812345678";
    private final byte[] message = "amount=100".getBytes(StandardCharsets.US_ASCII);
    private DeviceSmService device;
    private SMManager sm;

    @Before
    public void bind() throws Exception {
        device = DeviceSmService.register();
        Managers.reset(SMManager.class);
        sm = SMManager.getManager(RuntimeEnvironment.getApplication());
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Fails if the call returns normally, and checks the error id if it throws SMException; other
     * exception types escape to the test.
     */
    private static void assertSmError(int errorId, Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (SMException e) {
            assertEquals(errorId, e.getErrorId());
        }
    }

    @Test
    public void sm2AndSm4Keys() throws Exception {
        byte[] pub = sm.genSM2Key(1);
        // 65 bytes, the size of an uncompressed point on a 256-bit curve.
        assertEquals(65, pub.length);
        assertArrayEquals(device.sm2PublicKeys.get(1), pub);
        assertArrayEquals(pub, sm.getSM2PublicKey(1));
        sm.genSM4Key(2);
        assertEquals(16, device.sm4Keys.get(2).length);
        sm.storeSM2PublicKey(3, pub);
        // The private key is read from the stub's slot 1 and written to slot 3, so slot 3 ends up
        // holding the same key pair.
        sm.storeSM2PrivateKey(3, device.sm2PrivateKeys.get(1));
        assertArrayEquals(pub, sm.getSM2PublicKey(3));
        assertArrayEquals(device.sm2PrivateKeys.get(1), device.sm2PrivateKeys.get(3));
        assertSmError(SMException.ERROR_NO_KEY_FOUNDED, () -> sm.getSM2PublicKey(9));
    }

    @Test
    public void sm2AndSm4EncryptDecrypt() throws Exception {
        sm.genSM2Key(1);
        byte[] enc = sm.encryptWithSM2(1, message);
        // The cipher text is a 65-byte point, a 32-byte hash and as many bytes as the message: for
        // the 10-byte "amount=100" that is 107 bytes.
        assertEquals(65 + 32 + message.length, enc.length);
        assertArrayEquals(message, sm.decryptWithSM2(1, enc));

        // GB/T 32907 example: key and plain text 0123456789ABCDEFFEDCBA9876543210
        byte[] block = HexUtil.hexStringToByte("0123456789ABCDEFFEDCBA9876543210");
        // The key is put straight into the stub's slot 2 instead of using genSM4Key, so the result
        // can be compared with a fixed expected block.
        device.sm4Keys.put(2, block);
        byte[] cipher = sm.encryptWithSM4(2, block);
        assertArrayEquals(HexUtil.hexStringToByte("681EDF34D206965E86B3E94F536E4246"), cipher);
        assertArrayEquals(block, sm.decryptWithSM4(2, cipher));
        // The 10-byte message is not a whole 16-byte block, so SM4 refuses it with the encrypt
        // error id.
        assertSmError(SMException.ERROR_ENCRYPT, () -> sm.encryptWithSM4(2, message));
        // Slot 7 never got a key, so decryption reports no key found.
        assertSmError(SMException.ERROR_NO_KEY_FOUNDED, () -> sm.decryptWithSM2(7, enc));
    }

    @Test
    public void sm3Digest() throws Exception {
        SM3Digest bc = new SM3Digest();
        bc.update(message, 0, message.length);
        byte[] expected = new byte[32];
        bc.doFinal(expected, 0);
        // The manager's SM3 result must equal the 32-byte digest BouncyCastle computes for the
        // same bytes.
        assertArrayEquals(expected, sm.digestWithSM3(message));
    }

    @Test
    public void sm2SignAndVerify() throws Exception {
        byte[] pub = sm.genSM2Key(1);
        byte[] signature = sm.signWithSM2(1, ID, message);
        sm.verifySignatureWithSM2(1, ID, message, signature);
        // The same signature checks out both against the slot's key and against the raw public key
        // bytes.
        sm.verifySignatureWithSM2(pub, ID, message, signature);

        // Signing with explicit key bytes copied from slot 1 gives a signature that slot 1
        // accepts.
        byte[] external = sm.signWithSM2(pub, device.sm2PrivateKeys.get(1), ID, message);
        sm.verifySignatureWithSM2(1, ID, message, external);

        byte[] tampered = Arrays.copyOf(message, message.length);
        // Index 7 is the '1' in "amount=100", so the tampered text reads "amount=900".
        tampered[7] = '9';
        assertSmError(SMException.ERROR_VERIFY_SIGNATURE, () -> sm.verifySignatureWithSM2(1, ID, tampered, signature));
        // the signer ID is part of what is signed
        assertSmError(SMException.ERROR_VERIFY_SIGNATURE, () -> sm.verifySignatureWithSM2(pub, "other", message, signature));
    }

    @Test
    public void signatureStore() throws Exception {
        byte[] signature = sm.signWithSM2(sm.genSM2Key(1), device.sm2PrivateKeys.get(1), ID, message);
        sm.storeSMSignature(4, signature);
        assertArrayEquals(signature, device.signatures.get(4));
        assertArrayEquals(signature, sm.getSMSignature(4));
        // Slot 5 was never written, so reading it throws the no-key error id.
        assertFalse(device.signatures.containsKey(5));
        assertSmError(SMException.ERROR_NO_KEY_FOUNDED, () -> sm.getSMSignature(5));
    }
}
