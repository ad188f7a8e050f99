/*
 * Parcelable request that describes how a magnetic-card swipe is to be performed: a mode byte, a
 * key id byte and an optional random byte array. The parcel layout is mode, key id, an int length,
 * then the array. writeToParcel and the private Parcel constructor must keep that order.
 */
package com.dralero.dev.magcard;

import android.os.Parcel;
import android.os.Parcelable;

public class MagCardCmd implements Parcelable {

    public static final byte MODE_NONE_ENCRYPT_SECOND_AND_THIRD = 1;
    public static final byte MODE_ENCRYPT_SECOND_AND_THIRD = 2;
    public static final byte MODE_NONE_ENCRYPT_SECOND_AND_ENCRYPT_SECOND_AND_THIRD = 3;
    public static final byte MODE_ENCODED_SECOND_AND_THIRD = 4;
    public static final byte MODE_NONE_ENCRYPT_ALL = 5;
    public static final byte MODE_ENCODED_ALL = 6;

    /**
     * Defaults to mode 1, the same mode MagcardCmdBuilder uses for its default command.
     */
    private byte mode = MODE_NONE_ENCRYPT_SECOND_AND_THIRD;
    private byte wKeyId = 0;


    private byte[] rnd;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getwKeyId() {
        return wKeyId;
    }

    public void setwKeyId(byte wKeyId) {
        this.wKeyId = wKeyId;
    }

    public byte[] getRnd() {
        return rnd;
    }

    public void setRnd(byte[] rnd) {
        this.rnd = rnd;
    }

    public MagCardCmd() {
    }

    private MagCardCmd(Parcel parcel) {
        mode = parcel.readByte();
        wKeyId = parcel.readByte();

        // A length of -1 stands for a null array and leaves rnd null. A length of 0 yields an
        // empty array without reading further, which matches the writer skipping writeByteArray
        // for empty arrays.
        int len = parcel.readInt();
        if (len >= 0) {
            rnd = new byte[len];
            if (len > 0) {
                parcel.readByteArray(rnd);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte(mode);
        parcel.writeByte(wKeyId);

        if (rnd != null) {
            parcel.writeInt(rnd.length);
            if (rnd.length > 0) {
                // writeByteArray adds its own length prefix, so a non-empty array is preceded by
                // two lengths.
                parcel.writeByteArray(rnd);
            }
        } else {
            parcel.writeInt(-1);
        }

    }

    public static final Creator<MagCardCmd> CREATOR = new Creator<MagCardCmd>() {
        @Override
        public MagCardCmd createFromParcel(Parcel parcel) {
            return new MagCardCmd(parcel);
        }

        @Override
        public MagCardCmd[] newArray(int size) {
            return new MagCardCmd[size];
        }

    };

}
