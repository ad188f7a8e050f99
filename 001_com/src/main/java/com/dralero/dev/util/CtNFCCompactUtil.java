/*
 * Gets an NFC card UID: on devices whose Build.MANUFACTURER starts with "Dralero" it is parsed
 * from the MIFARE Classic tech extras, read by reflection, and elsewhere Tag.getId is used; any
 * failure on the extras path yields null.
 */
package com.dralero.dev.util;

import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Method;

public class CtNFCCompactUtil {

    public static boolean checkIfCtDevice() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer.startsWith("Dralero");
    }

    public static byte[] getM1AndTypeAUid(Tag tag) {
        if (!checkIfCtDevice()) {
            return tag.getId();
        }
        try {
            Bundle techExtras = getTechExtras(tag, 8/*TagTechnology.MIFARE_CLASSIC*/);
            byte[] m1extras = techExtras.getByteArray("m1_reset");
            if (m1extras == null) return null;
            // UID size is encoded in the top two bits of the first ATQA byte
            int uidLength;
            // The mask strips sign extension: 0x44 gives 1 and a 7-byte UID, while 0xC4 gives 3
            // and returns null.
            switch ((m1extras[1] >> 6) & 0x03) {
                case 0:
                    uidLength = 4;
                    break;
                case 1:
                    uidLength = 7;
                    break;
                case 2:
                    uidLength = 10;
                    break;
                default:
                    return null;
            }
            byte[] uid = new byte[uidLength];
            // The UID is copied from offset 3 on; an array too short throws, and the catch turns
            // that into null.
            System.arraycopy(m1extras, 3, uid, 0, uidLength);
            return uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bundle getTechExtras(Tag owner, int tech) throws Exception {
        // getMethod finds only public methods; a missing method throws here and is caught by
        // getM1AndTypeAUid.
        Method method = owner.getClass().getMethod("getTechExtras", int.class);
        return (Bundle) method.invoke(owner, tech);
    }
}
