/*
 * Drives ExternalLcdManager against a DeviceLcdService stub that keeps a pixel buffer, brightness,
 * version and firmware, and can inject touches. Tests draw a 480x400 bitmap, red on the left and
 * blue on the right, in each scale mode and read back single pixels. They also store and recall a
 * persistent picture and follow input and upgrade callbacks through the Touches recorder. The
 * manager is reset before and after each test so no binding carries over, and the timeout tests
 * advance the main looper by hand.
 */
package com.dralero.dev.lcd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.stubs.DeviceLcdService;
import com.dralero.stubs.Managers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExternalLcdTest {

    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    private final Context context = RuntimeEnvironment.getApplication();
    private DeviceLcdService lcd;
    private ExternalLcdManager manager;

    @Before
    public void start() throws Exception {
        lcd = DeviceLcdService.register();
        Managers.reset(ExternalLcdManager.class);
        manager = ExternalLcdManager.getManager(context);
    }

    @After
    public void forget() throws Exception {
        Managers.reset(ExternalLcdManager.class);
    }

    /** 480x400, 左半红右半蓝 */
    private static Bitmap halves() {
        int[] pixels = new int[480 * 400];
        for (int i = 0; i < pixels.length; i++) {
            // A column index i % 480 below 240 is red, so the colour boundary sits exactly at the
            // middle.
            pixels[i] = i % 480 < 240 ? RED : BLUE;
        }
        return Bitmap.createBitmap(pixels, 480, 400, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void showsABitmapLargerThanTheScreenInEachFitMode() throws Exception {
        // FIT fills the whole 240x320 screen without keeping the ratio. The 480 columns halve to
        // 240, so red ends at column 119, and the 400 rows stretch down to row 319.
        manager.refresh(halves(), ExternalLcdManager.SCALE_TYPE_FIT);
        assertEquals(RED, lcd.pixel(119, 319));
        assertEquals(BLUE, lcd.pixel(120, 0));

        // 按比例缩进 (40, 20) 起余下的 200x300: 200x167
        manager.clear();
        manager.refresh(40, 20, halves(), ExternalLcdManager.SCALE_TYPE_ADJUST, true);
        // The ratio 200/480 scales the 400 rows to about 167, so the image covers x 40..239 and y
        // 20..186. Red covers columns 40..139, and everything left of 40 or below row 186 stays
        // clear.
        assertEquals(0, lcd.pixel(39, 20));
        assertEquals(RED, lcd.pixel(139, 186));
        assertEquals(BLUE, lcd.pixel(140, 20));
        assertEquals(0, lcd.pixel(40, 187));

        manager.clear();
        // CROP without adjust keeps the top-left 240x320 of the bitmap at 1:1, and all of that
        // area lies in the red half.
        manager.refresh(0, 0, halves(), ExternalLcdManager.SCALE_TYPE_CROP, false);
        assertEquals(RED, lcd.pixel(239, 319));

        // clear takes x, y, width and height: the 20x20 box covers 10..29, so column 30 keeps its
        // red.
        manager.clear(10, 10, 20, 20);
        assertEquals(0, lcd.pixel(29, 29));
        assertEquals(RED, lcd.pixel(30, 10));
    }

    @Test
    public void persistedPictureIsShownByIndex() throws Exception {
        manager.downloadPersistPicture(0, 160, 240, 160, halves());
        manager.clear();
        manager.showPersistPicture(0);
        // After showPersistPicture(0), rows 0..159 stay clear and the picture fills rows 160..319
        // across all 240 columns, with its colour boundary at column 120.
        assertEquals(0, lcd.pixel(0, 159));
        assertEquals(RED, lcd.pixel(119, 319));
        assertEquals(BLUE, lcd.pixel(120, 160));
        try {
            // Index 1 was never downloaded, so asking for it is an argument error.
            manager.showPersistPicture(1);
            fail();
        } catch (DeviceArgsException expected) {
        }
    }

    @Test
    public void brightnessIsClampedAndVersionRead() throws Exception {
        // Values above 100 are stored as 100.
        manager.setBrightness(150);
        assertEquals(100, lcd.brightness);
        lcd.version = "LCD-V2.01";
        assertEquals("LCD-V2.01", manager.getVersion());
        // The raw control reply to this one-byte command carries the version padded out, hence the
        // trim.
        assertEquals("LCD-V2.01", new String(manager.control(new byte[] {0x01})).trim());
    }

    /**
     * Records both listener kinds. finished counts input and upgrade finishes alike, and error
     * keeps the last input error code, with 0 meaning none.
     */
    private static class Touches implements ExternalLcdManager.OnLcdInputListener, ExternalLcdManager.OnLcdUpgradeListener {
        final List<byte[]> inputs = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        int finished;
        int error;

        @Override
        public void onInput(byte[] params) {
            inputs.add(params);
        }

        @Override
        public void onInputFinished() {
            finished++;
        }

        @Override
        public void onInputError(int code) {
            error = code;
        }

        @Override
        public void onLcdUpgradeProgress(int progreess) {
            progress.add(progreess);
        }

        @Override
        public void onLcdUpgradeFinished(int code) {
            finished++;
        }
    }

    @Test
    public void startInputReportsTheTouches() throws Exception {
        Touches app = new Touches();
        manager.startInput(true, app);
        lcd.touch(10, 300, 0);
        lcd.touch(12, 302, 2);
        assertEquals(0, app.finished);
        manager.cancelInput();
        // In continuous mode only cancelInput ends the session, and it fires onInputFinished once.
        assertEquals(1, app.finished);
        // Each report is x and y as little-endian 16-bit values followed by the third touch
        // argument. 300 = 0x012C gives 44, 1, and 302 gives 46, 1.
        assertArrayEquals(new byte[] {10, 0, 44, 1, 0}, app.inputs.get(0));
        assertArrayEquals(new byte[] {12, 0, 46, 1, 2}, app.inputs.get(1));

        // 非持续输入: 一次触屏后结束
        Touches once = new Touches();
        manager.startInput(false, once);
        lcd.touch(1, 2, 0);
        // This second touch comes after the one-shot session has ended and is dropped.
        lcd.touch(3, 4, 0);
        assertEquals(1, once.inputs.size());
        assertEquals(1, once.finished);
    }

    @Test
    public void inputEndsAtItsTimeout() throws Exception {
        // nobody touches the screen in 3 s: the timeout error
        Touches idle = new Touches();
        manager.startInput(3, true, idle);
        // The timeout fires at exactly 3000 ms, not a millisecond earlier, and it reports an error
        // without calling onInputFinished.
        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
        assertEquals(0, idle.error);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(DeviceErrorHandler.ERROR_TIMEOUT, idle.error);
        assertEquals(0, idle.finished);

        // touched, then the fixed 2 s run out: the input is finished
        Touches app = new Touches();
        manager.startInput(true, app);
        lcd.touch(1, 2, 0);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, app.finished);
        lcd.touch(3, 4, 0);
        // A touch after the finish is not delivered.
        assertEquals(1, app.inputs.size());

        // 0 waits until cancelInput
        Touches forever = new Touches();
        manager.startInput(0, true, forever);
        // An hour of looper time passes with neither a finish nor an error.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        assertEquals(0, forever.finished + forever.error);
        manager.cancelInput();
        assertEquals(1, forever.finished);
    }

    @Test
    public void startUpgradeReportsProgressThenFinished() throws Exception {
        Touches app = new Touches();
        byte[] image = new byte[2500];
        manager.startUpgrade(image, app);
        // The stub receives the very array passed in.
        assertSame(image, lcd.firmware);
        // The values fit 1024-byte steps rounded down: 1024 * 100 / 2500 = 40, 2048 * 100 / 2500 =
        // 81, then 100 at the end. One finish follows.
        assertEquals(Arrays.asList(40, 81, 100), app.progress);
        assertEquals(1, app.finished);
    }
}
