/*
 * Forwards PIN pad requests to a remote IPinPad service over Binder: key loading, encryption, MAC,
 * PIN entry, RTC, version and test calls. The service proxy arrives in onServiceStart and is
 * stored in pinPadService, which every public method then uses, so the service must have started
 * before any call. Most methods follow one pattern: call the remote method, hand the returned
 * status code to DeviceErrorHandler.throwException, then return the BinderRet data. Depending on
 * the method, a RemoteException is either printed and mapped to null, -1 or false, or rethrown as
 * DeviceUnkownException. Several helpers build a one-byte control header from flags before
 * delegating. PIN-entry callbacks are routed to the main thread through runOnMainThread.
 */
package com.dralero.dev.pinpad;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.base.Permission;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.util.SystemPropertyUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * 密码键盘设备管理类</br>
 */
@DeviceName(bName = "dralero_device_pinpad", sName = "DevicePinPadService")
@Permission("android.permission.CLOUDPOS_PINPAD")
public class PinPadManager extends AbstractDeviceManager {

    /**
     * Work key type codes: the wk_type values 0x01 to 0x04 listed for loadWorkKey and
     * loadTekEncryptedWorkKey.
     */
    public static final int WKEY_TYPE_PIK = 0x01;
    public static final int WKEY_TYPE_MAK = 0x02;
    public static final int WKEY_TYPE_TDK = 0x03;
    public static final int WKEY_TYPE_DEK = 0x04;

    /**
     * Main key type codes starting at 0x00. They are plain ints, and no method in this class
     * checks them before forwarding.
     */
    public static final int MAINKEY_TYPE_KEK = 0x00;
    public static final int MAINKEY_TYPE_MAKEK = 0x01;
    public static final int MAINKEY_TYPE_TDKEK = 0x02;

    /**
     * SM4 main key types 0x06 to 0x08: the keytype values documented for loadSm4Mainkey and
     * loadEncryptedSM4Mainkey.
     */
    public static final int MAINKEY_TYPE_SM4_PIK = 0x06;
    public static final int MAINKEY_TYPE_SM4_MAK = 0x07;
    public static final int MAINKEY_TYPE_SM4_TDK = 0x08;

    /**
     * SM4 work key types 0x09 to 0x0b, continuing after the SM4 main key codes. These are the
     * keytype values documented for loadSm4WorkKey.
     */
    public static final int WKEY_TYPE_SM4_PIK = 0x09;
    public static final int WKEY_TYPE_SM4_MAK = 0x0a;
    public static final int WKEY_TYPE_SM4_TDK = 0x0b;

    /**
     * Mode bytes for encryptByTsk and decryptByTsk. Bit 0 selects decryption and bit 1 selects
     * CBC, so 0x03 means CBC decryption and 0x00 means ECB encryption.
     */
    public static final int TSK_ENCRYPT_ECB = 0x00;
    public static final int TSK_DECRYPT_ECB = 0x01;
    public static final int TSK_ENCRYPT_CBC = 0x02;
    public static final int TSK_DECRYPT_CBC = 0x03;

    /**
     * DEK modes use the same 0 to 3 layout as the TSK modes: bit 0 for decryption, bit 1 for CBC.
     */
    public static final int DEK_ENCRYPT_ECB = 0x00;
    public static final int DEK_DECRYPT_ECB = 0x01;
    public static final int DEK_ENCRYPT_CBC = 0x02;
    public static final int DEK_DECRYPT_CBC = 0x03;

    /**
     * Set only in onServiceStart. Every public method dereferences it, so a call made before that
     * point throws NullPointerException.
     */
    private IPinPad pinPadService;

    /**
     * 此方法由内部函数调用，不需要app调用</br>
     */
    @Override
    protected void onServiceStart(IBinder serviceBinder) {
        // asInterface wraps the binder as an IPinPad. The manager stores it and does no other
        // setup.
        pinPadService = IPinPad.Stub.asInterface(serviceBinder);
    }

    /**
     * Private, so instances come only from getManager.
     */
    private PinPadManager(Context context) throws DeviceBaseException {
        super(context);
    }

    /**
     * Lazily created shared instance, filled in by getManager.
     */
    private static PinPadManager instance = null;

    /**
     * 密码键盘设备管理类获取接口</br> {@link #getManager(Context)}
     *
     * @param context
     * @return
     */
    public static PinPadManager getManager(Context context)
            throws DeviceBaseException {
        // The first call creates the manager with its Context, and later calls return that same
        // instance and ignore their context argument. If the constructor throws, instance stays
        // null and the next call tries again.
        if (instance == null) {
            instance = new PinPadManager(context);
        }
        return instance;
    }

    /**
     * 发送自定义CMD命令</br>
     *
     * @param cmd
     * @return
     * @throws DeviceBaseException
     */
    public byte[] sendCmd(byte[] cmd) throws DeviceBaseException {
        try {
            // Same pattern as the methods below: the status code goes through
            // DeviceErrorHandler.throwException before getData is read, so data is returned only
            // after the handler returns. A RemoteException is printed and the method falls through
            // to return null.
            BinderRet ret = pinPadService.sendCmd(cmd);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设备签名功能接口 </br> {@link #signed(PINSignCmd)}
     *
     * @param cmd 签名命令
     * @throws DeviceBaseException
     */
    public void signed(PINSignCmd cmd) throws DeviceBaseException {
        try {
            // Only a status code comes back, so nothing is returned. A RemoteException is printed
            // and otherwise ignored.
            int ret = pinPadService.firmwareSignAuth(cmd);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加解密接口</br> {@link #encrypt(byte[])}
     *
     * @param data 加解密命令数据
     * @return
     * @throws DeviceBaseException
     */
    @Deprecated
    public byte[] encrypt(byte[] data) throws DeviceBaseException {
        try {
            // Uses the same remote encrypt call as encryptByTsk and decryptByTsk, but sends data
            // exactly as given, with no mode byte added in front.
            BinderRet ret = pinPadService.encrypt(data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 单密钥加解密接口</br> {@link #encryptByTsk}</br> {@link #decryptByTsk}
     *
     * @param mode 模式字节，写在数据前面
     * @param data
     * @return
     */
    public byte[] encryptByTsk(int mode, byte[] data) {
        // The mode byte goes first and the data follows. ByteArrayOutputStream.write(int) keeps
        // only the low 8 bits of mode. For example, TSK_DECRYPT_CBC with 8 data bytes gives a
        // 9-byte request that starts with 0x03.
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(mode);
            os.write(data);
            BinderRet ret = pinPadService.encrypt(os.toByteArray());
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (Exception e) {
            // The catch covers every Exception, including DeviceBaseException from the error
            // handler and a NullPointerException from os.write when data is null, so callers get
            // null instead of an exception.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds exactly the same request as encryptByTsk, the mode byte then the data, and sends it
     * through the same remote encrypt call. Direction comes only from the mode value; for example,
     * TSK_DECRYPT_ECB puts 0x01 first. As in encryptByTsk, any exception is printed and turned
     * into a null result.
     */
    public byte[] decryptByTsk(int mode, byte[] data) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(mode);
            os.write(data);
            BinderRet ret = pinPadService.encrypt(os.toByteArray());
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 密码设备存储介质读取并且分散，然后再进行加解密处理</br> {@link #encryptAndDecryptAndStorage}
     *
     * @param cmd
     * @return
     * @throws DeviceBaseException
     */
    public byte[] encryptAndDecryptAndStorage(EDSCmd cmd) throws DeviceBaseException {
        try {
            // The EDSCmd is sent to the service as one object. A RemoteException yields null,
            // while a bad status code surfaces through the error handler.
            BinderRet ret = pinPadService.encryptAndDecryptAndStorage(cmd);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * RSA加解密接口</br>{@link #encryptAndDecryptRSA}
     *
     * @param cmd
     * @throws DeviceBaseException
     */
    public byte[] encryptAndDecryptRSA(EDRSACmd cmd) throws DeviceBaseException {

        try {
            // The EDRSACmd goes across as one object, and the result bytes come back in the
            // BinderRet data.
            BinderRet ret = pinPadService.encryptAndDecryptRSA(cmd);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取鉴权码</br> {@link #getAuthCode(byte[])}
     *
     * @param data
     * @return
     * @throws Exception
     */
    public byte[] getAuthCode(byte[] data) throws Exception {
        try {
            // Here a RemoteException is neither printed nor rethrown; the method just returns
            // null. Exceptions from the error handler propagate, which the broad throws Exception
            // clause allows.
            BinderRet ret = pinPadService.getAuthCode(data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * 计算MAC接口</br>{@link #getMac}
     *
     * @param cmd
     * @return 返回MAC
     * @throws DeviceBaseException
     */
    public byte[] getMac(GetMacCmd cmd) throws DeviceBaseException {

        try {
            // The MAC bytes come back as the BinderRet data. A RemoteException is printed and the
            // method returns null after the try block.
            BinderRet ret = pinPadService.getMac(cmd);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the raw request p1, p2, data1, data2 and sends it to the service's encryptData. A
     * null slot is skipped and adds no bytes. Example: p1 0x43, p2 0x05, 8 data bytes and 8 IV
     * bytes give an 18-byte request starting 0x43 0x05. Only RemoteException is caught;
     * DeviceBaseException reaches the caller.
     */
    public byte[] encryptData(byte p1, byte p2, byte[] data1, byte[] data2) throws DeviceBaseException {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // write(int) keeps the low 8 bits, so a negative byte such as (byte) 0x80 is still
            // written as 0x80 despite sign extension.
            data.write(p1);
            data.write(p2);
            if (data1 != null) {
                data.write(data1, 0, data1.length);
            }
            if (data2 != null) {
                data.write(data2, 0, data2.length);
            }
            BinderRet ret = pinPadService.encryptData(data.toByteArray());
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encryption starts from header 0x00. Bit 0x02 marks triple DES, and bit 0x01 is set whenever
     * data is non-null. Example: tripleDes true with data present gives 0x03. data fills the data1
     * slot and ivKey the data2 slot, so the IV bytes follow the data in the request.
     */
    public byte[] encryptByTDK(boolean tripleDes, byte keyIndex, byte[] ivKey, byte[] data) throws DeviceBaseException {
        byte p1 = (byte) 0;
        if (tripleDes) {
            p1 |= 0x02;
        }
        if (data != null) {
            p1 |= 0x01;
        }
        return encryptData(p1, keyIndex, data, ivKey);
    }

    /**
     * Decryption uses a base of 0x40 with the same two flag bits. Example: tripleDes true with
     * data present gives 0x43, and tripleDes false with null data gives 0x40. As in encryptByTDK,
     * the IV follows the data.
     */
    public byte[] decryptByTDK(boolean tripleDes, byte keyIndex, byte[] ivKey, byte[] data) throws DeviceBaseException {
        byte p1 = (byte) 0x40;
        if (tripleDes) {
            p1 |= 0x02;
        }
        if (data != null) {
            p1 |= 0x01;
        }
        return encryptData(p1, keyIndex, data, ivKey);
    }

    /**
     * Sends p1 = 0x80 with bit 0x02 clear. That is the same header as encryptDataUseSM4(false,
     * keyIndex, data).
     */
    public byte[] encryptDataUseSM4(byte keyIndex, byte[] data) throws DeviceBaseException {
        return encryptData((byte) 0x80, keyIndex, null, data);
    }

    /**
     * Base 0x80, plus 0x02 when isCBC is true. Example: ECB gives 0x80 and CBC gives 0x82. data
     * goes in the data2 slot, so the request is p1, keyIndex, data.
     */
    public byte[] encryptDataUseSM4(boolean isCBC, byte keyIndex, byte[] data) throws DeviceBaseException {
        byte p1 = (byte) 0x80;
        if (isCBC) {
            p1 |= 0x02;
        }
        return encryptData(p1, keyIndex, null, data);
    }

    /**
     * Decrypt counterpart with a base of 0xC0. ECB gives 0xC0 and CBC gives 0xC2.
     */
    public byte[] decryptDataUseSM4(boolean isCBC, byte keyIndex, byte[] data) throws DeviceBaseException {
        byte p1 = (byte) 0xc0;
        if (isCBC) {
            p1 |= 0x02;
        }
        return encryptData(p1, keyIndex, null, data);
    }

    /**
     * 下载主密钥接口</br>{@link #loadMainkey}
     *
     * @param type      主密钥类型
     * @param key       主密钥
     * @param checkCode 校验
     * @throws DeviceBaseException
     */
    public void loadMainkey(int type, byte[] key, byte[] checkCode) throws DeviceBaseException {
        // A RemoteException is printed and swallowed here, so only status codes returned by the
        // service reach the caller as exceptions.
        try {
            int ret = pinPadService.loadMainkey(type, key, checkCode);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载经过加密的主密钥接口</br>{@link #loadEncryptedMainkey}
     *
     * @param type      主密钥类型
     * @param key       加密的主密钥密文
     * @param checkCode 校验
     * @throws DeviceBaseException
     */
    public void loadEncryptedMainkey(int type, byte[] key, byte[] checkCode)
            throws DeviceBaseException {
        try {
            // This three-argument form sends no key index. The overload below adds one and calls
            // loadEncryptedMainkey2 instead.
            int ret = pinPadService.loadEncryptedMainkey(type, key, checkCode);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载经过加密的主密钥接口</br>{@link #loadEncryptedMainkey}
     *
     * @param type      主密钥类型
     * @param keyIndex  密钥索引
     * @param key       加密的主密钥密文
     * @param checkCode 校验
     * @throws DeviceBaseException
     */
    public void loadEncryptedMainkey(int type, int keyIndex, byte[] key, byte[] checkCode)
            throws DeviceBaseException {
        try {
            // Maps to loadEncryptedMainkey2 on the service, with keyIndex placed between type and
            // key.
            int ret = pinPadService.loadEncryptedMainkey2(type, keyIndex, key, checkCode);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     *
     * @param keyType
     * @param index
     * @param downloadMode
     * @param mainKey
     * @param checkCode
     * @throws DeviceBaseException
     */
    public void loadKekEncryptedMainkey(byte keyType, byte index, byte downloadMode, byte[] mainKey, byte[] checkCode) throws DeviceBaseException {
        try {
            // All selectors here are single bytes, unlike the int parameters of the other loaders,
            // and they are passed through unchanged.
            int ret = pinPadService.loadKekEncryptedMainKey(keyType, index, downloadMode, mainKey, checkCode);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 下载工作密钥，其中包括PIK,MAK,DEK接口</br>{@link #loadWorkKey}
     *
     * @param mainkey_type 主密钥类型
     * @param mk_index     主密钥索引号
     * @param wk_type      工作密钥类型，0x01:PIK,0x02:MAK,0x03:TDK,0x04:DEK
     * @param keyData      工作密钥密文
     * @param crc          校验序列
     * @throws DeviceBaseException
     */
    public void loadWorkKey(int mainkey_type, int mk_index, int wk_type,
                            byte[] keyData, byte[] crc) throws DeviceBaseException {
        try {
            // wk_type matches the WKEY_TYPE_* constants 0x01 to 0x04. All five arguments are
            // forwarded unchanged and in the same order.
            int ret = pinPadService.loadWorkKey(mainkey_type, mk_index, wk_type,
                    keyData, crc);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 单密钥下载工作密钥，其中包括PIK,MAK,DEK接口</br>{@link IPinPad#loadTekEncryptedWorkkey(int, int, int, byte[], byte[])}
     *
     * @param tekType      单密钥类型
     * @param tek_index    单密钥索引号
     * @param wk_type      工作密钥类型，0x01:PIK,0x02:MAK,0x03:TDK,0x04:DEK
     * @param keyData      工作密钥密文
     * @param crc          校验序列
     * @throws DeviceBaseException
     */
    public void loadTekEncryptedWorkKey(int tekType, int tek_index, int wk_type,
                                        byte[] keyData, byte[] crc) throws DeviceBaseException {
        try {
            // Same shape as loadWorkKey, but the first two arguments name a TEK type and a TEK
            // index instead of a main key type and index.
            int ret = pinPadService.loadTekEncryptedWorkkey(tekType, tek_index, wk_type,
                    keyData, crc);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 使用单密钥下载主密钥接口
     *
     * @param tekType   单密钥类型
     * @param tmk_type  主密钥类型
     * @param tek_index 单密钥索引号
     * @param keyData   主密钥数据
     * @param crc       校验序列
     * @throws DeviceBaseException
     */
    public void loadTekEncryptedMainkey(int tekType, int tmk_type, int tek_index,
                                        byte[] keyData, byte[] crc) throws DeviceBaseException {
        try {
            // The remote argument order is tekType, tek_index, tmk_type, which differs from this
            // method's parameter order of tekType, tmk_type, tek_index.
            int ret = pinPadService.loadSm4Mainkey2(tekType, tek_index, tmk_type, keyData, crc);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param keytype 主密钥类型。0x06:PIK, 0x07:MAK, 0x08:TDK
     * @param keyIndex 密钥索引
     * @param keyData 密钥数据
     * @param checkCode 检验和
     * @throws DeviceBaseException
     */
    public void loadSm4Mainkey(int keytype, int keyIndex, byte[] keyData, byte[] checkCode)
            throws DeviceBaseException {
        try {
            // keytype takes the MAINKEY_TYPE_SM4_* values 0x06 to 0x08. This goes to
            // loadSm4Mainkey, while the encrypted variants use loadSm4Mainkey2.
            int ret = pinPadService.loadSm4Mainkey(keytype, keyIndex, keyData, checkCode);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param keytype 主密钥类型。0x06:PIK, 0x07:MAK, 0x08:TDK
     * @param keyIndex 密钥索引
     * @param keyData 密钥数据
     * @param cs 检验和
     * @throws DeviceBaseException
     */
    public void loadEncryptedSM4Mainkey(int keytype, int keyIndex, byte[] keyData, byte[] cs)
            throws DeviceBaseException {
        try {
            // Reuses loadSm4Mainkey2 with keytype and keyIndex in the first two slots and 0 in the
            // third, the slot that loadTekEncryptedMainkey fills with tmk_type.
            int ret = pinPadService.loadSm4Mainkey2(keytype, keyIndex, 0, keyData, cs);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param mkSwitch 传入主密钥的规则方案
     * @param keytype 工作密钥类型。0x09:PIK, 0x0a:MAK, 0x0b:TDK
     * @param keyIndex 密钥索引
     * @param keyData 密钥数据
     * @param cs 检验和
     * @throws DeviceBaseException
     */
    public void loadSm4WorkKey(int mkSwitch, int keytype, int keyIndex, byte[] keyData, byte[] cs)
            throws DeviceBaseException {
        try {
            // keytype takes the WKEY_TYPE_SM4_* values 0x09 to 0x0b. mkSwitch is forwarded
            // unchanged as the first argument.
            int ret = pinPadService.loadSm4WorkKey(mkSwitch, keytype, keyIndex, keyData, cs);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用产品序列号作为主密钥，下载主密钥接口
     *
     * @param keyIndex
     * @param keyData
     * @param checkCode
     * @throws DeviceBaseException
     */
    public void loadSerialNoKey(int keyIndex, byte[] keyData, byte[] checkCode) throws DeviceBaseException {
        try {
            // The first argument to loadSerialNumMainkey is fixed at 0, and keyIndex, keyData and
            // checkCode follow unchanged.
            int ret = pinPadService.loadSerialNumMainkey(0, keyIndex, keyData, checkCode);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Unlike most loaders here, a RemoteException is rethrown as DeviceUnkownException, so
            // a transport failure reaches the caller as an exception.
            throw new DeviceUnkownException();
        }
    }

    /**
     * 生成随机数</br>{@link #getRandom()}
     *
     * @return
     * @throws DeviceBaseException
     */
    public byte[] getRandom() throws DeviceBaseException {
        try {
            // No length is requested, so the size of the random data is whatever the service
            // returns.
            BinderRet ret = pinPadService.getRandom();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取RTC时间接口</br>{@link #getRTCTime()}
     *
     * @return 返回RTC时间
     * @throws DeviceBaseException
     */
    public long getRTCTime() throws DeviceBaseException {
        try {
            long ret = pinPadService.getRTCTime();
            // A negative result is treated as an error code and narrowed to int for the handler.
            // Zero and positive values are returned as the time, and a RemoteException leads to
            // -1.
            if (ret < 0) {
                DeviceErrorHandler.throwException((int) ret);
            }
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 密码键盘版本接口</br>{@link #getPinVersion()}</br>
     *
     * @return
     * @throws DeviceBaseException
     */
    public PINPadVersion getPinVersion() throws DeviceBaseException {
        try {
            BinderRet ret = pinPadService.getPinVersion();
            DeviceErrorHandler.throwException(ret.getRet());
            // The payload arrives in the BinderRet object slot, not the data array, and is cast to
            // PINPadVersion. Any other type there would raise ClassCastException.
            return (PINPadVersion) ret.getObj();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置RTC的时间接口</br>{@link #setRTCTime(long)}
     *
     * @param time 时间
     * @throws DeviceBaseException
     */

    public void setRTCTime(long time)
            throws DeviceBaseException {
        try {
            // Counterpart of getRTCTime: time is sent as given and only a status code comes back.
            int ret = pinPadService.setRTCTime(time);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Methods mirror IProduceTestCallBack one for one, and produceTest forwards each call with the
     * same arguments.
     */
    public interface ProduceTestCallBack {
        public void onSuccess();

        public void excute(String pos);

        public void onFailed(int code, String msg);
    }

    /**
     * 生产测试接口</br>{@link #produceTest}
     *
     * @param key_type 测试类型
     * @param callBack 回调接口
     */
    public void produceTest(byte key_type, final ProduceTestCallBack callBack) {
        try {
            // Unlike getPin, these callbacks are forwarded directly without runOnMainThread, so
            // ProduceTestCallBack methods run on whichever thread delivers the Binder call.
            pinPadService.produceTest(key_type, new IProduceTestCallBack.Stub() {
                @Override
                public void onSuccess() {
                    callBack.onSuccess();
                }

                @Override
                public void excute(String pos) {
                    callBack.excute(pos);
                }

                @Override
                public void onFailed(int code, String msg) {
                    callBack.onFailed(code, msg);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 确认输入的PIN值
     */
    public void confirmGetPin() {
        try {
            // No status code is checked, and a RemoteException is only printed, so this call gives
            // the caller no result.
            pinPadService.confirmGetPin();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消输入的PIN值
     */
    public void cancelGetPin() {
        try {
            // Like confirmGetPin, there is no status check, and a RemoteException is only printed.
            pinPadService.cancelGetPin();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取输入的密码
     *
     * @param info     获取PIN参数
     * @param callback 获取PIN回调
     */
    public void getPin(GetPinCmd info, final GetPinListener callback) {
        try {
            // Each remote callback captures its arguments as final values in a Runnable handed to
            // runOnMainThread. GetPinListener methods therefore run on the main thread unless the
            // special-project path runs them inline.
            pinPadService.getPin(info, new IGetPinListener.Stub() {

                @Override
                public void onSuccess(final byte[] pin) {
                    runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            // A null PIN from the service is delivered as an empty array, so
                            // onSuccess never receives null.
                            if (pin == null) {
                                callback.onSuccess(new byte[0]);
                            } else {
                                callback.onSuccess(pin);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onFailed(code, msg);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onCancel();
                        }
                    });
                }

                @Override
                public void onInputChanged(final int len) {
                    runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onInputChanged(len);
                        }
                    });
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载TEK到安全单元
     *
     * @param flag    标志字节
     * @param keyIdx  密钥索引
     * @param keyCode 密钥数据
     * @param checkCb 检验值
     * @throws DeviceBaseException
     */
    public void tekDownload(byte flag, byte keyIdx, byte[] keyCode, byte[] checkCb) throws DeviceBaseException {
        try {
            // Raw form: flag is the p1 byte that loadTek and loadSMTek compute for their callers.
            // keyCode and checkCb are forwarded without padding.
            int ret = pinPadService.tekDownload(flag, keyIdx, keyCode, checkCb);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载TEK
     *
     * @param keyIdx 密钥索引
     * @param key    加密key密文
     * @param kcv    校验值，为空时置0x40标志
     * @throws DeviceBaseException
     */
    public void loadTek(int keyIdx, byte[] key, byte[] kcv) throws DeviceBaseException {
        try {
            // Without a check value, p1 gets 0x40 and kcv is passed on as is, null or empty.
            // Otherwise p1 takes the low two bits of kcv.length, and kcv is copied to exactly 4
            // bytes, zero-padded or cut. Example: a 3-byte kcv gives p1 0x03 and becomes those
            // bytes plus 0x00. keyIdx is cast to byte, keeping its low 8 bits.
            int p1 = 0;
            if (kcv == null || kcv.length == 0) {
                p1 |= 0x40;
            } else {
                p1 |= (kcv.length & 0x03);
                kcv = Arrays.copyOf(kcv, 4);
            }
            int ret = pinPadService.tekDownload((byte) p1, (byte) keyIdx, key, kcv);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 国密方式下载TEK
     *
     * @param keyIdx  密钥索引
     * @param keyCode 密钥数据
     * @param checkCb 检验值，为空时置0x40标志
     * @throws DeviceBaseException
     */
    public void loadSMTek(byte keyIdx, byte[] keyCode, byte[] checkCb) throws DeviceBaseException {
        try {
            int p1 = 0x80; //国密
            // Same flag rules as loadTek on top of base 0x80. No check value gives 0xC0, and a
            // 2-byte check value gives 0x82 and is zero-padded to 4 bytes.
            if (checkCb == null || checkCb.length == 0) {
                p1 |= 0x40;
            } else {
                p1 |= (checkCb.length & 0x03);
                checkCb = Arrays.copyOf(checkCb, 4);
            }
            int ret = pinPadService.tekDownload((byte) p1, keyIdx, keyCode, checkCb);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setPinpadHeight(int height) throws DeviceBaseException {
        try {
            // height is forwarded unchanged to setSoftPinPadHeight, and no range is checked here.
            int ret = pinPadService.setSoftPinPadHeight(height);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean testGuomi() throws DeviceBaseException {
        try {
            int ret = pinPadService.testGuomi();
            DeviceErrorHandler.throwException(ret);
            // A non-zero code is first handed to the error handler. true comes back only for a
            // zero code, and false after a RemoteException.
            return ret == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     *
     * @param index       // 秘钥索引
     * @param macMode     // 模式
     * @param data        // 数据
     * @return
     * @throws DeviceBaseException
     */
    public byte[] encryptByDek(int index, int macMode, byte[] data) throws DeviceBaseException {
        try {
            // The boolean sets the direction: true here for encryption, false in decryptByDek.
            // index, macMode and data pass through unchanged, and a RemoteException becomes
            // DeviceUnkownException.
            BinderRet ret =   pinPadService.encyptAndDecryptDataByDEK(true,index,macMode,data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     *
     * @param index       // 秘钥索引
     * @param macMode     // 模式
     * @param data        // 数据
     * @return
     * @throws DeviceBaseException
     */
    public byte[] decryptByDek(int index, int macMode, byte[] data) throws DeviceBaseException {
        try {
            // Same remote call as encryptByDek with false as the first argument.
            BinderRet ret =   pinPadService.encyptAndDecryptDataByDEK(false,index,macMode,data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 安全键盘密码长度过滤规则
     * @param filter
     * @throws DeviceBaseException
     */
    public void setPinLengthFilter(byte[] filter) throws DeviceBaseException {
        try {
            // The filter bytes are forwarded unchanged, and a RemoteException becomes
            // DeviceUnkownException.
            int ret =    pinPadService.setPinLengthFilter(filter);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 获取check value（校验）
     * @param type
     * @param keyIndex
     * @param algo
     * @param data
     * @return
     * @throws DeviceBaseException
     */
    public byte[] getCheckValue(int type,int keyIndex,int algo,byte[] data) throws DeviceBaseException {
        try {
            // All four arguments pass through unchanged, and the check value comes back as the
            // BinderRet data.
            BinderRet ret =   pinPadService.getCheckValue(type,keyIndex,algo,data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 设置软键盘是否播放按键音。
     * @param enabled 是否播放按键声音
     */
    public void setPinpadSoundEffectEnable(boolean enabled) throws DeviceBaseException{
        try {
            // A RemoteException is rethrown as DeviceUnkownException, as in the other setters near
            // here.
            int ret = pinPadService.setPinpadSoundEffectEnable(enabled);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }
    /**
     * The boolean from onKeyEvent is returned synchronously to the service by the stub built in
     * registerPinPadKeyEventListener.
     */
    public interface PinPadKeyEventListener {
        boolean onKeyEvent(int code, int action);
    }

    public void registerPinPadKeyEventListener(final PinPadKeyEventListener listener) {
        try {
            // The service receives a Binder stub that wraps the listener and returns its result.
            // Calling this again sends a new stub through the same setter.
            pinPadService.setOnKeyEventListener(new IPinPadKeyEventListener.Stub() {

                @Override
                public boolean onKeyEvent(int code, int action) {
                    return listener.onKeyEvent(code, action);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterPinPadKeyEventListener() {
        try {
            // Clearing works by passing null through the same setter used for registration.
            pinPadService.setOnKeyEventListener(null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * getPin results arrive here on the main thread, except on the special-project path. onSuccess
     * gets an empty array rather than null, and onInputChanged gets the length value the service
     * reports.
     */
    public interface GetPinListener {
        public abstract void onSuccess(byte[] result);

        public abstract void onFailed(int code, String msg);

        public abstract void onCancel();

        public abstract void onInputChanged(int length);
    }

    public byte[] initPinpadViewForCB(byte[] data) throws DeviceBaseException {
        try {
            // A RemoteException is rethrown as DeviceUnkownException, and the service's data is
            // returned after the status check.
            BinderRet ret = pinPadService.initPinpadViewForCB(data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }


    /**
     * Read afresh on each runOnMainThread call, so a change to the property affects later
     * callbacks without creating a new manager.
     */
    private boolean isSpecialProject() {
        // With a default of 0, an unset property counts as not special; only the value 6 turns on
        // inline delivery.
        int project = SystemPropertyUtils.getInt("sys.config.project", 0);
        return (project == 6);
    }

    /**
     * Bound to the main Looper. It is used both to post callbacks and, through
     * getLooper().getThread(), to test whether the current thread is already the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 回调在主线程执行；特殊项目或已在主线程时直接执行
    private void runOnMainThread(Runnable runnable) {
        // When neither condition holds, the Runnable is posted and runs later on the main thread,
        // so the binder thread does not wait for the listener.
        if (isSpecialProject()
        || Thread.currentThread() == mainHandler.getLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * loadTms
     * @param loadTmsCmd
     */
    public void loadTmsKey(LoadTmsCmd loadTmsCmd) throws DeviceBaseException {
        try {
            // The LoadTmsCmd goes across as one object. A RemoteException is printed and
            // swallowed.
            int ret = pinPadService.loadTms(loadTmsCmd);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * encryptOrDecryptByTms
     * @param dataDesCmd
     */
    public byte[] encryptOrDectyptByTmsKey(TmsDataDesCmd dataDesCmd) throws DeviceBaseException {
        try {
            // Returns the processed bytes, or null after a RemoteException.
            BinderRet ret =   pinPadService.encryptOrDecryptByTms(dataDesCmd);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * deleteKey
     * @param keyType
     * @param index
     * @param keyIndex
     * @throws DeviceBaseException
     */
    public void deleteKey(int keyType,int index,int keyIndex) throws DeviceBaseException {
        try {
            // keyType, index and keyIndex are forwarded unchanged in the same order.
            int ret =  pinPadService.deleteKey(keyType,index,keyIndex);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * formatKeyArea
     * @throws DeviceBaseException
     */
    public void formatKeyArea() throws DeviceBaseException{
        try {
            // Takes no arguments, and only the status code is checked.
            int ret =   pinPadService.formatKeyArea();
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * loadOpenKey
     * @param index 密钥索引
     * @param keyData 密钥数据
     * @param keyBlock 为空时使用另一种校验方式
     */
    public void loadOpenKey(int index,byte[] keyData,byte[] keyBlock) throws DeviceBaseException {
        // checkType is 1 when keyBlock is null and 0 otherwise. keyBlock itself, null included, is
        // still passed on.
        int _checkType = keyBlock == null ? 1 : 0;
        try {
            int ret =   pinPadService.loadOpenKey(_checkType,index,keyData,keyBlock);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * encryptByOpenKey
     * @param paddingType 填充方式
     * @param isCBC 0：ECB，1：CBC
     * @param keyIndex 加密密钥索引
     * @param data
     */
    public byte[] encryptByOpenKey(int paddingType,int isCBC,int keyIndex,byte[] data) throws DeviceBaseException {
        // Only bit 0 of each argument is kept: paddingType lands in bit 5 (0x20) and isCBC in bit
        // 7 (0x80). Example: paddingType 1 and isCBC 1 give 0xA0, and isCBC 2 has bit 0 clear, so
        // it selects ECB.
        int _paddingType = (paddingType&0x01) << 5;
        int _isCBC = (isCBC&0x01)<<7;
        int status = _isCBC | _paddingType;
        try {
          // The third remote argument is fixed at 0 for both encryption and decryption.
          BinderRet ret = pinPadService.encryptOrDecryptByOpenKey(status,keyIndex,0,data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * decryptByOpenKey
     * @param paddingType 填充方式
     * @param isCBC 0：ECB，1：CBC
     * @param keyIndex 密钥索引
     * @param data
     */
    public byte[] decryptByOpenKey(int paddingType,int isCBC,int keyIndex,byte[] data) throws DeviceBaseException {
        int _paddingType = (paddingType&0x01) << 5;
        int _isCBC = (isCBC&0x01)<<7;
        // Same bits as encryptByOpenKey plus 0x40 for decryption. Example: paddingType 1 and isCBC
        // 1 give 0xE0, and both 0 give 0x40.
        int status = _isCBC | _paddingType | 0x40;
        try {
            BinderRet ret = pinPadService.encryptOrDecryptByOpenKey(status,keyIndex,0,data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * loadMainKeyByPkEncrypt
     * @param cladType 信封类型
     * @param keyIndex 密钥索引
     * @param keyUsage 密钥用途
     * @param publicKey 公钥
     * @param keyData 密钥数据
     */
    public void loadMainKeyByPkEncrypt(int cladType,int keyIndex,int keyUsage,byte[] publicKey,byte[] keyData) throws DeviceBaseException {
        try {
            // cladType, keyIndex, keyUsage, publicKey and keyData are forwarded unchanged. A
            // RemoteException is printed and swallowed.
            int ret =   pinPadService.loadMainKeyByPkEncrypt(cladType,keyIndex,keyUsage,publicKey,keyData);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param data
     * @return
     * @throws DeviceBaseException
     */
    public byte[] testForKorea(byte[] data) throws DeviceBaseException {
        try {
            // The data passes through unchanged, and a RemoteException becomes
            // DeviceUnkownException.
            BinderRet ret = pinPadService.testForKorea(data);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * Package-private. It returns a further binder from the service with no error-code check and
     * lets RemoteException propagate.
     */
    IBinder getServiceBinder() throws RemoteException {
        return pinPadService.getJHServiceBinder();
    }

}
