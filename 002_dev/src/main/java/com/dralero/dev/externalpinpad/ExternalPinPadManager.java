/*
 * Wraps a remote external PIN pad service for app code. onServiceStart turns the bound IBinder
 * into the IExternalPinPad proxy held in pinPad, and most public methods then forward one call to
 * that proxy. They pass the returned status, either direct or from BinderRet.getRet(), to
 * DeviceErrorHandler.throwException before handing back BinderRet data or object. A
 * RemoteException is usually printed and swallowed, so a void method returns normally and a data
 * method returns null. setPinLengthFilter and showQRCode are the exceptions and throw
 * DeviceUnkownException. The key-loading overloads turn KeyType codes and int indexes into the
 * byte arguments the service takes, append optional 4-byte check values and build packed type
 * bytes.
 */
package com.dralero.dev.externalpinpad;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.base.Permission;
import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.ExternalPinpadException;

import java.util.Arrays;

/**
 * 外接密码键盘
 */
@DeviceName(
        bName = "dralero_device_externalpinpad_service",
        sName = "DevicePinPadService")
@Permission(value = "android.permission.CLOUDPOS_EXTERNAL_PINPAD")
public class ExternalPinPadManager extends AbstractDeviceManager {

    /**
     * Protected, so callers obtain the object through getManager, which caches a single instance.
     */
    protected ExternalPinPadManager(Context context) throws DeviceBaseException {
        super(context);
    }

    public static final String TAG = "ExternalPinPadManager";

    /**
     * Lazily created by getManager and then shared by every caller, so the Context from the first
     * call is the one kept.
     */
    private static ExternalPinPadManager instance;
    /**
     * Assigned only in onServiceStart; every device call dereferences it, so the service
     * connection must have delivered its binder before any method here is used.
     */
    private IExternalPinPad pinPad;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onServiceStart(IBinder service) {
        // Converts the raw binder into a typed proxy whose calls cross the process boundary and
        // can throw RemoteException.
        pinPad = IExternalPinPad.Stub.asInterface(service);
    }

    public static ExternalPinPadManager getManager(Context context) throws DeviceBaseException {
        // Only the first call constructs; later calls return the cached manager and ignore the
        // Context they pass.
        if (instance == null) {
            instance = new ExternalPinPadManager(context);
        }
        return instance;
    }

    /**
     * 打开PINPAD
     * 说明：先以波特率9600打开，失败再以115200打开
     */
    public void open() throws DeviceBaseException {
        // Tries 9600 first and probes with selectDirectory(1); if the probe throws it reopens at
        // 115200 and probes again, and throws EXP_EXTERNAL_PINPAD_OPEN_FAILED only when both
        // probes throw.
        try {
            // An error status from open(9600) itself is thrown here and ends the method, so the
            // 115200 attempt happens only when the open succeeds but the probe fails.
            DeviceErrorHandler.throwException(pinPad.open(9600));
            boolean isOpenSuccess = false;
            try {
                // selectDirectory catches RemoteException internally, so a remote failure during
                // the probe does not throw here and still counts as success.
                selectDirectory((byte) 1);
                isOpenSuccess = true;
            } catch (DeviceBaseException e) {
            }
            if(!isOpenSuccess){
               // The port is reopened at the higher rate without calling close first; an error
               // status here also propagates at once.
               DeviceErrorHandler.throwException(pinPad.open(115200));
               try {
                   selectDirectory((byte) 1);
                   isOpenSuccess = true;
               } catch (DeviceBaseException e) {
                   e.printStackTrace();
               }
           }
           // Reached with false only when both probes threw a DeviceBaseException.
           if(!isOpenSuccess)
               throw new ExternalPinpadException(ExternalPinpadException.EXP_EXTERNAL_PINPAD_OPEN_FAILED);
        } catch (RemoteException e) {
            // A RemoteException from either open call is printed and open returns normally without
            // throwing.
            e.printStackTrace();
        }
    }

    /**
     * 打开PINPAD,可配置波特率
     */
    public void open(int baudrate) throws DeviceBaseException {
        // Unlike open(), no selectDirectory probe follows, so success means only that the service
        // reported success for this rate.
        try {
            DeviceErrorHandler.throwException(pinPad.open(baudrate));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



    /**
     * 关闭键盘
     */
    public void close() {
        try {
            // Any Exception is caught and printed, so close never reports a failure to the caller.
            pinPad.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 键盘复位
     */
    public void reset() throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(pinPad.reset());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取键盘的随机数
     * @return 所产生的随机数
     */
    public byte[] getRandom() throws DeviceBaseException {
        Log.d(TAG,"获取随机数");
        try {
            // The status is checked before the data is read, so an error code throws instead of
            // returning partial data; null comes back only on RemoteException.
            BinderRet ret = pinPad.getRandom();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取键盘固件版本号
     * @return              键盘版本信息
     */
    public ExternalPinpadVersion getVersion() throws DeviceBaseException {
        try {
            BinderRet ret = pinPad.getVersion();
            DeviceErrorHandler.throwException(ret.getRet());
            // The service must place an ExternalPinpadVersion in the result object; any other type
            // fails with ClassCastException.
            return (ExternalPinpadVersion) ret.getObj();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 选择工作空间
     * @param mode 工作空间
     */
    public void selectDirectory(byte mode) throws DeviceBaseException {

        try {
            // Also used by open() as its responsiveness probe, with workspace 1.
            DeviceErrorHandler.throwException(pinPad.selectDirectory(mode));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 擦除密钥
     */
    public void clearWKey(byte index, byte type) throws DeviceBaseException {
        try {
            // Forwards index and type unchanged to the service's clearWKey1 call.
            DeviceErrorHandler.throwException(pinPad.clearWKey1(index, type));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取PINBLOCK
     * @param info      请求PINBLOCK的相关信息
     * @return          PINBLOCK
     */
    public byte[] getPinblock(ExPinInfo info) throws DeviceBaseException {
        try {
            // Blocks until the service returns the PIN block; the listener overload of getPinblock
            // is the asynchronous form.
            BinderRet ret = pinPad.getPin(info);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取消键盘输入
     */
    public void cancelGetPin() {

        try {
            // Any Exception is caught, so cancelling never throws, even when no PIN entry is
            // running.
            pinPad.cancelGetPin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算数据的MAC
     * @param wkIndex    密钥索引
     * @param indata     用来计算MAC的数据
     * @param mode       计算方法
     * @param dataType   标志位：bit7为0使用SM4，bit6为分散标志，bit0为过程密钥标志
     * @param ivBuf      随机因子
     * @param finished   是否结束
     * @return           MAC
     */
    @Deprecated
    public byte[] getMac(byte wkIndex, byte[] indata, byte mode,
                         byte dataType, byte[] ivBuf, boolean finished) throws DeviceBaseException {

        ExMacInfo macInfo = new ExMacInfo();
        macInfo.setWkIndex(wkIndex);
        // The shift sign-extends the byte, but masking with 0x01 keeps only the tested bit; for
        // dataType 0x41, bit7 is 0 so SM4 is true, bit6 is 1 so disperse is true, and bit0 is 1 so
        // process key is true. For (byte)0x80 all three come out false.
        macInfo.setUseSm4((((dataType >> 7) & 0x01) == 0));
        macInfo.setDisperseFlag(((dataType >> 6) & 0x01) == 1);
        macInfo.setProcessKey((dataType & 0x01) == 1);
        macInfo.setMethodType(mode);
        macInfo.setRandomFactor(ivBuf);
        // The remaining bits of dataType are not read; indata and finished go to the ExMacInfo
        // overload unchanged.
        return getMac(macInfo, indata, finished);
    }

    public byte[] getMac(ExMacInfo macInfo, byte[] indata,
                          boolean finished) throws DeviceBaseException {
        try {
            // finished is passed through to the service, which uses it to mark the last part of a
            // MAC over data sent in several calls.
            BinderRet ret = pinPad.getMac2(macInfo, indata, finished);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 数据加密
     *
     * @param indata            需要加密的数据
     * @param exEncryptDataInfo 加密参数信息
     * @return byte[]类型的加密后的数据
     */
    public byte[] encryptData(byte[] indata, ExEncryptDataInfo exEncryptDataInfo) throws DeviceBaseException {

        try {
            // encryptData2 takes the info first and the data second, the reverse of decryptData's
            // argument order.
            BinderRet ret = pinPad.encryptData2(exEncryptDataInfo, indata);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 数据解密
     *
     * @param messageIn         需要解密的密文
     * @param exEncryptDataInfo 解密参数信息
     * @return byte[]类型的解密后的数据
     */
    public byte[] decryptData(byte[] messageIn, ExEncryptDataInfo exEncryptDataInfo) throws DeviceBaseException {
        try {
            BinderRet ret = pinPad.decryptData(messageIn, exEncryptDataInfo);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得时间
     * @return 时间数据
     */
    public byte[] getTime() throws DeviceBaseException {
        try {
            BinderRet ret = pinPad.getTime();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置时间
     * @param year      年
     * @param month     月
     * @param date      日
     * @param hour      时
     * @param minute    分
     * @param second    秒
     * @param msecond   毫秒
     * @param paramType 参数
     * @return 返回数据
     */
    public byte[] setTime(int year, int month, int date, int hour, int minute, int second, int msecond, int paramType) throws DeviceBaseException {
        try {
            // Each int is narrowed to its low 8 bits, so callers must pass values that fit a byte;
            // 300 would arrive as 44.
            BinderRet ret = pinPad.setTime((byte) year, (byte) month, (byte) date, (byte) hour, (byte) minute, (byte) second, (byte) msecond, (byte) paramType);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 更新密钥
     */
    @Deprecated
    public void updateWKey(byte deskey_length, byte mkey_no, byte mkey_attr, byte[] dmk_indata, byte[] wkey_no) throws DeviceBaseException {
        try {
            // Arguments go through unchanged; the newer overloads fill wkey_no with {0xff, 0xff}.
            DeviceErrorHandler.throwException(pinPad.updateWKey(deskey_length, mkey_no, mkey_attr, dmk_indata, wkey_no));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新密钥
     * checkValue   4字节校验数据，追加到密钥数据之后（如果数据输入数据合并校验数据，该参数可传入null）
     */
    public void updateWKey(int deskeyLength, int type, KeyType mKeyIndex, byte[] dmk_indata, byte[] checkValue) throws DeviceBaseException {
        // The check value is appended only when it is exactly 4 bytes; null or any other length
        // leaves the key data as given. A 16-byte key thus becomes 20 bytes. Arrays.copyOf builds
        // a new array, so the caller's array is not changed.
        if (checkValue != null && checkValue.length == 4) {
            dmk_indata = Arrays.copyOf(dmk_indata, dmk_indata.length + 4);
            System.arraycopy(checkValue, 0, dmk_indata, dmk_indata.length - 4, 4);
        }
        // deskeyLength goes in the deskey_length slot, type in mkey_no and the KeyType code in
        // mkey_attr; wkey_no is always {0xff, 0xff}.
        updateWKey((byte) deskeyLength, (byte) type, (byte) mKeyIndex.getType(), dmk_indata, new byte[]{(byte) 0xff, (byte) 0xff});
    }

    /**
     * 更新密钥
     */
    public void updateWKey(int deskeyLength, int type, KeyType mKeyIndex, byte[] dmk_indata) throws DeviceBaseException {
        updateWKey((byte) deskeyLength, (byte) type, (byte) mKeyIndex.getType(), dmk_indata, new byte[]{(byte) 0xff, (byte) 0xff});
    }

    /**
     * 下载主密钥
     * mKeyIndex    主密钥索引,底层索引
     * keyType      主密钥类型。底层索引
     * keyIndata    密钥值与校验值的拼接
     */
    public void downloadMkey(int mKeyIndex, int keyType, byte[] keyIndata) throws DeviceBaseException {
        try {
            // The key and its check value must already be joined in keyIndata; nothing is appended
            // here.
            DeviceErrorHandler.throwException(pinPad.downloadMkey2((byte) mKeyIndex, (byte) keyType, keyIndata));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 键盘显示
     */
    public void display(int line, byte[] str, int interval) throws DeviceBaseException {
        try {
            // Only interval is narrowed to a byte; line goes to the service as an int.
            DeviceErrorHandler.throwException(pinPad.display(line, str, (byte) interval));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * KEK加密的主密钥写入密码键盘
     * KEKIdx       底层KEK索引
     * mKeyIndex    底层密钥索引
     * keyIndata    密钥数据
     * checkValue   校验数据
     * index        密钥套别索引
     */
    public void downloadKekEncryptedMainKey(int KEKIdx, int mKeyIndex, byte[] keyIndata, byte[] checkValue, int index) throws DeviceBaseException {
        try {
            // Builds the key-set type byte: index 0 gives 0x40, index 4 gives 0x00, and any other
            // index n gives n << 4, so index 2 gives 0x20. The byte cast drops bits above 8, so
            // index 16 also gives 0x00.
            int type = index == 0 ? 0x40 : 0x00;
            if (index != 0) {
                type |= (index != 4 ? (index << 4) : 0x00);
            }
            DeviceErrorHandler.throwException(pinPad.downloadKekEncryptMKey((byte) KEKIdx, (byte) mKeyIndex, (byte) type, keyIndata, checkValue));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * KEK加密的工作密钥写入密码键盘
     * KEKIdx       底层KEK索引
     * mKeyIndex    底层密钥索引
     * wKeyIndex    工作密钥写入后的索引值
     * keyIndata    密钥数据
     * checkValue   校验数据
     * index        密钥套别索引
     */
    public void downloadKekEncryptedWorkKey(int KEKIdx, int KEKType, int mKeyIndex, int wKeyIndex, byte[] keyIndata,
                                            byte[] checkValue, int index) throws DeviceBaseException {
        try {
            // Same packing as the main-key download but with bit0 set: index 0 gives 0x41, index 2
            // gives 0x21 and index 4 gives 0x01.
            int type = index == 0 ? 0x41 : 0x01;
            if (index != 0) {
                type |= (index != 4 ? (index << 4) : 0x00);
            }
            // KEKIdx is sent as its own argument and is also added to the type byte. Index 2 with
            // KEKIdx 3 gives 0x21 + 3 = 0x24; the addition can carry into the key-set bits, as
            // 0x41 + 0x0F = 0x50.
            DeviceErrorHandler.throwException(
                    pinPad.downloadKekEncryptWKey(KEKIdx, (byte) KEKType, (byte) mKeyIndex, (byte) wKeyIndex,
                            (byte) (type + KEKIdx), keyIndata, checkValue));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * aes密钥写入密码键盘
     * auk 必须为16字节，checkValue 必须为4字节
     */
    public void downloadAukAndTek(int aukIndex, byte[] auk, byte[] checkValue) throws DeviceBaseException {
        // Lengths are checked before any remote call, so bad input throws DeviceArgsException and
        // never reaches the pad.
        if(auk == null || auk.length != 16 || checkValue == null || checkValue.length != 4){
            throw new DeviceArgsException("Params error");
        }
        try {
            DeviceErrorHandler.throwException(pinPad.downloadAukAndTek(aukIndex, auk, checkValue));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * 终端密钥写入密码键盘
     * @param mKeyIndex 底层索引
     * @param KEKIdx 底层索引
     * @param valueIndata tek值 + tek校验值
     */
    @Deprecated
    public void downloadTekEncryptMainKey(int mKeyIndex, int KEKIdx, byte[] valueIndata) throws DeviceBaseException {
        try {
            // The remote call takes KEKIdx before mKeyIndex, the reverse of this method's
            // parameter order.
            DeviceErrorHandler.throwException(pinPad.downloadTekEncryptMainkey((byte) KEKIdx, (byte) mKeyIndex, valueIndata));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写序列号，快速写入密码键盘SN
     * @param sn sn号码
     */
    public void writeSerialNum(byte[] sn) throws DeviceBaseException {
        try {
            // Mode 0 writes the given SN; only the status is checked and any returned data is
            // dropped.
            DeviceErrorHandler.throwException(pinPad.readAndWriteSN((byte) 0, sn).getRet());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读序列号，快速读取密码键盘SN码
     * @return SN
     */
    public byte[] readSerialNum() throws DeviceBaseException {
        try {
            // Mode 0x80 reads; an empty input array is sent because nothing is written.
            BinderRet ret = pinPad.readAndWriteSN((byte) 0x80, new byte[0]);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取密钥校验值
     * @param index   密钥索引，底层索引
     * @param keyType 密钥类型，底层索引
     * @param type    是否是工作密钥
     */
    @Deprecated
    public byte[] getKeyCheckValue(int index, int keyType, int type) throws DeviceBaseException {
        try {
            BinderRet ret = pinPad.getKeyCheckValue((byte) index, (byte) keyType, (byte) type);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置PINBLOCK长度与显示
     */
    public void setPinLengthFilter(byte[] filter) throws DeviceBaseException {
        try {
            // A RemoteException is turned into DeviceUnkownException here, so the caller always
            // learns that the filter was not applied.
            DeviceErrorHandler.throwException(pinPad.setPinLengthFilter(filter));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 密码键盘显示二维码
     * @param show 是否显示
     * @param qmd 二维码参数
     * @param qrCode 二维码数据
     */
    public void showQRCode(boolean show, byte[] qmd, byte[] qrCode) throws DeviceBaseException {
        try {
            // Only the visibility flag is derived; qmd and qrCode pass to the service unchanged
            // and the flag is 0x80 to show, 0x00 to hide.
            int type = show ? 0x80 : 0x00;
            DeviceErrorHandler.throwException(pinPad.showQRCode(type, qmd, qrCode));
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 使用KEK对KEK密钥加密，此指令下载KEK密钥
     * @param keyType    密钥类型
     * @param index      索引
     * @param keyIndex   KEK索引
     * @param sourceData 密钥数据
     */
    @Deprecated
    public void downloadKekEncryptKek(byte keyType, byte index, byte keyIndex, byte[] sourceData) throws DeviceBaseException {
        try {
            // All four byte arguments go to the service unchanged; the KeyType overload below
            // supplies them.
            DeviceErrorHandler.throwException(pinPad.downloadKekEncryptKek(keyType, index, keyIndex, sourceData));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 使用KEK对KEK密钥加密，此指令下载KEK密钥
     *
     * @param type    密钥类型，底层索引
     * @param index   主密钥索引，底层索引
     * @param keyIdx  KEK索引
     * @param srcData 密钥数据
     */
    public void downloadKekEncryptKek(KeyType type, int index, int keyIdx, byte[] srcData) throws DeviceBaseException {
        // The KeyType code is narrowed to a byte with its bits kept: MAIN_TDES_TDK 0x80 becomes
        // (byte) 0x80, which is -128 as a signed Java byte.
        downloadKekEncryptKek((byte) type.getType(), (byte) index, (byte) keyIdx, srcData);
    }

    /**
     * 下载kek
     * @param type    密钥类型，底层索引
     * @param mKeyIdx  主密钥索引，底层索引
     * @param srcData     密钥数据
     */
    public void downloadTekEncryptKek(KeyType type, int index, int mKeyIdx, byte[] srcData) throws DeviceBaseException {
        try {
            // srcData must already contain any check value; the 5-argument overload appends one
            // when given.
            DeviceErrorHandler.throwException(pinPad.downloadTekEncryptMainkey3((byte)type.getType(), (byte)index, (byte)mKeyIdx, srcData));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void downloadTek(KeyType type, int index, byte[] srcData)throws DeviceBaseException{
        // The same index is used both as the key index and as the mKeyIdx argument.
        downloadTekEncryptKek(type,index,index,srcData);
    }

    public void downloadTek(KeyType type, int index, byte[] srcData,byte[] checkValue)throws DeviceBaseException{
        downloadTekEncryptKek(type,index,index,srcData, checkValue);
    }

    /**
     * 下载kek
     *
     * @param type      密钥类型，底层索引
     * @param index     主密钥索引，底层索引
     * @param mKeyIdx   KEK索引
     * @param srcData   密钥数据
     * @param checkValue 4字节校验数据，追加到密钥数据之后（如果数据输入数据合并校验数据，该参数可传入null）
     */
    public void downloadTekEncryptKek(KeyType type, int index, int mKeyIdx, byte[] srcData, byte[] checkValue) throws DeviceBaseException {
        // Appended only when checkValue is exactly 4 bytes, as in updateWKey; srcData is copied
        // first, so the caller's array stays as it was.
        if (checkValue != null && checkValue.length == 4) {
            srcData = Arrays.copyOf(srcData, srcData.length + 4);
            System.arraycopy(checkValue, 0, srcData, srcData.length - 4, 4);
        }
        downloadTekEncryptKek(type, index, mKeyIdx, srcData);
    }

    /**
     * 获取校验值
     * @param deskeyLength 密钥类型
     * @param mkeyIdx 底层索引
     * @param keyAttr 密钥属性：0-普通密钥；1-工作密钥
     */
    @Deprecated
    public byte[] getCheckValue(byte deskeyLength, byte mkeyIdx, byte keyAttr) throws DeviceBaseException {
        try {
            // The three bytes are sent as given; the KeyType overload below computes them.
            BinderRet ret = pinPad.getCheckValue(deskeyLength, mkeyIdx, keyAttr);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取校验值
     *
     * @param index     密钥索引
     * @param usage     密钥类型，WKEY_XXX 按对应的 MAIN_XXX 以工作密钥方式查询
     */
    public byte[] getCheckValue(int index, KeyType usage) throws DeviceBaseException {

        int workKeyFlag = 0;
        KeyType keyType = usage;

        // Work-key types are queried as their matching MAIN_* type with workKeyFlag 1. Every other
        // type is sent with its own code and workKeyFlag 0. The mapping goes by enum constant, not by
        // code value.
        switch (usage) {

            case WKEY_TDES_TDK:
                workKeyFlag = 0x01;
                keyType = KeyType.MAIN_TDES_TDK;
                break;
            case WKEY_TDES_MAK:
                workKeyFlag = 0x01;
                keyType = KeyType.MAIN_TDES_MAK;
                break;
            case WKEY_TDES_PIK:
                workKeyFlag = 0x01;
                keyType = KeyType.MAIN_TDES_PIK;
                break;
            case WKEY_SM_TDK:
                workKeyFlag = 0x01;
                keyType = KeyType.MAIN_SM_TDK;
                break;
            case WKEY_SM_MAK:
                workKeyFlag = 0x01;
                keyType = KeyType.MAIN_SM_MAK;
                break;
            case WKEY_SM_PIK:
                workKeyFlag = 0x01;
                keyType = KeyType.MAIN_SM_PIK;
                break;
            case WKEY_AES_TDK:
                workKeyFlag = 0x01;
                keyType = KeyType.MAIN_AES_TDK;
                break;
            case WKEY_AES_MAK:
                workKeyFlag = 0x01;
                keyType = KeyType.MAIN_AES_MAK;
                break;
            case WKEY_AES_PIK:
                workKeyFlag = 0x01;
                keyType = KeyType.MAIN_AES_PIK;
                break;
        }

        // WKEY_SM_MAK, for example, is sent as MAIN_SM_MAK's code 0x87 with flag 1, and TEK_AES is
        // sent as 0x8E with flag 0. WKEY_AES_MAK shares code 0x81 with MAIN_TDES_MAK but still
        // maps to MAIN_AES_MAK (0x8A), because the switch tests the constant.
        return getCheckValue((byte) index, (byte) keyType.getType(), (byte) workKeyFlag);
    }

    /**
     * 密钥初始化
     * @param mode 密钥初始化
     * @param sn 初始化系列号
     * @return 服务返回值，远程调用异常时返回0
     */
    public int writeSN(byte mode, byte[] sn) throws DeviceBaseException {
        try {
            // The service's int result is returned as it is, with no throwException check, so the
            // caller must read the status itself; 0 is returned after a RemoteException.
            return pinPad.writeSN(mode, sn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 读密码键盘密钥初始化系列号
     * @param len  长度
     * @param type 类型
     * @return 初始化系列号
     */
    public byte[] readSN(byte len, byte type) throws DeviceBaseException {
        try {
            BinderRet ret = pinPad.readSN(len, type);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取密码键盘计数器TUSN
     */

    public byte[] readTusn() throws DeviceBaseException {
        try {
            // The fixed 0 argument is passed to the service unchanged; the result is the TUSN
            // bytes after the status check.
            BinderRet ret = pinPad.readTusn(0);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取密码键盘计数器TUSN+MAC指令
     */
    public byte[] getTusnMac(byte[] randomNum) throws DeviceBaseException {
        try {
            // randomNum is forwarded with the same fixed 0 argument as readTusn, and the service's
            // data is returned after the status check.
            BinderRet ret = pinPad.getTusnMac(0, randomNum);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void showText(int line, String text) throws DeviceBaseException {
        try {
            // Sends the String itself over binder, while display() takes pre-encoded bytes.
            DeviceErrorHandler.throwException(pinPad.showText(line, text));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void backToWelcome() throws DeviceBaseException {
        try {
            // Only the service status is checked; nothing is returned.
            DeviceErrorHandler.throwException(pinPad.backToWelcome());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取密钥，输入密码，安全传输接口
     *
     * @param exPinInfo        请求PINBLOCK的相关信息
     * @param exGetPinListener 获取密码结果回调
     */
    public void getPinblock(ExPinInfo exPinInfo, final ExGetPinListener exGetPinListener) {
        try {
            // Returns as soon as the request is sent; results arrive later through this stub on a
            // binder thread, not the main thread, so a listener that updates UI has to switch
            // threads itself.
            pinPad.getPin2(exPinInfo, new IExGetPinListener.Stub() {
                @Override
                public void onSuccess(byte[] pinblock) throws RemoteException {
                    // A null PIN block is replaced by an empty array, so the listener's onSuccess
                    // never receives null.
                    if (pinblock == null) {
                        exGetPinListener.onSuccess(new byte[]{});
                    } else {
                        exGetPinListener.onSuccess(pinblock);
                    }
                }

                @Override
                public void onFailed(int errCode, String msg) throws RemoteException {
                    // Error code and message are forwarded unchanged.
                    exGetPinListener.onFailed(errCode, msg);
                }

                @Override
                public void onInputChanged(int pinSize, int max) throws RemoteException {
                    exGetPinListener.onInputChanged(pinSize, max);
                }
            });
        } catch (RemoteException e) {
            // If sending the request fails, the error is only printed and the listener gets no
            // callback at all.
            e.printStackTrace();
        }

    }

    /**
     * Callback contract for the asynchronous getPinblock; after a successful request the service
     * ends it with onSuccess or onFailed, and onInputChanged may fire before either.
     */
    public interface ExGetPinListener {
        void onSuccess(byte[] pinblock);

        void onFailed(int errCode, String errMsg);

        /**
         * 输入密码时，密码长度变化的回调
         *
         * @param len    当前长度
         * @param maxLen 最大长度
         */
        void onInputChanged(int len, int maxLen);
    }

    /**
     * 密钥类型
     */
    public enum KeyType {

        /**
         * Each constant holds the one-byte key type code that is sent to the pad. Codes are not
         * unique: WKEY_AES_MAK (0x81) and WKEY_AES_PIK (0x82) reuse MAIN_TDES_MAK's and
         * MAIN_TDES_PIK's codes, so a key type cannot be recovered from its code alone.
         */
        MAIN_TDES_TDK(0x80),
        MAIN_TDES_MAK(0x81),
        MAIN_TDES_PIK(0x82),
        MAIN_SM_TDK(0x88),
        MAIN_SM_MAK(0x87),
        MAIN_SM_PIK(0x86),
        MAIN_AES_TDK(0x8B),
        MAIN_AES_MAK(0x8A),
        MAIN_AES_PIK(0x89),
        TEK_TDES(0x8C),
        TEK_SM(0x8D),
        TEK_AES(0x8E),
        WKEY_TDES_TDK(0x93),
        WKEY_TDES_MAK(0x91),
        WKEY_TDES_PIK(0x92),
        WKEY_SM_TDK(0x96),
        WKEY_SM_MAK(0x94),
        WKEY_SM_PIK(0x95),
        WKEY_AES_TDK(0x83),
        WKEY_AES_MAK(0x81),
        WKEY_AES_PIK(0x82);

        private KeyType(int type) {
            this.code = type;
        }

        private int code;

        /**
         * Returns the raw code; callers narrow it with (byte), which keeps all 8 bits since every
         * code is below 0x100.
         */
        public int getType() {
            return code;
        }
    }

}
