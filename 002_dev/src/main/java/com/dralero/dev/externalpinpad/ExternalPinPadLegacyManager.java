/*
 * Exposes a remote pin-pad service through one shared manager whose proxy is stored in
 * onServiceStart and then used by every call below. Each method forwards its arguments over binder
 * and hands the returned status code to DeviceErrorHandler.throwException; methods that get a
 * BinderRet then return its payload. A RemoteException is printed and swallowed: byte[] methods
 * return null, void methods return normally, and dirSecurityAuthenticate returns 3. The
 * byte-argument getMacOld first unpacks an algorithm byte into an ExMacInfo and then takes the
 * same MAC path as the ExMacInfo overload.
 */
package com.dralero.dev.externalpinpad;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

public class ExternalPinPadLegacyManager extends ExternalPinPadManager {
    public static final String TAG = "ExternalPinPadManager";
    /**
     * Created lazily by getManager; it stays null if the constructor throws, so each later
     * getManager call tries to build it again.
     */
    private static ExternalPinPadLegacyManager instance = null;
    /**
     * Set by onServiceStart, which the super constructor calls. It has no initializer: one would
     * run after that call and wipe the stored proxy.
     */
    private IExternalPinPad remoteService;

    /**
     * Private, so getManager is the only way to get an instance.
     */
    private ExternalPinPadLegacyManager(Context context) throws Exception {
        super(context);
    }

    @Override
    protected void onServiceStart(IBinder binder) {
        super.onServiceStart(binder);
        // Wraps the binder as an IExternalPinPad proxy; the methods below dereference
        // remoteService, so they need this to have run first.
        remoteService = IExternalPinPad.Stub.asInterface(binder);
    }

    /**
     * Only the context passed on the first successful call is used; later contexts are ignored
     * once the instance exists, and null is returned if construction failed.
     */
    public static ExternalPinPadLegacyManager getManager(Context context) {
        if (instance == null) {
            try {
                instance = new ExternalPinPadLegacyManager(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * 密钥灌装
     *
     * @param mkIndex  主密钥索引
     * @param keyType  密钥分离种类，TDPAK 国密填入0x03，国际填入0x04
     * @param encKey   密文密钥
     * @param chk      用于校验改密钥正确性
     */
    public byte[] selectPIK(byte mkIndex, byte keyType, byte[] encKey, byte[] chk) throws DeviceBaseException {
        try {
            BinderRet ret = remoteService.selectPIK(mkIndex, keyType, encKey, chk);
            // The status code is checked before the payload is read, so data is returned only when
            // throwException returns normally; device errors reach the caller as
            // DeviceBaseException.
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            // Null here means the binder call itself failed, which callers can tell apart from a
            // device error because that one is thrown instead.
            return null;
        }
    }

    /**
     * 分散灌装PIN密钥
     *
     * @throws DeviceBaseException
     */
    public void disperseWkey(byte index, byte flag, byte mode, byte[] key, byte[] checkValue, byte[] randomFactor) throws DeviceBaseException {
        try {
            // This call yields only a status code, so there is no payload to return.
            DeviceErrorHandler.throwException(remoteService.disperseWkey(index, flag, mode, key, checkValue, randomFactor));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void downloadMkey(byte mkIndex, byte mkLenAndEnc, byte mkVal, byte[] mkMeta, byte[] mKcv, byte[] mkCmac) throws DeviceBaseException {
        try {
            // Routed to downloadMkey1 on the service; the arguments are passed through unchanged.
            DeviceErrorHandler.throwException(remoteService.downloadMkey1(mkIndex, mkLenAndEnc, mkVal, mkMeta, mKcv, mkCmac));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public byte[] getMacOld(byte infoSwitch, byte algorithm, byte tdpakType, byte[] randomFactor, byte[] uplinkUnionPayMac) throws DeviceBaseException {
        ExMacInfo info = new ExMacInfo();
        // infoSwitch is used directly as the working-key index.
        info.setWkIndex(infoSwitch);
        // The shift is done on the sign-extended int and then masked, so only bit 7 counts: 0x41
        // gives SM4 on, while 0x80 (-128 as a byte) shifts to -1, masks to 1 and turns SM4 off.
        info.setUseSm4( (algorithm>>7&0x01) == 0);
        // Bit 6 selects dispersal; for 0x41 it is 1, so dispersal is on. Bits 1 to 5 are never
        // read.
        info.setDisperseFlag( (algorithm>>6&0x01) == 1);
        // Bit 0 sets processKey; for 0x41 it is 1, so it is true.
        info.setProcessKey((algorithm&0x01) == 1);
        info.setMethodType(tdpakType);
        info.setRandomFactor(randomFactor);

        // Delegates to the ExMacInfo overload, so the error and null handling are the same for
        // both forms.
        return getMacOld(info, uplinkUnionPayMac);
    }

    /**
     * 获取MAC（兼容旧版本的EMV模式）
     *
     * @param exMacInfo          {@link ExMacInfo}，
     * @param uplinkUnionPayMac 上送预留域数据
     * @return 返回MAC值
     */
    public byte[] getMacOld(ExMacInfo exMacInfo, byte[] uplinkUnionPayMac) throws DeviceBaseException {
        try {
            BinderRet ret = remoteService.getMac(exMacInfo, uplinkUnionPayMac);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 数据加密（兼容旧版本的EMV模式）
     *
     * @param exEncryptDataInfo {@link ExEncryptDataInfo}，
     * @param data              待加密数据
     * @return 加密数据
     * @throws DeviceBaseException 设备异常
     */
    @Deprecated
    public byte[] encryptDataOld(ExEncryptDataInfo exEncryptDataInfo, byte[] data) throws DeviceBaseException {
        byte[] ret;
        try {
            // Uses the service's encryptData1 entry; ret collects either the payload or null from
            // the catch, and a single return sends it back.
            BinderRet encryptDataRet = remoteService.encryptData1(exEncryptDataInfo, data);
            DeviceErrorHandler.throwException(encryptDataRet.getRet());
            ret = encryptDataRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public void clearWKey(byte index, byte keyType, byte[] mac) throws DeviceBaseException {
        try {
            // Status-only call; the mac array is forwarded without being checked here.
            DeviceErrorHandler.throwException(remoteService.clearWKey(index,keyType,mac));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public byte[] readLog(byte index, byte cmd, byte arg, byte seq, byte[] mac) throws DeviceBaseException {
        try {
            // Same pattern as above: the status is checked first, then the device's log bytes are
            // returned.
            BinderRet ret = remoteService.readLog(index, cmd,arg,seq,mac);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] termMkeyParallelDownload(byte mkIndex, byte[] key, byte[] u_pinpad_id) throws DeviceBaseException {
       try {
           // Returns whatever payload the service gives once the status check passes.
           BinderRet ret = remoteService.termMkeyParallelDownload(mkIndex,key,u_pinpad_id);
           DeviceErrorHandler.throwException(ret.getRet());
           return ret.getData();
       } catch (RemoteException e) {
           e.printStackTrace();
           return null;
       }
    }

    public byte[] setBps(byte flag, byte bps, byte[] mac) throws DeviceBaseException {
        try {
            // The reply payload is returned as is; null only on a binder failure.
            BinderRet ret = remoteService.setBps(flag, bps, mac);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int dirSecurityAuthenticate(byte index, byte[] randomNum, byte[] mac) throws DeviceBaseException {
        try {
            int ret = remoteService.dirSecurityAuthenticate(index, randomNum, mac);
            // Unlike the other methods, the status code itself is the result, so a caller sees the
            // code that throwException let through.
            DeviceErrorHandler.throwException(ret);
            return ret;
        } catch (RemoteException e) {
            e.printStackTrace();
            // The return type is int and cannot hold null, so a binder failure is reported as the
            // fixed value 3.
            return 3;
        }
    }

    public byte[] restorePINPad(byte[] dynamicKey, byte[] mac) throws DeviceBaseException {
        try {
            // Both arrays go to the service unchanged; its payload is returned after the status
            // check.
            BinderRet ret = remoteService.restorePINPad(dynamicKey,mac);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void tranEncryptData(byte mk_index, byte data_len, byte[] data) throws DeviceBaseException {
        try {
            // data_len is sent as a separate byte and is not compared with data.length here.
            DeviceErrorHandler.throwException(remoteService.tranEncryptData(mk_index, data_len, data));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param uPINPadID      PinPad SN
     * @param uMK            主密钥密文（PK加密）
     * @param mkIndex        主密钥索引
     * @param KCV            主密钥KCV
     * @param timeStamp      时间戳
     */
    public byte[] publishPINPad(byte[] uPINPadID, byte[] uMK, byte mkIndex,
                                byte[] KCV, byte[] timeStamp) throws DeviceBaseException {
        try {
            // The five arguments are passed in the service's order, with mkIndex between uMK and
            // KCV.
            BinderRet ret = remoteService.publishPINPad(uPINPadID,uMK,mkIndex,KCV,timeStamp);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setUID(byte[] uid) throws DeviceBaseException {
        try {
            // Status-only; nothing is returned on success.
            DeviceErrorHandler.throwException(remoteService.setUID(uid));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setPSW(byte index, byte[] inputpwd) throws DeviceBaseException {
        try {
            // The password array is forwarded without any change.
            DeviceErrorHandler.throwException(remoteService.setPSW(index, inputpwd));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void downTMK(int index, byte[] FHash, byte[] encPik, byte algo) throws DeviceBaseException {
        try {
            // index is an int here, unlike the byte indexes above, and goes to the service as is.
            DeviceErrorHandler.throwException(remoteService.downTMK(index, FHash, encPik, algo));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void downKEY(int index, byte[] kcvWithEncryptedKey) throws DeviceBaseException {
        try {
            // The KCV and encrypted key travel together in one array; this method does not split
            // them.
            DeviceErrorHandler.throwException(remoteService.downKEY(index, kcvWithEncryptedKey));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
