/*
 * Tests the contactless reader managers against stubs. RFCardManager covers card-presence
 * callbacks, LED and beep. RFLegacyManager covers activation, APDUs, Mifare and FeliCa commands,
 * board storage, ECP and VAS polling. ExternalRFCardManager reaches a reader through the external
 * pin pad. Each test registers a fresh DeviceRFCardService and clears the manager caches before
 * building the legacy manager. It then drives the stub with present and remove and reads back the
 * fields the stub recorded.
 */
package com.dralero.dev.rfcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.nfc.Tag;
import android.os.Looper;

import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.ExternalRFCardException;
import com.dralero.dev.error.RFCardException;
import com.dralero.dev.error.TimeOutException;
import com.dralero.dev.externalpinpad.ExternalPinPadManager;
import com.dralero.stubs.ContactCard;
import com.dralero.stubs.ContactlessCard;
import com.dralero.stubs.DeviceExRFCardService;
import com.dralero.stubs.DeviceExternalPinPadService;
import com.dralero.stubs.DeviceRFCardService;
import com.dralero.stubs.Managers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RFCardTest {

    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final String ATR = "3B8E800180318066B1840C016E0183009000";
    private static final String PPSE = "00A404000E325041592E5359532E444446303100";
    private static final String PPSE_FCI = "6F10840E325041592E5359532E44444630319000";
    /**
     * A 32-byte block made of the ASCII bytes of the merchant id padded with zeros; the test
     * expects getVASData to send it as vasIds.
     */
    private static final String MERCHANT = HEX.formatHex(Arrays.copyOf("pass.com.shop".getBytes(), 32));
    /**
     * Two SHA-256 digests concatenated in argument order (64 bytes). The test expects
     * getVASDataWithSha256 to send this block, and the card needs it to match before it answers.
     */
    private static final String HASHED = sha256("pass.com.shop") + sha256("pass.com.cafe");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * After the type, UID, ATQA and ATR, the arguments come in pairs: a command or VAS id block,
     * then the card's answer to it. Anything not listed is answered with 6D00.
     */
    private final ContactlessCard card = new ContactlessCard(RFCardManager.NFC_A, "04A1B2C3", "0400", ATR,
            PPSE, PPSE_FCI, "3004", "00112233445566778899AABBCCDDEEFF", "0601020304", "0701AA",
            "0036000008", "11223344556677889000", MERCHANT, "00CAFE", HASHED, "0100BEEF");
    private DeviceRFCardService reader;
    private RFLegacyManager legacy;

    @Before
    public void start() throws Exception {
        reader = DeviceRFCardService.register();
        // Both caches are cleared after the stub is registered, so RFCardManager and
        // RFLegacyManager bind to this test's reader.
        Managers.reset(RFCardManager.class);
        Managers.reset(RFLegacyManager.class);
        legacy = RFLegacyManager.getManager(context);
    }

    private byte[] hex(String s) {
        return HEX.parseHex(s);
    }

    /**
     * Wraps the checked exception because this method is called from a static field initializer,
     * where checked exceptions cannot be thrown.
     */
    private static String sha256(String id) {
        try {
            return HEX.formatHex(MessageDigest.getInstance("SHA-256").digest(id.getBytes()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void cardHostListenerHearsCardsOnMainThread() throws Exception {
        final List<String> heard = new ArrayList<>();
        RFCardManager manager = RFCardManager.getManager(context);
        manager.registCardHostListener(new RFCardManager.RFCardHostListener() {
            @Override
            public void onCardDetected(int type, Tag tag) {
                // Asserted inside the callback, so a callback delivered on another thread fails
                // the test.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                heard.add(type + " " + HEX.formatHex(tag.getId()) + " " + tag.getTechList()[0]);
            }

            @Override
            public void onCardLost() {
                heard.add("lost");
            }
        });
        reader.present(card);
        // Nothing is heard until the main looper is idled, which shows detection is posted to the
        // main thread rather than called inline.
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        reader.remove();
        shadowOf(Looper.getMainLooper()).idle();
        // The type prints as 1 for this NFC_A card, and the Tag's first technology is NfcA.
        assertEquals("[1 04A1B2C3 android.nfc.tech.NfcA, lost]", heard.toString());

        manager.unRegistCardHostListener();
        reader.present(card);
        shadowOf(Looper.getMainLooper()).idle();
        // After unRegistCardHostListener, presenting the card again adds nothing, so the list
        // keeps its two entries.
        assertEquals(2, heard.size());
    }

    @Test
    public void ledAndBeep() throws Exception {
        RFCardManager manager = RFCardManager.getManager(context);
        assertTrue(manager.setLed(hex("0F01")));
        // The LED and beep parameters reach the stub byte for byte.
        assertArrayEquals(hex("0F01"), reader.led);
        assertTrue(manager.pwmBeep(hex("0BB80064")));
        assertArrayEquals(hex("0BB80064"), reader.beep);
    }

    @Test
    public void activateAndQueryTheCard() throws Exception {
        // With no card, reset returns null and state returns 0 rather than throwing.
        assertNull(legacy.reset());
        assertEquals(0, legacy.state());
        reader.present(card);
        assertEquals(1, legacy.state());
        assertEquals(ATR, HEX.formatHex(legacy.reset()));
        assertEquals(1, legacy.presentCheck());
        assertEquals(RFCardManager.NFC_A, legacy.getType());
        assertEquals("0400", HEX.formatHex(legacy.getATQA()));
        // After halt, presentCheck reports 0 even though the card is still in the field; wupaReset
        // wakes it again with the same ATR.
        assertTrue(legacy.halt());
        assertEquals(0, legacy.presentCheck());
        assertEquals(ATR, HEX.formatHex(legacy.wupaReset()));
        assertEquals(1, legacy.presentCheck());

        reader.remove();
        assertEquals(0, legacy.presentCheck());
        // Once the card is removed, getType throws RFCardException with error id 1.
        assertEquals(1, assertThrows(RFCardException.class, () -> legacy.getType()).getErrorId());
    }

    @Test
    public void apdusAreAnsweredByTheCard() throws Exception {
        // With no card present, apdu throws instead of returning a status word.
        assertThrows(RFCardException.class, () -> legacy.apdu(hex(PPSE)));
        reader.present(card);
        assertEquals(PPSE_FCI, HEX.formatHex(legacy.apdu(hex(PPSE))));
        assertEquals("6D00", HEX.formatHex(legacy.apdu(hex("80CA9F1700"))));
        // operaIDCard returns the card's whole answer, including the trailing 9000.
        assertEquals("11223344556677889000", HEX.formatHex(legacy.operaIDCard(hex("0036000008"))));
    }

    @Test
    public void mifareAndFelicaCommands() throws Exception {
        reader.present(card);
        assertTrue(legacy.forceM1Style());
        // forceM1Style only flips the stub's m1Style flag; operaM1 then returns the 16-byte block
        // for 3004.
        assertTrue(reader.m1Style);
        assertEquals("00112233445566778899AABBCCDDEEFF", HEX.formatHex(legacy.operaM1(hex("3004"))));
        assertEquals("0701AA", HEX.formatHex(legacy.operaFelica(hex("0601020304"))));
    }

    @Test
    public void boardStorageKeepsEachByte() throws Exception {
        // No card is needed, because this storage lives on the reader. Address (byte) 0xFF is -1
        // as a signed byte, yet it lands in storage[255], so the address is treated as unsigned.
        legacy.writeM1Storage((byte) 0x10, (byte) 0x5A);
        legacy.writeM1Storage((byte) 0xFF, (byte) 0x01);
        assertArrayEquals(new byte[] {0x5A}, legacy.readM1Storage((byte) 0x10));
        assertArrayEquals(new byte[] {0x01}, legacy.readM1Storage((byte) 0xFF));
        assertEquals(0x01, reader.storage[255]);
    }

    @Test
    public void ecpAndVasPolling() throws Exception {
        reader.present(card);
        // The four ECP arguments reach the stub in the order they were passed.
        assertEquals(1, legacy.stateWithECP(1, 0, 2, 3));
        assertArrayEquals(new int[] {1, 0, 2, 3}, reader.ecp);
        assertEquals(ATR, HEX.formatHex(legacy.resetWithECP(1, 1, 2, 3)));
        assertEquals("00CAFE", HEX.formatHex(legacy.getVASData(1, 2, "https://shop.example", "pass.com.shop")));
        // The third recorded value equals the number of merchant ids: 1 here and 2 for the two-id
        // sha256 call below.
        assertArrayEquals(new int[] {1, 2, 1}, reader.vasRequest);
        assertEquals(MERCHANT, HEX.formatHex(reader.vasIds));
        assertEquals("https://shop.example", new String(reader.vasUrl));

        // The card's answer for HASHED is 0100BEEF, but the manager returns only BEEF, so the
        // first two bytes of this reply are not part of the result.
        assertEquals("BEEF", HEX.formatHex(legacy.getVASDataWithSha256(1, 2, null, "pass.com.shop", "pass.com.cafe")));
        assertEquals(HASHED, HEX.formatHex(reader.vasIds));
        assertArrayEquals(new int[] {1, 2, 2}, reader.vasRequest);
        // A null URL reaches the stub as null, not as an empty array.
        assertNull(reader.vasUrl);
    }

    @Test
    public void externalReaderThroughThePinPad() throws Exception {
        DeviceExternalPinPadService pad = DeviceExternalPinPadService.register();
        DeviceExRFCardService ex = DeviceExRFCardService.register();
        Managers.reset(ExternalPinPadManager.class);
        Managers.reset(ExternalRFCardManager.class);
        ExternalRFCardManager manager = ExternalRFCardManager.getManager(context);
        // The pad stub has no speed yet, so open times out.
        assertThrows(TimeOutException.class, manager::open);

        // Once speed is set, open copies it into the pad's baud rate and selects directory 1;
        // close later sets the baud rate back to 0.
        pad.speed = 115200;
        manager.open();
        assertEquals(115200, pad.baudrate);
        assertEquals(1, pad.directory);
        assertEquals(0, manager.state());
        // With no card on the external reader, reset fails with error id 0x6200.
        assertEquals(0x6200, assertThrows(ExternalRFCardException.class, manager::reset).getErrorId());
        ex.card = card;
        // state follows ex.card directly, with no activation step in between.
        assertEquals(1, manager.state());
        assertEquals(ATR, HEX.formatHex(manager.reset()));
        assertEquals(PPSE_FCI, HEX.formatHex(manager.apdu(hex(PPSE))));
        manager.halt();
        assertFalse(ex.active);
        manager.setLed(ExternalRFCardManager.ExRFLed.GREEN, true, 500, 200, 3);
        // The first value is a code derived from the colour and the on flag; the on time, off time
        // and count follow unchanged.
        assertArrayEquals(new int[] {0xF4, 500, 200, 3}, ex.led);
        manager.cleanAndShowQuickPassView();
        assertEquals("000001", HEX.formatHex(ex.screen));
        manager.close();
        assertEquals(0, pad.baudrate);
    }

    @Test
    public void vasErrorsKeepTheirCode() throws Exception {
        assertEquals(ContactCard.NO_CARD, assertThrows(RFCardException.class,
                () -> legacy.getVASData(1, 2, null, "pass.com.shop")).getErrorId());
        // A card whose only VAS entry is the hash of pass.com.none, answering 0105; the second
        // byte then comes back as error id 5.
        reader.present(new ContactlessCard(RFCardManager.NFC_A, "04A1B2C3", "0400", ATR, sha256("pass.com.none"), "0105"));
        assertEquals(5, assertThrows(RFCardException.class,
                () -> legacy.getVASDataWithSha256(1, 2, null, "pass.com.none")).getErrorId());
    }

    @Test
    public void felicaParametersRemoteFailureIsReported() throws Exception {
        // registerDead binds a service whose calls fail remotely; the test expects that failure to
        // reach the caller as DeviceUnkownException.
        Managers.registerDead(DeviceRFCardService.NAME, IRFCard.class);
        Managers.reset(RFLegacyManager.class);
        RFLegacyManager dead = RFLegacyManager.getManager(context);
        assertThrows(DeviceUnkownException.class, () -> dead.setFelicaParamaters(1, new byte[] {0x01}));
    }

    @Test
    public void combiningLedsLeavesTheSingleLedsAlone() {
        // append ORs the values: RED 0x08 with GREEN gives 0x0C, so GREEN is 0x04. RED still reads
        // 0x08 afterwards, and removing RED from the combination gives back GREEN.
        ExternalRFCardManager.ExRFLed both = ExternalRFCardManager.ExRFLed.RED.append(ExternalRFCardManager.ExRFLed.GREEN);
        assertEquals(0x0C, both.getValue());
        assertEquals(0x08, ExternalRFCardManager.ExRFLed.RED.getValue());
        assertEquals(ExternalRFCardManager.ExRFLed.GREEN, both.remove(ExternalRFCardManager.ExRFLed.RED));
    }
}
