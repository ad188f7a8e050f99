/*
 * Parses certificate data into X509Certificate objects with the JDK's X.509 CertificateFactory,
 * and converts keys and certificates between their binary encodings and PEM text using
 * BouncyCastle's PEM writer and reader. The byte-array getCert overload wraps the bytes in a
 * stream and delegates to the stream overload, and getPubKey builds on that. Each typed
 * convertToPem overload passes a PEM label and the object's getEncoded bytes to the generic (type,
 * bytes) overload.
 */
package com.dralero.dev.util.cert;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

public class X509CertUtil {

    public static X509Certificate getCert(byte[] cert) throws CertificateException {

        return getCert(new ByteArrayInputStream(cert));
    }

    /**
     * Reads one certificate from the stream with a new factory on every call; malformed input
     * surfaces as CertificateException.
     */
    public static X509Certificate getCert(InputStream in) throws CertificateException {

        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        Certificate cert = certFactory.generateCertificate(in);
        // The cast holds because a factory created for "X.509" yields X509Certificate instances.
        return (X509Certificate) cert;
    }

    public static PublicKey getPubKey(byte[] cert) throws CertificateException {

        return getCert(cert).getPublicKey();
    }

    /**
     * 将公钥对象转换成PEM形式编码的字符串 
     * @param publicKey 要转换的公钥对象 
     * @return PEM形式编码的公钥字符串 
     * @throws Exception 
     */ 
    public static String convertToPem(PublicKey publicKey)throws Exception{
        return convertToPem("PUBLIC KEY", publicKey.getEncoded());
    }
     
    /**
     * 将私钥对象转换成PEM形式编码字符串
     * @param privateKey 要转换的私钥对象
     * @return PEM形式编码的私钥字符串
     * @throws Exception
     */
    public static String convertToPem(PrivateKey privateKey)throws Exception{
        return convertToPem("PRIVATE KEY", privateKey.getEncoded());
    }
     
    /**
     * 将字节流按照PEM形式编码为字符串
     * @param type PEM类型
     * @param encode 要转换的字节流
     * @return 按照PEM形式编码的字符串
     * @throws Exception
     */
    public static String convertToPem(String type, byte[] encode) throws Exception{
        // The output is a BEGIN line carrying the given type, the Base64 body, and a matching END
        // line.
        StringWriter sw = new StringWriter();
        PemWriter writer = new PemWriter(sw);
        writer.writeObject(new PemObject(type, encode));
        // flush must come before toString so that buffered text reaches the StringWriter.
        writer.flush();
        writer.close();
        return sw.toString();
    }
     
    /** 
     * 将证书对象转换成PEM形式编码字符串
     * @param certificate 证书对象
     * @return PEM形式编码字符串
     * @throws Exception 
     */
    public static String convertToPem(Certificate certificate)throws Exception{
        return convertToPem("CERTIFICATE", certificate.getEncoded());
    }
     
    /**
     * 从pem编码的字符串中读取出其原始的字节流
     * @param pem pem编码的字符串
     * @return 原始字节流
     * @throws Exception
     */
    public static byte[] readFromPem(String pem) throws Exception{
        // Only the first PEM block is read, and its label is not checked; readPemObject returns
        // null when the text holds no block, so getContent then throws a NullPointerException.
        PemReader reader = new PemReader(new StringReader(pem));
        return reader.readPemObject().getContent();
    }
}
