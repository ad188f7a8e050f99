/*
 * Computes SHA-256 digests of byte arrays and of leading bytes of a file, with or without extra
 * bytes added after the file data. It also computes one digest over several whole files with an
 * algorithm the caller names. The file methods read through a 1 MiB buffer and cut the last read
 * short, so at most the requested number of leading bytes is hashed. sha256WithRSA passes the
 * sha256 result to RsaUtil.encryptByPublicKey, so it returns null whenever that call fails.
 */
package com.dralero.dev.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class SHAUtil {

    /**
     * SHA摘要
     * 
     * @param info
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static byte[] sha256(byte[] info) throws NoSuchAlgorithmException {

        // 摘要算法
        MessageDigest mda = MessageDigest.getInstance("SHA-256");
        mda.update(info);
        // 摘要值
        return mda.digest();
    }

    /**
     * 计算文件SHA256
     * 
     * @param filePath
     * @param sign
     * @return
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static byte[] sha256WithFile(String filePath, long sign) throws NoSuchAlgorithmException, IOException {

        MessageDigest mda = MessageDigest.getInstance("SHA-256");
        FileInputStream fis = new FileInputStream(filePath);
        byte[] buffer = new byte[1024*1024];
        long readTotalLength = 0;
        int readLength;
        while ((readLength = fis.read(buffer)) != -1) {
            // Keeps the total from passing sign. Example: with sign = 1,500,000 and 1 MiB reads,
            // the first read hashes 1,048,576 bytes and the second only 451,424.
            if ((readTotalLength + readLength) > sign) {
                readLength = (int) (sign - readTotalLength);
            }
            mda.update(buffer, 0, readLength);
            readTotalLength += readLength;
            // Stops once the limit is reached. A file shorter than sign ends the loop at end of
            // file with the whole file hashed. A sign of 0 hashes nothing and gives the digest of
            // empty input.
            if (readTotalLength == sign) {
                break;
            }
        }

        // 摘要值
        return mda.digest();
    }

    /**
     * 计算文件SHA256
     * 
     * @param filePath
     * @param sign
     * @param info
     * @return
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static byte[] sha256WithFile(String filePath, long sign, byte[] info)
            throws NoSuchAlgorithmException, IOException {

        MessageDigest mda = MessageDigest.getInstance("SHA-256");
        FileInputStream fis = new FileInputStream(filePath);
        byte[] buffer = new byte[1024*1024];
        long readTotalLength = 0;
        int readLength;
        while ((readLength = fis.read(buffer)) != -1) {
            if ((readTotalLength + readLength) > sign) {
                readLength = (int) (sign - readTotalLength);
            }
            mda.update(buffer, 0, readLength);
            readTotalLength += readLength;
            if (readTotalLength == sign) {
                break;
            }
        }

        // The extra bytes are hashed after the file prefix, so the digest covers the prefix
        // followed by info. A null info adds nothing.
        if (info != null) {
            mda.update(info);
        }
        // 摘要值
        return mda.digest();
    }


    /**
     * 计算文件哈希
     * 
     * @param file
     * @param signsize
     * @return
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static byte[] hash(String file, int signsize) throws NoSuchAlgorithmException, IOException {
        MessageDigest mda = MessageDigest.getInstance("SHA-256");
        FileInputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[1024 * 1024];
        int readLength;
        int totalLength = 0;
        while ((readLength = fis.read(buffer)) != -1) {
            // Uses the same clamp as sha256WithFile, but the counters are ints, so signsize and
            // the hashed length stay within int range.
            if (totalLength + readLength > signsize) {
                readLength = signsize - totalLength;
            }
            mda.update(buffer, 0, readLength);
            totalLength += readLength;
            if (totalLength == signsize) {
                break;
            }
        }
        return mda.digest();
    }

    /**
     * Hashes first, then encrypts the 32-byte digest with the default PKCS#1 padding. Thirty-two
     * bytes is under the 245-byte chunk limit, so it is encrypted as one block.
     */
    public static byte[] sha256WithRSA(byte[] info, PublicKey publicKey) throws Exception {
        info = sha256(info);
        return RsaUtil.encryptByPublicKey(info, publicKey);
    }

    /**
     * 计算文件SHA
     * 
     * @param algorithm
     * @param filePath
     * @return
     * @throws Exception
     */
    public static byte[] sha256WithFiles(String algorithm, String... filePath) throws Exception {
        MessageDigest mda = MessageDigest.getInstance(algorithm);
        // Files are hashed in argument order into a single digest, so the result equals the digest
        // of their concatenation. With no paths, the result is the digest of empty input.
        for (String element : filePath) {

            FileInputStream fis = new FileInputStream(element);
            byte[] buffer = new byte[1024*1024];
            int readLength;
            while ((readLength = fis.read(buffer)) != -1) {
                mda.update(buffer, 0, readLength);
            }
        }
        // 摘要值
        return mda.digest();
    }

}
