/*
 * Checks that PSAMCardManager sends each slot number to that slot's own device service. Before
 * each test, three stub services are registered in slots 1 to 3. Tests then load cards into them
 * and compare the manager's reset, apdu, setETU and setCLK results with what the stub holds or
 * returns. Slot 4 and an empty slot show the two failure paths.
 */
package com.dralero.dev.psamcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.error.PSAMCardException;
import com.dralero.stubs.ContactCard;
import com.dralero.stubs.DevicePSAMCardService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HexFormat;

@RunWith(RobolectricTestRunner.class)
public class PSAMCardTest {

    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Sized 4 so that slot numbers 1 to 3 index it directly; index 0 stays null.
     */
    private final DevicePSAMCardService[] slots = new DevicePSAMCardService[4];

    @Before
    public void start() throws Exception {
        for (int slot = 1; slot <= 3; slot++) {
            slots[slot] = DevicePSAMCardService.register(slot);
        }
        Managers.reset(PSAMCardManager.class);
    }

    @Test
    public void eachSlotAnswersWithItsCard() throws Exception {
        for (int slot = 1; slot <= 3; slot++) {
            // Each slot gets a card whose reset bytes and whose single answered response both end
            // in the slot number, so a crossed slot would fail the compare.
            slots[slot].card = new ContactCard("3B6C00000" + slot, "00B0960006", "00000000000" + slot + "9000");
        }
        for (int slot = 1; slot <= 3; slot++) {
            PSAMCardManager psam = PSAMCardManager.getManager(context, slot);
            assertEquals("3B6C00000" + slot, HEX.formatHex(psam.reset()));
            assertEquals("00000000000" + slot + "9000", HEX.formatHex(psam.apdu(HEX.parseHex("00B0960006"))));
            // A command the card was not given gets 6D00 back rather than an exception.
            assertEquals("6D00", HEX.formatHex(psam.apdu(HEX.parseHex("0084000004"))));
        }
        try {
            // Only slots 1 to 3 exist, so asking for slot 4 throws DeviceNotSupportException.
            PSAMCardManager.getManager(context, 4);
            fail();
        } catch (DeviceNotSupportException expected) {
        }
    }

    @Test
    public void emptySlotIsThatSlotsError() throws Exception {
        try {
            // No card was put in slot 2, so reset fails with the slot-2 subclass, which carries
            // ContactCard.NO_CARD as its error id.
            PSAMCardManager.getManager(context, PSAMCardManager.PSAMCARD_2).reset();
            fail();
        } catch (PSAMCardException.PSAMCard2Exception e) {
            assertEquals(ContactCard.NO_CARD, e.getErrorId());
        }
    }

    @Test
    public void etuAndClockReachTheDeviceAsThemselves() throws Exception {
        PSAMCardManager psam = PSAMCardManager.getManager(context, PSAMCardManager.PSAMCARD_1);
        assertTrue(psam.setETU((byte) 0x11));
        assertEquals(Byte.valueOf((byte) 0x11), slots[1].etu);
        // setETU leaves clk untouched, and setCLK in turn keeps the etu already set.
        assertNull(slots[1].clk);
        assertTrue(psam.setCLK((byte) 0x22));
        assertEquals(Byte.valueOf((byte) 0x22), slots[1].clk);
        assertEquals(Byte.valueOf((byte) 0x11), slots[1].etu);
    }
}
