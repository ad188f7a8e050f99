/*
 * Builds a framed byte command for an ID card module from a command byte and optional data.
 * getCmdByte serializes it with a fixed header, a 16-bit length and an XOR checksum.
 */
package com.dralero.dev.idcard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IDCardCmd {

    public static final int BAUD_RATE = 115200;
    public static final byte CMD_OPEN = 0x04;
    public static final byte CMD_CLOSE = 0x7f;

    private byte cmd = 0;
    private byte[] data = new byte[0];

    public IDCardCmd() {
    }


    /**
     * The first argument becomes the command and the rest become the data; with no arguments cmd
     * stays 0 and data stays empty.
     */
    public IDCardCmd(byte... args) {
        if (args.length >= 1) cmd = args[0];
        if (args.length > 1) {
            data = new byte[args.length - 1];
            for (int i = 1; i < args.length; i++) {
                data[i - 1] = args[i];
            }
        }
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Frame layout: five header bytes, length high and low, cmd, data, then the XOR of every byte
     * after the header. The length counts cmd plus data. Example: new IDCardCmd(CMD_OPEN) gives
     * length 1 and XOR 0x00^0x01^0x04 = 0x05, so the frame is AA AA AA 96 69 00 01 04 05.
     */
    public byte[] getCmdByte() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte xor = 0;
            byteArrayOutputStream.write(new byte[]{(byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0x96, 0x69});
            int length = data.length + 1;
            // Only the low 16 bits of the length go into the frame.
            byte high = (byte) (length >> 8);
            byteArrayOutputStream.write(high);
            xor = (byte) (xor ^ high);
            byte low = (byte) (length & 0xff);
            byteArrayOutputStream.write(low);
            xor = (byte) (xor ^ low);
            byteArrayOutputStream.write(cmd);
            xor = (byte) (xor ^ cmd);
            byteArrayOutputStream.write(data);
            for (byte d : data) {
                xor = (byte) (xor ^ d);
            }
            byteArrayOutputStream.write(xor);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] cmdBytes = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cmdBytes;
    }

}
