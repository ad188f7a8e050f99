/*
 * Checks PrinterManager against the stub DevicePrinterService, which records every pack of bytes,
 * bitmap and mode it receives and reports a state the test can set. Blocking calls throw on
 * failure, while listener calls report into results, which is synchronized because callbacks can
 * arrive from another thread. Each result notes whether it ran on the main looper. awaitResult
 * polls and idles the main looper so callbacks posted there get delivered. setUp resets the
 * manager singleton before registering the stub, so getManager binds to the new stub.
 */
package com.dralero.dev.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.PrinterException;
import com.dralero.dev.printer.PrinterDataParams.Align;
import com.dralero.stubs.DevicePrinterService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private DevicePrinterService printer;
    private PrinterManager manager;
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    private final PrinterManager.OnPrinterStateChangedListener listener =
            new PrinterManager.OnPrinterStateChangedListener() {
                @Override
                public void onPrintFinished() {
                    // Records whether the callback ran on the main looper, which the tests compare
                    // between print forms.
                    results.add("finished " + (Looper.myLooper() == Looper.getMainLooper()));
                }

                @Override
                public void onPrintFailed(int errorId, String reason) {
                    results.add("failed " + reason);
                }
            };

    @Before
    public void setUp() throws Exception {
        Managers.reset(PrinterManager.class);
        printer = DevicePrinterService.register();
        manager = PrinterManager.getManager(RuntimeEnvironment.getApplication());
    }

    private void awaitResult() throws InterruptedException {
        // Waits up to 200 × 10 ms = 2 s for a result, idling the main looper each round because
        // Robolectric runs posted messages only when idled.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static PrinterDataBuilder receipt() {
        PrinterDataBuilder builder = new PrinterDataBuilder();
        PrinterDataParams title = new PrinterDataParams();
        title.setBold(true);
        title.setAlign(Align.center);
        title.setDoubleWidth(true);
        title.setDoubleHeight(true);
        builder.addLn("签购单", title);
        PrinterDataParams small = new PrinterDataParams();
        small.setSmallSize(true);
        // 300 is checked below as a two-byte value in the margin command.
        small.setMarginLeft(300);
        builder.addLn("Card 6222", small);
        return builder;
    }

    /**
     * Searches data for command as one contiguous run; an empty command matches at once.
     */
    private static boolean contains(byte[] data, byte... command) {
        outer:
        for (int i = 0; i + command.length <= data.length; i++) {
            for (int j = 0; j < command.length; j++) {
                if (data[i + j] != command[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    @Test
    public void textReceiptReachesPrinterWithItsCommands() throws Exception {
        manager.printSync(receipt());
        assertEquals("签购单\nCard 6222\n", printer.printedText());
        byte[] sent = printer.packs.get(0);
        // ESC/POS commands for the title and small line: ESC E 1 bold, ESC a 1 centre, GS ! 0x11
        // double width and height, ESC M 1 the small font, and GS L with 0x2C 0x01, which is 300
        // in little-endian.
        assertTrue(contains(sent, (byte) 0x1B, (byte) 0x45, (byte) 0x01));
        assertTrue(contains(sent, (byte) 0x1B, (byte) 0x61, (byte) 0x01));
        assertTrue(contains(sent, (byte) 0x1D, (byte) 0x21, (byte) 0x11));
        assertTrue(contains(sent, (byte) 0x1B, (byte) 0x4D, (byte) 0x01));
        assertTrue(contains(sent, (byte) 0x1D, (byte) 0x4C, (byte) 0x2C, (byte) 0x01));

        // The listener form reports off the main looper, so the result is "finished false", and
        // the second print adds one pack.
        manager.print(receipt(), listener);
        awaitResult();
        assertEquals("[finished false]", results.toString());
        assertEquals(2, printer.packs.size());
    }

    @Test
    public void longReceiptIsSentInWholePacks() throws Exception {
        PrinterDataBuilder builder = new PrinterDataBuilder();
        for (int i = 0; i < 60; i++) {
            builder.addLn("line " + i + " 0123456789012345678901234567890123456789");
        }
        List<Integer> ends = new ArrayList<>();
        int end = 0;
        // Cumulative ends of the builder's packs. Every sent pack must end on one of them, so the
        // manager groups whole packs up to MAX_PRINT_PACK and never splits one.
        for (int len : builder.getPackLens()) {
            ends.add(end += len);
        }
        manager.printSync(builder);
        assertTrue(printer.packs.size() > 1);
        int sent = 0;
        for (byte[] pack : printer.packs) {
            assertTrue(pack.length <= PrinterManager.MAX_PRINT_PACK);
            sent += pack.length;
            assertTrue(ends.contains(sent));
        }
        assertEquals(builder.build().length, sent);
    }

    @Test
    public void paperOutFailsThePrint() throws Exception {
        // With the stub reporting no paper, both print forms must fail.
        printer.state = PrinterException.PRINTER_STATE_NOPAPER;
        try {
            manager.printSync(receipt());
            fail();
        } catch (PrinterException e) {
            assertEquals(PrinterException.PRINTER_STATE_NOPAPER, e.getErrorId());
        }
        // The listener form reports the reason text, and nothing reaches the printer.
        manager.print(new byte[] {0x41}, listener);
        awaitResult();
        assertEquals("[failed 打印机缺纸]", results.toString());
        assertTrue(printer.packs.isEmpty());
    }

    @Test
    public void remoteFailuresOfBlockingPrintsAreReported() throws Exception {
        // The manager is reset again after registering the failing service, because setUp already
        // bound one to the working stub.
        Managers.registerDead(DevicePrinterService.NAME, IPrinter.class);
        Managers.reset(PrinterManager.class);
        PrinterManager dead = PrinterManager.getManager(RuntimeEnvironment.getApplication());
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565);
        dead.print(receipt(), listener);
        // This loop does not idle the main looper, so the failure is delivered without it.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("[failed 未知错误]", results.toString());
        // the listener forms that hand the print to the service report its failure too
        dead.print(new byte[]{0x41}, listener);
        dead.printBMP(bmp, PrinterManager.PRINT_BMP_MODE_AUTO_CENTER, listener);
        dead.printBMPFast(bmp, listener);
        // The other three failures are counted after idling the main looper, for four results in
        // all.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, results.size());
        try {
            dead.printBMPSync(bmp);
            fail();
        } catch (DeviceUnkownException expected) {
        }
        try {
            dead.printBMPFastSync(bmp);
            fail();
        } catch (DeviceUnkownException expected) {
        }
    }

    @Test
    public void bitmapsReachPrinterWithModeAndAlignment() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(100, 40, Bitmap.Config.RGB_565);
        // Modes are recorded in call order: PRINT_BMP_MODE_AUTO_CENTER as 3, Align.center as 1 and
        // Align.right as 2.
        manager.printBMPSync(bmp, PrinterManager.PRINT_BMP_MODE_AUTO_CENTER);
        manager.printBMPFastSync(bmp, Align.center);
        manager.printBMPFast(bmp, Align.right, listener);
        awaitResult();
        // printBMPFast reports on the main looper, unlike the text print.
        assertEquals("[finished true]", results.toString());
        assertEquals("[3, 1, 2]", printer.bitmapModes.toString());
        // Identity check: the bitmap object itself is passed on.
        assertTrue(printer.bitmaps.get(0) == bmp);
    }

    @Test
    public void richReceiptBuildsToPrinterWidth() {
        PrinterDataAdvBuilder builder = new PrinterDataAdvBuilder();
        builder.addText("总计 100.00");
        builder.addBitmap(Bitmap.createBitmap(100, 40, Bitmap.Config.RGB_565), Align.center);
        Bitmap receipt = builder.build();
        // The output is 384 pixels wide regardless of the 100-pixel bitmap, and taller than 40
        // because the text line is added before it.
        assertEquals(384, receipt.getWidth());
        assertTrue(receipt.getHeight() > 40);
    }

    @Test
    public void stateBlackMarkAndTimeout() {
        printer.state = PrinterException.PRINTER_STATE_HOT;
        printer.blackMarkState = 1;
        // The timeout is passed straight to the service, and state and black-mark reads return the
        // stub's values.
        manager.setWaitingTimeout(30);
        assertEquals(PrinterException.PRINTER_STATE_HOT, manager.getState());
        assertEquals(1, manager.getBlackMarkState());
        assertEquals(30, printer.waitingTimeout);
    }
}
