// Stands in for the terminal's device services "dralero_device_serial1", "dralero_device_serial2", "dralero_device_serial_usb" and "dralero_device_serial_kkk" (the serial ports).
package com.dralero.stubs;

import android.os.RemoteException;

import com.dralero.dev.serial.ISerialDev;
import com.dralero.dev.serial.ISerialReceiver;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * 串口替身: 远端接着一台设备 (farEnd, 默认为环回插头), 它把收到的字节的回答经接收者送回; 保存打开时的线路设置
 */
public class DeviceSerialService extends ISerialDev.Stub {

    public static final String PORT1 = "dralero_device_serial1";
    public static final String PORT2 = "dralero_device_serial2";
    public static final String USB = "dralero_device_serial_usb";
    public static final String KKK = "dralero_device_serial_kkk";

    private final int devId;
    private ISerialReceiver receiver;

    /** The baud rates the far-end device talks. */
    public List<Integer> bauds = Arrays.asList(9600, 19200, 38400, 57600, 115200);
    /** The far-end device: its answer to the bytes it gets. */
    public UnaryOperator<byte[]> farEnd = bytes -> bytes;
    public int baudRate;
    public byte dataBits, parity, stopBits, flowControl;

    DeviceSerialService(int devId) {
        this.devId = devId;
    }

    /** Registers a port under PORT1 (device 129), PORT2 (130), USB (136) or KKK (11). */
    public static DeviceSerialService register(String name) {
        int devId = PORT1.equals(name) ? 129 : PORT2.equals(name) ? 130 : USB.equals(name) ? 136 : 11;
        DeviceSerialService service = new DeviceSerialService(devId);
        ShadowServiceManager.addBinderService(name, ISerialDev.class, service);
        return service;
    }

    /** errId -110: open failed; -1: port closed or not open (SerialPortException). */
    private int error(int errId) {
        return -(((errId << 8) & 0xFFFF00) | devId);
    }

    @Override
    public int open(int baudRate, byte dataBits, byte parity, byte stopBits, byte flowControl, ISerialReceiver receiver) {
        if (!bauds.contains(baudRate)) {
            return error(-110);
        }
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
        this.flowControl = flowControl;
        this.receiver = receiver;
        return 0;
    }

    @Override
    public int close() {
        receiver = null;
        return 0;
    }

    @Override
    public int send(byte[] data) throws RemoteException {
        if (receiver == null) {
            return error(-1);
        }
        byte[] answer = farEnd.apply(data.clone());
        if (answer != null) {
            receiver.onReceive(answer);
        }
        return 0;
    }
}
