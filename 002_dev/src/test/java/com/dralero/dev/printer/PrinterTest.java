/*
 * Drives PrinterManager against a printer service and checks what reaches the device: printed
 * text, raw command bytes, pack boundaries, bitmap modes, state values and failures. Synchronous
 * calls return or throw. Asynchronous calls report to a shared listener, which records each result
 * and, for completion, whether it ran on the main looper. Tests that wait for those callbacks poll
 * the result list and idle the main looper in between so that posted callbacks can run. Some tests
 * bind their own binder to the printer name and then reset the manager singleton so the new binder
 * is used.
 */
package com.dralero.dev.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.dralero.dev.error.DeviceErrorHandler;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    private DevicePrinterService printer;
    private PrinterManager manager;
    /**
     * Synchronized because callbacks can arrive on worker threads; the concurrent test's service
     * delivers them from threads of its own.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());

    private final PrinterManager.OnPrinterStateChangedListener listener =
            new PrinterManager.OnPrinterStateChangedListener() {
                @Override
                public void onPrintFinished() {
                    // Records true when the finish runs on the main looper. Text prints are
                    // expected to finish off it and bitmap prints on it.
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

    /**
     * Polls up to 200 times at 10 ms, about two seconds, idling the main looper on each turn so
     * callbacks posted there run. It returns as soon as any result is recorded, or quietly on
     * timeout, leaving the next assertion to fail.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a two-line receipt: a bold, centred, double-width, double-height title, and a
     * small-size line with a left margin of 300.
     */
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
        small.setMarginLeft(300);
        builder.addLn("Card 6222", small);
        return builder;
    }

    /**
     * A plain byte substring search; the labelled continue moves to the next start position on the
     * first mismatch.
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
        // Each command matches a setter in receipt(): bold is 1B 45 01, centre 1B 61 01, double
        // width and height 1D 21 11, small size 1B 4D 01. The margin is 1D 4C with low byte 0x2C
        // and high byte 0x01, and 0x2C + 0x01 × 256 = 300.
        assertTrue(contains(sent, (byte) 0x1B, (byte) 0x45, (byte) 0x01));
        assertTrue(contains(sent, (byte) 0x1B, (byte) 0x61, (byte) 0x01));
        assertTrue(contains(sent, (byte) 0x1D, (byte) 0x21, (byte) 0x11));
        assertTrue(contains(sent, (byte) 0x1B, (byte) 0x4D, (byte) 0x01));
        assertTrue(contains(sent, (byte) 0x1D, (byte) 0x4C, (byte) 0x2C, (byte) 0x01));

        // The asynchronous print of the same receipt adds a second pack and must finish off the
        // main looper.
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
        // Running totals of the builder's pack lengths give every allowed pack end; pack lengths
        // 10 and 20 would give ends 10 and 30.
        List<Integer> ends = new ArrayList<>();
        int end = 0;
        for (int len : builder.getPackLens()) {
            ends.add(end += len);
        }
        manager.printSync(builder);
        assertTrue(printer.packs.size() > 1);
        int sent = 0;
        // Each pack the printer receives must fit MAX_PRINT_PACK and end exactly at one of those
        // totals, so no builder pack is split. Together the packs must cover the whole built data.
        for (byte[] pack : printer.packs) {
            assertTrue(pack.length <= PrinterManager.MAX_PRINT_PACK);
            sent += pack.length;
            assertTrue(ends.contains(sent));
        }
        assertEquals(builder.build().length, sent);
    }

    @Test
    public void paperOutFailsThePrint() throws Exception {
        // In the no-paper state, the synchronous print must throw with that state as its error id,
        // and the asynchronous one must report the state's reason text. No pack may reach the
        // printer in either case.
        printer.state = PrinterException.PRINTER_STATE_NOPAPER;
        try {
            manager.printSync(receipt());
            fail();
        } catch (PrinterException e) {
            assertEquals(PrinterException.PRINTER_STATE_NOPAPER, e.getErrorId());
        }
        manager.print(new byte[] {0x41}, listener);
        awaitResult();
        assertEquals("[failed 打印机缺纸]", results.toString());
        assertTrue(printer.packs.isEmpty());
    }

    @Test
    public void bitmapsReachPrinterWithModeAndAlignment() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(100, 40, Bitmap.Config.RGB_565);
        // The printer records each bitmap's mode in call order: AUTO_CENTER as 3, a fast centred
        // print as 1 and a fast right-aligned print as 2. The first bitmap must arrive as the same
        // object that was passed in.
        manager.printBMPSync(bmp, PrinterManager.PRINT_BMP_MODE_AUTO_CENTER);
        manager.printBMPFastSync(bmp, Align.center);
        manager.printBMPFast(bmp, Align.right, listener);
        awaitResult();
        assertEquals("[finished true]", results.toString());
        assertEquals("[3, 1, 2]", printer.bitmapModes.toString());
        assertTrue(printer.bitmaps.get(0) == bmp);
    }

    @Test
    public void richReceiptBuildsToPrinterWidth() {
        // The advanced builder renders into one bitmap 384 pixels wide. The text line added above
        // the 40-pixel image makes it taller than 40, and after reset there is nothing to build,
        // so build returns null.
        PrinterDataAdvBuilder builder = new PrinterDataAdvBuilder();
        builder.addText("总计 100.00");
        builder.addBitmap(Bitmap.createBitmap(100, 40, Bitmap.Config.RGB_565), Align.center);
        Bitmap receipt = builder.build();
        assertEquals(384, receipt.getWidth());
        assertTrue(receipt.getHeight() > 40);
        builder.reset();
        assertNull(builder.build());
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, which the getPixel checks below
     * need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dottedStrikeThroughCrossesEveryLine() {
        PrinterDataParams params = new PrinterDataParams();
        params.setDottedlineStrikeThruText(true);
        params.setZoreWidthBreak(true);
        PrinterDataAdvBuilder builder = new PrinterDataAdvBuilder();
        builder.addText("1111 1111 1111 1111 1111 1111 1111 1111 1111 1111 1111 1111", params);
        Bitmap receipt = builder.build();
        // Zero-width breaking wraps the text to two lines, taken as equal halves of the bitmap's
        // height. In each half, some row must have its first 15 pixels all black, which is where
        // the dotted strike line crosses that line's start.
        int lineHeight = receipt.getHeight() / 2;
        for (int line = 0; line < 2; line++) {
            int black = 0;
            for (int y = line * lineHeight; y < (line + 1) * lineHeight; y++) {
                int run = 0;
                for (int x = 0; x < 15; x++) {
                    run += receipt.getPixel(x, y) == Color.BLACK ? 1 : 0;
                }
                black = Math.max(black, run);
            }
            assertEquals("line " + line, 15, black);
        }
    }

    @Test
    public void stateBlackMarkAndTimeout() {
        // State, black mark state and waiting timeout must pass unchanged between the manager and
        // the printer service.
        printer.state = PrinterException.PRINTER_STATE_HOT;
        printer.blackMarkState = 1;
        manager.setWaitingTimeout(30);
        assertEquals(PrinterException.PRINTER_STATE_HOT, manager.getState());
        assertEquals(1, manager.getBlackMarkState());
        assertEquals(30, printer.waitingTimeout);
    }

    @Test
    public void bitmapModeIsPassedOn() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(100, 40, Bitmap.Config.RGB_565);
        // AUTO is recorded as 1 and DEFAULT_CENTER as 2, and the asynchronous bitmap print must
        // finish on the main looper.
        manager.printBMPSync(bmp, PrinterManager.PRINT_BMP_MODE_AUTO);
        manager.printBMP(bmp, PrinterManager.PRINT_BMP_MODE_DEFAULT_CENTER, listener);
        awaitResult();
        assertEquals("[finished true]", results.toString());
        assertEquals("[1, 2]", printer.bitmapModes.toString());
    }

    @Test
    public void concurrentPrintsKeepTheirOwnResults() throws Exception {
        // inFlight counts print calls still waiting for their answer, and most keeps its peak. A
        // peak of 1 means the manager never sent a pack before the previous one was answered.
        final AtomicInteger inFlight = new AtomicInteger();
        final AtomicInteger most = new AtomicInteger();
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        // answers 100 ms later; a pack holding "FAIL" ends in paper out
        ShadowServiceManager.addBinderService(DevicePrinterService.NAME, IPrinter.class, new DevicePrinterService() {
            @Override
            public void print(final byte[] data, final IPrinterStateChangedListener l) {
                most.accumulateAndGet(inFlight.incrementAndGet(), Math::max);
                final boolean fail = new String(data, StandardCharsets.ISO_8859_1).contains("FAIL");
                order.add(fail ? "B" : "A");
                new Thread(() -> {
                    try {
                        Thread.sleep(100);
                        inFlight.decrementAndGet();
                        if (fail) {
                            // The error code is the no-paper state shifted left by 8, or'd with 7,
                            // then negated; getErrorReson must map it to the same reason text as
                            // in paperOutFailsThePrint.
                            int code = -((PrinterException.PRINTER_STATE_NOPAPER << 8) | 7);
                            l.onPrintError(code, DeviceErrorHandler.getErrorReson(code));
                        } else {
                            l.onPrintFinished();
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }).start();
            }
        });
        // The custom binder replaces the registered service, and the reset makes getManager use
        // it.
        Managers.reset(PrinterManager.class);
        manager = PrinterManager.getManager(RuntimeEnvironment.getApplication());
        PrinterDataBuilder a = new PrinterDataBuilder();
        PrinterDataBuilder b = new PrinterDataBuilder();
        // Both jobs are long enough to need several packs, and every pack of b contains FAIL.
        for (int i = 0; i < 60; i++) {
            a.addLn("line " + i + " 0123456789012345678901234567890123456789");
            b.addLn("FAIL " + i + " 0123456789012345678901234567890123456789");
        }
        manager.print(a, listener);
        manager.print(b, listener);
        // Waits up to three seconds for both results without idling the main looper, since text
        // prints finish off it.
        for (int i = 0; i < 300 && results.size() < 2; i++) {
            Thread.sleep(10);
        }
        // Sorted because the two jobs may complete in either order.
        Collections.sort(results);
        assertEquals("[failed 打印机缺纸, finished false]", results.toString());
        assertEquals(1, most.get());
        // The packs must come as all of a followed by one pack of b, or one pack of b followed by
        // all of a. The jobs never interleave, and b stops after its first failed pack.
        assertTrue(String.join("", order).matches("A+B|BA+"));
    }

    @Test
    public void remoteFailuresAreReported() throws Exception {
        // Every printer call now reaches a dead binder: synchronous calls must throw
        // DeviceUnkownException, and asynchronous ones must report the unknown-error text.
        Managers.registerDead(DevicePrinterService.NAME, IPrinter.class);
        Managers.reset(PrinterManager.class);
        manager = PrinterManager.getManager(RuntimeEnvironment.getApplication());
        Bitmap bmp = Bitmap.createBitmap(100, 40, Bitmap.Config.RGB_565);
        assertThrows(DeviceUnkownException.class, () -> manager.printSync(new byte[] {0x41}));
        assertThrows(DeviceUnkownException.class, () -> manager.printSync(receipt()));
        assertThrows(DeviceUnkownException.class, () -> manager.printBMPSync(bmp, PrinterManager.PRINT_BMP_MODE_AUTO));
        assertThrows(DeviceUnkownException.class, () -> manager.printBMPFastSync(bmp, Align.center));
        manager.print(new byte[] {0x41}, listener);
        manager.printBMP(bmp, PrinterManager.PRINT_BMP_MODE_AUTO, listener);
        manager.printBMPFast(bmp, Align.center, listener);
        // One idle is enough for the byte and bitmap calls, whose failures arrive through the main
        // looper; the builder print below is awaited by polling instead.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed 未知错误, failed 未知错误, failed 未知错误]", results.toString());
        results.clear();
        manager.print(receipt(), listener);
        awaitResult();
        assertEquals("[failed 未知错误]", results.toString());
    }
}
