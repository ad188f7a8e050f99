// Stands in for the terminal's device service "dralero_device_serial_list_manager" (the list of USB serial devices).
package com.dralero.stubs;

import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.serial.ISerialDevManager;
import com.dralero.dev.serial.IUSBSerialPortStateChangeListener;
import com.dralero.dev.serial.USBSerialPortInfo;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * USB串口列表替身: 测试插上 (attach) 与拔下 (detach) 的设备, 每台一个串口, 并通知已注册的监听者
 */
public class DeviceSerialListService extends ISerialDevManager.Stub {

    public static final String NAME = "dralero_device_serial_list_manager";

    private final Map<Integer, USBSerialPortInfo> devices = new LinkedHashMap<>();
    private final Map<Integer, DeviceSerialService> ports = new LinkedHashMap<>();
    private final Map<Integer, IUSBSerialPortStateChangeListener> listeners = new LinkedHashMap<>();
    private int nextListenerId;

    public static DeviceSerialListService register() {
        DeviceSerialListService service = new DeviceSerialListService();
        ShadowServiceManager.addBinderService(NAME, ISerialDevManager.class, service);
        return service;
    }

    /** Plugs in a USB serial device; returns its port (device 136) for the test to give a far end. */
    public DeviceSerialService attach(USBSerialPortInfo device) throws RemoteException {
        DeviceSerialService port = new DeviceSerialService(136);
        devices.put(device.getPort(), device);
        ports.put(device.getPort(), port);
        for (IUSBSerialPortStateChangeListener l : new ArrayList<>(listeners.values())) {
            l.onDeviceAttached(device);
        }
        return port;
    }

    public void detach(int port) throws RemoteException {
        USBSerialPortInfo device = devices.remove(port);
        ports.remove(port);
        for (IUSBSerialPortStateChangeListener l : new ArrayList<>(listeners.values())) {
            l.onDeviceDettached(device);
        }
    }

    @Override
    public List<USBSerialPortInfo> getUsbSerialPortList() {
        return new ArrayList<>(devices.values());
    }

    @Override
    public IBinder getSerialPortDeviceBinder(int port) {
        DeviceSerialService service = ports.get(port);
        return service == null ? null : service.asBinder();
    }

    @Override
    public int registListener(IUSBSerialPortStateChangeListener listener) {
        listeners.put(++nextListenerId, listener);
        return nextListenerId;
    }

    @Override
    public int unRegistListener(int id) {
        listeners.remove(id);
        return 0;
    }

    /** Called by nothing in the SDK: not supported here. */
    @Override
    public int addSpecificUsbDevice(int productId, int vendorId) {
        return -8;
    }
}
