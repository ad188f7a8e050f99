package com.dralero.dev.memorycard;

import com.dralero.dev.base.BinderRet;

interface IMemoryCard1608 {
    int state();
    BinderRet read(byte area, byte addr, int length);
    BinderRet readArData();
    BinderRet readPac(byte area, boolean read);
    int verify(byte area, boolean read, in byte[] password);
    int write(byte area, byte addr, in byte[] buffer);
    int reset();
    int initAuthentication(in byte[] data);
    int verifyAuthentication(in byte[] data);
    int writeFuse(byte fuseData);
    int readFuse();
}
