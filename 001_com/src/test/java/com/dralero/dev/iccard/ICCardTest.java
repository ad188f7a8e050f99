/*
 * Robolectric tests of ICCardManager against the stub DeviceICCardService registered twice, once
 * under the normal reader name and once under the vertical one, so each manager talks only to its
 * own reader. Each test scripts a ContactCard on a reader, drives the manager (reset, APDU
 * exchange, halt, settings) and then checks both the returned bytes and what the stub device
 * recorded. Setup must register both readers before resetting the cached ICCardManager instances,
 * so that managers created in a test bind to the fresh stubs.
 */
package com.dralero.dev.iccard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dralero.dev.error.ICCardException;
import com.dralero.stubs.ContactCard;
import com.dralero.stubs.DeviceICCardService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HexFormat;

@RunWith(RobolectricTestRunner.class)
public class ICCardTest {

    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    /**
     * Command APDU shared by the card script and the exchange it drives; the same hex must be sent
     * for the scripted response to come back.
     */
    private static final String SELECT_PSE = "00A404000E315041592E5359532E444446303100";

    private final Context context = RuntimeEnvironment.getApplication();
    private DeviceICCardService normal;
    private DeviceICCardService vertical;

    @Before
    public void start() throws Exception {
        normal = DeviceICCardService.register(DeviceICCardService.NAME);
        vertical = DeviceICCardService.register(DeviceICCardService.VERTICAL);
        // Clears any ICCardManager kept from an earlier test, so getManager builds a new one bound
        // to the stubs just registered.
        Managers.reset(ICCardManager.class);
    }

    @Test
    public void cardSessionInEachReader() throws Exception {
        // The first argument is what reset must return; the test expects the rest to pair each
        // command with its response.
        normal.card = new ContactCard("3B6500002063CB6600", SELECT_PSE, "6F0A8408A0000003330101019000", "0084000008", "1122334455667788");
        vertical.card = new ContactCard("3B02145091");
        ICCardManager ic = ICCardManager.getManager(context);
        // The default manager is the same instance as the normal-reader manager.
        assertEquals(ic, ICCardManager.getNormalManager(context));
        // State 1 here with a card present, against 0 on the empty vertical reader in
        // noCardIsAnICCardError.
        assertEquals(1, ic.state());
        assertEquals("3B6500002063CB6600", HEX.formatHex(ic.reset()));
        assertTrue(normal.powered);
        assertEquals("6F0A8408A0000003330101019000", HEX.formatHex(ic.apdu(HEX.parseHex(SELECT_PSE))));
        assertEquals("1122334455667788", HEX.formatHex(ic.sendApduDirectly(HEX.parseHex("0084000008"))));
        // A command with no scripted answer is expected to return the two status bytes 6D00 rather
        // than throw.
        assertEquals("6D00", HEX.formatHex(ic.apdu(HEX.parseHex("80CA9F1300"))));
        // Halting must report success and power the normal reader down again.
        assertTrue(ic.halt());
        assertFalse(normal.powered);

        // The vertical manager reaches the other stub: its own ATR comes back and only that reader
        // gets powered.
        ICCardManager upright = ICCardManager.getVerticalManager(context);
        assertEquals("3B02145091", HEX.formatHex(upright.reset()));
        assertTrue(vertical.powered);
    }

    @Test
    public void noCardIsAnICCardError() throws Exception {
        ICCardManager ic = ICCardManager.getVerticalManager(context);
        // No card was scripted on the vertical reader, so state is 0 and both reset and apdu must
        // throw.
        assertEquals(0, ic.state());
        try {
            ic.reset();
            fail();
        } catch (ICCardException e) {
            assertEquals(ContactCard.NO_CARD, e.getErrorId());
        }
        try {
            ic.apdu(HEX.parseHex(SELECT_PSE));
            fail();
        } catch (ICCardException expected) {
        }
    }

    @Test
    public void readerSettingsReachTheDevice() throws Exception {
        ICCardManager ic = ICCardManager.getManager(context);
        // Both setters must return true and pass their value through unchanged to the stub's
        // fields.
        assertTrue(ic.set(new byte[] {0x01, 0x02}));
        assertArrayEquals(new byte[] {0x01, 0x02}, normal.info);
        assertTrue(ic.setVol((byte) 0x03));
        assertEquals(0x03, normal.vol);
    }
}
