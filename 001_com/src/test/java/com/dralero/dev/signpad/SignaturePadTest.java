/*
 * Runs SignaturePadManager over the external PIN pad link. open sets up the link, and startSign
 * sends a title to the stub pad. The result comes back to an OnSignListener on the main looper,
 * either as the pad's serial plus a decoded Bitmap or as an error id. The listener records every
 * callback in answers, so tests can check both content and order.
 */
package com.dralero.dev.signpad;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Looper;

import com.dralero.dev.error.SignaturePadException;
import com.dralero.dev.externalpinpad.ExternalPinPadManager;
import com.dralero.stubs.DeviceExternalPinPadService;
import com.dralero.stubs.DeviceSignaturePadService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SignaturePadTest {

    private DeviceExternalPinPadService link;
    private DeviceSignaturePadService pad;
    private SignaturePadManager manager;
    /**
     * Filled by the listener in callback order: the serial and then the bitmap on success, or a
     * single error id on failure.
     */
    private final List<Object> answers = new ArrayList<>();

    private final OnSignListener listener = new OnSignListener() {
        public void onSignSucceed(String sn, Bitmap bmp) {
            answers.add(sn);
            answers.add(bmp);
        }

        public void onSignFailed(int errorId) {
            answers.add(errorId);
        }
    };

    @Before
    public void bind() throws Exception {
        link = DeviceExternalPinPadService.register();
        // The pad link reports this speed, and the manager's open copies it as the link baud rate.
        link.speed = 115200;
        pad = DeviceSignaturePadService.register();
        Managers.reset(ExternalPinPadManager.class);
        Managers.reset(SignaturePadManager.class);
        manager = SignaturePadManager.getManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signatureComesBackWithTheSignersSerial() throws Exception {
        // a 4 x 2 BMP: its last 3 bytes are the top row's right pixel
        BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 0, 0xFF0000);
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write(img, "bmp", bmp);
        pad.serial = "201807";
        pad.image = bmp.toByteArray();

        manager.open();
        assertEquals(115200, link.baudrate);
        // Opening also leaves directory 1 set on the link.
        assertEquals(1, link.directory);
        manager.startSign("请签名", listener);
        // The sign result waits on the main looper, so the looper is idled before the answers are
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请签名", pad.title);
        assertEquals("201807", answers.get(0));
        Bitmap signature = (Bitmap) answers.get(1);
        assertEquals(4, signature.getWidth());
        // The red pixel at x 3, y 0 comes back as opaque 0xFFFF0000, so rows are neither flipped
        // nor shifted in decoding.
        assertEquals(0xFFFF0000, signature.getPixel(3, 0));
        manager.close();
        // Closing drops the link's baud rate back to 0.
        assertEquals(0, link.baudrate);
    }

    @Test
    public void stopSignCancelsAWaitingSignature() throws Exception {
        manager.open();
        manager.startSign("请签名", listener);
        // stopSign called right after startSign, before the looper runs, leaves only the cancel
        // error id and no success callback.
        manager.stopSign();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of((int) SignaturePadException.EXP_SIGNATURE_CANCLED), answers);
    }
}
