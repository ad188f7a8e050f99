package com.dralero.dev.memorycard;

import com.dralero.dev.base.BinderRet;

interface IMemoryCardAT24C02 {
    int state();
    int write(byte devAddr, byte dataAddr, in byte[] buffer);
    BinderRet read(byte devAddr, byte dataAddr);
    int write24C256(int byteAddr, int length, in byte[] data);
    BinderRet read24C256(int startAddr, int length, int addrBytes);
}
