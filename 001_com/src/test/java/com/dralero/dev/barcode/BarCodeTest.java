/*
 * Robolectric tests for BarCodeManager, QuickScannerZbar and CTDecoder against a stub barcode
 * service. Codes are drawn with ZXing into NV21 frames, and inView puts a frame in the stub's
 * view; null means nothing is visible. The manager cache is reset before and after every test, so
 * each test works with a manager bound to the stub registered for it. Paths that answer on other
 * threads are awaited through blocking queues or futures, each bounded at ten seconds.
 */
package com.dralero.dev.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Parcel;
import android.view.SurfaceHolder;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.BarCodeException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.util.SystemPropertyUtils;
import com.dralero.smartpos.aidl.qrscan.CTDecoder;
import com.dralero.smartpos.aidl.qrscan.CameraBeanBuilder;
import com.dralero.smartpos.aidl.qrscan.CameraBeanZbar;
import com.dralero.smartpos.aidl.qrscan.QuickScannerZbar;
import com.dralero.smartpos.aidl.qrscan.ScanUiBeanZbar;
import com.dralero.smartpos.qrscan.base.QuickScanLibraryZbar;
import com.dralero.stubs.DeviceBarCodeService;
import com.dralero.stubs.Managers;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.telradex.TelraDex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BarCodeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DeviceBarCodeService service;
    private BarCodeManager manager;

    @Before
    public void start() throws Exception {
        // Registering first and resetting next lets getManager build its manager against this new
        // stub, not one left from an earlier test.
        service = DeviceBarCodeService.register();
        Managers.reset(BarCodeManager.class);
        manager = BarCodeManager.getManager(context);
    }

    @After
    public void forget() throws Exception {
        // Reset again so a manager bound to this test's stub does not carry over into the next
        // test.
        Managers.reset(BarCodeManager.class);
    }

    /** 把条码画成 NV21 帧 (黑条亮度 0, 白底 255, 色度 128) */
    private static byte[] frame(BarcodeFormat format, String text, int w, int h) throws Exception {
        // encode sizes the matrix to w by h, so each matrix cell maps to one luma pixel.
        BitMatrix m = new MultiFormatWriter().encode(text, format, w, h);
        // NV21 is a w*h luma plane followed by w*h/2 interleaved chroma bytes; 640x480 gives
        // 460800 bytes, and the first 307200 are luma.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Filling with 128 leaves the chroma neutral; the loop below overwrites only the luma
        // plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major luma: pixel (x, y) sits at y*w + x.
                nv21[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    private void inView(byte[] frame) {
        // The stub reports 640x480 frames; with a null frame it has no code to find.
        service.width = 640;
        service.height = 480;
        service.frame = frame;
    }

    /**
     * Turns both callback outcomes into strings on one queue, so a test can poll for whichever
     * arrives: content and format joined by a slash, or the error reason text.
     */
    private static class Answers implements BarCodeManager.ScanCallback {
        final BlockingQueue<String> got = new LinkedBlockingQueue<>();

        @Override
        public void onCaptured(byte[] content, int codeFormat) {
            got.add(new String(content) + "/" + codeFormat);
        }

        @Override
        public void onFailed(int errorCode) {
            got.add(DeviceErrorHandler.getErrorReson(errorCode));
        }
    }

    @Test
    public void scanBarCodeBlocksUntilACodeIsInViewOrCancelled() throws Exception {
        inView(frame(BarcodeFormat.CODE_128, "6901234567892", 640, 480));
        // With a code in view, the blocking scan returns at once with the encoded text.
        assertEquals("6901234567892", new String(manager.scanBarCode()));

        inView(null);
        // Nothing is in view, so the scan blocks; running it in a FutureTask on its own thread
        // keeps this thread free to cancel.
        FutureTask<byte[]> scan = new FutureTask<>(manager::scanBarCode);
        new Thread(scan).start();
        // Waits until the stub reports a scan in progress, so the cancel cannot arrive before the
        // scan starts.
        while (!service.scanning) {
            Thread.sleep(5);
        }
        manager.cancelScan();
        try {
            // FutureTask wraps the thrown BarCodeException in ExecutionException; a scan that
            // ignored the cancel would time out after ten seconds and the test would error.
            scan.get(10, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertEquals(BarCodeException.EXP_BARCODE_CANCELED, ((BarCodeException) e.getCause()).getErrorId());
        }
    }

    @Test
    public void scanQRCodeCallsBackWithTheCodeOrAFailure() throws Exception {
        Answers answers = new Answers();
        inView(frame(BarcodeFormat.QR_CODE, "M6", 640, 480));
        // Front camera in fast-scan mode; scanQRCode returns before the code is found, so the
        // answer is awaited on the queue.
        manager.scanQRCode(ScanParamBuilder.makeFastScanMode(ScanParamBuilder.FACING_FRONT), answers);
        // The expected format code 0x22 is 34 in decimal, so the queued string is "M6/34".
        assertEquals("M6/" + 0x22, answers.got.poll(10, TimeUnit.SECONDS));
        // The stub keeps the last parameters it received, so the requested camera and the scan
        // effect can be checked after the answer.
        assertEquals(ScanParamBuilder.FACING_FRONT, service.paramter.getRequestedCameraId());
        assertTrue(service.paramter.getScanEffect());

        inView(null);
        // Nothing is in view, and 100 is checked below as the timeout, so the callback is expected
        // to deliver the failure reason text.
        manager.scanQRCode(false, true, 100, answers);
        assertEquals("扫码失败", answers.got.poll(10, TimeUnit.SECONDS));
        assertEquals(100, service.paramter.getTimeout());
    }

    @Test
    public void decodeBarcodeAnswersTheTextAndFormatOfOneFrame() throws Exception {
        // Synchronous decode of one frame: a positive ret marks success, and the DecodeRet comes
        // back through getObj.
        BinderRet found = manager.decodeBarcode(640, 480, frame(BarcodeFormat.QR_CODE, "M7", 640, 480));
        assertTrue(found.getRet() > 0);
        DecodeRet ret = (DecodeRet) found.getObj();
        assertEquals("M7", new String(ret.getDecodeData()));
        // The numeric format maps back to the name QR_CODE through TelraDex.
        assertEquals("QR_CODE", new TelraDex(context).getCodeFormat(ret.getDecodeFormat()));

        // A blank frame holds no code, so ret must be zero or negative.
        assertTrue(manager.decodeBarcode(640, 480, new byte[640 * 480 * 3 / 2]).getRet() <= 0);
    }

    @Test
    public void scanEffectTurnedOffIsParcelledOff() {
        ScanParamter paramter = ScanParamBuilder.makeFastScanMode(0);
        Parcel p = Parcel.obtain();
        paramter.writeToParcel(p, 0);
        paramter.setScanEffect(false);
        // Rewinding before the second write puts the record written with the effect off over the
        // one written with it on, and reading from the start must then give false.
        p.setDataPosition(0);
        paramter.writeToParcel(p, 0);
        p.setDataPosition(0);
        assertFalse(ScanParamter.CREATOR.createFromParcel(p).getScanEffect());
        p.recycle();
    }

    @Test
    public void decoderWithoutTheServiceDecodesNothing() throws Exception {
        // Reset first so the decoder cannot reach a manager built in start() while the service was
        // still available.
        Managers.reset(BarCodeManager.class);
        ShadowServiceManager.setServiceAvailability(DeviceBarCodeService.NAME, false);
        try {
            // CTDecoder is expected to answer null, not throw, when the service is missing.
            assertNull(new CTDecoder(context).decode(640, 480, frame(BarcodeFormat.QR_CODE, "M8", 640, 480)));
        } finally {
            // Restored in finally so later tests find the service.
            ShadowServiceManager.setServiceAvailability(DeviceBarCodeService.NAME, true);
        }
    }

    @Test
    public void fastScanModeIsSetPerCamera() {
        // Camera 0 maps to the back-camera property and camera 1 to the front one; true is stored
        // as "1" and false as "0".
        manager.setFastScanMode(0, true);
        manager.setFastScanMode(1, false);
        assertEquals("1", SystemPropertyUtils.get("persistbackcamera.fast.scan"));
        assertEquals("0", SystemPropertyUtils.get("persistfrontcamera.fast.scan"));
    }

    @Test
    public void startScanOpensTheServiceScanScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test reads the ninth argument back from getTextStringDown and the last argument from
        // getTextBold.
        ScanUiBeanZbar ui = new ScanUiBeanZbar(100, 300, 300, true, 5, 0xff00ff00, 0xffffffff,
                "扫码", "对准二维码", 50, 20, 0xffffffff, 16, false);
        // makeFastScanMode(1) is expected to give camera 1 with a timeout of Integer.MAX_VALUE.
        new QuickScannerZbar(activity).startScan(activity, CameraBeanBuilder.makeFastScanMode(1), ui);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The scan screen is started for a result with request code 8, as an activity in the
        // service package.
        assertEquals(8, started.requestCode);
        assertEquals("com.dralero.quickscan.start", started.intent.getAction());
        assertEquals(new ComponentName("com.dralero.smartposservice", "com.dralero.zbar.CaptureActivity"),
                started.intent.getComponent());
        // the extras as the scan screen's process reads them
        Parcel p = Parcel.obtain();
        // Round-tripping the intent through a Parcel makes the extras unparcel as they would in
        // another process, so the asserts check the parcelled form of both beans, not the original
        // objects.
        started.intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(p);
        // The extras hold app classes, so unparcelling needs a loader that can find them.
        received.setExtrasClassLoader(getClass().getClassLoader());
        CameraBeanZbar camera = received.getParcelableExtra(QuickScannerZbar.CameraBeanFlag);
        assertEquals(1, camera.getCameraId());
        assertEquals(Integer.MAX_VALUE, camera.getTimeout());
        ScanUiBeanZbar screen = received.getParcelableExtra(QuickScannerZbar.ScanUiBeanFlag);
        assertEquals("对准二维码", screen.getTextStringDown());
        assertFalse(screen.getTextBold());
    }

    private static SurfaceHolder.Callback surfaceOf(ShadowSurfaceView.FakeSurfaceHolder holder) {
        // Returns the first callback that quickScan registered on the holder, so a test can drive
        // the surface's creation and destruction by hand.
        return holder.getCallbacks().iterator().next();
    }

    @Test
    public void quickScanDecodesPreviewFramesUntilTheSurfaceGoes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // left set by a decode that never finished
        activity.getSharedPreferences("scanParam", 0).edit().putBoolean("isDecoding", true).commit();
        // The stale isDecoding flag set above must not stop this scanner from decoding, as the
        // result below shows.
        QuickScannerZbar scanner = new QuickScannerZbar(activity);
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
        scanner.quickScan(activity, CameraBeanBuilder.makeFastScanMode(0), results::add, holder, null);

        surfaceOf(holder).surfaceCreated(holder);
        // mCamera is private, so reflection is the only way to reach the camera that was opened.
        Field f = QuickScanLibraryZbar.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scanner.mQuickScanLibrary);
        ShadowCamera lens = shadowOf(camera);
        assertSame(holder, lens.getPreviewDisplay());
        assertTrue(lens.isPreviewing());
        // The preview height comes from the bean, which has a height of 480 here.
        assertEquals(480, camera.getParameters().getPreviewSize().height);

        // A null frame comes first and then a real one; the answer still arrives, so a null frame
        // does not stop decoding.
        lens.invokePreviewCallback(null);
        lens.invokePreviewCallback(frame(BarcodeFormat.QR_CODE, "M10", 640, 480));
        assertEquals("M10", results.poll(10, TimeUnit.SECONDS));
        // Running the main looper lets the decode thread's reply request the next frame before the
        // surface goes away.
        shadowOf(Looper.getMainLooper()).idle();

        surfaceOf(holder).surfaceDestroyed(holder);
        // Destroying the surface releases the camera, removes the holder callback and drops the
        // scan library.
        assertTrue(lens.isReleased());
        assertTrue(holder.getCallbacks().isEmpty());
        assertNull(scanner.mQuickScanLibrary);
    }

    @Test
    public void quickScanClosesTheScreenAfterItsTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder();
        // With a timeout of 1000 ms, the timer is expected to finish the activity at exactly that
        // point.
        new QuickScannerZbar(activity).quickScan(activity, new CameraBeanZbar(0, 640, 480, 0, 1000, 0, 0),
                result -> { }, holder, null);
        surfaceOf(holder).surfaceCreated(holder);
        // One millisecond short, the activity is still open; the final millisecond below triggers
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
        // Destroyed at the end to release the camera opened above.
        surfaceOf(holder).surfaceDestroyed(holder);
    }

    @Test
    public void quickDecodeUsesTheServiceWhileTheScanLibraryIsUnlicensed() throws Exception {
        QuickScannerZbar scanner = new QuickScannerZbar(context);
        // Without the scan library, libInit returns 4 and quickDecode is expected to go through
        // the service: the code's text for a QR frame, null for a blank one.
        assertEquals(4, scanner.libInit(context));
        assertEquals("M11", scanner.quickDecode(frame(BarcodeFormat.QR_CODE, "M11", 320, 240), 320, 240, null));
        assertNull(scanner.quickDecode(new byte[320 * 240 * 3 / 2], 320, 240, null));

        // the switch alone passes nothing: without the library and its authfile it is still the service
        ShadowSystemProperties.override("persist.scanlib.auth", "1");
        scanner = new QuickScannerZbar(context);
        // With only the property set, libInit returns 2 and the decoding still comes from the
        // service.
        assertEquals(2, scanner.libInit(context));
        assertEquals("M11", scanner.quickDecode(frame(BarcodeFormat.QR_CODE, "M11", 320, 240), 320, 240, null));
    }
}
