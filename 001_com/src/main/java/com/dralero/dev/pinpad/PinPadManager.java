/*
 * Exposes a PIN pad service reached over Binder. Nearly every public method forwards its arguments
 * to the IPinPad proxy set in onServiceStart, passes the returned status code to
 * DeviceErrorHandler.throwException, and returns the payload carried by BinderRet when there is
 * one. A few methods build the mode byte or request buffer here first: encryptData and its TDK and
 * SM4 wrappers, the TEK loaders, and the open-key and TSK methods. Callback calls (getPin,
 * produceTest, key events) wrap caller listeners in AIDL stubs, and only getPin moves its results
 * to the main thread through runOnMainThread. A RemoteException ends differently per method: most
 * print it and return null, -1, false or nothing, while some rethrow it as DeviceUnkownException.
 */
package com.dralero.dev.pinpad;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemProperties;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * PIN包设备接口管理类
 */
@DeviceName(bName = "dralero_device_pinpad", sName = "DevicePinPadService")
public class PinPadManager extends AbstractDeviceManager {

    /**
     * Classic work key type ids. MIN_WKEY_TYPE and MAX_WKEY_TYPE below span these four values, 1
     * through 4.
     */
    public static final int WKEY_TYPE_PIK = 1;

    public static final int WKEY_TYPE_MAK = 2;

    public static final int WKEY_TYPE_TDK = 3;

    public static final int WKEY_TYPE_DEK = 4;

    private static final int MAX_WKEY_TYPE = 4;

    private static final int MIN_WKEY_TYPE = 1;

    /**
     * Main key type ids. The SM4 main key types use 6, 7, 8 and the private 13, while the SM4 work
     * key types that follow use 9, 10, 11, so no two of these constants share a value.
     */
    public static final int MAINKEY_TYPE_KEK = 0;

    public static final int MAINKEY_TYPE_MAKEK = 1;

    public static final int MAINKEY_TYPE_TDKEK = 2;

    public static final int MAINKEY_TYPE_SM4_PIK = 6;

    public static final int MAINKEY_TYPE_SM4_MAK = 7;

    public static final int MAINKEY_TYPE_SM4_TDK = 8;

    private static final int MAINKEY_TYPE_SM4_SNK = 13;

    public static final int WKEY_TYPE_SM4_PIK = 9;

    public static final int WKEY_TYPE_SM4_MAK = 10;

    public static final int WKEY_TYPE_SM4_TDK = 11;

    /**
     * TSK mode values 0 to 3. By their names, bit 0 separates decrypt from encrypt and bit 1
     * separates CBC from ECB, so decrypting in CBC is 1 | 2 = 3.
     */
    public static final int TSK_ENCRYPT_ECB = 0X00;

    public static final int TSK_DECRYPT_ECB = 0X01;

    public static final int TSK_ENCRYPT_CBC = 0X02;

    public static final int TSK_DECRYPT_CBC = 0X03;

    /**
     * DEK mode values follow the same 0 to 3 pattern as the TSK values: bit 0 is decrypt and bit 1
     * is CBC.
     */
    public static final int DEK_ENCRYPT_ECB = 0;

    public static final int DEK_DECRYPT_ECB = 1;

    public static final int DEK_ENCRYPT_CBC = 2;

    public static final int DEK_DECRYPT_CBC = 3;

    /**
     * Holds the one instance that getManager hands out. It stays null until the first getManager
     * call.
     */
    private static PinPadManager mInstance = null;
    /**
     * Bound to the main looper. runOnMainThread posts to it and compares the current thread
     * against its looper's thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Private, so getManager is the only way to create the manager. Any DeviceBaseException from
     * the base constructor propagates out of getManager.
     */
    private PinPadManager(Context context) throws DeviceBaseException {
        super(context);
    }

    /**
     * 获取PIN包管理类单例
     */
    public static PinPadManager getManager(Context context) throws DeviceBaseException {
        // Created lazily on the first call, so the Context from that first call is the one the
        // manager keeps. Later calls return the same object and ignore their context argument.
        if (mInstance == null) {
            mInstance = new PinPadManager(context);
        }

        return mInstance;
    }

    /**
     * Null until onServiceStart runs. Every service call below dereferences it, so the service
     * must be started before any of them is used.
     */
    private IPinPad mService;

    @Override
    protected void onServiceStart(IBinder service) {
        // asInterface turns the raw binder into an IPinPad proxy, or returns the local object when
        // the service runs in the same process.
        mService = IPinPad.Stub.asInterface(service);
    }

    /**
     * 主密钥下载
     *
     * @param keyID    主密钥索引
     * @param key      主密钥密文（密钥密文长度16字节明文）
     * @param chkvalue 主密钥校验值，不校验写null
     * @throws DeviceBaseException
     */
    public void loadMainkey(int keyID, byte[] key, byte[] chkvalue)
            throws DeviceBaseException {
        try {
            // The status goes to throwException, which decides whether it is an error. On a
            // RemoteException the stack trace is only printed and the method returns normally, so
            // the caller sees no failure.
            int result = mService.loadMainkey(keyID, key, chkvalue);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();

        }
    }

    /**
     * dukpt密钥下载
     *
     * @param keyID    密钥索引<br/>
     *                 <b>DUKPT=6</b>
     * @param key      TMK密文<br/>
     *                 <b>密钥密文长度16字节明文</b>
     * @param chkvalue 密钥校验值<br/>
     *                 <b>TMK校验值，不校验写null</b>
     * @throws DeviceBaseException 设备基础异常<br/>
     */
    public void loadEncryptedMainkey(int keyID, byte[] key, byte[] chkvalue)
            throws DeviceBaseException {
        try {
            // keyID, key and chkvalue go to the service unchanged. A null chkvalue is passed
            // through as null.
            int result = mService.loadEncryptedMainkey(keyID, key, chkvalue);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload with an extra keyType. It goes to the service's loadEncryptedMainkey2 instead, with
     * keyType first and keyID second.
     */
    public void loadEncryptedMainkey(int keyType, int keyID, byte[] key, byte[] chkvalue) throws DeviceBaseException {
        try {
            int result = mService.loadEncryptedMainkey2(keyType, keyID, key, chkvalue);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加密加载主密钥
     *
     * @param mode            加载方式，bit7~bit3预留必须填0，bit 2~bit1取值范围0~2，0 KEK加密密文，1 MAKEK加密密文，2 TDEK加密密文,bit0加密算法 0:DES，1:3DES(算法与加密密文的密钥算法一致)
     * @param masterKeyIndex  主密钥索引
     * @param keyDownloadMode 主/工作密钥加密下载模式 0：工作密钥/子密钥加密下载 1：工作密钥/子密钥不加密下载
     * @param mainkey         加密主密钥
     * @param keyvalue        校验值
     * @throws DeviceBaseException
     */
    public void loadKekEncryptedMainkey(byte mode,
                                        byte masterKeyIndex, byte keyDownloadMode, byte[] mainkey, byte[] keyvalue)
            throws DeviceBaseException {
        try {
            // Nothing is packed here, so mode must already hold the bit layout the service
            // expects. The byte arguments are widened to the AIDL signature unchanged.
            int result = mService.loadKekEncryptedMainKey(mode, masterKeyIndex, keyDownloadMode, mainkey, keyvalue);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 传统工作密钥下载
     *
     * @param workKeyID      工作密钥索引<br/>
     *                       <br/>1.工作密钥1 :PIK    pin key
     *                       <br/>2.工作密钥2 :MAK    mac key
     *                       <br/>3.工作密钥3 :TDK    磁道加密key
     * @param masterKeyIndex <b>0-9 传统密钥密钥索引 </b>
     * @param downloadMode   密钥加密方式
     *                       <br/><b>0：工作密钥加密下载</b>
     *                       <br/><b>1：工作密钥不加密下载</b>
     *                       <br/>注：子密钥不传
     * @param keyvalue       <b>工作密钥密文（密文32字节）</b>
     * @param chkvalue       <b>工作密钥校验值</b>
     * @throws DeviceBaseException 设备基础异常<br/>
     */
    public void loadWorkKey(int workKeyID, int masterKeyIndex, int downloadMode, byte[] keyvalue,
                            byte[] chkvalue) throws DeviceBaseException {
        try {
            // Forwards all five arguments in their declared order. workKeyID and masterKeyIndex
            // are not range-checked on this side.
            int result = mService.loadWorkKey(workKeyID, masterKeyIndex, downloadMode, keyvalue, chkvalue);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {

            e.printStackTrace();

        }
    }

    /**
     * 动态密钥下载
     *
     * @param workKeyID      的都密钥索引
     * @param masterKeyIndex 工作密钥索引<br>
     * @param downloadMode   密钥加密方式
     *                       <br/><b>0：工作密钥加密下载</b>
     *                       <br/><b>1：工作密钥不加密下载</b>
     *                       <br/>注：子密钥不传
     * @param keyvalue       <br/><b>工作密钥密文</b>
     * @param chkvalue       <br/><b>工作密钥校验值</b>
     */
    public void loadTekEncryptedWorkKey(int workKeyID, int masterKeyIndex, int downloadMode, byte[] keyvalue,
                                        byte[] chkvalue) throws DeviceBaseException {
        try {
            // Same argument order as loadWorkKey, but routed to the service's TEK-encrypted work
            // key entry point.
            int result = mService.loadTekEncryptedWorkkey(workKeyID, masterKeyIndex, downloadMode, keyvalue, chkvalue);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 国密主密钥下载
     *
     * @param masterKeyType 主密钥类型
     *                      <br/>1.主密钥 : MAINKEY_TYPE_SM4_PIK  控制长度 32（国密）
     *                      <br/>2.主密钥 : MAINKEY_TYPE_SM4_MAK  控制长度32（国密）
     *                      <br/>3.主密钥 : MAINKEY_TYPE_SM4_TDK  控制长度 32（国密）
     * @param masterKeyIndex 主密钥索引
     *                       <br/><b>取值范围（0~49）</b>
     * @param mainKey        <b>主密钥密文(密钥密文长度16字节明文)</b>
     * @param chkValue       <b>主密钥校验值(不校验写null)</b>
     * @throws DeviceBaseException 设备基础异常
     */
    public void loadSm4Mainkey(int masterKeyType, int masterKeyIndex, byte[] mainKey, byte[] chkValue) throws DeviceBaseException {
        try {
            // masterKeyType and masterKeyIndex reach the service as given. Nothing here restricts
            // them to the MAINKEY_TYPE_SM4_* values.
            int result = mService.loadSm4Mainkey(masterKeyType, masterKeyIndex, mainKey, chkValue);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加密国密主密钥下载
     *
     * @param keyType  主密钥类型
     * @param keyID    主密钥索引
     * @param key      主密钥密文
     * @param chkvalue 主密钥校验值
     * @throws DeviceBaseException 设备基础异常
     */
    public void loadEncryptedSM4Mainkey(int keyType, int keyID, byte[] key, byte[] chkvalue)
            throws DeviceBaseException {
        try {
            // The third argument of loadSm4Mainkey2 is fixed at 0 here. loadTekEncryptedMainkey
            // fills that same slot with its workKeyType.
            int result = mService.loadSm4Mainkey2(keyType, keyID, 0, key, chkvalue);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * TEK加密主密钥下载<br>
     * 用于下载TEK加密的国密主密钥
     *
     * @param masterKeyType 主密钥类型<br>
     *                      0x0A 密钥管理系统密钥KEK(不填)<br>
     *                      0x0B 终端主密钥MAKEK(不填)<br>
     *                      0x10 DUKPT密钥系统IPEK灌装密钥TMK<br>
     *                      0x11 密钥管理密钥灌装密钥Key<br>
     *                      0x12 POS终端密钥灌装密钥POSTAK<br>
     *                      0x13 密钥管理系统MAC密钥灌装密钥KeyMAK<br>
     * @param workKeyType   工作密钥类型<br>
     *                      0x00 传统工作密钥<br>
     *                      0x01 国际DUKPT密钥TDKEK<br>
     *                      0x04 国内DUKPT密钥TDKEK<br>
     *                      0x0F 国际DUKPT密钥X9.24<br>
     *                      0x0E 国密DUKPT密钥<br>
     * @param masterKeyIndex 主密钥索引<br>
     *                       当工作密钥类型等于0x00，填写传统密钥索引<br>
     *                       当工作密钥类型等于0x01/0x04/0x0F，填写DUKPT密钥索引<br>
     *                       当工作密钥类型等于0x0E，填写国密DUKPT密钥索引<br>
     * @param mainKey        <b>加密密钥密文</b>
     * @param chkValue       <b>加密密钥校验值</b>
     * @throws DeviceBaseException 设备基础异常
     */
    public void loadTekEncryptedMainkey(int masterKeyType, int workKeyType, int masterKeyIndex, byte[] mainKey, byte[] chkValue) throws DeviceBaseException {
        try {
            // The service argument order is type, index, work key type. masterKeyIndex therefore
            // goes second and workKeyType third, which is not the order of this method's own
            // parameters.
            int result = mService.loadSm4Mainkey2(masterKeyType, masterKeyIndex, workKeyType, mainKey, chkValue);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 国密工作密钥下载（此方法暂不提供）
     *
     * @param wkeyType       工作密钥类型
     *                       <br/>1.工作密钥1 : WKEY_TYPE_SM4_PIK     国密-PIK
     *                       <br/>2.工作密钥2 : WKEY_TYPE_SM4_MAK     国密-MAK
     *                       <br/>3.工作密钥3 : WKEY_TYPE_SM4_TDK     国密-TDK
     * @param masterKeyIndex 主密钥索引<br/>
     *                       <b>取值范围（0~49）</b>
     * @param wKeyIndex      工作密钥索引<br/>
     *                       <b>取值范围（0~9）</b>
     * @param workKey        <b>工作密钥密文</b>
     * @param chkValue       工作密钥校验值
     * @throws DeviceBaseException 设备基础异常
     */
    public void loadSm4WorkKey(int wkeyType, int masterKeyIndex, int wKeyIndex, byte[] workKey, byte[] chkValue) throws DeviceBaseException {
        try {
            // Passes both the master key index and the work key index, so the service can tell
            // which master key decrypts which work key slot.
            int result = mService.loadSm4WorkKey(wkeyType, masterKeyIndex, wKeyIndex, workKey, chkValue);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 主密钥灌装SN使用的主密钥
     *
     * @param keyIndex 主密钥索引<br>
     *                 主密钥索引(0-49)
     * @param enKey    主密钥(密文)
     * @param chk      主密钥的校验值
     * @throws DeviceBaseException
     */
    public void loadSerialNoKey(int keyIndex, byte[] enKey, byte[] chk) throws DeviceBaseException {
        try {
            // The first service argument is fixed at 0, and only the key index, ciphertext and
            // check value come from the caller.
            int result = mService.loadSerialNumMainkey(0, keyIndex, enKey, chk);

            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Unlike most methods here, a lost service call becomes a DeviceUnkownException, so
            // the caller cannot mistake it for success.
            throw new DeviceUnkownException();
        }

    }

    /**
     * 发送自定义指令,此方法请不要直接调用,可能会导致设备异常!!
     *
     * @param cmd cmdData
     * @return byte[]
     * @throws DeviceBaseException
     */
    public byte[] sendCmd(byte[] cmd) throws DeviceBaseException {
        try {
            // The command bytes reach the service untouched, and the reply payload is returned as
            // is.
            BinderRet binderRet = mService.sendCmd(cmd);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Reached only after a RemoteException. A failing status has already thrown inside the
        // try.
        return null;
    }

    /**
     * 密码加密数据
     *
     * @param mode：[7:6]:预留<br>
     *                        [5]：ECB(0)/CBC(1)<br>
     *                        [4]：预留<br>
     *                        [3:2]：工作密钥加密(00)/pos终端密钥加密(10)模式，动态密钥(11)模式<br>
     *                        [1]：DES(0)/SM4(1)<br>
     *                        [0]：单次加密(0)/长度加密(1)<br>
     * @param keyIndex：密钥位置<br>
     * @param rnd：根据单次加密，分块加密，长度包进行区分,如果是动态密钥，需要rand值，否则可传null<br>
     * @param data：加密源数据<br>
     * @return 成功返回加密数据，失败返回null，并抛出异常
     * @throws DeviceBaseException 设备基础异常
     */
    public byte[] encryptData(byte mode, byte keyIndex, byte[] rnd, byte[] data) throws DeviceBaseException {
        try {
            // Request layout is [mode][keyIndex][rnd bytes][data bytes]. For example, mode 3,
            // index 0, an 8-byte rnd and 16 data bytes give a 26-byte buffer.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // write(int) keeps only the low 8 bits, so a negative byte such as (byte) 0xC2 is
            // written as the single byte 0xC2.
            bos.write(mode);
            bos.write(keyIndex);
            // A null rnd or null data simply adds no bytes, so the buffer then holds just the
            // parts that were given.
            if (rnd != null) {
                bos.write(rnd, 0, rnd.length);
            }
            if (data != null) {
                bos.write(data, 0, data.length);
            }
            // The whole packed buffer is one argument, so the service separates rnd from data
            // using the mode bits alone.
            BinderRet binderRet = mService.encryptData(bos.toByteArray());
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过TDK加密数据
     *
     * @param isCbc   是否是CBC模式，true,CBC，false,ECB<br>
     * @param index   TDK密钥对应的索引，一般传0<br>
     * @param encData:需要加密的数据<br>
     * @param rnd:    如果加密的是动态密钥，随机数传入，否则可传null<br>
     * @return 成功返回加密数据，失败返回null，并抛出异常
     * @throws DeviceBaseException 设备基础异常
     */
    public byte[] encryptByTDK(boolean isCbc, byte index, byte[] encData, byte[] rnd) throws DeviceBaseException {
        // Bit 1 (value 2) marks CBC and bit 0 (value 1) is set whenever rnd is given. For example,
        // isCbc true with a random gives 2 | 1 = 3, and ECB without one gives 0.
        byte mode = 0;
        mode |= isCbc ? 2 : 0;
        mode |= rnd != null ? 1 : 0;
        // encData becomes the data part and rnd the random part, so the argument order swaps when
        // calling encryptData.
        return encryptData(mode, index, rnd, encData);
    }

    /**
     * 通过TDK解密数据
     *
     * @param isCbc   是否是CBC模式，true,CBC，false,ECB<br>
     * @param index   TDK密钥对应的索引，一般传0<br>
     * @param encData:需要解密的数据<br>
     * @param rnd:    如果是动态密钥，随机数传入，否则可传null<br>
     * @return 成功返回解密数据，失败返回null，并抛出异常
     * @throws DeviceBaseException 设备基础异常
     */
    public byte[] decryptByTDK(boolean isCbc, byte index, byte[] encData, byte[] rnd) throws DeviceBaseException {
        // Starts from 64 (bit 6), which is all that separates decryption from encryptByTDK. ECB
        // without a random gives 64, and CBC with one gives 64 | 2 | 1 = 67.
        byte mode = 64;
        mode |= isCbc ? 2 : 0;
        mode |= rnd != null ? 1 : 0;
        return encryptData(mode, index, rnd, encData);
    }

    /**
     * 国密ecb加密
     *
     * @param encKeyIndex，最大允许密钥索引为49
     * @param data                需要加密的数据
     * @return 结果, 失败时抛出异常
     */
    public byte[] encryptDataUseSM4(byte encKeyIndex, byte[] data) throws DeviceBaseException {
        // 0x80 sets only bit 7 and no random is sent. This matches the false case of the boolean
        // overload below.
        return encryptData((byte) 0X80, encKeyIndex, null, data);
    }

    /**
     * 国密ecb/cbc加密
     *
     * @param cbc true, cbc加密，false ecb加密
     * @return 结果, 失败时抛出异常
     */
    public byte[] encryptDataUseSM4(boolean cbc, byte encKeyIndex, byte[] data) throws DeviceBaseException {
        // CBC adds bit 1 to the SM4 bit: 0x82 for CBC, 0x80 for ECB.
        return encryptData((byte) (cbc ? 0x82 : 0x80), encKeyIndex, null, data);
    }

    /**
     * 国密ecb/cbc解密
     *
     * @param cbc true, cbc解密，false ecb解密
     * @return 结果, 失败时抛出异常
     */
    public byte[] decryptDataUseSM4(boolean cbc, byte encKeyIndex, byte[] data) throws DeviceBaseException {
        // 0xC0 is 0x80 | 0x40, adding the same bit 6 that decryptByTDK uses. CBC adds 2 to give
        // 0xC2. All these modes go through encryptData.
        return encryptData((byte) (cbc ? 0xC2 : 0xC0), encKeyIndex, null, data);
    }

    /**
     * 获取MAC
     *
     * @param cmd mac的相关数据
     * @return MAC值, 如果pos端没有计算出MAC值，则返回pos端用于计算MAC值的源数据
     */
    public byte[] getMac(GetMacCmd cmd) throws DeviceBaseException {
        try {
            // The GetMacCmd object is sent whole. Which data comes back, a MAC or its source data,
            // is decided by the service.
            BinderRet ret = mService.getMac(cmd);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * EDC密码内部P1 2 校验解密
     *
     * @param data：校验和的密码P1 2
     * @return 失败返回null，并抛出异常
     * @throws DeviceBaseException 设备基础异常
     */
    public byte[] getAuthCode(byte[] data) throws Exception {
        try {
            // Declares Exception rather than DeviceBaseException. A RemoteException returns null
            // without even printing the trace.
            BinderRet binderRet = mService.getAuthCode(data);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * 加解密及存储
     *
     * @param cmd EDSCmd
     * @return 成功返回结果数据，失败返回null，并抛出异常
     * @throws DeviceBaseException 设备基础异常
     */
    public byte[] encryptAndDecryptAndStorage(EDSCmd cmd) throws DeviceBaseException {

        try {
            // The EDSCmd is forwarded whole, and only the status and payload of BinderRet are
            // used.
            BinderRet binderRet = mService.encryptAndDecryptAndStorage(cmd);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 与上位机通信接口
     *
     * @param edrsaCmd edrsaCmd
     * @return 成功返回加密数据，失败返回null，并抛出异常
     * @throws DeviceBaseException 设备基础异常
     */
    public byte[] encryptAndDecryptRSA(EDRSACmd edrsaCmd) throws DeviceBaseException {
        try {
            // Same pattern as encryptAndDecryptAndStorage, applied to an EDRSACmd.
            BinderRet binderRet = mService.encryptAndDecryptRSA(edrsaCmd);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 向service发送初始化增强pin包指令
     *
     * @param points 软pin包compono绘制的按键坐标信息
     * @return byte[]
     * @throws DeviceBaseException
     */
    public byte[] initPinpadViewForCB(byte[] points) throws DeviceBaseException {
        try {
            // points is the key coordinate data of the soft PIN pad layout. It is forwarded
            // without any check on its length.
            BinderRet binderRet = mService.initPinpadViewForCB(points);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Reached only after a RemoteException. This method throws instead of returning null, so a
        // non-exceptional return always comes from the service.
        throw new DeviceUnkownException();
    }


    /**
     * pin盲片升级,该方法后续废弃，不推荐使用
     *
     * @param cmd PINSignCmd
     * @throws DeviceBaseException
     */
    public void signed(PINSignCmd cmd) throws DeviceBaseException {
        try {
            // The status from firmwareSignAuth goes through throwException. There is no payload.
            int result = mService.firmwareSignAuth(cmd);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取pin包的硬件信息
     *
     * @return PINPadVersion
     */
    public PINPadVersion getPinVersion() throws DeviceBaseException {
        try {
            // The reply object is cast to PINPadVersion. A service reply of another type would
            // fail at this cast with a ClassCastException.
            BinderRet binderRet = mService.getPinVersion();
            DeviceErrorHandler.throwException(binderRet.getRet());
            return (PINPadVersion) binderRet.getObj();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // null only after a RemoteException.
        return null;
    }

    /**
     * 产测需要开启的线程
     *
     * @param mode     产测模式，选择固定值3即可
     * @param callback 产测回调函数
     */
    public void produceTest(byte mode, final ProduceTestCallBack callback) {
        try {
            // The stub's callbacks call the caller's ProduceTestCallBack directly on the thread
            // Binder delivers them on. Unlike getPin, they are not moved to the main thread.
            mService.produceTest(mode, new IProduceTestCallBack.Stub() {
                @Override
                public void onFailed(int errorCode, String reason) throws RemoteException {
                    callback.onFailed(errorCode, reason);
                }

                @Override
                public void excute(String msg) throws RemoteException {
                    callback.excute(msg);
                }

                @Override
                public void onSuccess() throws RemoteException {
                    callback.onSuccess();
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 密码输入-返回密码
     */
    public void confirmGetPin() {
        try {
            // No status is returned, so this never throws. A RemoteException is only printed.
            mService.confirmGetPin();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 密码输入-取消pin
     */
    public void cancelGetPin() {
        try {
            // Same as confirmGetPin: no status to check, and a failed call is only printed.
            mService.cancelGetPin();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取随机数
     *
     * @return byte[]， 随机数, 失败是返回null并抛出异常
     */
    public byte[] getRandom() throws DeviceBaseException {
        try {
            // The random bytes come from the service payload. Their length is whatever the service
            // returns.
            BinderRet ret = mService.getRandom();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取中霸RTC时间
     *
     * @return Long时间，失败返回-1，并抛出异常
     * @throws DeviceBaseException 设备基础异常
     */
    public long getRTCTime() throws DeviceBaseException {
        try {
            // A negative result is treated as an error code and cast to int before reaching
            // throwException; for example, -3L becomes -3. A value of 0 or more is returned as the
            // time.
            long result = mService.getRTCTime();
            if (result < 0) {
                DeviceErrorHandler.throwException((int) result);
            }

            return result;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // -1 is returned only after a RemoteException, because negative service results go to
        // throwException first.
        return -1;
    }

    /**
     * 设置pinpad的时间
     *
     * @param times 新的时间
     * @throws DeviceBaseException 设备基础异常
     */
    public void setRTCTime(long times) throws DeviceBaseException {
        try {
            // times goes to the service as a long with no conversion.
            int ret = mService.setRTCTime(times);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 密码输入,这里将返回加密的密码字节流
     */

    public void getPin(GetPinCmd cmd, final GetPinListener listener) {
        try {
            // The service calls back through this stub later, and getPin itself returns as soon as
            // the request is sent. Each callback is relayed through runOnMainThread.
            mService.getPin(cmd, new IGetPinListener.Stub() {
                @Override
                public void onSuccess(final byte[] pinBlock) throws RemoteException {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null pinBlock is replaced by an empty array, so listener.onSuccess
                            // never receives null.
                            if (pinBlock == null) {
                                listener.onSuccess(new byte[0]);
                            } else {
                                listener.onSuccess(pinBlock);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(final int errorCode, final String reason) throws RemoteException {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // errorCode and reason are final copies taken from the callback, so
                            // the posted Runnable sees the values of that one call.
                            listener.onFailed(errorCode, reason);
                        }
                    });

                }

                @Override
                public void onCancel() throws RemoteException {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel();
                        }
                    });
                }

                @Override
                public void onInputChanged(final int len) throws RemoteException {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInputChanged(len);
                        }
                    });

                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * dukp密钥下载，频繁操作会损耗密钥芯片的擦写次数
     *
     * @param mode       密钥类型<br/>
     *                   1.BIT7 1:SM4,0:非SM4<br/>
     *                   2.BIT6:0：明文灌装，1：密文灌装<br/>
     *                   3.BIT4 3 :00--仅密，01--密钥和KSN(XOR后值)，10--密钥和KSN(明文)<br/>
     *                   4.bit1~0 加密或校验长度选择：0：32字节密文 1：48字节密文/校验，2：64字节密文/校验<br/>
     * @param tekId      加密存储密钥区域（下载主密钥）索引号<br/>
     * @param keyvalue   如果未加密，传明文<br/>
     * @param chkvalue   校验值，如果全0，则是未加密<br/>
     * @throws DeviceBaseException
     */
    public void tekDownload(byte mode, byte tekId, byte[] keyvalue, byte[] chkvalue) throws DeviceBaseException {
        try {
            // mode and tekId are sent as the caller built them. loadTek and loadSMTek derive the
            // mode and then call this same service method.
            int ret = mService.tekDownload(mode, tekId, keyvalue, chkvalue);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * TEK 灌装密钥的接口<br/>
     *
     * @param tekId    加密存储密钥区域索引号<br/>
     * @param keyvalue 如果未加密，传明文<br/>
     * @param chkvalue 校验值，如果全0，则是未加密<br/>
     * @throws DeviceBaseException
     */
    public void loadTek(int tekId, byte[] keyvalue, byte[] chkvalue) throws DeviceBaseException {
        try {
            // With no check value, mode gets bit 6 (64). Otherwise its low two bits are the check
            // value length modulo 4: length 3 gives mode 3, while lengths 4 and 8 both give mode
            // 0.
            int mode = 0;
            if (chkvalue == null || chkvalue.length == 0) {
                mode |= 64;
            } else {
                mode |= (chkvalue.length & 3);
                // copyOf always yields 4 bytes. It pads a 3-byte value with one zero and truncates
                // an 8-byte value to its first 4 bytes.
                chkvalue = Arrays.copyOf(chkvalue, 4);
            }
            // The casts keep the low 8 bits. For example, a tekId of 200 reaches the service as
            // byte -56, which is the same bit pattern 0xC8.
            int ret = mService.tekDownload((byte) mode, (byte) tekId, keyvalue, chkvalue);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 国密TEK 灌装密钥的接口<br/>
     *
     * @param tekId    加密存储密钥区域索引号<br/>
     * @param keyvalue 如果未加密，传明文<br/>
     * @param chkvalue 校验值，如果全0，则是未加密<br/>
     * @throws DeviceBaseException
     */
    public void loadSMTek(byte tekId, byte[] keyvalue, byte[] chkvalue) throws DeviceBaseException {
        try {
            // Same derivation as loadTek, but starting from bit 7. An empty check value gives 0x80
            // | 64 = 0xC0, and a 2-byte one gives 0x82.
            int mode = 0x80;
            if (chkvalue == null || chkvalue.length == 0) {
                mode |= 64;
            } else {
                mode |= (chkvalue.length & 3);
                chkvalue = Arrays.copyOf(chkvalue, 4);
            }
            int ret = mService.tekDownload((byte) mode, tekId, keyvalue, chkvalue);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 密码输入回调
     */

    public interface GetPinListener {

        /**
         * 获取pin成功回调
         *
         * @param pinBlock 若密码盲片为加密包，返回密码密文;若密码盲片为明文包，返回密码原文
         */
        void onSuccess(byte[] pinBlock);

        /**
         * 用户取消输入
         */
        void onCancel();

        /**
         * 输入状态发生改变
         *
         * @param length 当前用户已经输入密码长度
         */
        void onInputChanged(int length);

        /**
         * 用户发出了错误操作
         *
         * @param errorcode 错误code
         * @param str       错误描述字符串
         */
        void onFailed(int errorcode, String str);
    }


    /**
     * @param height 设置高度
     * @throws DeviceBaseException
     */
    public void setPinpadHeight(int height) throws DeviceBaseException {
        try {
            // height is forwarded unchanged to the soft PIN pad height setting.
            int ret = mService.setSoftPinPadHeight(height);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Toggles PIN pad sound effects. Unlike setPinpadHeight, a RemoteException here becomes
     * DeviceUnkownException.
     */
    public void setPinpadSoundEffectEnable(boolean enable) throws DeviceBaseException {
        try {
            int ret = mService.setPinpadSoundEffectEnable(enable);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }


    /**
     * 测试国密加密板是否存在
     *
     * @return true存在，其它异常
     */
    public boolean testGuomi() throws DeviceBaseException {
        try {
            int ret = mService.testGuomi();
            DeviceErrorHandler.throwException(ret);
            // true only when the status is 0. Any status that throwException rejects has already
            // thrown before this line.
            return ret == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // false only after a RemoteException.
        return false;
    }

    /**
     * dek加密
     *
     * @param mode    加密模式
     * @param keyIndex PINPad的MK存储区域索引号
     * @param datas   输入原始数据/引用余数/起始循环值
     * @return byte[]
     * @throws DeviceBaseException
     */
    public byte[] encryptByDek(int mode, int keyIndex, byte[] datas) throws DeviceBaseException {
        try {
            // true selects encryption. decryptByDek makes the same service call with false.
            BinderRet binderRet = mService.encyptAndDecryptDataByDEK(true, mode, keyIndex, datas);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Reached only after a RemoteException, so a failed call always surfaces as an exception
        // and never as null.
        throw new DeviceUnkownException();
    }

    /**
     * dek解密
     *
     * @param mode    加密模式
     * @param keyIndex PINPad的MK存储区域索引号
     * @param datas   输入原始数据/引用余数/起始循环值
     * @return byte[]
     * @throws DeviceBaseException
     */
    public byte[] decryptByDek(int mode, int keyIndex, byte[] datas) throws DeviceBaseException {
        try {
            // Same call as encryptByDek, with the direction flag set to false for decryption.
            BinderRet binderRet = mService.encyptAndDecryptDataByDEK(false, mode, keyIndex, datas);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        throw new DeviceUnkownException();
    }


    /**
     * 设置pin的输入长度
     *
     * @param bytes
     * @throws DeviceBaseException
     */
    public void setPinLengthFilter(byte[] bytes) throws DeviceBaseException {
        try {
            // bytes is forwarded without a length check. A RemoteException becomes
            // DeviceUnkownException.
            int ret = mService.setPinLengthFilter(bytes);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 获取密钥校验值。
     *
     * @param type    获取密钥校验值 TDES:0x00, AES:0X01, SM4:0x02<br>
     * @param keyType 获取密钥类型<br>
     * @param keyIndex :密钥序号<br>
     * @param varient :获取校验值的掩码
     * @throws DeviceBaseException
     */
    public byte[] getCheckValue(int type, int keyType, int keyIndex, byte[] varient) throws DeviceBaseException {
        try {
            // type, keyType, keyIndex and varient are passed straight through. A RemoteException
            // becomes DeviceUnkownException, so null is never returned.
            BinderRet binderRet = mService.getCheckValue(type, keyType, keyIndex, varient);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }


    /**
     * The boolean the listener returns is sent back to the service as the result of the key event
     * callback.
     */
    public interface PinPadKeyEventListener {
        public boolean onKeyEvent(int keycode, int action);

    }

    /**
     * Each call wraps the listener in a new stub and hands it to setOnKeyEventListener. The
     * listener runs on the Binder thread that delivers the event, not on the main thread.
     */
    public void registerPinPadKeyEventListener(final PinPadKeyEventListener listener) {
        try {
            mService.setOnKeyEventListener(new IPinPadKeyEventListener.Stub() {
                @Override
                public boolean onKeyEvent(int keycode, int action) throws RemoteException {
                    return listener.onKeyEvent(keycode, action);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null to setOnKeyEventListener is how the registered stub is dropped.
     */
    public void unregisterPinPadKeyEventListener() {
        try {
            mService.setOnKeyEventListener(null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the caller of produceTest. Its methods run on the Binder thread that delivers
     * the service's callbacks.
     */
    public interface ProduceTestCallBack {

        /**
         * 操作失败时回调
         *
         * @param errorCode 失败对应错误代码
         * @param reason    兼容字段
         */
        public void onFailed(final int errorCode, final String reason);

        public void excute(final String msg);

        public void onSuccess();

    }

    /**
     * Runs the callback inline when specialProject is true or when already on the main thread.
     * Otherwise it posts the callback to the main looper, so it runs later and in posting order.
     */
    private void runOnMainThread(Runnable cb) {
        if (specialProject() || Thread.currentThread() == mHandler.getLooper().getThread()) {
            cb.run();
        } else {
            mHandler.post(cb);
        }
    }

    private boolean specialProject() {
        // Reads the system property with a default of 0. Only a value of exactly 6 makes getPin
        // callbacks run directly on the delivering thread.
        int project = SystemProperties.getInt("sys.config.project", 0);
        if (project == 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The LoadTmsCmd is forwarded whole, and only its status is checked.
     */
    public void loadTmsKey(LoadTmsCmd cmd) throws DeviceBaseException {
        try {
            int ret = mService.loadTms(cmd);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the service payload, or null only after a RemoteException.
     */
    public byte[] encryptOrDectyptByTmsKey(TmsDataDesCmd cmd) throws DeviceBaseException {
        try {
            BinderRet binderRet = mService.encryptOrDecryptByTms(cmd);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sends a buffer of [low byte of mode][data] to the service's encrypt entry point. That is the
     * same endpoint used by the deprecated encrypt and by decryptByTsk.
     */
    public byte[] encryptByTsk(int mode, byte[] data) throws DeviceBaseException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(mode);
            // write(byte[]) declares IOException, so the catch is for Exception. Any exception in
            // the try, such as a NullPointerException from a null data, is printed and null is
            // returned.
            bos.write(data);

            BinderRet binderRet = mService.encrypt(bos.toByteArray());
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param data 数据
     * @throws DeviceBaseException
     */
    @Deprecated
    public byte[] encrypt(byte[] data) throws DeviceBaseException {
        try {
            // Sends data exactly as given, so any leading mode byte must already be in the array.
            BinderRet binderRet = mService.encrypt(data);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same bytes as encryptByTsk and calls the same service method. Only the mode value
     * passed by the caller decides whether the service decrypts.
     */
    public byte[] decryptByTsk(int mode, byte[] data) throws DeviceBaseException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(mode);
            bos.write(data);

            BinderRet binderRet = mService.encrypt(bos.toByteArray());
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void deleteKey(int mode, int group, int index) throws DeviceBaseException {
        try {
            // mode, group and index are forwarded unchanged, and the service decides what they
            // select.
            int ret = mService.deleteKey(mode, group, index);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void formatKeyArea() throws DeviceBaseException {
        try {
            // Takes no arguments, and a rejected request comes back as a status that
            // throwException handles.
            int ret = mService.formatKeyArea();
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a null checkValue selects mode 1. An empty but non-null array still selects mode 0 and
     * is sent as is.
     */
    public void loadOpenKey(int keyIndex, byte[] keyPlain, byte[] checkValue) throws DeviceBaseException {
        int mode = 0;
        if (checkValue == null) {
            // 没有传检验值，则说明keyPlain为明文密钥
            mode = 1;
        } else {
            // 有检验值，则说明为密文密钥
            mode = 0;
        }
        try {
            int ret = mService.loadOpenKey(mode, keyIndex, keyPlain, checkValue);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用开放密钥进行加密
     *
     * @param isECB    ECB/CBC 模式选择，CBC模式有向量值
     * @param is3DES   3DES/DES 模式选择
     * @param encNO    取值范围（0-49）
     * @param data     加密的数据
     * @return 结果, 失败时抛出异常
     */
    public byte[] encryptByOpenKey(int isECB, int is3DES, int encNO, byte[] data) throws DeviceBaseException {
        try {
            int mode = 0;
            // isECB lands in bit 5 and is3DES in bit 7, each masked to one bit. isECB 1 with
            // is3DES 1 gives 32 | 128 = 160, and 0 and 0 gives mode 0.
            mode |= ((isECB & 0x1)<<5);
            mode |= ((is3DES & 0x1)<<7);
            // The third argument is fixed at 0 for both the encrypt and decrypt paths.
            BinderRet binderRet = mService.encryptOrDecryptByOpenKey(mode, encNO, 0, data);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only after a RemoteException, so failures never come back as null.
        throw new DeviceUnkownException();
    }

    /**
     * 使用开放密钥进行解密
     *
     * @param isECB    ECB/CBC 模式选择，CBC模式有向量值
     * @param is3DES   3DES/DES 模式选择
     * @param encNO    取值范围（0-49）
     * @param data     解密的数据
     * @return 结果, 失败时抛出异常
     */
    public byte[] decryptByOpenKey(int isECB, int is3DES, int encNO, byte[] data) throws DeviceBaseException {
        try {
            int mode = 0;
            mode |= ((isECB & 0x1)<<5);
            // Bit 6 (64) is the only difference from encryptByOpenKey. isECB 1 with is3DES 1
            // therefore gives 32 | 64 | 128 = 224.
            mode |= (1<<6);
            mode |= ((is3DES & 0x1)<<7);
            BinderRet binderRet = mService.encryptOrDecryptByOpenKey(mode, encNO, 0, data);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        throw new DeviceUnkownException();
    }


    /**
     * 下载公钥加密的主密钥
     *
     * @param type       类型
     * @param index      索引
     * @param keyID      密钥位置索引
     * @param encMainKey 主密钥密文
     * @param checkValue 校验值
     */
    public void loadMainKeyByPkEncrypt(int type, int index, int keyID, byte[] encMainKey, byte[] checkValue) throws DeviceBaseException {
        try {
            // All five arguments are passed in order, and only the status is checked. A
            // RemoteException is printed and the method returns normally.
            int result = mService.loadMainKeyByPkEncrypt(type, index, keyID, encMainKey, checkValue);
            DeviceErrorHandler.throwException(result);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
