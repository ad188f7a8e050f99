/*
 * Drives a contactless reader reached through an external PIN pad: card reset, APDU exchange,
 * halt, LEDs and a screen command go through the bound service. The pad link itself is opened and
 * closed through ExternalPinPadManager. getManager creates the singleton lazily and returns null
 * if construction throws. Each card call passes the service's result code to DeviceErrorHandler
 * and turns a RemoteException into DeviceUnkownException.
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
import com.dralero.dev.externalpinpad.ExternalPinPadManager;

@DeviceName(bName = "dralero_device_ex_rfcard", sName = "DeviceRFCardService")
@Permission("android.permission.CLOUDPOS_CONTACTLESS_CARD")
public class ExternalRFCardManager extends AbstractDeviceManager
{
    private static ExternalRFCardManager instance;

    /**
     * Any construction failure is only printed. The instance stays null, so the next call tries
     * again.
     */
    public static ExternalRFCardManager getManager(Context context)
    {
        if (instance == null)
        {
            try
            {
                instance = new ExternalRFCardManager(context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return instance;
    }

    private ExternalPinPadManager pinPad = null;
    private ExternalRFCardManager(Context context) throws Exception
    {
        super(context);
        // Construction also needs the pad manager; if it throws, getManager catches the failure.
        pinPad = ExternalPinPadManager.getManager(context);
    }

    @Override
    protected void onServiceStart(IBinder service)
    {
        this.rfCard = IExternalRFCard.Stub.asInterface(service);
    }

    public void open() throws DeviceBaseException
    {
        // Opens the pad link with the value 115200 and then selects directory 1 on it.
        pinPad.open(115200);
        pinPad.selectDirectory((byte) 1);
    }

    public void close()
    {
        pinPad.close();
    }

    private IExternalRFCard rfCard;


    /*------------------------------------------------------------------------------
    |  FUNCTION:  reset
    |  @description 外接pinpad 复位
    |  @return {byte[]}复位返回数据
    -------------------------------------------------------------------------------*/
    public byte[] reset() throws DeviceBaseException
    {
        try
        {
            BinderRet binderRet = rfCard.reset();
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        // Reached only when the binder call threw RemoteException.
        throw new DeviceUnkownException();
    }

    /*------------------------------------------------------------------------------
    |  FUNCTION:  state
    |  @description 外接pinpad 获取状态
    |  @return {int} 状态
    -------------------------------------------------------------------------------*/
    public int state() throws DeviceBaseException
    {
        try
        {
            // The state value is returned raw, with no result-code check.
            return rfCard.state();
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        throw new DeviceUnkownException();
    }

    /*------------------------------------------------------------------------------
    |  FUNCTION:  halt
    |  @description 外接pinpad 退出状态
    |  @return {void}
    -------------------------------------------------------------------------------*/
    public void halt() throws DeviceBaseException
    {
        try
        {
            int res = rfCard.halt();
            DeviceErrorHandler.throwException(res);
            return;
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        throw new DeviceUnkownException();
    }


    /**
     * APDU指令
     *
     * @param cmd APDU指令
     * @return 返回数据
     */
    public byte[] apdu(byte[] cmd) throws DeviceBaseException
    {
        try
        {
            BinderRet binderRet = rfCard.sendApdu(cmd);
            DeviceErrorHandler.throwException(binderRet.getRet());
            return binderRet.getData();
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        throw new DeviceUnkownException();
    }

    /**
     * Low nibble holds the LED bits: RED 0x08, GREEN 0x04, YELLOW 0x02, BLUE 0x01. ALL is their
     * union, 0x0F; the other unions have a constant each, so append and remove can return one.
     */
    public enum ExRFLed
    {
        NONE(0x00), // 灭
        ALL(0x0F),
        RED(0x08), // 红色灯
        GREEN(0x04), // 绿色灯
        YELLOW(0x02), // 黄色灯
        BLUE(0x01), // 蓝色灯
        /**
         * Every value from 0x00 to 0x0F has exactly one constant, counting NONE and ALL, so of()
         * finds an exact match for any combination.
         */
        RED_GREEN(0x0C), RED_YELLOW(0x0A), RED_BLUE(0x09), GREEN_YELLOW(0x06), GREEN_BLUE(0x05), YELLOW_BLUE(0x03),
        RED_GREEN_YELLOW(0x0E), RED_GREEN_BLUE(0x0D), RED_YELLOW_BLUE(0x0B), GREEN_YELLOW_BLUE(0x07);

        final int value;
        private ExRFLed(int value)
        {
            this.value = value;
        }

        /**
         * Returns the constant for the union and leaves this one unchanged: RED.append(GREEN) is
         * RED_GREEN (0x0C), and RED stays 0x08.
         */
        public ExRFLed append(ExRFLed flag)
        {
            return of(value | flag.value);
        }

        /**
         * Clears the flag's bits: RED_GREEN.remove(GREEN) is 0x0C & ~0x04 = 0x08, which is RED.
         */
        public ExRFLed remove(ExRFLed flag)
        {
            return of(value & ~flag.value);
        }

        /**
         * Linear search over the constants. NONE is the fallback, which only a value outside
         * 0x00–0x0F would reach.
         */
        private static ExRFLed of(int value)
        {
            for (ExRFLed led : values())
            {
                if (led.value == value)
                    return led;
            }
            return NONE;
        }

        public int getValue()
        {
            return this.value;
        }
    }

    public void setLed(ExRFLed leds, boolean isOn, int cycle, int onTime, int times) throws DeviceBaseException
    {
        int flags = leds.getValue();
        // The high nibble carries the on state: RED on gives 0xF8, and RED off stays 0x08. cycle,
        // onTime and times pass through unchanged.
        flags |= isOn ? 0xF0 : 0x00;
        try
        {
            int res = rfCard.setLed(flags, cycle, onTime, times);
            DeviceErrorHandler.throwException(res);
            return;
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        throw new DeviceUnkownException();
    }

    public void cleanAndShowQuickPassView() throws DeviceBaseException
    {
        try
        {
            // Fixed three-byte index passed to cleanScreen.
            byte[] screenIndex = new byte[] { (byte) (0x00), (byte) (0x00), (byte) (0x01) };
            int res = rfCard.cleanScreen(screenIndex);
            DeviceErrorHandler.throwException(res);
            return;
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

        throw new DeviceUnkownException();
    }

}
