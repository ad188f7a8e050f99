package com.dralero.dev.memorycard;

import com.dralero.dev.base.BinderRet;

interface IMemoryCard4442 {
    int state();
    BinderRet read(byte addr, byte length);
    BinderRet read2(byte addr, int length);
    BinderRet readAtrData();
    BinderRet readProtectData();
    BinderRet readSecureData();
    int verify(byte ec, in byte[] password);
    int write(byte addr, in byte[] buffer);
    int write2(byte addr, int length, in byte[] buffer);
    int writeProtectData(byte addr, in byte[] buffer);
    int changePassword(in byte[] password);
    int reset();
}
