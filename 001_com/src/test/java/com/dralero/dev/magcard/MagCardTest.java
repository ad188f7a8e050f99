/*
 * Robolectric tests of MagCardManager against a stub DeviceMagCardService that holds the presented
 * tracks and records the last swipe command. Asynchronous swipes report to an OnSwipedListener,
 * which must run on the main looper and logs each outcome into heard, so nothing arrives until the
 * test idles that looper. Synchronous swipeSync returns track data or throws, and blocks until a
 * card is presented or the swipe is canceled; later() uses a second thread to unblock it. Setup
 * registers the stub before resetting the cached manager, so each test gets a manager bound to a
 * fresh reader.
 */
package com.dralero.dev.magcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.MagCardException;
import com.dralero.dev.util.HexUtil;
import com.dralero.stubs.DeviceMagCardService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MagCardTest {

    /**
     * Sample tracks 1 to 3; the card number the tests expect is the digits before the first '=' in
     * track 2.
     */
    static final String T1 = "%B6222021234567890^ZHANG/SAN^2512101?";
    static final String T2 = "6222021234567890=2512101";
    static final String T3 = "996222021234567890=1560";

    private DeviceMagCardService reader;
    private MagCardManager manager;
    /**
     * Outcomes in arrival order, so tests can check both how many callbacks fired and which ones.
     */
    private final List<String> heard = new ArrayList<>();
    private MagCardTrackData got;

    private final MagCardManager.OnSwipedListener listener = new MagCardManager.OnSwipedListener() {
        @Override
        public void onSwipeSuccess(MagCardTrackData data) {
            // Callbacks must be posted to the main thread, not run on the thread that did the
            // swipe.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            got = data;
            heard.add("success");
        }

        @Override
        public void onSwipeCanceled() {
            heard.add("canceled");
        }

        @Override
        public void onSwipeFailed(int errno, String errMsg) {
            heard.add(errno + " " + errMsg);
        }
    };

    @Before
    public void bind() throws Exception {
        reader = DeviceMagCardService.register();
        Managers.reset(MagCardManager.class);
        manager = MagCardManager.getManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs every task queued on the main looper, which is when listener callbacks are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeReachesListenerOnMainThread() {
        reader.present(T1, T2, T3);
        manager.swipe(listener);
        // Nothing is delivered until the main looper is idled.
        assertTrue(heard.isEmpty());
        idle();
        // A plain swipe uses the second-and-third-track mode, so track 1 stays null even though
        // the card has one.
        assertEquals(MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD, reader.lastCmd.getMode());
        assertEquals("6222021234567890", got.getCardNumber());
        assertNull(got.getFirstTrackData());
        assertArrayEquals(T2.getBytes(), got.getSecondTrackData());
        assertArrayEquals(T3.getBytes(), got.getThirdTrackData());

        // swipe3 uses the all-tracks mode and also returns track 1.
        manager.swipe3(listener);
        idle();
        assertEquals(MagCardCmd.MODE_NONE_ENCRYPT_ALL, reader.lastCmd.getMode());
        assertArrayEquals(T1.getBytes(), got.getFirstTrackData());
        assertArrayEquals(T3.getBytes(), got.getThirdTrackData());

        // A swipe without a listener reports to nobody, so the count stays at the earlier two.
        manager.swipe(null);
        idle();
        assertEquals(2, heard.size());
    }

    @Test
    public void swipeOfACardWithNoTrackFails() throws Exception {
        // A card with no tracks at all fails both asynchronously and synchronously.
        reader.present(null, null, null);
        manager.swipe(listener);
        idle();
        assertEquals(DeviceMagCardService.SWIPE_FAILED + " 刷卡失败", heard.get(0));
        try {
            manager.swipeSync(MagcardCmdBuilder.buildDefaultCmd());
            fail();
        } catch (MagCardException e) {
            assertEquals(MagCardException.EXP_MAGCARD_SWIP_FAILED, e.getErrorId());
        }
    }

    @Test
    public void remoteFailureOfASwipeIsReported() throws Exception {
        // Replaces the service with one whose remote calls fail, then resets the manager so it
        // binds to it.
        Managers.registerDead(DeviceMagCardService.NAME, IMagCard.class);
        Managers.reset(MagCardManager.class);
        MagCardManager dead = MagCardManager.getManager(RuntimeEnvironment.getApplication());
        dead.swipe(listener);
        idle();
        // The async path turns the remote failure into errno -1 with 未知错误 instead of throwing.
        assertEquals("[-1 未知错误]", heard.toString());
        try {
            // The sync path throws the remote failure as DeviceUnkownException.
            dead.swipeSync(MagcardCmdBuilder.buildDefaultCmd());
            fail();
        } catch (DeviceUnkownException expected) {
        }
    }

    @Test
    public void swipeSyncReturnsTracks() throws Exception {
        // Track 2 is given with ';' and '?' around it, yet the card number must come back without
        // them.
        reader.present(T1, ";" + T2 + "?", null);
        MagCardTrackData data = manager.swipeSync(new MagcardCmdBuilder().setMode(5).build());
        assertArrayEquals(T1.getBytes(), data.getFirstTrackData());
        assertEquals("6222021234567890", data.getCardNumber());
        // A track not presented comes back as null.
        assertNull(data.getThirdTrackData());
    }

    /** Runs r on another thread once the reader has been asked for a swipe. */
    private void later(Runnable r) {
        // Cleared first so the thread waits for the command of the coming swipe, not one from
        // before.
        reader.lastCmd = null;
        new Thread(() -> {
            // Spins until the reader has the swipe request, so r only runs once the swipe is
            // already waiting for a card.
            while (reader.lastCmd == null) {
                Thread.yield();
            }
            r.run();
        }).start();
    }

    @Test
    public void swipeWaitsForACardUntilCanceled() throws Exception {
        manager.swipe(listener);
        idle();
        // No card yet, so the swipe keeps waiting and reports nothing.
        assertTrue(heard.isEmpty());
        // Presenting a card releases the waiting swipe, and idling delivers success.
        reader.present(T1, T2, T3);
        idle();
        assertEquals("6222021234567890", got.getCardNumber());
        // cancel reaches only a swipe still waiting, once
        manager.cancel();
        reader.card = null;
        manager.swipe(listener);
        // Two cancels of one waiting swipe must yield one canceled callback; the cancel before it,
        // with no swipe waiting, yields none.
        manager.cancel();
        manager.cancel();
        idle();
        assertEquals("[success, canceled]", heard.toString());

        // A card presented from another thread must release a blocked swipeSync.
        later(() -> reader.present(null, T2, null));
        assertEquals("6222021234567890", manager.swipeSync(MagcardCmdBuilder.buildDefaultCmd()).getCardNumber());
        reader.card = null;
        // A cancel from another thread makes the blocked swipeSync throw with the canceled error
        // id.
        later(manager::cancel);
        try {
            manager.swipeSync(MagcardCmdBuilder.buildDefaultCmd());
            fail();
        } catch (MagCardException e) {
            assertEquals(MagCardException.EXP_MAGCARD_CANCELED, e.getErrorId());
        }
    }

    @Test
    public void settings() throws Exception {
        assertTrue(manager.setPromptTone(true));
        assertTrue(reader.promptTone);
        assertTrue(manager.setLRC(true));
        assertTrue(reader.lrc);
        // The speed is read from the reader each time rather than cached.
        reader.speed = 42;
        assertEquals(42, manager.getSwipeCardSpeed());
    }

    @Test
    public void trackDataEncrypeData() throws Exception {
        reader.present(null, T2, T3);
        // Worked example: track 2 has 24 characters, length 18 hex, 12 bytes; track 3 has 23,
        // length 17 hex, one F nibble to make 12 bytes; 26 bytes plus 90 and zero fill gives 32
        // bytes, four 8-byte blocks.
        MagCardTrackData data = manager.swipeSync(MagcardCmdBuilder.buildDefaultCmd());
        // lengths in hex, '=' as D, odd track padded with F, then 90 00.. to a whole 8-byte block
        assertEquals("186222021234567890d2512101" + "17996222021234567890d1560f" + "900000000000",
                HexUtil.bcd2str(data.getTrackDataEncrypeData()));
        // no track 2: it counts as empty, like a missing track 3
        data = new MagCardTrackData(MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD, false, new byte[]{0, 1, 'c'});
        // Length 00 for track 2, length 01 then c plus F for track 3, then 90 and zeros up to 8
        // bytes.
        assertEquals("0001cf9000000000", HexUtil.bcd2str(data.getTrackDataEncrypeData()));
    }
}
