/*
 * Builds a byte frame for one ID card module command. The first constructor byte becomes the
 * command and any further bytes become its data.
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
     * With no arguments the defaults stay (cmd 0, empty data); with one byte only cmd is set;
     * extra bytes are copied into data in order.
     */
    public IDCardCmd(byte... data) {
        if (data.length >= 1) {
            this.cmd = data[0];
        }
        if (data.length > 1) {
            this.data = new byte[data.length - 1];
            for (int i = 1; i < data.length; i++) {
                this.data[i - 1] = data[i];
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


    // Frame: AA AA AA 96 69, 2-byte length, cmd, data, XOR checksum over length..data
    public byte[] getCmdByte() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(new byte[]{(byte) 0xAA, (byte) 0xAA,
                    (byte) 0xAA, (byte) 0x96, (byte) 0x69});
            byte bcc = 0;
            // The length counts the command byte plus data. Example: CMD_OPEN with no data gives
            // length 1, so the length bytes are 00 01 and the checksum is 00^01^04 = 05. The full
            // frame is AA AA AA 96 69 00 01 04 05.
            int length = data.length + 1;

            byte x = (byte) (length >> 8);
            out.write(x);
            bcc ^= x;

            x = (byte) (length & 0xff);
            out.write(x);
            bcc ^= x;

            out.write(cmd);
            bcc ^= cmd;

            out.write(data);
            for (byte b : data) {
                bcc ^= b;
            }

            out.write(bcc);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] frame = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return frame;
    }
}
