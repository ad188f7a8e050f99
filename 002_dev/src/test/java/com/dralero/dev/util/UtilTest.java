/*
 * Tests the static helpers in RsaUtil, SHAUtil, SimStatusUtil and USBGrantPermissionHelper
 * directly, with JDK crypto and Robolectric shadows as the reference. RSA keys are rebuilt from
 * encoded, hex and Base64 forms and used for round trips in both directions. File hashes are
 * compared with a MessageDigest fed the same bytes. The IMEI and USB grant helpers run against a
 * shadowed TelephonyManager and a UsbService stub.
 */
package com.dralero.dev.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.dralero.stubs.UsbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rsaKeysSignAndCrypt() throws Exception {
        KeyPair pair = RsaUtil.generateRSAKeyPair("RSA", 1024);
        PublicKey pub = RsaUtil.getPublicKey(pair.getPublic().getEncoded());
        RSAPublicKey rsa = (RSAPublicKey) pub;
        // Rebuilding the key from the hex modulus and exponent gives a key equal to the decoded
        // one.
        assertEquals(pub, RsaUtil.getPublicKey(rsa.getModulus().toString(16), rsa.getPublicExponent().toString(16)));
        assertEquals(pair.getPrivate(), RsaUtil.getPrivateKey(
                Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT)));
        byte[] data = "pay 100".getBytes();
        byte[] sign = RsaUtil.signWithPrivateKey(data, pair.getPrivate(), RsaUtil.SHA256WITHRSA);
        assertTrue(RsaUtil.verifyByPublic(data, sign, pub));
        // Altered data makes verifyByPublic return false rather than throw.
        assertFalse(RsaUtil.verifyByPublic("pay 999".getBytes(), sign, pub));
        byte[] cipher = RsaUtil.encryptByPublicKey(data, pub);
        assertArrayEquals(data, RsaUtil.decryptPrivateKey(cipher, pair.getPrivate(), RsaUtil.RSA_PADDING));
        // Encrypting with the private key pairs with decrypting by the public key, the reverse of
        // the round trip above.
        cipher = RsaUtil.encryptByPrivateKey(data, RsaUtil.parsePrivateKey(pair.getPrivate().getEncoded()), RsaUtil.RSA_PADDING);
        assertArrayEquals(data, RsaUtil.decryptByPublicKey(cipher, RsaUtil.parsePublickKey(pub.getEncoded())));
    }

    @Test
    public void rsaCryptsDataLongerThanOneBlock() throws Exception {
        KeyPair pair = RsaUtil.generateRSAKeyPair("RSA", 2048);
        byte[] data = new byte[500];
        Arrays.fill(data, (byte) 7);
        byte[] cipher = RsaUtil.encryptByPublicKey(data, pair.getPublic());
        // 500 bytes do not fit one RSA block, so the data is split into three blocks, each giving
        // 256 bytes of ciphertext for a 2048-bit key.
        assertEquals(3 * 256, cipher.length);
        assertArrayEquals(data, RsaUtil.decryptPrivateKey(cipher, pair.getPrivate(), RsaUtil.RSA_PADDING));
    }

    @Test
    public void shaOfFilePrefixesAndFiles() throws Exception {
        // Just over 3 MiB, so the lengths below cover exactly 2 MiB, an uneven 1500000, and more
        // than the file holds.
        byte[] content = new byte[3 * 1024 * 1024 + 5];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);
        File file = File.createTempFile("sha", ".bin");
        Files.write(file.toPath(), content);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // A length past the end of the file must hash the whole file, which is why the reference
        // uses Math.min.
        for (int length : new int[]{2 * 1024 * 1024, 1500000, content.length + 10}) {
            md.update(content, 0, Math.min(length, content.length));
            // digest() also resets md, so every iteration and the steps after the loop start from
            // an empty hash.
            byte[] prefix = md.digest();
            assertArrayEquals(prefix, SHAUtil.sha256WithFile(file.getPath(), length));
            assertArrayEquals(prefix, SHAUtil.hash(file.getPath(), length));
        }
        md.update(content, 0, 2 * 1024 * 1024);
        md.update(new byte[]{9});
        // The extra byte array is hashed after the 2 MiB prefix.
        assertArrayEquals(md.digest(), SHAUtil.sha256WithFile(file.getPath(), 2 * 1024 * 1024, new byte[]{9}));
        md.update(content);
        md.update(content);
        // Both paths are hashed as one stream, in argument order.
        assertArrayEquals(md.digest(), SHAUtil.sha256WithFiles("SHA-256", file.getPath(), file.getPath()));
        assertArrayEquals(md.digest(content), SHAUtil.sha256(content));

        KeyPair pair = RsaUtil.generateRSAKeyPair("RSA", 1024);
        // The result decrypts to the plain SHA-256 of content, so sha256WithRSA hashes first and
        // then encrypts the digest with the public key.
        byte[] rsa = SHAUtil.sha256WithRSA(content, pair.getPublic());
        assertArrayEquals(md.digest(content), RsaUtil.decryptPrivateKey(rsa, pair.getPrivate(), RsaUtil.RSA_PADDING));
        file.delete();
    }

    @Test
    public void imeiAndUsbGrant() throws Exception {
        // READ_PHONE_STATE is granted first, since getImei reads from the shadowed
        // TelephonyManager.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf(context.getSystemService(TelephonyManager.class)).setImei("860000000000017");
        assertEquals("860000000000017", SimStatusUtil.getImei(context));

        UsbService usb = UsbService.register();
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/004", 0x1234, 0x5678, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[0], null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // Each overload records path:uid: the context's application uid, then the explicit uid,
        // then the process uid, in call order.
        USBGrantPermissionHelper.grantUsbDevice(context, device);
        USBGrantPermissionHelper.grantUsbDevice(device, 10123);
        USBGrantPermissionHelper.grantUsbDevice(device);
        assertEquals(Arrays.asList("/dev/bus/usb/001/004:" + context.getApplicationInfo().uid,
                "/dev/bus/usb/001/004:10123", "/dev/bus/usb/001/004:" + Process.myUid()), usb.grants);
    }
}
