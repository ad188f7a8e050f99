/*
 * Gives access to four serial ports, each served through its own device binding. getManager keeps
 * one lazily built instance per port number. The private constructor picks an inner
 * AbstractDeviceManager subclass by port, and that subclass's onServiceStart writes the ISerialDev
 * proxy into the outer instance's mService. open, close and send then go through mService, and
 * open wraps the caller's SerialReceiver in a Binder stub so incoming bytes reach it. Status codes
 * go to DeviceErrorHandler, while a RemoteException is printed and not rethrown.
 */
package com.dralero.dev.serial;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.error.DeviceNotFoundException;

public class SerialPortManager {

    /**
     * Port numbers accepted by getManager; any other value makes it return null.
     */
    public static final int SERIAL_PORT_1 = 1;
    public static final int SERIAL_PORT_2 = 2;
    public static final int SERIAL_PORT_USB = 99;
    public static final int SERIAL_PORT_KKK = 98;

    /**
     * One cached instance per port, so after a successful getManager a port is not constructed
     * again.
     */
    private static SerialPortManager mInstance1;
    private static SerialPortManager mInstance2;
    private static SerialPortManager mInstanceUsb;
    private static SerialPortManager mInstanceKKK;

    /**
     * Parity, data-bit, stop-bit and flow-control codes are passed as-is to ISerialDev.open;
     * nothing here checks that a value comes from these sets.
     */
    public static final byte CHECK_BITS_NONE = 0;
    public static final byte CHECK_BITS_ODD = 1;
    public static final byte CHECK_BITS_EVEN = 2;
    public static final byte CHECK_BITS_MARK = 3;
    public static final byte CHECK_BITS_SPACE = 4;

    public static final byte DATA_BITS_8 = 8;
    public static final byte DATA_BITS_7 = 7;
    public static final byte DATA_BITS_6 = 6;
    public static final byte DATA_BITS_5 = 5;

    public static final byte STOP_BITS_1 = 1;
    public static final byte STOP_BITS_2 = 2;

    public static final byte FLOW_CONTROL_NONE = 0;
    public static final byte FLOW_CONTROL_CTS = 1;

    /**
     * Used by the two shorter open overloads together with 8 data bits, no parity, 1 stop bit and
     * no flow control.
     */
    public static final int DEFAULT_BADU_RATE = 115200;

    /**
     * Written by whichever inner manager this instance created, and null until that manager's
     * onServiceStart runs.
     */
    private ISerialDev mService;

    /**
     * Inner rather than static, so onServiceStart can assign the outer mService; the four
     * subclasses differ only in the bName of their annotation.
     */
    @DeviceName(bName = "dralero_device_serial2", sName = "DeviceSerialService")
    private class SubSerialPort2Manager extends AbstractDeviceManager {
        public SubSerialPort2Manager(Context context) throws DeviceBaseException {
            super(context);
        }

        @Override
        protected void onServiceStart(IBinder binder) {
            mService = ISerialDev.Stub.asInterface(binder);
        }
    }

    @DeviceName(bName = "dralero_device_serial1", sName = "DeviceSerialService")
    private class SubSerialPort1Manager extends AbstractDeviceManager {
        public SubSerialPort1Manager(Context context) throws DeviceBaseException {
            super(context);
        }

        @Override
        protected void onServiceStart(IBinder binder) {
            mService = ISerialDev.Stub.asInterface(binder);
        }
    }

    @DeviceName(bName = "dralero_device_serial_usb", sName = "DeviceSerialService")
    private class SubSerialPortUsbManager extends AbstractDeviceManager {
        public SubSerialPortUsbManager(Context context) throws DeviceBaseException {
            super(context);
        }

        @Override
        protected void onServiceStart(IBinder binder) {
            mService = ISerialDev.Stub.asInterface(binder);
        }
    }

    @DeviceName(bName = "dralero_device_serial_kkk", sName = "DeviceSerialService")
    private class SubSerialPortKKKManager extends AbstractDeviceManager {
        public SubSerialPortKKKManager(Context context) throws DeviceBaseException {
            super(context);
        }

        @Override
        protected void onServiceStart(IBinder binder) {
            mService = ISerialDev.Stub.asInterface(binder);
        }
    }

    /**
     * The created sub-manager is not kept; the constructor relies on it to fill mService. An
     * unknown type throws DeviceNotFoundException, though getManager filters types before reaching
     * here.
     */
    private SerialPortManager(Context context, int type) throws DeviceBaseException{
        if (type == SERIAL_PORT_2){
            new SubSerialPort2Manager(context);
        } else if (type == SERIAL_PORT_1){
            new SubSerialPort1Manager(context);
        } else if (type == SERIAL_PORT_USB) {
            new SubSerialPortUsbManager(context);
        } else if (type == SERIAL_PORT_KKK) {
            new SubSerialPortKKKManager(context);
        } else {
            throw new DeviceNotFoundException();
        }
    }

    /**
     * Returns null for an unknown type and also when construction throws, because the exception is
     * swallowed and the cache field stays null; a later call for the same port tries again, so
     * callers must check for null.
     */
    public static SerialPortManager getManager(Context context, int type) {
        if (type == SERIAL_PORT_1) {
            if (mInstance1 == null) {
                try {
                    mInstance1 = new SerialPortManager(context, SERIAL_PORT_1);
                } catch (Exception e) {
                    /** ignore */
                }
            }
            return mInstance1;
        } else if (type == SERIAL_PORT_2){
            if (mInstance2 == null) {
                try {
                    mInstance2 = new SerialPortManager(context, SERIAL_PORT_2);
                } catch (Exception e) {
                    /** ignore */
                }
            }
            return mInstance2;
        } else if (type == SERIAL_PORT_USB) {
            if (mInstanceUsb == null) {
                try {
                    mInstanceUsb = new SerialPortManager(context, SERIAL_PORT_USB);
                } catch (Exception e) {
                    /** ignore */
                }
            }
            return mInstanceUsb;
        } else if (type == SERIAL_PORT_KKK) {
            if (mInstanceKKK == null) {
                try {
                    mInstanceKKK = new SerialPortManager(context, SERIAL_PORT_KKK);
                } catch (Exception e) {
                    /** ignore */
                }
            }
            return mInstanceKKK;
        }
        return null;
    }

    public void open(SerialReceiver receiver) throws DeviceBaseException {
        open(DEFAULT_BADU_RATE, DATA_BITS_8, CHECK_BITS_NONE, STOP_BITS_1, FLOW_CONTROL_NONE, receiver);
    }

    public void open(int baudRate, SerialReceiver receiver) throws DeviceBaseException {
        open(baudRate, DATA_BITS_8, CHECK_BITS_NONE, STOP_BITS_1, FLOW_CONTROL_NONE, receiver);
    }

    /**
     * A new ReceiverProxy is made on each call, so each open registers the receiver passed to it.
     */
    public void open(int baudRate, byte dataBits, byte parity,
                     byte stop, byte flowControl, SerialReceiver receiver) throws DeviceBaseException {
        try {
            int error = mService.open(baudRate, dataBits, parity, stop, flowControl, new ReceiverProxy(receiver));
            DeviceErrorHandler.throwException(error);
        } catch (RemoteException e) {
            // The method returns normally after printing, so only a status code that the handler
            // rejects reaches the caller as an exception.
            e.printStackTrace();
        }
    }

    public void close() throws DeviceBaseException {
        try {
            int error = mService.close();
            DeviceErrorHandler.throwException(error);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void send(byte[] data) throws DeviceBaseException {
        try {
            int error = mService.send(data);
            DeviceErrorHandler.throwException(error);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the app listener directly inside the incoming Binder call, with no hand-off to another
     * thread.
     */
    private class ReceiverProxy extends ISerialReceiver.Stub {

        private SerialReceiver mListener;

        private ReceiverProxy(SerialReceiver receiver) {
            this.mListener = receiver;
        }

        @Override
        public void onReceive(byte[] bytes) throws RemoteException {
            // A null receiver is allowed, and incoming bytes are then dropped.
            if (mListener != null) {
                mListener.onReceive(bytes);
            }
        }
    }

    public interface SerialReceiver {
        void onReceive(byte[] bytes);
    }

}
