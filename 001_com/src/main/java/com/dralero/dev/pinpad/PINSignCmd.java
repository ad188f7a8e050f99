/*
 * Gathers a type byte plus optional hash, signature and message bytes, and flattens them into one
 * command array with getCmd. The same four fields travel as a Parcelable in the order type, hash,
 * sign, msg.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

public class PINSignCmd implements Parcelable {
    /**
     * These are the values meant for setType; a high nibble of 1 marks the M3 codes and 2 marks
     * the A10 codes.
     */
    public static byte TYPE_M3_BOOT = 0x11;
    public static byte TYPE_M3_APP = 0x12;
    public static byte TYPE_A10_BOOT = 0x21;
    public static byte TYPE_A10_SYS = 0x22;
    public static byte TYPE_A10_APP = 0x23;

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
     * Parts are joined with no length prefixes or separators, and a null part is skipped. For
     * example, type 0x12 with a 32-byte hash, no sign and a 10-byte msg yields 1 + 32 + 10 = 43
     * bytes.
     */
    public byte[] getCmd() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        bout.write(type);

        if (hash != null) {
            bout.write(hash, 0, hash.length);
        }

        if (sign != null) {
            bout.write(sign, 0, sign.length);
        }

        if (msg != null) {
            bout.write(msg, 0, msg.length);
        }

        return bout.toByteArray();
    }

    public PINSignCmd() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte(type);
        ParcelableUtil.writeByteArray(out, hash);
        ParcelableUtil.writeByteArray(out, sign);
        ParcelableUtil.writeByteArray(out, msg);
    }

    /**
     * The read order must match writeToParcel: type, then hash, sign and msg.
     */
    private PINSignCmd(Parcel in) {
        type = in.readByte();
        hash = ParcelableUtil.readByteArray(in);
        sign = ParcelableUtil.readByteArray(in);
        msg = ParcelableUtil.readByteArray(in);
    }

    public static final Parcelable.Creator<PINSignCmd> CREATOR = new Parcelable.Creator<PINSignCmd>() {
        @Override
        public PINSignCmd createFromParcel(Parcel in) {
            return new PINSignCmd(in);
        }

        @Override
        public PINSignCmd[] newArray(int size) {
            return new PINSignCmd[size];
        }
    };
}
