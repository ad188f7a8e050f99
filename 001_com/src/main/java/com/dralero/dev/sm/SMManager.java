package com.dralero.dev.sm;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

/**
 * The binder name and service name used to reach the SM service; SM calls are served under the PIN
 * pad service name rather than a service of their own.
 */
@DeviceName(
        bName = "dralero_device_soft_sm",
        sName = "DevicePinPadService"
)
public class SMManager extends AbstractDeviceManager {

    /**
     * Shared instance for getManager; the context of the first call is the one kept, and later
     * calls get the same object whatever context they pass.
     */
    private static SMManager mInstance;
    /**
     * Set only in onServiceStart; every operation below calls through it.
     */
    private ISmService mService;

    /**
     * The constructor is public, so an instance built directly is separate from the shared one
     * that getManager returns.
     */
    public SMManager(Context context) throws DeviceBaseException {
        super(context);
    }

    /**
     * The first call creates the manager with its context; every later call returns that same
     * instance.
     */
    public static SMManager getManager(Context context) throws DeviceBaseException {
        if (mInstance == null) mInstance = new SMManager(context);
        return mInstance;
    }

    /**
     * SM2密钥类型
     */
    private static final byte KEY_TYPE_SM2_PUBK = 0x01;
    private static final byte KEY_TYPE_SM2_PRIK = 0x02;
    /**
     * SM4密钥类型
     */
    private static final byte KEY_TYPE_SM4_KEY = 0x03;

    /**
     * Signatures go through the same storeKey call as keys and are set apart only by this tag.
     */
    private static final byte KEY_TYPE_SM_SIGNATURE = 0x07;

    @Override
    protected void onServiceStart(IBinder service) {
        mService = ISmService.Stub.asInterface(service);
    }

    /**
     * 在指定密码区生成sm2密钥对
     *
     * @param index 密码区索引
     * @return 返回公钥
     * @throws DeviceBaseException 生成失败时抛出异常
     */
    public byte[] genSM2Key(int index) throws DeviceBaseException{
        try {
            // Every call below follows one order: check the status first, then read the data, so
            // when the check throws, no data is returned.
            BinderRet ret = mService.genSM2Key(index);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            // RemoteException becomes DeviceUnkownException, so callers only ever handle
            // DeviceBaseException; the original cause is not kept.
            throw new DeviceUnkownException();
        }
    }

    /**
     * 在指定密码区生成sm4密钥
     *
     * @param index 密码区索引
     * @throws DeviceBaseException throws exception if some error occur
     */
    public void genSM4Key(int index) throws DeviceBaseException{
        try {
            // The SM4 key stays in the area and nothing is returned; only a status comes back.
            int ret = mService.genSM4Key(index);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * save sm2 public key in specific area
     *
     * @param index area
     * @param key   sm2 public key
     * @throws DeviceBaseException throws exception if some error occur
     */
    public void storeSM2PublicKey(int index, byte[] key) throws DeviceBaseException{
        try {
            // Public and private SM2 keys use the same storeKey call and differ only in the type
            // tag.
            int ret = mService.storeKey(KEY_TYPE_SM2_PUBK, index, key);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * save sm2 private key in specific area
     *
     * @param index area
     * @param key   sm2 private key
     * @throws DeviceBaseException throws exception if some error occur
     */
    public void storeSM2PrivateKey(int index, byte[] key) throws DeviceBaseException{
        try {
            int ret = mService.storeKey(KEY_TYPE_SM2_PRIK, index, key);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }


    /**
     * save sm signature in specific area
     *
     * @param index     area
     * @param signature sm signature
     * @throws DeviceBaseException throws exception if some error occur
     */
    public void storeSMSignature(int index, byte[] signature) throws DeviceBaseException{
        try {
            // Uses the storeKey path with the signature tag (0x07), so the signature occupies an
            // area like a key does.
            int ret = mService.storeKey(KEY_TYPE_SM_SIGNATURE, index, signature);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }



    /**
     * use sm2 to encrypt input data
     *
     * @param keyIndex 密码区索引值
     * @param data     需要加密的内容
     * @return 返回加密数据
     * @throws DeviceBaseException throws exception if some error occur
     */
    public byte[] encryptWithSM2(int keyIndex, byte[] data) throws DeviceBaseException{
        try {
            // keyIndex selects the area holding the key, and the key itself never crosses the
            // binder.
            BinderRet ret = mService.encryptWithSM2(keyIndex, data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * use sm2 to decrypt input data
     *
     * @param keyIndex 密码区索引值
     * @param data     需要解密的内容
     * @return 返回解密数据
     * @throws DeviceBaseException throws exception if some error occur
     */
    public byte[] decryptWithSM2(int keyIndex, byte[] data) throws DeviceBaseException{
        try {
            BinderRet ret = mService.decryptWithSM2(keyIndex, data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * use sm4 to encrypt input data
     *
     * @param keyIndex 密码区索引值
     * @param data     需要加密的内容
     * @return 返回加密数据
     * @throws DeviceBaseException throws exception if some error occur
     */
    public byte[] encryptWithSM4(int keyIndex, byte[] data) throws DeviceBaseException{
        try {
            BinderRet ret = mService.encryptWithSM4(keyIndex, data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * use sm4 to decrypt input data
     *
     * @param keyIndex 密码区索引值
     * @param data     需要解密的内容
     * @return 返回解密数据
     * @throws DeviceBaseException throws exception if some error occur
     */
    public byte[] decryptWithSM4(int keyIndex, byte[] data) throws DeviceBaseException{
        try {
            BinderRet ret = mService.decryptWithSM4(keyIndex, data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * get the hash value of input data
     *
     * @param data 需要杂凑的内容
     * @return 返回杂凑后的数据
     * @throws DeviceBaseException throws exception if some error occur
     */
    public byte[] digestWithSM3(byte[] data) throws DeviceBaseException{
        try {
            // No area index here: the digest depends on the input bytes alone.
            BinderRet ret = mService.digestWithSM3(data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * use sm2 to sign for input data
     *
     * @param index 用于签名的sm2索引值
     * @param id    字段ID
     * @param data  需要签名的内容
     * @return 数字签名的数据
     * @throws DeviceBaseException throws exception if some error occur
     */
    public byte[] signWithSM2(int index, String id, byte[] data) throws DeviceBaseException{
        try {
            // id is passed through unchanged as the signer ID that goes into the SM2 signature.
            BinderRet ret = mService.signWithSM2(index, id, data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * use sm2 to sign for input data
     *
     * @param publicKey  外部公钥
     * @param privateKey 外部私钥
     * @param id         字段ID
     * @param data       需要签名的内容或者摘要
     * @return 数字签名的数据
     * @throws DeviceBaseException throws exception if some error occur
     */
    public byte[] signWithSM2(byte[] publicKey, byte[] privateKey, String id, byte[] data) throws DeviceBaseException{
        try {
            // Both keys travel to the service inside the call, so this overload needs no stored
            // key.
            BinderRet ret = mService.signWithSM2ByDefinedKey(publicKey, privateKey, id, data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }


    /**
     * verify sm2 signature
     *
     * @param index     指定公钥存储区索引值
     * @param id        字段ID
     * @param data      被签名的内容
     * @param signature 待验证签名结果
     * @throws DeviceBaseException throws exception if some error occur
     */
    public void verifySignatureWithSM2(int index, String id, byte[] data, byte[] signature) throws DeviceBaseException{
        try {
            // No data comes back; the signature is accepted when the status check does not throw.
            int ret = mService.verifySignatureWithSM2(index, id, data, signature);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * verify sm2 signature
     *
     * @param publicKey 指定公钥
     * @param id        字段ID
     * @param data      被签名的内容
     * @param signature 签名结果
     * @throws DeviceBaseException throws exception if some error occur
     */
    public void verifySignatureWithSM2(byte[] publicKey, String id, byte[] data, byte[] signature) throws DeviceBaseException{
        try {
            // Same check as the area-based overload, but with a public key given by the caller.
            int ret = mService.verifySignatureWithSM2ByDefinedPublicKey(publicKey, id, data, signature);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * get SM2 publickey in the select storage
     *
     * @param index 指定密钥存储区索引值
     * @return 指定密钥存储区存储的SM2公钥
     * @throws DeviceBaseException throws exception if some error occur
     */
    public byte[] getSM2PublicKey(int index) throws DeviceBaseException{
        try {
            // Reads back a public key held in an area, such as one made by genSM2Key or saved with
            // storeSM2PublicKey.
            BinderRet ret = mService.getSM2PubKey(index);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }

    /**
     * get SM signature in the select storage
     *
     * @param index 指定存储区索引值
     * @return 指定存储区存储的签名
     * @throws DeviceBaseException throws exception if some error occur
     */
    public byte[] getSMSignature(int index) throws DeviceBaseException{
        try {
            // Returns whatever signature the area holds, such as one saved with storeSMSignature.
            BinderRet ret = mService.getSMSignature(index);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            throw new DeviceUnkownException();
        }
    }
}
