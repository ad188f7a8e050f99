package com.dralero.dev.serial;

interface ISerialReceiver {
    void onReceive(in byte[] bytes);
}
