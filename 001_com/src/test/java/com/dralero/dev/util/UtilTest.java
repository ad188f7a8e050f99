package com.dralero.dev.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Base64;

import com.dralero.dev.util.cert.X509CertUtil;
import com.dralero.stubs.UsbService;
import com.telradex.TelraDex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static final String CERT = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBfTCCASOgAwIBAgIUes4TuZ7dODN85GwnQc9bvY0ZcUUwCgYIKoZIzj0EAwIw\n"
            + "EzERMA8GA1UEAwwIdGVybWluYWwwIBcNMjYxMjE0MTgxOTIxWhgPMjEyNjExMjAx\n"
            + "ODE5MjFaMBMxETAPBgNVBAMMCHRlcm1pbmFsMFkwEwYHKoZIzj0CAQYIKoZIzj0D\n"
            + "AQcDQgAE7fUlpTMmvrIaIddU+4084v4vaUeV0HFT5BP0GlbnhqWeLn4VppEJsHRt\n"
            + "3IWMLJw/6tTGjwHR1cvXflUCEJUrfKNTMFEwHQYDVR0OBBYEFP/Nbl/m+/owJwoB\n"
            + "no6KNWTpid5UMB8GA1UdIwQYMBaAFP/Nbl/m+/owJwoBno6KNWTpid5UMA8GA1Ud\n"
            + "EwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgSrWVELlaafwGw/9qrRAmzVku\n"
            + "N3AqWaEefRxbZQOJuTgCIQDHO+w+tjGKhfgBRyn5zrUCGnFEH7qiRRm1W2QlENpd\n"
            + "GA==\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void rsaKeysSignAndCrypt() throws Exception {
        KeyPair pair = RsaUtil.generateRSAKeyPair("RSA", 1024);
        PublicKey pub = RsaUtil.getPublicKey(pair.getPublic().getEncoded());
        RSAPublicKey rsa = (RSAPublicKey) pub;
        assertEquals(pub, RsaUtil.getPublicKey(rsa.getModulus().toString(16), rsa.getPublicExponent().toString(16)));
        assertEquals(pair.getPrivate(), RsaUtil.getPrivateKey(
                Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT)));
        byte[] data = "pay 100".getBytes();
        byte[] sign = RsaUtil.signWithPrivateKey(data, pair.getPrivate(), RsaUtil.SHA256WITHRSA);
        assertTrue(RsaUtil.verifyByPublic(data, sign, pub));
        assertFalse(RsaUtil.verifyByPublic("pay 999".getBytes(), sign, pub));
        byte[] cipher = RsaUtil.encryptByPublicKey(data, pub);
        assertArrayEquals(data, RsaUtil.decryptPrivateKey(cipher, pair.getPrivate(), RsaUtil.RSA_PADDING));
        cipher = RsaUtil.encryptByPrivateKey(data, RsaUtil.parsePrivateKey(pair.getPrivate().getEncoded()), RsaUtil.RSA_PADDING);
        assertArrayEquals(data, RsaUtil.decryptByPublicKey(cipher, RsaUtil.parsePublickKey(pub.getEncoded())));
        // more than one 245-byte block with a 2048-bit key
        KeyPair big = RsaUtil.generateRSAKeyPair("RSA", 2048);
        byte[] longData = new byte[600];
        Arrays.fill(longData, (byte) 7);
        cipher = RsaUtil.encryptByPublicKey(longData, big.getPublic());
        assertArrayEquals(longData, RsaUtil.decryptPrivateKey(cipher, big.getPrivate(), RsaUtil.RSA_PADDING));
        cipher = RsaUtil.encryptByPrivateKey(longData, big.getPrivate(), RsaUtil.RSA_PADDING);
        assertArrayEquals(longData, RsaUtil.decryptByPublicKey(cipher, big.getPublic()));
        // failures come back as null
        assertNull(RsaUtil.signWithPrivateKey(data, pair.getPrivate(), "NoSuchAlgo"));
        assertNull(RsaUtil.generateRSAKeyPair("NoSuchAlgo", 1024));
    }

    @Test
    public void shaOfFilePrefixesAndFiles() throws Exception {
        byte[] content = new byte[3 * 1024 * 1024 + 5];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);
        File file = File.createTempFile("sha", ".bin");
        Files.write(file.toPath(), content);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (int length : new int[]{2 * 1024 * 1024, 1500000, content.length + 10}) {
            md.update(content, 0, Math.min(length, content.length));
            byte[] prefix = md.digest();
            assertArrayEquals(prefix, SHAUtil.sha256WithFile(file.getPath(), length));
            assertArrayEquals(prefix, SHAUtil.hash(file.getPath(), length));
        }
        md.update(content, 0, 2 * 1024 * 1024);
        md.update(new byte[]{9});
        assertArrayEquals(md.digest(), SHAUtil.sha256WithFile(file.getPath(), 2 * 1024 * 1024, new byte[]{9}));
        md.update(content);
        md.update(content);
        assertArrayEquals(md.digest(), SHAUtil.sha256WithFiles("SHA-256", file.getPath(), file.getPath()));
        assertArrayEquals(md.digest(content), SHAUtil.sha256(content));

        KeyPair pair = RsaUtil.generateRSAKeyPair("RSA", 1024);
        byte[] rsa = SHAUtil.sha256WithRSA(content, pair.getPublic());
        assertArrayEquals(md.digest(content), RsaUtil.decryptPrivateKey(rsa, pair.getPrivate(), RsaUtil.RSA_PADDING));
        file.delete();
    }

    @Test
    public void pemRoundTrip() throws Exception {
        byte[] der = X509CertUtil.readFromPem(CERT);
        X509Certificate cert = X509CertUtil.getCert(der);
        assertEquals("CN=terminal", cert.getSubjectX500Principal().getName());
        assertArrayEquals(der, X509CertUtil.readFromPem(X509CertUtil.convertToPem(cert)));
        PublicKey key = X509CertUtil.getPubKey(der);
        String pem = X509CertUtil.convertToPem(key);
        assertTrue(pem.startsWith("-----BEGIN PUBLIC KEY-----"));
        assertArrayEquals(key.getEncoded(), X509CertUtil.readFromPem(pem));
        KeyPair pair = RsaUtil.generateRSAKeyPair("RSA", 1024);
        pem = X509CertUtil.convertToPem(pair.getPrivate());
        assertTrue(pem.startsWith("-----BEGIN PRIVATE KEY-----"));
        assertArrayEquals(pair.getPrivate().getEncoded(), X509CertUtil.readFromPem(pem));
    }

    @Test
    public void nfcUidFromTheTerminalsM1Extras() {
        Bundle extras = new Bundle();
        // ATQA 0x44 0x00 (7-byte UID), SAK 0x08, then the UID
        extras.putByteArray("m1_reset", new byte[]{0x00, 0x44, 0x08, 1, 2, 3, 4, 5, 6, 7});
        Tag tag = Tag.createMockTag(new byte[]{9, 9, 9, 9}, new int[]{8}, new Bundle[]{extras}, 0);
        ShadowBuild.setManufacturer("Other");
        assertArrayEquals(new byte[]{9, 9, 9, 9}, CtNFCCompactUtil.getM1AndTypeAUid(tag));
        ShadowBuild.setManufacturer("Dralero");
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7}, CtNFCCompactUtil.getM1AndTypeAUid(tag));
        // 0xC0: no UID size
        extras.putByteArray("m1_reset", new byte[]{0x00, (byte) 0xC4, 0x08, 1, 2, 3, 4});
        assertNull(CtNFCCompactUtil.getM1AndTypeAUid(
                Tag.createMockTag(new byte[]{9}, new int[]{8}, new Bundle[]{extras}, 0)));
    }

    @Test
    public void imeiAndUsbGrant() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf(context.getSystemService(android.telephony.TelephonyManager.class)).setImei("860000000000017");
        assertEquals("860000000000017", SimStatusUtil.getImei(context));

        UsbService usb = UsbService.register();
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/004", 0x1234, 0x5678, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        USBGrantPermissionHelper.grantUsbDevice(context, device);
        USBGrantPermissionHelper.grantUsbDevice(device, 10123);
        assertEquals(Arrays.asList("/dev/bus/usb/001/004:" + context.getApplicationInfo().uid,
                "/dev/bus/usb/001/004:10123"), usb.grants);
    }

    @Test
    public void telraDexNamesCodesAndNeedsItsLibrary() throws Exception {
        TelraDex dex = new TelraDex(context);
        assertEquals("QR_CODE", dex.getCodeFormat(0x0022));
        assertEquals("Other", dex.getCodeFormat(0));
        assertFalse(dex.load("/no/such/libbc-jni.so"));
        // absent by name, or present but not a library
        assertFalse(dex.load(null));
        File junk = File.createTempFile("libbc-jni", ".so");
        assertFalse(dex.load(junk.getPath()));
        junk.delete();
    }
}
