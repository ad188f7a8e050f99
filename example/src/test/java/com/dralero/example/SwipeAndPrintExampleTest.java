package com.dralero.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralero.stubs.DeviceMagCardService;
import com.dralero.stubs.DeviceOledService;
import com.dralero.stubs.DevicePrinterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the example with the terminal's services stood in for, and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class SwipeAndPrintExampleTest {

    @Test
    public void swipeShowAndPrint() throws Exception {
        DeviceMagCardService reader = DeviceMagCardService.register();
        DeviceOledService display = DeviceOledService.register();
        DevicePrinterService printer = DevicePrinterService.register();
        // Loads the swipe the reader will return. The assertions below expect the card number to
        // be the digits before the '=' in this track string.
        reader.present(null, "6222021234567890=2512101", null);

        // setup() takes the activity through onCreate, onStart and onResume, so the swipe is
        // already under way when this returns.
        SwipeAndPrintActivity activity = Robolectric.buildActivity(SwipeAndPrintActivity.class).setup().get();
        // Gives up after 500 rounds of 10 ms, about five seconds. The assertions then report
        // whatever status was reached.
        for (int i = 0; i < 500 && !"打印完成".contentEquals(activity.status.getText()); i++) {
            Thread.sleep(10);
            // Runs the tasks queued on the main looper, which includes the runOnUiThread posts
            // from the print callbacks. Without this the status would never change.
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("card number: " + activity.cardNumber);
        System.out.println("display:     " + display.line1 + " | " + display.line2);
        System.out.println("receipt:\n" + printer.printedText());
        assertEquals("打印完成", activity.status.getText().toString());
        assertEquals("6222021234567890", display.line2);
        // Each addLn in printReceipt yields one line ending in a newline, which is why the title,
        // card and signature lines each end with \n here.
        assertEquals("签购单\n卡号: 6222021234567890\n持卡人签名:\n", printer.printedText());
    }
}
