/*
 * Gives one manager per PSAM slot (1, 2 or 3), each bound to its own card service. getManager
 * caches one instance per slot. The constructor builds a slot-specific AbstractDeviceManager inner
 * class whose annotation selects the service, and that class's onServiceStart stores the proxy in
 * the outer psamCard. All four card calls return null or false while psamCard is unset or after a
 * RemoteException, and pass the service's result codes to DeviceErrorHandler.
 */
package com.dralero.dev.psamcard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotFoundException;
import com.dralero.dev.error.DeviceNotSupportException;

public class PSAMCardManager {

    public static final int PSAMCARD_1 = 1;
    public static final int PSAMCARD_2 = 2;
    public static final int PSAMCARD_3 = 3;

    private static PSAMCardManager cardManager1 = null;
    private static PSAMCardManager cardManager2 = null;
    private static PSAMCardManager cardManager3 = null;


    /**
     * Any slot other than 1, 2 or 3 throws DeviceNotSupportException; for example, slot 4 gives
     * the message "PSAM4".
     */
    public static PSAMCardManager getManager(Context context, int slot) throws DeviceBaseException {

        if (slot == PSAMCARD_1) {
            if (cardManager1 == null) {
                cardManager1 = new PSAMCardManager(context, slot);
            }

            return cardManager1;
        } else if (slot == PSAMCARD_2) {
            if (cardManager2 == null) {
                cardManager2 = new PSAMCardManager(context, slot);
            }

            return cardManager2;
        } else if (slot == PSAMCARD_3) {
            if (cardManager3 == null) {
                cardManager3 = new PSAMCardManager(context, slot);
            }

            return cardManager3;
        } else {
            throw new DeviceNotSupportException("PSAM" + slot);
        }


    }

    private PSAMCardManager(Context context, int slot) throws DeviceBaseException {

        if (slot == PSAMCARD_2) {
            // The inner manager is built only for its service binding; its onServiceStart fills
            // psamCard on this outer object.
            new PSAMCard2Manager(context);
        } else if (slot == PSAMCARD_1) {
            new PSAMCard1Manager(context);
        }else if (slot == PSAMCARD_3) {
            new PSAMCard3Manager(context);
        }else {
            throw new DeviceNotFoundException();
        }

    }

    /**
     * The three inner classes differ only in the bName of their annotation, which picks the slot's
     * service.
     */
    @DeviceName(bName = "dralero_device_psamcard2", sName = "DevicePSAMCardService")
    private class PSAMCard2Manager extends AbstractDeviceManager {

        public PSAMCard2Manager(Context context) throws DeviceBaseException {
            super(context);
        }

        @Override
        protected void onServiceStart(IBinder service) {
            psamCard = IPSAMCard.Stub.asInterface(service);
        }
    }


    @DeviceName(bName = "dralero_device_psamcard1", sName = "DevicePSAMCardService")
    private class PSAMCard1Manager extends AbstractDeviceManager {

        public PSAMCard1Manager(Context context) throws DeviceBaseException {
            super(context);
        }

        @Override
        protected void onServiceStart(IBinder service) {
            psamCard = IPSAMCard.Stub.asInterface(service);
        }
    }

    @DeviceName(bName = "dralero_device_psamcard3", sName = "DevicePSAMCardService")
    private class PSAMCard3Manager extends AbstractDeviceManager {

        public PSAMCard3Manager(Context context) throws DeviceBaseException {
            super(context);
        }

        @Override
        protected void onServiceStart(IBinder service) {
            psamCard = IPSAMCard.Stub.asInterface(service);
        }
    }

    /**
     * Shared by all card calls. It stays null until the slot's service starts, and the calls then
     * return null or false.
     */
    private IPSAMCard psamCard;

    /**
     * 复位
     *
     * @return Atr
     */
    public byte[] reset() throws DeviceBaseException {

        try {
            if (psamCard == null) {
                return null;
            }

            // The result code is checked first; the data, which is the ATR for a reset, is
            // returned only if DeviceErrorHandler returns.
            BinderRet binderRet = psamCard.reset();
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * APDU指令
     *
     * @param cmd APDU指令
     * @return 返回数据
     */
    public byte[] apdu(byte[] cmd) throws DeviceBaseException {
        try {
            if (psamCard == null) {
                return null;
            }

            // Sends the command as given and returns the response data after the same code check.
            BinderRet binderRet = psamCard.sendApdu(cmd);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置波特率因子
     *
     * @param etu
     * @return
     */
    public boolean setETU(byte etu) throws DeviceBaseException {

        try {
            if (psamCard == null) {
                return false;
            }

            // Returns true only after DeviceErrorHandler accepts the code; false means no service
            // or a binder failure.
            int ret = psamCard.setETU(etu);
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Same pattern as setETU, for the clock setting.
     */
    public boolean setCLK(byte clk) throws DeviceBaseException {

        try {
            if (psamCard == null) {
                return false;
            }

            int ret = psamCard.setCLK(clk);
            DeviceErrorHandler.throwException(ret);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }

    }

}
