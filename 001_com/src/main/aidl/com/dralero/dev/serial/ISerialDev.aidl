package com.dralero.dev.serial;

import com.dralero.dev.serial.ISerialReceiver;

interface ISerialDev {
    int open(int baudRate, byte dataBits, byte parity, byte stopBits, byte flowControl, ISerialReceiver receiver);
    int close();
    int send(in byte[] data);
}
