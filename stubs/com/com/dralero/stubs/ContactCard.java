// A contact card for the IC card and PSAM stand-ins: its ATR and the response it gives to each command it knows.
package com.dralero.stubs;

import com.dralero.dev.base.BinderRet;

import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class ContactCard {

    /** Error id a slot answers with when no card is in it. */
    public static final int NO_CARD = 1;

    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private final byte[] atr;
    private final Map<String, byte[]> responses = new HashMap<>();

    /** The ATR, then pairs of a command and the card's response to it, all in hex. */
    public ContactCard(String atr, String... commandsAndResponses) {
        this.atr = HEX.parseHex(atr);
        for (int i = 0; i + 1 < commandsAndResponses.length; i += 2) {
            responses.put(commandsAndResponses[i].toUpperCase(), HEX.parseHex(commandsAndResponses[i + 1]));
        }
    }

    /** A slot's answer to a reset: the ATR of the card in it, or a device error for an empty slot. */
    static BinderRet reset(ContactCard card, int devId) {
        return card == null ? new BinderRet(noCard(devId)) : new BinderRet(0, card.atr.clone(), null);
    }

    /** A slot's answer to an APDU: the card's response, 6D 00 for a command it doesn't know. */
    static BinderRet apdu(ContactCard card, byte[] apdu, int devId) {
        if (card == null) {
            return new BinderRet(noCard(devId));
        }
        byte[] response = card.responses.get(HEX.formatHex(apdu));
        return new BinderRet(0, response != null ? response.clone() : new byte[] {0x6D, 0x00}, null);
    }

    static int noCard(int devId) {
        return -((NO_CARD << 8) | devId);
    }
}
