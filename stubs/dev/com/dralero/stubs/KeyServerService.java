// Stands in for the terminal's device service "com_dralero_dev_keyserver" (the key server: keys and certificates by label).
package com.dralero.stubs;

import com.dralero.dev.keyserver.CertItem;
import com.dralero.dev.keyserver.IKeyStoreBinderNew;
import com.dralero.dev.keyserver.ObjectProp;
import com.dralero.dev.keyserver.SubjectNames;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * 密钥服务替身: 按类型 (ObjectProp.TYPE_*) 和标签保存对象; RSA 密钥对由 JDK 生成 (私钥 PKCS#8、公钥 X.509 DER),
 * CSR 和证书签发用 BouncyCastle. 成功返回 0.
 */
public class KeyServerService extends IKeyStoreBinderNew.Stub {

    public static final String NAME = "com_dralero_dev_keyserver";

    public final List<Map<String, CertItem>> objects = List.of(new TreeMap<>(), new TreeMap<>(), new TreeMap<>());

    public static KeyServerService register() {
        KeyServerService service = new KeyServerService();
        ShadowServiceManager.addBinderService(NAME, IKeyStoreBinderNew.class, service);
        return service;
    }

    /** PEM 或 DER 输入都转成 DER */
    static byte[] der(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("-----")) {
            return data;
        }
        return Base64.getMimeDecoder().decode(text.replaceAll("-----[^-]+-----", ""));
    }

    private byte[] contents(int type, String label) {
        CertItem item = objects.get(type).get(label);
        return item == null ? null : der(item.getContens());
    }

    private PrivateKey privateKey(byte[] key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der(key)));
    }

    private PublicKey publicKey(String label) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(contents(ObjectProp.TYPE_PUBLICK_KEY, label)));
    }

    @Override
    public int saveObject(ObjectProp objProp, CertItem certItem) {
        objects.get(objProp.getType()).put(objProp.getLabel(), certItem);
        return 0;
    }

    @Override
    public int saveObject2(ObjectProp objProp, String pri, int type) {
        return -1;
    }

    @Override
    public CertItem loadObject(ObjectProp objProp, int policy) {
        CertItem stored = objects.get(objProp.getType()).get(objProp.getLabel());
        if (stored == null || objProp.getType() != ObjectProp.TYPE_CERT) {
            return stored;
        }
        try {
            byte[] cert = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der(stored.getContens()))).getEncoded();
            CertItem item = new CertItem();
            item.setType(policy);
            item.setContens(policy != 0 ? cert : ("-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(cert)
                    + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int deleteObject(ObjectProp objProp) {
        return objects.get(objProp.getType()).remove(objProp.getLabel()) != null ? 0 : -1;
    }

    @Override
    public int deleteAll() {
        objects.forEach(Map::clear);
        return 0;
    }

    @Override
    public byte[] encryptData(CertItem certItem, int alg, byte[] input) {
        return null;
    }

    @Override
    public byte[] decryptData(CertItem certItem, int alg, byte[] input) {
        return null;
    }

    @Override
    public byte[] encrptDataByLabel(String label, int alg, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(label));
            return cipher.doFinal(input);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] decrptDataByLable(String label, int alg, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey(contents(ObjectProp.TYPE_PRIVATE_KEY, label)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int genKeyPair(String label, int keyLen) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keyLen);
            KeyPair pair = generator.generateKeyPair();
            int[] types = {ObjectProp.TYPE_PRIVATE_KEY, ObjectProp.TYPE_PUBLICK_KEY};
            byte[][] keys = {pair.getPrivate().getEncoded(), pair.getPublic().getEncoded()};
            for (int i = 0; i < 2; i++) {
                CertItem item = new CertItem();
                item.setContens(keys[i]);
                item.setType(1);
                objects.get(types[i]).put(label, item);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public byte[] genCsr(String label, SubjectNames subjectNames) {
        try {
            return new JcaPKCS10CertificationRequestBuilder(new X500Name(subjectNames.getDn()), publicKey(label))
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(privateKey(contents(ObjectProp.TYPE_PRIVATE_KEY, label))))
                    .getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    /** 按前缀筛选证书标签; 未知证书类型的前缀为 null, 没有标签 */
    @Override
    public String[] queryCertLabels(String match) {
        return match == null ? null : objects.get(ObjectProp.TYPE_CERT).keySet().stream().filter(l -> l.startsWith(match)).toArray(String[]::new);
    }

    @Override
    public String[] queryPrivateKeyLabels() {
        return objects.get(ObjectProp.TYPE_PRIVATE_KEY).keySet().toArray(new String[0]);
    }

    /** 用签发者证书和私钥为一个签名有效的 CSR 签发一年期证书 (DER) */
    @Override
    public byte[] signCsr(byte[] csr, byte[] signCert, byte[] pri) {
        try {
            JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(new PKCS10CertificationRequest(der(csr)));
            if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getPublicKey()))) {
                return null;
            }
            X509Certificate issuer = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der(signCert)));
            long now = System.currentTimeMillis();
            return new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(now), new Date(now),
                    new Date(now + 365L * 24 * 3600 * 1000), request.getSubject(), request.getPublicKey())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(privateKey(pri))).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] selfSign(String label, SubjectNames subjectNames) {
        return null;
    }
}
