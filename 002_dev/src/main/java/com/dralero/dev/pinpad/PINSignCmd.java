/*
 * Builds a flat command byte sequence for a signing request: one type byte followed by the hash,
 * signature and message bytes, each skipped when null. The same four fields also travel as a
 * Parcelable, written and read in the order type, hash, sign, msg.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

public class PINSignCmd implements Parcelable {
    /**
     * These are the type codes sent as the first byte of getCmd; 0x1_ values form the M3 group and
     * 0x2_ values form the A10 group.
     */
    public static byte TYPE_M3_BOOT = 0x11;
    public static byte TYPE_M3_APP = 0x12;

    public static byte TYPE_A10_BOOT = 0x21;
    public static byte TYPE_A10_SYS = 0x22;
    public static byte TYPE_A10_APP = 0x23;

    /**
     * This is 0 until setType is called, and getCmd still emits it.
     */
    private byte type;
    private byte[] hash;
    private byte[] sign;
    private byte[] msg;

    public void setType(byte type) {
        this.type = type;
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    public void setSign(byte[] sign) {
        this.sign = sign;
    }

    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    /**
     * The parts are simply concatenated with no length prefixes, so the receiver must know each
     * part's size. For example, type 0x12 with a 32-byte hash, null sign and a 4-byte msg gives 1
     * + 32 + 4 = 37 bytes.
     */
    public byte[] getCmd() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so the sign-extended byte still comes out as the
        // original byte.
        baos.write(type);
        if (hash != null) {
            baos.write(hash, 0, hash.length);
        }
        if (sign != null) {
            baos.write(sign, 0, sign.length);
        }
        if (msg != null) {
            baos.write(msg, 0, msg.length);
        }
        return baos.toByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor.
        dest.writeByte(type);
        ParcelableUtil.writeByteArray(dest, hash);
        ParcelableUtil.writeByteArray(dest, sign);
        ParcelableUtil.writeByteArray(dest, msg);
    }

    public static final Creator<PINSignCmd> CREATOR = new Creator<PINSignCmd>() {
        @Override
        public PINSignCmd createFromParcel(Parcel source) {
            return new PINSignCmd(source);
        }

        @Override
        public PINSignCmd[] newArray(int size) {
            return new PINSignCmd[size];
        }
    };

    private PINSignCmd(Parcel source) {
        type = source.readByte();
        hash = ParcelableUtil.readByteArray(source);
        sign = ParcelableUtil.readByteArray(source);
        msg = ParcelableUtil.readByteArray(source);
    }

    public PINSignCmd() {
    }
}
