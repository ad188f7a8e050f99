/*
 * Drives CardDiscoverHelper against stub magnetic, contact and contactless reader services and
 * records every listener callback as a string in heard. Discoverers run on their own threads and
 * the callbacks are delivered through the main looper, so tests wait with await, which sleeps and
 * idles the looper until enough callbacks have arrived. Each test adds discoverers and then calls
 * doSearch; the timeout test searches again without adding any.
 */
package com.dralero.dev.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.dralero.dev.iccard.ICCardManager;
import com.dralero.dev.magcard.MagCardManager;
import com.dralero.dev.magcard.MagCardTrackData;
import com.dralero.dev.rfcard.RFCardManager;
import com.dralero.dev.rfcard.RFLegacyManager;
import com.dralero.stubs.ContactCard;
import com.dralero.stubs.ContactlessCard;
import com.dralero.stubs.DeviceICCardService;
import com.dralero.stubs.DeviceMagCardService;
import com.dralero.stubs.DeviceRFCardService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CardDiscoverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written from discoverer threads and read by the test thread, hence a copy-on-write list; an
     * entry is a card type name, a type plus error code, timeout or canceled.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Bundle of the last onCardFind; it stays null when the card was reported with none.
     */
    private Bundle found;
    private DeviceMagCardService mag;
    private DeviceICCardService ic;
    private DeviceRFCardService rf;
    private CardDiscoverHelper helper;

    @Before
    public void start() throws Exception {
        // Stubs are registered before the managers are reset, so each manager, bound on first use,
        // picks up these instances.
        mag = DeviceMagCardService.register();
        ic = DeviceICCardService.register(DeviceICCardService.NAME);
        rf = DeviceRFCardService.register();
        Managers.reset(MagCardManager.class);
        Managers.reset(ICCardManager.class);
        Managers.reset(RFLegacyManager.class);
        helper = new CardDiscoverHelper(context);
        helper.setOnCardDiscoveredListener(new OnCardDiscoverListener() {
            @Override
            public void onTimeout() {
                heard.add("timeout");
            }

            @Override
            public void onCanceled() {
                heard.add("canceled");
            }

            @Override
            public void onSomethingWrong(CardType cardType, int errorCode) {
                heard.add(cardType.name() + " " + errorCode);
            }

            @Override
            public void onCardFind(CardType cardType, Bundle bundle) {
                heard.add(cardType.name());
                found = bundle;
            }
        });
    }

    /** Searches with the IC and RF discoverers, and the magnetic one when asked. */
    private void search(boolean magnetic) throws Exception {
        if (magnetic) {
            helper.addDiscoverer(new MagCardDiscover(context));
        }
        helper.addDiscoverer(new ICCardDiscoverer(context));
        helper.addDiscoverer(new RFCardDiscoverer(context));
        helper.doSearch();
    }

    /** Runs the main looper until a discoverer's thread has reported. */
    private void await(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; running out returns quietly and leaves
        // the next assertion to report the miss.
        for (int i = 0; i < 500 && heard.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void swipedCardIsReported() throws Exception {
        // Track 2 only; the card number reported is the part before the separator,
        // 6222021234567890.
        mag.present(null, "6222021234567890=2512101", null);
        search(true);
        await(1);
        assertEquals("[TYPE_MAGCARD]", heard.toString());
        assertEquals("6222021234567890", ((MagCardTrackData) found.getParcelable("extras")).getCardNumber());
    }

    @Test
    public void insertedOrTappedCardIsReportedOnce() throws Exception {
        // Only the IC and RF discoverers, and the IC stub gets its card after the search has
        // started.
        search(false);
        ic.card = new ContactCard("3B6500002063CB6600");
        await(1);
        // A tap after the inserted card was found is ignored: after a pause and a looper run the
        // list still holds the single IC report, whose bundle is null.
        rf.present(new ContactlessCard(RFCardManager.NFC_A, "04A1B2C3", "0400", "3B8E800180318066B1840C016E0183009000"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[TYPE_ICCARD]", heard.toString());
        assertNull(found);

        // With the contact card removed, a new search finds the contactless card still present,
        // and its bundle gives ISO 14443 type A.
        ic.card = null;
        // The finding thread stops every discoverer inside onCardFind, under the helper's lock.
        synchronized (helper) {
            helper.doSearch();
        }
        await(2);
        assertEquals("[TYPE_ICCARD, TYPE_RFCARD]", heard.toString());
        assertEquals(RFCardDiscoverer.RFCARD_ISO14443_A, found.getInt("type"));
    }

    @Test
    public void timeoutCancelAndReaderFailure() throws Exception {
        search(false);
        // Advancing the main looper clock by a minute lets the search time out with no card
        // presented.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        helper.doSearch();
        // Cancelling right after starting reports canceled, and another minute of looper time
        // shows that no timeout follows a cancelled search.
        helper.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("[timeout, canceled]", heard.toString());

        // a card with no track on it: the swipe fails, and the search ends with its error
        mag.present(null, null, null);
        // The magnetic discoverer now joins the search, and the failed swipe ends this third
        // search as the third callback, with the stub's error code.
        helper.addDiscoverer(new MagCardDiscover(context));
        helper.doSearch();
        await(3);
        assertEquals("TYPE_MAGCARD " + DeviceMagCardService.SWIPE_FAILED, heard.get(2));
    }
}
