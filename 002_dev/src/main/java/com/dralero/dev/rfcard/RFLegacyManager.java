/*
 * Exposes the contactless card service to app code through one lazily created shared manager that
 * forwards each call over Binder to an IRFCard proxy. onServiceStart stores that proxy in
 * remoteService, and every card method reads it, so the service must have started before any card
 * call. Most methods pass the remote status code to DeviceErrorHandler.throwException and then
 * return the BinderRet payload. The older calls turn a RemoteException into null, false, 0 or -1,
 * while the later ones throw DeviceUnkownException instead. The two VAS methods also pack a buffer
 * of application IDs before the remote call.
 */
package com.dralero.dev.rfcard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.base.Permission;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.RFCardException;
import com.dralero.dev.util.SHAUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/*******************************************************************************
* 射频卡操作接口
*
*******************************************************************************/
@DeviceName(sName = "DeviceRFCardService", bName = "dralero_device_rfcard")
@Permission("android.permission.CLOUDPOS_CONTACTLESS_CARD")
public class RFLegacyManager extends AbstractDeviceManager {

    /**
     * Shared instance handed out by getManager; it is created on the first call with that call's
     * context.
     */
    private static RFLegacyManager sharedInstance;
    /**
     * Binder proxy that every card method calls through; it stays null until onServiceStart
     * assigns it.
     */
    private IRFCard remoteService;

    /**
     * Private so that instances come only through getManager.
     */
    private RFLegacyManager(Context context) throws DeviceBaseException {
        super(context);
    }

    public static RFLegacyManager getManager(Context context) throws DeviceBaseException {
        // Lazy creation: later calls return the first instance and ignore the context they pass.
        if (sharedInstance == null) {
            sharedInstance = new RFLegacyManager(context);
        }

        return sharedInstance;
    }

    /**
     * @return 返回复位数据, 远程调用失败时返回null
     * @throws DeviceBaseException
     */
    public byte[] reset() throws DeviceBaseException {

        try {
            // The status code goes to throwException first, so the reset data is returned only if
            // that call does not throw; a RemoteException yields null instead of an exception.
            BinderRet r = remoteService.reset();
            DeviceErrorHandler.throwException(r.getRet());

            return r.getData();
        } catch (RemoteException e) {
            return null;
        }
    }


    /**
     * @param newEtu 设置新的ETU
     * @return 返回复位数据, 远程调用失败时返回null
     * @throws DeviceBaseException
     */
    public byte[] reset(byte newEtu) throws DeviceBaseException {
        try {
            // Same flow as reset(), but through reset2, with the new ETU value passed on
            // unchanged.
            BinderRet r = remoteService.reset2(newEtu);
            DeviceErrorHandler.throwException(r.getRet());

            return r.getData();
        } catch (RemoteException e) {
            return null;
        }
    }


    /**
     * 以WUPA方式复位
     *
     * @return 返回复位数据, 远程调用失败时返回null
     * @throws DeviceBaseException
     */
    public byte[] wupaReset() throws DeviceBaseException {
        try {
            BinderRet r = remoteService.wupaReset();
            DeviceErrorHandler.throwException(r.getRet());
            return r.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * 使寻找到的射频卡进入Halt状态
     *
     * @return true 操作成功， false 操作失败
     * @throws DeviceBaseException
     */
    public boolean halt() throws DeviceBaseException {
        try {
            // The remote halt returns only a status code; true means throwException accepted it,
            // and false means the remote call itself failed.
            int state = remoteService.halt();
            DeviceErrorHandler.throwException(state);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }


    /**
     * 获取射频卡的状态
     *
     * @return 射频卡的状态, 远程调用失败时返回0
     * @throws DeviceBaseException
     */
    public int state() throws DeviceBaseException {
        try {
            // The status value doubles as the result: it is checked by throwException and then
            // returned unchanged, and the RemoteException path also returns 0.
            int state = remoteService.state();
            DeviceErrorHandler.throwException(state);
            return state;
        } catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * @param command 指令内容
     * @return byte[] 处理之后的返回数据
     * @throws DeviceBaseException
     */
    public byte[] apdu(byte[] command) throws DeviceBaseException {
        try {
            // The command bytes go to sendApdu unchanged, and the response is not parsed here.
            BinderRet r = remoteService.sendApdu(command);
            DeviceErrorHandler.throwException(r.getRet());
            return r.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    public boolean setLed(byte[] data) throws DeviceBaseException {
        try {
            // The byte array is forwarded as given and is not interpreted in this class; pwmBeep
            // below follows the same pattern.
            DeviceErrorHandler.throwException(remoteService.setLed(data));
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean pwmBeep(byte[] data) throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(remoteService.pwmBeep(data));
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public byte getType() throws DeviceBaseException {
        try {
            int type = remoteService.getType();
            DeviceErrorHandler.throwException(type);
            // The cast keeps only the low 8 bits, so a remote value of 0x1A4 comes back as (byte)
            // 0xA4.
            return (byte) type;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public byte[] getATQA() throws DeviceBaseException {
        try {
            BinderRet r = remoteService.getATQA();
            DeviceErrorHandler.throwException(r.getRet());
            return r.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    public byte[] operaM1(byte[] pData) throws DeviceBaseException {
        try {
            BinderRet r = remoteService.operaM1(pData);
            DeviceErrorHandler.throwException(r.getRet());
            return r.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    public byte[] operaFelica(byte[] pData) throws DeviceBaseException {
        try {
            BinderRet r = remoteService.operaFelica(pData);
            DeviceErrorHandler.throwException(r.getRet());
            return r.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    public byte[] operaIDCard(byte[] pData) throws DeviceBaseException {
        try {
            // Forwards to the remote sendApduToIDCard call and returns its payload after the
            // status check.
            BinderRet r = remoteService.sendApduToIDCard(pData);
            DeviceErrorHandler.throwException(r.getRet());
            return r.getData();
        } catch (RemoteException e) {
            return null;
        }
    }


    @Override
    protected void onServiceStart(IBinder service) {
        // Wraps the binder in the IRFCard proxy that all card methods use.
        remoteService = IRFCard.Stub.asInterface(service);
    }


    public int presentCheck() {
        try {
            // There is no throwException here: the remote value is returned as is, and -1 comes
            // only from a failed remote call.
            return remoteService.presentCheck();
        } catch (RemoteException e) {
        }
        return -1;
    }

    public boolean forceM1Style() throws DeviceBaseException {
        try {
            DeviceErrorHandler.throwException(remoteService.forceM1Style());
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }


    public byte[] readM1Storage(byte addr) throws DeviceBaseException {
        try {
            BinderRet r = remoteService.readM1Storage(addr);
            DeviceErrorHandler.throwException(r.getRet());
            return r.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Unlike the older calls, a RemoteException is logged and falls through to
        // DeviceUnkownException, so callers never receive null.
        throw new DeviceUnkownException();
    }


    public void writeM1Storage(byte addr, byte data) throws DeviceBaseException {

        try {
            // The write returns no payload; success means returning without an exception.
            DeviceErrorHandler.throwException(remoteService.writeM1Storage(addr, data));
            return;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        throw new DeviceUnkownException();
    }


    public int stateWithECP(int pinLen, int timeout, int ctmod, int sw) throws DeviceBaseException {
        try {
            // The remote result is returned raw, without passing through throwException.
            return remoteService.stateWithECP(pinLen, timeout, ctmod, sw);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        throw new DeviceUnkownException();
    }


    public byte[] resetWithECP(int pinLen, int timeout, int ctmod, int sw) throws DeviceBaseException {
        try {
            BinderRet r = remoteService.resetWithECP(pinLen, timeout, ctmod, sw);
            DeviceErrorHandler.throwException(r.getRet());
            return r.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        throw new DeviceUnkownException();
    }

    /**
     * 激活VAS
     *
     * @param vKind        vas类型
     * @param protocolType 协议类型
     * @param url          URL, 以GBK编码发送
     * @param payAppIds    应用ID列表, 每个以GBK编码并补齐/截断为32字节
     * @return response信息
     * @throws DeviceBaseException
     */
    public byte[] getVASData(int vKind, int protocolType, String url, String... payAppIds) throws DeviceBaseException {

        try {
            int appIdsLen = 0;
            byte[] appIDs = null;
            // A call with no varargs gets an empty array, so this branch still runs and sends a
            // count of 0 with an empty buffer; only an explicit null sends a null buffer.
            if (payAppIds != null) {

                appIdsLen = payAppIds.length;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                for (String appId : payAppIds) {
                    // Each ID is GBK-encoded, then padded with zero bytes or cut to exactly 32
                    // bytes. For example, "A0001" (5 bytes) becomes 5 bytes plus 27 zeros, and two
                    // IDs give a 64-byte buffer with appIdsLen 2.
                    byteArrayOutputStream.write(Arrays.copyOf(appId.getBytes("GBK"), 32));
                }
                appIDs = byteArrayOutputStream.toByteArray();
            }

            BinderRet binderRet = remoteService.getVASData(vKind, protocolType, appIdsLen, appIDs,
                    url == null ? null : url.getBytes("GBK"));

            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (DeviceBaseException e) {
            // DeviceBaseException is rethrown before the general catch, so device errors keep
            // their type instead of becoming DeviceUnkownException.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a null ID in the list, an unsupported charset or a
            // RemoteException, is logged and ends in DeviceUnkownException below.
            e.printStackTrace();
        }
        throw new DeviceUnkownException();
    }

    /**
     * 激活VAS
     *
     * @param vKind        vas类型
     * @param protocolType 协议类型
     * @param url          URL, 以GBK编码发送
     * @param payAppIds    应用ID列表, 以SHA-256摘要形式发送
     * @return response信息(去掉前两个字节)
     * @throws DeviceBaseException
     */
    public byte[] getVASDataWithSha256(int vKind, int protocolType, String url, String... payAppIds) throws DeviceBaseException {

        try {
            int appIdsLen = 0;
            byte[] appIDs = null;
            if (payAppIds != null) {


                appIdsLen = payAppIds.length;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                for (String appId : payAppIds) {
                    // Here each ID is encoded with the platform default charset rather than GBK,
                    // and the digests are concatenated in argument order; the count sent is the
                    // number of IDs, not the buffer length.
                    byteArrayOutputStream.write(SHAUtil.sha256(appId.getBytes()));
                }
                appIDs = byteArrayOutputStream.toByteArray();
            }

            BinderRet binderRet = remoteService.getVASData(vKind, protocolType, appIdsLen, appIDs,
                    url == null ? null : url.getBytes("GBK"));

            DeviceErrorHandler.throwException(binderRet.getRet());
            byte[] response = binderRet.getData();


            // 第二字节为状态码, 非0表示出错
            if (response[1] != 0x00) {
                // The status byte is sign-extended when widened, so 0xFF becomes code -1.
                throw new RFCardException((short) response[1]);
            }

            // Drops the two header bytes, so {0x6A, 0x00, 0x01, 0x02} returns {0x01, 0x02}. A null
            // response or one shorter than two bytes fails at the status check and ends in
            // DeviceUnkownException through the general catch.
            return Arrays.copyOfRange(response, 2, response.length);

        } catch (DeviceBaseException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new DeviceUnkownException();
    }

    /**
     * 设置FeliCa参数
     *
     * @param infoType 参数类型
     * @param infoData 参数数据
     * @throws DeviceBaseException
     */
    public void setFelicaParamaters(int infoType, byte[] infoData) throws DeviceBaseException {
        try {
            int ret = remoteService.setFelicaParamaters(infoType, infoData);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            // A RemoteException becomes DeviceUnkownException here, so this void method never
            // fails silently.
            throw new DeviceUnkownException();
        }
    }

}
