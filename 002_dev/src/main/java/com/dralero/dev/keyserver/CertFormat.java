package com.dralero.dev.keyserver;

/**
 * 证书格式常量
 *
 */
public class CertFormat {
    /**
     * pem格式证书
     */
    public static final int OBJECT_DATA_TYPE_PEM = 0;
    /**
     * der格式证书
     */
    public static final int OBJECT_DATA_TYPE_DER = 1;
    /**
     * p7b格式证书
     */
    public static final int OBJECT_DATA_TYPE_P7B = 2;
    /**
     * P12 / PFX 格式证书
     */
    public static final int OBJECT_DATA_TYPE_PFX = 3;
}
