/*
 * Wraps the built-in reader's IRFCard binder service with one method per card operation: resets,
 * halt, state polling, APDU exchange, M1, FeliCa and ID-card commands, LED and beeper, board
 * storage, and ECP and VAS requests. Most calls check the service's return code through
 * DeviceErrorHandler, which throws a DeviceBaseException on failure, and then return the BinderRet
 * data or a status. The older methods map a RemoteException to a sentinel (null, false, 0 or -1).
 * readM1Storage, writeM1Storage, the ECP methods and getVASData rethrow it as
 * DeviceUnkownException instead, so callers must handle both styles. mService is set only in
 * onServiceStart, so the service must be bound before any call.
 */
package com.dralero.dev.rfcard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceUnkownException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@DeviceName(bName = "dralero_device_rfcard", sName = "DeviceRFCardService")
public class RFLegacyManager extends AbstractDeviceManager {
    private static RFLegacyManager mInstance;
    private IRFCard mService;

    private RFLegacyManager(Context c) throws DeviceBaseException {
        super(c);
    }

    /**
     * Creates the single shared instance on first use. A constructor exception reaches the caller,
     * and the next call retries.
     */
    public static RFLegacyManager getManager(Context c) throws DeviceBaseException{
        if(mInstance == null){
            mInstance = new RFLegacyManager(c);
        }
        return mInstance;
    }


    /**
     * 复位卡，返回复位数据
     *
     * @return 复位数据，远程调用失败时为null
     */
    public byte[] reset() throws DeviceBaseException {
        try {
            BinderRet ret = mService.reset();
            // The error check runs first, so data is returned only when the service reported
            // success. null comes back only when the remote call itself failed.
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }


    /**
     * Follows the same flow as reset but calls the service's wupaReset. Errors throw, and a failed
     * remote call gives null.
     */
    public byte[] wupaReset() throws DeviceBaseException {
        try {
            BinderRet ret = mService.wupaReset();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }


    /**
     * 使卡片进入HALT状态
     * @return 成功/失败
     */
    public boolean halt() throws DeviceBaseException {
        try {
            int ret = mService.halt();
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * 查询卡片状态
     *
     * @return 状态值，远程调用失败时为0
     */
    public int state() throws DeviceBaseException {
        try {
            // The state value itself is passed to DeviceErrorHandler before it is returned, so
            // values treated as errors throw instead of reaching the caller. Note that 0 is also
            // the result of a failed remote call.
            int ret = mService.state();
            DeviceErrorHandler.throwException(ret);
            return ret;
        } catch (RemoteException e) {
            return 0;
        }
    }


    /**
     * 向卡片发送APDU
     *
     * @param apdu apdu指令
     * @return 返回数据
     */
    public byte[] apdu(byte[] apdu) throws DeviceBaseException {
        try {
            BinderRet ret = mService.sendApdu(apdu);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }


    public boolean setLed(byte[] data) throws DeviceBaseException {
        try {
            int ret = mService.setLed(data);
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean pwmBeep(byte[] data) throws DeviceBaseException {
        try {
            int ret = mService.pwmBeep(data);
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public byte getType() throws DeviceBaseException {
        try {
            // The type code is error-checked as an int and then cast, keeping only its low 8 bits.
            // For example, 0x88 comes back as the byte -120.
            int type = mService.getType();
            DeviceErrorHandler.throwException(type);
            return (byte)type;
        } catch (RemoteException e) {
            return 0;
        }
    }

    public byte[] getATQA() throws DeviceBaseException {
        try {
            BinderRet ret = mService.getATQA();
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    public byte[] operaM1(byte[] apdu) throws DeviceBaseException {
        try {
            BinderRet ret = mService.operaM1(apdu);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    public byte[] operaFelica(byte[] apdu) throws DeviceBaseException {
        try {
            BinderRet ret = mService.operaFelica(apdu);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    public byte[] operaIDCard(byte[] apdu) throws DeviceBaseException {
        try {
            // Sends the given bytes to the service's sendApduToIDCard rather than sendApdu.
            BinderRet ret = mService.sendApduToIDCard(apdu);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    protected void onServiceStart(IBinder binder) {
        mService = IRFCard.Stub.asInterface(binder);
    }

    /**
     * 查询当前卡是否在线
     * @return 服务返回的状态码，远程调用失败时为-1
     */
    public int presentCheck(){
        // Returns the service's code unchecked, with no DeviceErrorHandler step. -1 marks only a
        // failed remote call.
        try {
            return mService.presentCheck();
        } catch (RemoteException e) {
            return -1;
        }
    }


    /**
     *	强制指定 M1卡类型
     **/
    public boolean forceM1Style() throws DeviceBaseException {
        try {
            int ret = mService.forceM1Style();
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * 读取主板存储指定地址的数据
     * */
    public byte[] readM1Storage(byte offset) throws DeviceBaseException {
        try {
            BinderRet ret = mService.readM1Storage(offset);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * 将指定的1字节数据写入主板指定地址存储
     * */
    public void writeM1Storage(byte offset, byte data) throws DeviceBaseException {
        try {
            int ret = mService.writeM1Storage(offset, data);
            DeviceErrorHandler.throwException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    public int stateWithECP(int vasSupport, int touchIdRequired, int terminalType, int terminalMode) throws DeviceBaseException {
        try {
            // The state is returned raw, unlike state(), which error-checks it.
            return mService.stateWithECP(vasSupport, touchIdRequired, terminalType, terminalMode);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    public byte[] resetWithECP(int vasSupport, int touchIdRequired, int terminalType, int terminalMode) throws DeviceBaseException {
        try {
            BinderRet ret = mService.resetWithECP(vasSupport, touchIdRequired, terminalType, terminalMode);
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     *获取VAS数据
     *@param merchants 商户编号数组，每项按GBK编码并补齐或截断为32字节
     **/
    public byte[] getVASData(int terminalMode ,int vasType, String merchantUrl ,String... merchants) throws DeviceBaseException {
        try {
            // If merchants is null, the count stays 0 and null is sent. An empty varargs call
            // instead sends a count of 0 and a zero-length array.
            byte[] merchantBytes = null;
            int merchantCount = 0;
            if(merchants != null){
                merchantCount = merchants.length;
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                for(String merchant : merchants){
                    // Each merchant fills exactly 32 bytes: Arrays.copyOf pads a short GBK
                    // encoding with zero bytes and cuts a longer one, so three merchants give 96
                    // bytes.
                    bout.write(Arrays.copyOf(merchant.getBytes("GBK"), 32));
                }
                merchantBytes = bout.toByteArray();
            }
            // A null merchantUrl is passed on as null rather than encoded.
            BinderRet ret = mService.getVASData(terminalMode, vasType, merchantCount, merchantBytes, merchantUrl == null ? null : merchantUrl.getBytes("GBK"));
            DeviceErrorHandler.throwException(ret.getRet());
            return ret.getData();
        } catch (Exception e){
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }


}
