/*
 * Tests RsaManager against a DeviceRsaService stub that keeps public keys and signatures by slot
 * number. Keys are generated or stored in a slot, then read back, used for encryption, decryption
 * and signing, and compared with the stub's maps. Failures come back as RSAException, and
 * assertRsaError checks their error id.
 */
package com.dralero.dev.rsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralero.dev.error.RSAException;
import com.dralero.stubs.DeviceRsaService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

@RunWith(RobolectricTestRunner.class)
public class RsaTest {

    private DeviceRsaService device;
    private RsaManager rsa;

    @Before
    public void bind() throws Exception {
        device = DeviceRsaService.register();
        Managers.reset(RsaManager.class);
        rsa = RsaManager.getManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, so lambdas calling RsaManager can be
     * passed directly.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if call throws RSAException with errorId. The AssertionError from fail() is not
     * an RSAException, so it propagates; any other exception also escapes and fails the test.
     */
    private static void assertRsaError(int errorId, Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (RSAException e) {
            assertEquals(errorId, e.getErrorId());
        }
    }

    @Test
    public void keysAndSignaturesInSlots() throws Exception {
        byte[] pub = rsa.genRSAKey(1, "RSA", 1024);
        // genRSAKey returns exactly the encoded public key the stub keeps for slot 1.
        assertArrayEquals(device.publicKeys.get(1).getEncoded(), pub);
        assertArrayEquals(pub, rsa.getRSAPubkey(1));
        rsa.storeRSAPublicKey(2, pub);
        assertArrayEquals(pub, device.publicKeys.get(2).getEncoded());
        assertArrayEquals(pub, rsa.getRSAPubkey(2));
        byte[] signature = {1, 2, 3};
        rsa.storeRSASignature(3, signature);
        assertArrayEquals(signature, device.signatures.get(3));
        assertArrayEquals(signature, rsa.getRSASignature(3));
        // Slot 9 was never filled, so reading its key reports ERROR_NO_KEY_FOUNDED.
        assertRsaError(RSAException.ERROR_NO_KEY_FOUNDED, () -> rsa.getRSAPubkey(9));
    }

    @Test
    public void encryptDecryptRoundTrip() throws Exception {
        rsa.genRSAKey(1, "RSA", 1024);
        byte[] plain = "PIN block".getBytes(StandardCharsets.US_ASCII);
        byte[] enc = rsa.encryptWithRSA(1, plain);
        // A 1024-bit modulus gives one 128-byte ciphertext block.
        assertEquals(128, enc.length);
        assertArrayEquals(plain, rsa.decryptWithRSA(1, enc));
        // a slot with only a stored public key cannot decrypt
        rsa.storeRSAPublicKey(2, rsa.getRSAPubkey(1));
        assertRsaError(RSAException.ERROR_NO_KEY_FOUNDED, () -> rsa.decryptWithRSA(2, enc));
    }

    @Test
    public void signAndVerify() throws Exception {
        byte[] pub = rsa.genRSAKey(1, "RSA", 1024);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("amount=100".getBytes(StandardCharsets.US_ASCII));
        byte[] signature = rsa.signWithRSA(1, hash);
        // NONEwithRSA verifies the 32 hash bytes as given, without hashing again, so signWithRSA
        // must sign the input hash directly.
        Signature jdk = Signature.getInstance("NONEwithRSA");
        jdk.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pub)));
        jdk.update(hash);
        assertTrue(jdk.verify(signature));
        rsa.verifySignatureWithRSA(1, hash, signature);

        byte[] tampered = MessageDigest.getInstance("SHA-256").digest("amount=900".getBytes(StandardCharsets.US_ASCII));
        try {
            rsa.verifySignatureWithRSA(1, tampered, signature);
            fail();
        } catch (RSAException e) {
            assertEquals(RSAException.ERROR_VERIFY_SIGNATURE, e.getErrorId());
            // The reason text is compared verbatim, so any change to its wording breaks this test.
            assertEquals("RSA加解密存储错误:验证签名失败", e.getErrorReason());
        }
    }
}
