/*
 * Runs every HsmAdvanceManager operation twice: once with the KeyServerService stub registered and
 * marked available, and once with the service marked unavailable, so the manager falls back to the
 * native module shadowed by ShadowHsmNative. Keys, a self-signed CA certificate and PEM wrapping
 * are produced locally with the JCA and BouncyCastle, and the module's output is checked by
 * parsing, verifying or decrypting it with those tools. ShadowSignError swaps in a native signCSR
 * that fails, to cover the native error path.
 */
package com.dralero.dev.hsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralero.dev.keyserver.ObjectProp;
import com.dralero.stubs.KeyServerService;
import com.dralero.stubs.ShadowHsmNative;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;

/** Each job runs through the key server (service registered) and through the native module (no key server). */
@RunWith(RobolectricTestRunner.class)
public class HsmTest {

    /**
     * The server pass comes first and the native pass second, so after a loop server still holds
     * the stub from the first pass, and assertions on server.objects inspect what that pass left
     * behind.
     */
    private static final boolean[] BOTH = {true, false};
    private KeyServerService server;

    /**
     * A new stub is registered only for the server path, but availability is set either way so
     * that the manager built next chooses its path; every call returns a new manager.
     */
    private HsmAdvanceManager hsm(boolean viaServer) {
        if (viaServer) {
            server = KeyServerService.register();
        }
        ShadowServiceManager.setServiceAvailability(KeyServerService.NAME, viaServer);
        return new HsmAdvanceManager(RuntimeEnvironment.getApplication());
    }

    private static KeyPair rsaKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024-bit keys are only used locally for the CA and for injected keys; keys generated by
        // the module itself are larger, as the 256-byte ciphertext in rsaByLabel shows.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * Builds a self-signed certificate: subject and issuer are the same name, the serial is 1,
     * validity runs 86400000 ms (24 hours) from now, and it is signed SHA256withRSA with the CA's
     * own private key.
     */
    private static X509Certificate caCert(KeyPair ca) throws Exception {
        X500Name name = new X500Name("CN=Test CA");
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 86400000L), name, ca.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())));
    }

    private static byte[] pem(String type, byte[] der) {
        // MIME Base64 breaks the body into 76-character lines, which the module must accept as
        // PEM.
        return ("-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der)
                + "\n-----END " + type + "-----\n").getBytes(StandardCharsets.US_ASCII);
    }

    private static X509Certificate cert(byte[] data) throws Exception {
        // CertificateFactory accepts both DER and PEM input, so this parses either output format.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
    }

    @Test
    public void openCloseAndTamper() {
        // The native shadow reports tampering, but on the server path open does not open the
        // native module and isTampered stays false.
        ShadowHsmNative.tampered = true;
        HsmAdvanceManager hsm = hsm(true);
        assertEquals(0, hsm.open());
        assertFalse(ShadowHsmNative.opened);
        assertFalse(hsm.isTampered());
        assertEquals(0, hsm.close());

        hsm = hsm(false);
        assertEquals(0, hsm.open());
        assertTrue(ShadowHsmNative.opened);
        // On the native path isTampered is read again on each call, so clearing the shadow flag
        // makes the next call return false.
        assertTrue(hsm.isTampered());
        ShadowHsmNative.tampered = false;
        assertFalse(hsm.isTampered());
        assertEquals(0, hsm.close());
        assertFalse(ShadowHsmNative.opened);
    }

    @Test
    public void keyPairsAndPrivateKeys() throws Exception {
        // getEncoded on an RSA private key gives PKCS#8 DER, injected once wrapped as PEM and once
        // raw through the overload with label last.
        byte[] key = rsaKeys().getPrivate().getEncoded();
        for (boolean viaServer : BOTH) {
            HsmAdvanceManager hsm = hsm(viaServer);
            assertTrue(hsm.generateKeyPair("k1"));
            assertTrue(hsm.injectPrivateKey("k2", pem("PRIVATE KEY", key), HsmAdvanceManager.FORMAT_PEM));
            assertTrue(hsm.injectPrivateKey(key, "k3"));
            // Labels come back in the order the keys were added.
            assertArrayEquals(new String[] {"k1", "k2", "k3"}, hsm.queryPrivateKeyLabels());
            assertEquals(3, hsm.queryPrivateKeyCount());
            assertTrue(hsm.deletePrivateKey("k3"));
            // Deleting the same label twice fails the second time.
            assertFalse(hsm.deletePrivateKey("k3"));
            assertTrue(hsm.deleteKeyPair("k1"));
            // k2 has no public key: nothing is deleted
            assertFalse(hsm.deleteKeyPair("k2"));
            // Only k2 is left, since k1 and k3 were deleted and k2 was not removed by
            // deleteKeyPair.
            assertEquals(1, hsm.queryPrivateKeyCount());
            assertTrue(hsm.deleteAll());
            assertEquals(0, hsm.queryPrivateKeyCount());
        }
        // After the server pass, the stub's public key store is empty, so deleting k1 and calling
        // deleteAll removed public keys as well as private ones.
        assertTrue(server.objects.get(ObjectProp.TYPE_PUBLICK_KEY).isEmpty());
    }

    @Test
    public void certificates() throws Exception {
        byte[] der = caCert(rsaKeys()).getEncoded();
        for (boolean viaServer : BOTH) {
            HsmAdvanceManager hsm = hsm(viaServer);
            assertTrue(hsm.injectRootCertificate(HsmAdvanceManager.CERT_TYPE_APPROOT, pem("CERTIFICATE", der), "ca", 0));
            assertTrue(hsm.injectPublicKeyCertificate(der, "pk1", "owner", 1));
            // The server path stores the root under root_ca while the native path keeps ca, yet
            // getCertificate and deleteCertificate below find it by ca on both paths.
            assertArrayEquals(new String[] {viaServer ? "root_ca" : "ca"}, hsm.queryCertLabels(HsmAdvanceManager.CERT_TYPE_APPROOT));
            assertEquals(1, hsm.queryCertCount(HsmAdvanceManager.CERT_TYPE_PUBLICKEY));
            // a type the SDK does not know has no labels
            assertNull(hsm.queryCertLabels(9));
            // An unknown type gives a count of 0, not an error.
            assertEquals(0, hsm.queryCertCount(9));
            assertArrayEquals(der, hsm.getCertificate(HsmAdvanceManager.CERT_TYPE_APPROOT, "ca", HsmAdvanceManager.FORMAT_DER));
            // Asking for PEM returns text that parses back to the same DER bytes that were
            // injected.
            byte[] asPem = hsm.getCertificate(HsmAdvanceManager.CERT_TYPE_PUBLICKEY, "pk1", HsmAdvanceManager.FORMAT_PEM);
            assertTrue(new String(asPem, StandardCharsets.US_ASCII).startsWith("-----BEGIN CERTIFICATE-----\n"));
            assertArrayEquals(der, cert(asPem).getEncoded());
            assertTrue(hsm.deleteCertificate(HsmAdvanceManager.CERT_TYPE_APPROOT, "ca"));
            assertNull(hsm.getCertificate(HsmAdvanceManager.CERT_TYPE_APPROOT, "ca", HsmAdvanceManager.FORMAT_DER));
            // After deletion the certificate can no longer be read and the count drops to 0.
            assertEquals(0, hsm.queryCertCount(HsmAdvanceManager.CERT_TYPE_APPROOT));
        }
        // The server stub keeps the public-key certificate under the label with a pubk_ prefix.
        assertTrue(server.objects.get(ObjectProp.TYPE_CERT).containsKey("pubk_pk1"));
    }

    @Test
    public void csrGenerateAndSign() throws Exception {
        KeyPair ca = rsaKeys();
        X509Certificate caCert = caCert(ca);
        for (boolean viaServer : BOTH) {
            HsmAdvanceManager hsm = hsm(viaServer);
            assertTrue(hsm.generateKeyPair("dev"));
            // The second argument becomes the CN of the request subject, as the parsed CSR shows.
            byte[] csr = hsm.generateCSR("dev", "pos01");
            assertEquals(new X500Name("CN=pos01"), new PKCS10CertificationRequest(csr).getSubject());

            // The CA private key is passed as PKCS#8 DER and the CA certificate as DER; the result
            // must verify under the CA public key and name the CA as its issuer.
            byte[] signed = hsm.signCSR(csr, ca.getPrivate().getEncoded(), caCert.getEncoded());
            X509Certificate cert = cert(signed);
            cert.verify(ca.getPublic());
            assertEquals(caCert.getSubjectX500Principal(), cert.getIssuerX500Principal());
            // the certificate holds the module's key: what it encrypts, "dev" decrypts
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
            assertArrayEquals(new byte[] {1, 2, 3}, hsm.doRSADecrypt("dev", cipher.doFinal(new byte[] {1, 2, 3})));
        }
    }

    @Test
    public void rsaByLabel() {
        byte[] data = "session key".getBytes(StandardCharsets.US_ASCII);
        for (boolean viaServer : BOTH) {
            HsmAdvanceManager hsm = hsm(viaServer);
            assertTrue(hsm.generateKeyPair("k"));
            byte[] enc = hsm.doRSAEncrypt("k", data);
            // 256 bytes of ciphertext means a 2048-bit modulus for keys the module generates.
            assertEquals(256, enc.length);
            assertArrayEquals(data, hsm.doRSADecrypt("k", enc));
            // An unknown label gives null instead of throwing.
            assertNull(hsm.doRSAEncrypt("none", data));
        }
    }

    @Test
    public void random() {
        for (boolean viaServer : BOTH) {
            HsmAdvanceManager hsm = hsm(viaServer);
            byte[] random = hsm.getRandom(16);
            assertEquals(16, random.length);
            // Two 16-byte draws matching would have a chance of 2^-128, so equal output means the
            // source is not random.
            assertFalse(Arrays.equals(random, hsm.getRandom(16)));
        }
    }

    /** The native module refusing a CSR signing with an error code other than -1. */
    @Implements(className = "com.dralero.dev.hsm.HsmNative", isInAndroidSdk = false)
    public static class ShadowSignError extends ShadowHsmNative {
        @Implementation
        protected static int signCSR(byte[] csr, int csrLen, byte[] privateKey, int privateKeyLen, byte[] signerCert, int signerCertLen, byte[] out, int outLen) {
            return -2;
        }
    }

    @Test
    @Config(shadows = ShadowSignError.class)
    public void nativeSignErrorGivesNull() {
        // The native path is forced, and the -2 code must still give null, so null is returned for
        // errors other than -1 as well.
        assertNull(hsm(false).signCSR(new byte[] {1}, new byte[] {2}, new byte[] {3}));
    }
}
