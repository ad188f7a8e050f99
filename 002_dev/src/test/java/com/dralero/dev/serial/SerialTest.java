/*
 * Tests SerialPortManager and USBSerialPortManager against DeviceSerialService stubs. Each stub
 * records its line settings and hands sent bytes to a farEnd function, whose reply reaches the
 * manager's receive callback. Manager caches are cleared before each test. Services are switched
 * off through ShadowServiceManager to check what getManager does when one is missing. The USB
 * tests attach and detach devices on a list-service stub and watch the listener events and port
 * list that result.
 */
package com.dralero.dev.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;

import com.dralero.dev.error.DeviceNotFoundException;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.SerialPortException;
import com.dralero.stubs.DeviceSerialListService;
import com.dralero.stubs.DeviceSerialService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SerialTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One sink shared by every port in the first test, so the order of the replies from all four
     * ports can be checked in one go.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Before
    public void forget() throws Exception {
        Managers.reset(SerialPortManager.class);
        Managers.reset(USBSerialPortManager.class);
    }

    @Test
    public void eachPortExchangesBytesWithItsDevice() throws Exception {
        String[] names = {DeviceSerialService.PORT1, DeviceSerialService.PORT2, DeviceSerialService.KKK, DeviceSerialService.USB};
        int[] ports = {SerialPortManager.SERIAL_PORT_1, SerialPortManager.SERIAL_PORT_2,
                SerialPortManager.SERIAL_PORT_KKK, SerialPortManager.SERIAL_PORT_USB};
        for (int i = 0; i < ports.length; i++) {
            DeviceSerialService device = DeviceSerialService.register(names[i]);
            ByteArrayOutputStream heard = new ByteArrayOutputStream();
            // The far end records what it hears and replies 0x06 followed by the first byte it
            // received, which is the loop index, so each reply is tagged with its port.
            device.farEnd = bytes -> {
                heard.write(bytes, 0, bytes.length);
                return new byte[]{0x06, bytes[0]};
            };
            SerialPortManager port = SerialPortManager.getManager(context, ports[i]);
            // Opening with only a callback uses the defaults asserted below: 115200 baud, 8 data
            // bits, 1 stop bit.
            port.open(received::writeBytes);
            assertEquals(115200, device.baudRate);
            assertEquals(SerialPortManager.DATA_BITS_8, device.dataBits);
            assertEquals(SerialPortManager.STOP_BITS_1, device.stopBits);
            port.send(new byte[]{(byte) i, 0x55});
            assertArrayEquals(new byte[]{(byte) i, 0x55}, heard.toByteArray());
            port.close();
        }
        // Four replies in port order; for example, the third port sent index 2 first and so
        // replied 6, 2.
        assertArrayEquals(new byte[]{6, 0, 6, 1, 6, 2, 6, 3}, received.toByteArray());
        // 3 matches none of the port constants, and getManager returns null rather than throwing.
        assertNull(SerialPortManager.getManager(context, 3));
    }

    @Test
    public void failuresNameThePortAndAMissingServiceGivesNull() throws Exception {
        DeviceSerialService device = DeviceSerialService.register(DeviceSerialService.PORT2);
        SerialPortManager port = SerialPortManager.getManager(context, SerialPortManager.SERIAL_PORT_2);
        port.open(9600, SerialPortManager.DATA_BITS_7, SerialPortManager.CHECK_BITS_ODD,
                SerialPortManager.STOP_BITS_2, SerialPortManager.FLOW_CONTROL_CTS, received::writeBytes);
        assertEquals(9600, device.baudRate);
        // CHECK_BITS_ODD reaches the device as parity 1, and FLOW_CONTROL_CTS as flowControl 1.
        assertEquals(1, device.parity);
        assertEquals(1, device.flowControl);
        port.close();
        try {
            // Sending after close throws the port-2 subclass, with a closed-port reason.
            port.send("AT".getBytes());
            fail();
        } catch (SerialPortException.SerialPort2Exception e) {
            assertEquals("串口2错误：串口已关闭或未打开", e.getErrorReason());
        }
        try {
            // The stub refuses 12345 baud, and the failure is reported as an open error for port
            // 2.
            port.open(12345, received::writeBytes);
            fail();
        } catch (SerialPortException.SerialPort2Exception e) {
            assertEquals("串口2错误：打开失败", e.getErrorReason());
        }
        // A missing service makes getManager return null; availability is restored afterwards so
        // later steps see the service again.
        ShadowServiceManager.setServiceAvailability(DeviceSerialService.PORT1, false);
        assertNull(SerialPortManager.getManager(context, SerialPortManager.SERIAL_PORT_1));
        ShadowServiceManager.setServiceAvailability(DeviceSerialService.PORT1, true);
    }

    @Test
    public void usbDevicesAreListedAndTheirComingsAndGoingsReported() throws Exception {
        // Unlike SerialPortManager, the USB manager throws DeviceNotFoundException when its list
        // service is absent.
        ShadowServiceManager.setServiceAvailability(DeviceSerialListService.NAME, false);
        try {
            USBSerialPortManager.getManager(context);
            fail();
        } catch (DeviceNotFoundException expected) {
        }
        ShadowServiceManager.setServiceAvailability(DeviceSerialListService.NAME, true);
        DeviceSerialListService usb = DeviceSerialListService.register();
        USBSerialPortManager manager = USBSerialPortManager.getManager(context);
        assertTrue(manager.getUsbSerialPortList().isEmpty());
        List<String> events = new ArrayList<>();
        // The returned id is the handle passed to unRegistUsbStateListener.
        int id = manager.registUsbStateListener(new USBSerialPortManager.USBSerialPortStateChangeListener() {
            @Override
            public void onDeviceAttached(USBSerialPortInfo device) {
                // IDs print in decimal: 0x067B becomes 1659 and 0x2303 becomes 8963.
                events.add("+" + device.getPort() + ":" + device.getVendorId() + ":" + device.getProductId());
            }

            @Override
            public void onDeviceDettached(USBSerialPortInfo device) {
                events.add("-" + device.getPort());
            }
        });
        usb.attach(new USBSerialPortInfo(5, 0x067B, 0x2303));
        List<USBSerialPortInfo> list = manager.getUsbSerialPortList();
        assertEquals(1, list.size());
        Parcel parcel = Parcel.obtain();
        list.get(0).writeToParcel(parcel, 0);
        // Rewinds the parcel before reading, otherwise createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);
        assertEquals(0x2303, USBSerialPortInfo.CREATOR.createFromParcel(parcel).getProductId());
        usb.detach(5);
        // After unregistering, attaching port 6 adds no event, but getUsbSerialPortList still
        // reports it.
        manager.unRegistUsbStateListener(id);
        usb.attach(new USBSerialPortInfo(6, 0x0403, 0x6001));
        assertEquals(List.of("+5:1659:8963", "-5"), events);
        assertEquals(6, manager.getUsbSerialPortList().get(0).getPort());
    }

    @Test
    public void aListedUsbDeviceGetsAPortManager() throws Exception {
        DeviceSerialListService usb = DeviceSerialListService.register();
        DeviceSerialService device = usb.attach(new USBSerialPortInfo(7, 0x1A86, 0x7523));
        // The reply is the first byte plus one, so 0x41 comes back as 0x42.
        device.farEnd = bytes -> new byte[]{(byte) (bytes[0] + 1)};
        USBSerialPortManager manager = USBSerialPortManager.getManager(context);
        SerialPortManager port = manager.getSerialPort(7);
        port.open(received::writeBytes);
        port.send(new byte[]{0x41});
        assertArrayEquals(new byte[]{0x42}, received.toByteArray());
        port.close();
        // Port 8 was never attached, so getSerialPort returns null.
        assertNull(manager.getSerialPort(8));
        DeviceSerialService.register(DeviceSerialService.PORT1);
        // For a fixed port number, getSerialPort returns the same cached instance as
        // SerialPortManager.getManager.
        assertSame(SerialPortManager.getManager(context, SerialPortManager.SERIAL_PORT_1),
                manager.getSerialPort(SerialPortManager.SERIAL_PORT_1));
    }

    @Test
    public void remoteFailuresAreReported() throws Exception {
        // Every call on a dead binder, including close, surfaces as DeviceUnkownException.
        Managers.registerDead(DeviceSerialService.PORT1, ISerialDev.class);
        SerialPortManager port = SerialPortManager.getManager(context, SerialPortManager.SERIAL_PORT_1);
        assertThrows(DeviceUnkownException.class, () -> port.open(received::writeBytes));
        assertThrows(DeviceUnkownException.class, () -> port.send(new byte[]{0x55}));
        assertThrows(DeviceUnkownException.class, port::close);
    }
}
