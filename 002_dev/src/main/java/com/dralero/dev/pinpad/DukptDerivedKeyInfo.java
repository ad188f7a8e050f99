/*
 * Describes a DUKPT-derived key request: the algorithm, key index, counter, maximum counter and
 * valid bits. KeyParamBuilder fills in the fields. Parcelable carries the object between
 * processes, and getCmd packs it into a little-endian byte command for the device. The counter has
 * no setter: it starts at 0xFFFF and changes only through unparcelling.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DukptDerivedKeyInfo implements Parcelable {
    /**
     * The builder fills in a single instance, and build returns that same object, so calling a
     * setter after build also changes the object already returned.
     */
    public static class KeyParamBuilder {
        private DukptDerivedKeyInfo info = new DukptDerivedKeyInfo();

        public KeyParamBuilder setValidBits(int validBits) {
            info.validBits = validBits;
            return this;
        }

        public KeyParamBuilder setID(int keyId) {
            info.keyIndex = keyId;
            return this;
        }

        public KeyParamBuilder setAlgo(NewKeySystemManager.KeyAlgo algo) {
            info.algo = algo;
            return this;
        }

        public KeyParamBuilder setMaxECounter(int max) {
            info.maxECounter = max;
            return this;
        }

        public DukptDerivedKeyInfo build() {
            return info;
        }
    }

    private NewKeySystemManager.KeyAlgo algo;
    private int keyIndex;
    private int counter = 0xFFFF;
    private int maxECounter;
    private int validBits;


    /**
     * Reads the values in exactly the order writeToParcel writes them (algo, keyIndex, counter,
     * maxECounter, validBits), so the two methods must change together.
     */
    protected DukptDerivedKeyInfo(Parcel in) {
        algo = NewKeySystemManager.KeyAlgo.from(in.readInt());
        keyIndex = in.readInt();
        counter = in.readInt();
        maxECounter = in.readInt();
        validBits = in.readInt();

    }

    public DukptDerivedKeyInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // algo must be set before parcelling, because getValue is called on it here.
        dest.writeInt(algo.getValue());
        dest.writeInt(keyIndex);
        dest.writeInt(counter);
        dest.writeInt(maxECounter);
        dest.writeInt(validBits);
    }

    /**
     * Packs 9 bytes: algo (1 byte), keyIndex (1), counter (2, little-endian), validBits (1),
     * maxECounter (4, little-endian). For example, the default counter gives FF FF and maxECounter
     * 10 gives 0A 00 00 00. A keyIndex of 300 is cut to its low byte, 0x2C.
     */
    public byte[] getCmd() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(0x1000);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.put((byte) algo.getValue());
        byteBuffer.put((byte) keyIndex);
        byteBuffer.putShort((short) counter);
        byteBuffer.put((byte) validBits);
        byteBuffer.putInt(maxECounter);
        // flip sets the limit to the bytes actually written, so cmd is 9 bytes long rather than
        // the 4096 that were allocated.
        byteBuffer.flip();


        byte[] cmd = new byte[byteBuffer.limit()];
        byteBuffer.get(cmd);

        return cmd;
    }

    public static final Creator<DukptDerivedKeyInfo> CREATOR = new Creator<DukptDerivedKeyInfo>() {
        @Override
        public DukptDerivedKeyInfo createFromParcel(Parcel in) {
            return new DukptDerivedKeyInfo(in);
        }

        @Override
        public DukptDerivedKeyInfo[] newArray(int size) {
            return new DukptDerivedKeyInfo[size];
        }
    };
}
