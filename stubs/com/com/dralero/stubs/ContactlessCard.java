// A contactless card for the RF reader stand-ins: its technology, UID, ATQA, ATR and the response it gives to each command it knows.
package com.dralero.stubs;

import android.nfc.Tag;
import android.os.Bundle;

import java.util.HexFormat;

public class ContactlessCard extends ContactCard {

    /** The technology (RFCardManager.NFC_A, NFC_B, NFC_F, MIFARE_CLASSIC) */
    public final int type;
    final byte[] uid;
    final byte[] atqa;

    /**
     * The technology, then UID, ATQA and ATR in hex, then pairs of a command (APDU, Mifare or FeliCa
     * command, VAS merchant ids) and the card's response to it.
     */
    public ContactlessCard(int type, String uid, String atqa, String atr, String... commandsAndResponses) {
        super(atr, commandsAndResponses);
        this.type = type;
        this.uid = HexFormat.of().parseHex(uid);
        this.atqa = HexFormat.of().parseHex(atqa);
    }

    /** The tag a reader reports for this card: its UID and technology, the ATQA in the extras. */
    Tag tag() {
        Bundle extras = new Bundle();
        extras.putByteArray("atqa", atqa.clone());
        return Tag.createMockTag(uid.clone(), new int[] {type}, new Bundle[] {extras}, 0);
    }
}
