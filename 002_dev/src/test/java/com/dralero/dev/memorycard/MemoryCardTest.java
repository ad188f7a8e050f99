/*
 * Checks the four memory-card managers for 4442, 102, 1608 and AT24C02 cards against stub
 * services, once for the normal slot and once for the vertical slot. Each stub holds a MemoryCard
 * with memory, passwords and registers. start resets every cached manager, so each test binds to
 * the stubs it registers itself. assertError runs a call that must fail and checks the exact
 * exception class, the error id and the device id, which the tests expect to be 14, 17, 18 and 19
 * for the four card types. Normal and vertical stubs can share one MemoryCard object, so state set
 * through one manager shows through the other.
 */
package com.dralero.dev.memorycard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dralero.dev.error.DeviceArgsException;
import com.dralero.dev.error.DeviceIndicationException;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.error.Memory102CardException;
import com.dralero.dev.error.Memory1608CardException;
import com.dralero.dev.error.Memory4442CardException;
import com.dralero.dev.error.MemoryAT24C02CardException;
import com.dralero.stubs.DeviceMemoryCard102Service;
import com.dralero.stubs.DeviceMemoryCard1608Service;
import com.dralero.stubs.DeviceMemoryCard4442Service;
import com.dralero.stubs.DeviceMemoryCardAT24C02Service;
import com.dralero.stubs.Managers;
import com.dralero.stubs.MemoryCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class MemoryCardTest {

    /**
     * Upper case so that formatHex output matches the literals.
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Managers.reset(MemoryCard4442Manager.class);
        Managers.reset(MemoryCard102Manager.class);
        Managers.reset(MemoryCard1608Manager.class);
        Managers.reset(MemoryCardAT24C02Manager.class);
    }

    private static void assertError(int errId, int devId, Class<? extends DeviceIndicationException> type, Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (DeviceIndicationException e) {
            // Comparing classes rejects subclasses, so each card type must throw its own exception
            // class.
            assertEquals(type, e.getClass());
            assertEquals(errId, e.getErrorId());
            assertEquals(devId, e.getDeviceId());
        }
    }

    private interface Call {
        void run() throws Exception;
    }

    @Test
    public void card4442() throws Exception {
        DeviceMemoryCard4442Service normal = DeviceMemoryCard4442Service.register(DeviceMemoryCard4442Service.NAME);
        byte[] memory = new byte[256];
        System.arraycopy(HEX.parseHex("A2131091"), 0, memory, 0, 4);
        normal.card = new MemoryCard(memory, HEX.parseHex("FFFFFF"));
        MemoryCard4442Manager m = MemoryCard4442Manager.getManager(context);
        // state is 1 with a card placed and 0 without one, as the vertical slot shows below.
        assertEquals(1, m.state());
        assertTrue(m.reset());
        assertEquals("A2131091", HEX.formatHex(m.readAtrData()));
        // Writing before verify is denied.
        assertError(MemoryCard.DENIED, 14, Memory4442CardException.class, () -> m.write((byte) 0x40, new byte[] {1}));
        assertTrue(m.verify((byte) 0, HEX.parseHex("FFFFFF")));
        assertTrue(m.write((byte) 0x40, HEX.parseHex("11223344")));
        assertTrue(m.write((byte) 0x44, (byte) 0x55));
        // A count of 0x10005 reads just five bytes, the value of its low bits, and the byte count
        // 3 reads three.
        assertEquals("1122334455", HEX.formatHex(m.read((byte) 0x40, 0x10005)));
        assertEquals("112233", HEX.formatHex(m.read((byte) 0x40, (byte) 3)));

        assertTrue(m.writeProtectData((byte) 0x08, HEX.parseHex("CAFE")));
        // Protecting addresses 8 and 9 clears the two low bits of the second protect byte, turning
        // FF into FC.
        assertEquals("FFFCFFFF", HEX.formatHex(m.readProtectData()));
        // Address 9 is now protected, so the write is denied even after verify, while the data
        // stays readable.
        assertError(MemoryCard.DENIED, 14, Memory4442CardException.class, () -> m.write((byte) 0x09, new byte[] {0}));
        assertEquals("CAFE", HEX.formatHex(m.read((byte) 0x08, 2)));

        try {
            // 4442 passwords are 3 bytes, so a 2-byte one is an argument error.
            m.changePassword(HEX.parseHex("1234"));
            fail();
        } catch (DeviceArgsException expected) {
        }
        m.changePassword(HEX.parseHex("123456"));
        assertEquals("07123456", HEX.formatHex(m.readSecureData()));
        // After reset the password bytes read back as zeros until the next verify.
        assertTrue(m.reset());
        assertEquals("07000000", HEX.formatHex(m.readSecureData()));

        DeviceMemoryCard4442Service vertical = DeviceMemoryCard4442Service.register(DeviceMemoryCard4442Service.VERTICAL);
        MemoryCard4442Manager upright = MemoryCard4442Manager.getVerticalManager(context);
        assertEquals(0, upright.state());
        assertError(MemoryCard.NO_CARD, 14, Memory4442CardException.class, upright::reset);
        // The vertical slot shares the card, whose password is now 123456, so FFFFFF fails. That
        // one failed attempt turns the first secure byte from 07 to 03.
        vertical.card = normal.card;
        assertError(MemoryCard.WRONG_PASSWORD, 14, Memory4442CardException.class, () -> upright.verify((byte) 0, HEX.parseHex("FFFFFF")));
        assertEquals("03000000", HEX.formatHex(upright.readSecureData()));
    }

    @Test
    public void emptySlotsAnswerNoCard() throws Exception {
        DeviceMemoryCard4442Service.register(DeviceMemoryCard4442Service.NAME);
        DeviceMemoryCard102Service.register(DeviceMemoryCard102Service.NAME);
        DeviceMemoryCard1608Service.register(DeviceMemoryCard1608Service.NAME);
        DeviceMemoryCardAT24C02Service.register(DeviceMemoryCardAT24C02Service.NAME);
        assertError(MemoryCard.NO_CARD, 14, Memory4442CardException.class, () -> MemoryCard4442Manager.getManager(context).read((byte) 0, (byte) 4));
        // Fresh stubs with no card give NO_CARD with each type's device id.
        assertError(MemoryCard.NO_CARD, 17, Memory102CardException.class, () -> MemoryCard102Manager.getManager(context).verifyPassword(HEX.parseHex("F0F0")));
        assertError(MemoryCard.NO_CARD, 18, Memory1608CardException.class, () -> MemoryCard1608Manager.getManager(context).write((byte) 1, (byte) 0, new byte[1]));
        assertError(MemoryCard.NO_CARD, 19, MemoryAT24C02CardException.class, () -> MemoryCardAT24C02Manager.getManager(context).read((byte) 0xA0, (byte) 0));
    }

    @Test
    public void card102() throws Exception {
        DeviceMemoryCard102Service normal = DeviceMemoryCard102Service.register(DeviceMemoryCard102Service.NAME);
        normal.card = new MemoryCard(new byte[178], HEX.parseHex("F0F0"));
        MemoryCard102Manager m = MemoryCard102Manager.getManager(context);
        assertEquals(1, m.state());
        assertTrue(m.verifyPassword(HEX.parseHex("F0F0")));
        // A count of 4 writes only the first four of the five bytes given.
        assertTrue(m.write(22, 4, HEX.parseHex("0102030405")));
        assertEquals("01020304", HEX.formatHex(m.read(22, 4)));
        assertTrue(m.swipeData(23, 2));
        // swipeData sets the two bytes from 23 to FF. Byte 26 was never written and stays 00.
        assertEquals("01FFFF0400", HEX.formatHex(m.read(22, 5)));
        try {
            // 102 passwords are 2 bytes, so 3 bytes are rejected. The accepted one lands in the
            // stub's first password slot.
            m.changePassword(HEX.parseHex("123456"));
            fail();
        } catch (DeviceArgsException expected) {
        }
        m.changePassword(HEX.parseHex("1234"));
        assertEquals("1234", HEX.formatHex(normal.card.passwords[0]));

        DeviceMemoryCard102Service vertical = DeviceMemoryCard102Service.register(DeviceMemoryCard102Service.VERTICAL);
        vertical.card = new MemoryCard(new byte[178], HEX.parseHex("F0F0"));
        MemoryCard102Manager upright = MemoryCard102Manager.getVertialManager(context);
        // A fresh card in the vertical slot keeps F0F0, so 1234 fails, and writing without verify
        // is denied.
        assertTrue(upright.reset());
        assertError(MemoryCard.WRONG_PASSWORD, 17, Memory102CardException.class, () -> upright.verifyPassword(HEX.parseHex("1234")));
        assertError(MemoryCard.DENIED, 17, Memory102CardException.class, () -> upright.write(0, 1, new byte[1]));
        // 170 + 10 = 180 runs past the 178-byte memory.
        assertError(MemoryCard.BAD_ADDRESS, 17, Memory102CardException.class, () -> upright.read(170, 10));
    }

    @Test
    public void card1608() throws Exception {
        DeviceMemoryCard1608Service normal = DeviceMemoryCard1608Service.register(DeviceMemoryCard1608Service.NAME);
        // Only slot 2 has a password, so it is the slot that the verify with zone 1 and false
        // checks.
        byte[][] passwords = new byte[16][];
        passwords[2] = HEX.parseHex("A1A2A3");
        normal.card = new MemoryCard(new byte[2048], passwords);
        normal.card.registers[1] = 0x57;
        MemoryCard1608Manager m = MemoryCard1608Manager.getManager(context);
        assertEquals(1, m.state());
        assertError(MemoryCard.DENIED, 18, Memory1608CardException.class, () -> m.write((byte) 1, (byte) 0x10, new byte[2]));
        assertTrue(m.verify((byte) 1, false, HEX.parseHex("A1A2A3")));
        // Zone 1 starts at byte 256 of the memory, so offset 0xF0 lands at 496.
        assertTrue(m.write((byte) 1, (byte) 0xF0, HEX.parseHex("C0FFEE")));
        assertEquals("C0FFEE", HEX.formatHex(m.read((byte) 1, (byte) 0xF0, 3)));
        assertEquals("C0FFEE", HEX.formatHex(Arrays.copyOfRange(normal.card.memory, 256 + 0xF0, 256 + 0xF3)));
        // Register 1 shows 0x57 and the other seven registers read FF.
        assertEquals("FF57FFFFFFFFFFFF", HEX.formatHex(m.readArData()));
        assertTrue(m.reset());

        DeviceMemoryCard1608Service vertical = DeviceMemoryCard1608Service.register(DeviceMemoryCard1608Service.VERTICAL);
        vertical.card = normal.card;
        MemoryCard1608Manager upright = MemoryCard1608Manager.getUprightManager(context);
        // The failed verify shows as 03 in the counter read with false, against 07 for the one
        // read with true.
        assertError(MemoryCard.WRONG_PASSWORD, 18, Memory1608CardException.class, () -> upright.verify((byte) 1, false, new byte[3]));
        assertEquals("03", HEX.formatHex(upright.readPac((byte) 1, false)));
        assertEquals("07", HEX.formatHex(upright.readPac((byte) 1, true)));

        normal.secret = HEX.parseHex("0123456789ABCDEF");
        byte[] challenge = HEX.parseHex("1122334455667788");
        // The stub keeps the challenge. The right answer is the challenge encrypted with DES in
        // ECB mode under the stub's secret, and sending the plain challenge is denied.
        m.initAuthentication(challenge);
        assertArrayEquals(challenge, normal.challenge);
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(normal.secret, "DES"));
        m.verifyAuthentication(des.doFinal(challenge));
        assertTrue(normal.authenticated);
        assertError(MemoryCard.DENIED, 18, Memory1608CardException.class, () -> m.verifyAuthentication(challenge));

        m.writeFuse((byte) MemoryCard1608Manager.FUSE_FAB_STATE);
        m.writeFuse((byte) MemoryCard1608Manager.FUSE_CMA_STATE);
        // Fuse writes accumulate, so readFuse returns both bits.
        assertEquals(MemoryCard1608Manager.FUSE_FAB_STATE | MemoryCard1608Manager.FUSE_CMA_STATE, m.readFuse());
    }

    @Test
    public void cardAT24C02() throws Exception {
        DeviceMemoryCardAT24C02Service normal = DeviceMemoryCardAT24C02Service.register(DeviceMemoryCardAT24C02Service.NAME);
        normal.card = new MemoryCard(new byte[256]);
        MemoryCardAT24C02Manager m = MemoryCardAT24C02Manager.getManager(context);
        assertEquals(1, m.state());
        // Four bytes at 0xFC fill 252..255, the last bytes of the 256, and read returns everything
        // from the address to the end.
        assertTrue(m.write((byte) 0xA0, (byte) 0xFC, HEX.parseHex("01020304")));
        assertEquals("01020304", HEX.formatHex(m.read((byte) 0xA0, (byte) 0xFC)));

        DeviceMemoryCardAT24C02Service vertical = DeviceMemoryCardAT24C02Service.register(DeviceMemoryCardAT24C02Service.VERTICAL);
        vertical.card = normal.card;
        MemoryCardAT24C02Manager upright = MemoryCardAT24C02Manager.getVerticalManager(context);
        // A read at 0x10 returns the 240 bytes up to the end.
        assertEquals(256 - 0x10, upright.read((byte) 0xA0, (byte) 0x10).length);
        // Device address 0x50 answers NO_CARD while 0xA0 reaches the card. Two bytes at 0xFF would
        // run past byte 255.
        assertError(MemoryCard.NO_CARD, 19, MemoryAT24C02CardException.class, () -> upright.write((byte) 0x50, (byte) 0, new byte[1]));
        assertError(MemoryCard.BAD_ADDRESS, 19, MemoryAT24C02CardException.class, () -> upright.write((byte) 0xA0, (byte) 0xFF, new byte[2]));

        normal.card = new MemoryCard(new byte[32768]);
        // A count of 3 writes AABBCC, and the fourth byte stays 00 and reads back as such.
        assertTrue(m.write24C256(0x7FF0, 3, HEX.parseHex("AABBCCDD")));
        assertEquals("AABBCC00", HEX.formatHex(m.read24C256(0x7FF0, 4, 2)));
        assertEquals("AABBCC", HEX.formatHex(Arrays.copyOfRange(normal.card.memory, 0x7FF0, 0x7FF3)));
        // 0x7FFE + 4 = 0x8002 runs past the 32768-byte (0x8000) memory.
        assertError(MemoryCard.BAD_ADDRESS, 19, MemoryAT24C02CardException.class, () -> m.read24C256(0x7FFE, 4, 2));
    }

    @Test
    public void passwordChangeRemoteFailuresAreReported() throws Exception {
        // Both passwords have valid lengths, so the DeviceUnkownException must come from the
        // services set up by registerDead and not from the argument check.
        Managers.registerDead(DeviceMemoryCard4442Service.NAME, IMemoryCard4442.class);
        Managers.registerDead(DeviceMemoryCard102Service.NAME, IMemoryCard102.class);
        MemoryCard4442Manager card4442 = MemoryCard4442Manager.getManager(context);
        MemoryCard102Manager card102 = MemoryCard102Manager.getManager(context);
        assertThrows(DeviceUnkownException.class, () -> card4442.changePassword(HEX.parseHex("123456")));
        assertThrows(DeviceUnkownException.class, () -> card102.changePassword(HEX.parseHex("1234")));
    }
}
