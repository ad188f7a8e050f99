/*
 * Checks that SerialPortManager binds each port id to its own serial service and applies default
 * or given line settings on open. It also checks that the manager sends bytes to the device and
 * hands the replies to the open callback. The stub's farEnd function receives each sent buffer and
 * returns the reply that reaches the callback. Failures use a per-port SerialPortException
 * subclass, and getManager returns null while the service is unavailable.
 */
package com.dralero.dev.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dralero.dev.error.SerialPortException;
import com.dralero.stubs.DeviceSerialService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SerialTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every port opened in a test, so replies from all ports collect here in order.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Before
    public void forget() throws Exception {
        Managers.reset(SerialPortManager.class);
    }

    @Test
    public void eachPortExchangesBytesWithItsDevice() throws Exception {
        String[] names = {DeviceSerialService.PORT1, DeviceSerialService.PORT2, DeviceSerialService.KKK, DeviceSerialService.USB};
        int[] ports = {SerialPortManager.SERIAL_PORT_1, SerialPortManager.SERIAL_PORT_2,
                SerialPortManager.SERIAL_PORT_KKK, SerialPortManager.SERIAL_PORT_USB};
        for (int i = 0; i < ports.length; i++) {
            DeviceSerialService device = DeviceSerialService.register(names[i]);
            ByteArrayOutputStream heard = new ByteArrayOutputStream();
            device.farEnd = bytes -> {
                heard.write(bytes, 0, bytes.length);
                // The reply is 0x06 followed by the first byte sent, which for loop index i is i
                // itself.
                return new byte[]{0x06, bytes[0]};
            };
            SerialPortManager port = SerialPortManager.getManager(context, ports[i]);
            // open with only a callback uses the defaults checked below: 115200 baud, 8 data bits,
            // no parity, 1 stop bit and no flow control.
            port.open(received::writeBytes);
            assertEquals(115200, device.baudRate);
            assertEquals(SerialPortManager.DATA_BITS_8, device.dataBits);
            assertEquals(SerialPortManager.CHECK_BITS_NONE, device.parity);
            assertEquals(SerialPortManager.STOP_BITS_1, device.stopBits);
            assertEquals(SerialPortManager.FLOW_CONTROL_NONE, device.flowControl);
            port.send(new byte[]{(byte) i, 0x55});
            assertArrayEquals(new byte[]{(byte) i, 0x55}, heard.toByteArray());
            // Each port is closed before the next one is opened.
            port.close();
        }
        // Four replies in loop order: the first port sent {0, 0x55} and got {6, 0}, the second got
        // {6, 1}, and so on.
        assertArrayEquals(new byte[]{6, 0, 6, 1, 6, 2, 6, 3}, received.toByteArray());
        // Port id 3 gets no manager; getManager answers null rather than throwing.
        assertNull(SerialPortManager.getManager(context, 3));
    }

    @Test
    public void lineSettingsReachTheDeviceAndItsFailuresNameThePort() throws Exception {
        DeviceSerialService device = DeviceSerialService.register(DeviceSerialService.PORT1);
        SerialPortManager port = SerialPortManager.getManager(context, SerialPortManager.SERIAL_PORT_1);
        port.open(9600, SerialPortManager.DATA_BITS_7, SerialPortManager.CHECK_BITS_EVEN,
                SerialPortManager.STOP_BITS_2, SerialPortManager.FLOW_CONTROL_CTS, received::writeBytes);
        assertEquals(9600, device.baudRate);
        assertEquals(7, device.dataBits);
        // CHECK_BITS_EVEN reaches the device as 2, and FLOW_CONTROL_CTS below as 1.
        assertEquals(2, device.parity);
        assertEquals(2, device.stopBits);
        assertEquals(1, device.flowControl);
        port.close();
        try {
            // Sending after close throws the port-1 subclass, whose reason names the port.
            port.send("AT".getBytes());
            fail();
        } catch (SerialPortException.SerialPort1Exception e) {
            assertEquals("串口1错误：串口已关闭或未打开", e.getErrorReason());
        }
        DeviceSerialService.register(DeviceSerialService.KKK);
        try {
            // A baud rate of 12345 makes open fail with the KKK port's own exception type.
            SerialPortManager.getManager(context, SerialPortManager.SERIAL_PORT_KKK).open(12345, received::writeBytes);
            fail();
        } catch (SerialPortException.SerialPortKKKException e) {
            assertEquals("串口2错误：打开失败", e.getErrorReason());
        }
    }

    @Test
    public void missingServiceGivesNullUntilItComes() {
        ShadowServiceManager.setServiceAvailability(DeviceSerialService.PORT2, false);
        // With the service marked unavailable there is no manager, only null.
        assertNull(SerialPortManager.getManager(context, SerialPortManager.SERIAL_PORT_2));
        ShadowServiceManager.setServiceAvailability(DeviceSerialService.PORT2, true);
        DeviceSerialService.register(DeviceSerialService.PORT2);
        // Once the service is available and registered, a later call gets a manager, so the
        // earlier null did not stick.
        assertNotNull(SerialPortManager.getManager(context, SerialPortManager.SERIAL_PORT_2));
    }
}
