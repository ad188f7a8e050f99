/*
 * Tests FaceRecognizeManager against stub services: a barcode device stub is registered first, and
 * a face service stub is bound to it. Each test clears the cached managers and then obtains a
 * fresh manager that talks to those stubs. Detection results come from a worker thread and must be
 * re-posted to the main looper. App records every callback and notes whether any arrived off the
 * main thread, and its await pumps the main looper until the expected event shows up. The tests
 * cover liveness, cancel and timeout, an unsupported service, USB camera lookup, error texts and
 * the soft-reference callback forwarder.
 */
package com.dralero.dev.facerecog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcel;

import com.dralero.dev.barcode.BarCodeManager;
import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.facerecog.error.FaceReconginzeException;
import com.dralero.stubs.DeviceBarCodeService;
import com.dralero.stubs.FaceRecognizeService;
import com.dralero.stubs.Managers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognizeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DeviceBarCodeService barcode;
    private FaceRecognizeService camera;
    private FaceRecognizeManager manager;

    @Before
    public void start() throws Exception {
        // The face service stub is registered against the barcode stub; clearing
        // barcode.faceService makes getManager throw DeviceNotSupportException, so the face
        // service is reached through the barcode service.
        barcode = DeviceBarCodeService.register();
        camera = FaceRecognizeService.register(barcode);
        // Reset before getManager, otherwise a manager cached by an earlier test would still point
        // at that test's stubs instead of the ones just registered.
        forget();
        manager = FaceRecognizeManager.getManager(context);
    }

    @After
    public void forget() throws Exception {
        // Both manager classes are reset because each caches its instance; this runs after every
        // test and also at the start of the next one.
        Managers.reset(BarCodeManager.class);
        Managers.reset(FaceRecognizeManager.class);
    }

    /** 应用的回调: 记下收到的事件, 以及是否都在主线程 */
    private static class App implements FaceRecognizeManager.FaceRecognizeCallback {
        /**
         * Every state code in arrival order, so a test can assert both the exact sequence and that
         * no extra states arrived.
         */
        final List<Integer> states = new ArrayList<>();
        List<FaceInfo> faces;
        Integer error;
        boolean offMain;

        private void check() {
            // The |= keeps the flag set once any single callback has run off the main thread, even
            // if later ones run on it.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
        }

        @Override
        public void onFaceStateChanged(int state) {
            check();
            states.add(state);
        }

        @Override
        public void onFaceCaptured(List<FaceInfo> faces) {
            check();
            this.faces = faces;
        }

        @Override
        public void onQrCodeCaptured(byte[] qrCodeData, int length) {
        }

        @Override
        public void onFaceStateError(int error) {
            check();
            this.error = error;
        }

        /** 等检测线程的回调送到主线程 */
        void await(BooleanSupplier done) throws InterruptedException {
            // The deadline is 5000 ms. Each pass sleeps 10 ms so the detection thread can post,
            // then idles the main looper so the posted callbacks actually run. The final assert
            // fails if the deadline passed first.
            long end = System.currentTimeMillis() + 5000;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(done.getAsBoolean());
        }
    }

    @Test
    public void livenessDetectedGivesTheFaceOnTheMainThread() throws Exception {
        // A 60x80 ARGB_8888 bitmap in one colour is the face the stub returns; at 4 bytes per
        // pixel the expected feature is 60*80*4 = 19200 bytes.
        Bitmap person = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        person.eraseColor(0xFFC89678);
        camera.face = person;
        FaceParamter paramter = new FaceParamter();
        paramter.setCameraId(0);
        paramter.setMinimumFace(30);
        App app = new App();
        manager.livenessDetected(paramter, app);
        app.await(() -> app.faces != null);

        // The parameters given to livenessDetected must reach the service stub unchanged.
        assertEquals(0, camera.paramter.getCameraId());
        assertEquals(30, camera.paramter.getMinimumFace());
        // A successful detection produces exactly one state event before the face arrives.
        assertEquals(Arrays.asList((int) FaceReconginzeException.STATE_FACE_DETECT_AND_KEEP), app.states);
        assertFalse(app.offMain);
        FaceInfo face = app.faces.get(0);
        assertEquals(60, face.getWidth());
        assertEquals(80, face.getHeight());
        assertEquals(60 * 80 * 4, face.getFaceFeature().length);
        assertTrue(new File(face.getImagePath()).length() > 0);

        // 跨进程时 FaceInfo 以 Parcel 传递
        Parcel parcel = Parcel.obtain();
        // A round trip through a Parcel must keep the feature bytes, the size and the image path.
        parcel.writeTypedList(app.faces);
        parcel.setDataPosition(0);
        FaceInfo back = parcel.createTypedArrayList(FaceInfo.CREATOR).get(0);
        parcel.recycle();
        assertArrayEquals(face.getFaceFeature(), back.getFaceFeature());
        assertEquals(80, back.getHeight());
        assertEquals(face.getImagePath(), back.getImagePath());

        // Releasing the camera goes through to the barcode stub, which records it.
        manager.releaseCamera();
        assertTrue(barcode.cameraReleased);
    }

    @Test
    public void noFaceEndsInCancelOrTimeout() throws Exception {
        App app = new App();
        // No face is set on the stub, so detection only reports that no face was found; the test
        // waits for that state before cancelling.
        manager.livenessDetected(new FaceParamter(), app);
        app.await(() -> !app.states.isEmpty());
        manager.cancel();
        app.await(() -> app.error != null);
        // The cancel arrives as an error, not as a further state, so the state list still holds
        // only the no-face state.
        assertEquals(Arrays.asList((int) FaceReconginzeException.STATE_NO_FACE_DETECT), app.states);
        assertEquals("用户取消", new FaceReconginzeException(app.error).getErrorReason());
        assertNull(app.faces);

        // With the stub's timeout shortened, a second detection on the same manager ends by timing
        // out, which shows the manager is usable again after a cancel.
        camera.timeout = 50;
        App late = new App();
        manager.livenessDetected(new FaceParamter(), late);
        late.await(() -> late.error != null);
        assertEquals("超时退出", new FaceReconginzeException(late.error).getErrorReason());
        assertFalse(late.offMain);
    }

    @Test
    public void serviceWithoutFaceRecognitionIsNotSupported() throws Exception {
        barcode.faceService = null;
        // start already cached a manager, so it must be reset for getManager to look the service
        // up again and see the missing face service.
        forget();
        try {
            FaceRecognizeManager.getManager(context);
            fail();
        } catch (DeviceNotSupportException expected) {
        }
    }

    private static UsbDevice usbDevice(String name, int vid, int pid) {
        // The built device has no configurations, which is enough for the USB manager to list it.
        return new UsbDevice.Builder(name, vid, pid, 0, 0, 0, null, null, "1.0", new UsbConfiguration[0], null,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
    }

    @Test
    public void cameraInfoOfTheAttachedListedCamera() {
        ShadowUsbManager usb = shadowOf(context.getSystemService(UsbManager.class));
        // With no USB device attached there is no camera info.
        assertNull(manager.getCameraInfo());
        // Same vendor id but a pid that is not recognised, so getCameraInfo still returns null; a
        // camera is matched by pid as well.
        usb.addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 0x2BC5, 0x50F), true);
        assertNull(manager.getCameraInfo());

        // A second device with a recognised pid is attached alongside the first, and its details
        // are the ones returned.
        usb.addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 0x2BC5, 0x51E), true);
        FaceCameraInfo info = manager.getCameraInfo();
        assertEquals(0x51E, info.getPid());
        assertEquals("螳螂慧视", info.getCameraInfo());
        assertEquals("3D结构光", info.getCameraType());
        assertEquals("997", info.getAlgoCropId());
        assertEquals("B", info.getAlgoAbility());
        assertEquals("3D", info.getLivenessType());
        assertEquals("Baidu-multi-modality liveness 1.0", info.getAlgoInfo());
    }

    @Test
    public void errorReasons() {
        // Known error codes map to their own text.
        assertEquals("人脸模糊", new FaceReconginzeException(FaceReconginzeException.ERROR_BLUR).getErrorReason());
        // STATE_ 码是负的 byte
        assertEquals("未检测到人脸", new FaceReconginzeException(FaceReconginzeException.STATE_NO_FACE_DETECT).getErrorReason());
        // A code that has no text of its own falls back to the unknown-error text.
        assertEquals("未知错误", new FaceReconginzeException(FaceReconginzeException.CONFIRM_PAYER).getErrorReason());
    }

    @Test
    public void eventPostedBeforeTheCallbackIsClearedStillArrives() throws Exception {
        App app = new App();
        // CallbackForwarder is a private inner class, so reflection is needed; its constructor
        // takes the enclosing manager and then the app callback.
        Class<?> type = Class.forName(FaceRecognizeManager.class.getName() + "$CallbackForwarder");
        Constructor<?> make = type.getDeclaredConstructor(FaceRecognizeManager.class, FaceRecognizeManager.FaceRecognizeCallback.class);
        make.setAccessible(true);
        IFaceRecognizeCallback forwarder = (IFaceRecognizeCallback) make.newInstance(manager, app);
        // The state change is posted to the main looper and has not run yet.
        forwarder.onFaceStateChanged(1);
        // memory pressure clears the soft reference before the posted task runs
        Field ref = type.getDeclaredField("callbackRef");
        ref.setAccessible(true);
        ((SoftReference<?>) ref.get(forwarder)).clear();
        // The posted task runs only now, after the reference was cleared. The test requires it to
        // still deliver state 1, so the callback has to be taken when the event is posted, not
        // when the task runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), app.states);
    }
}
