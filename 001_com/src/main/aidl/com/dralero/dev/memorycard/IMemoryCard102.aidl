package com.dralero.dev.memorycard;

import com.dralero.dev.base.BinderRet;

interface IMemoryCard102 {
    int state();
    BinderRet read(int addr, int length);
    int verifyPassword(in byte[] password);
    int write(int addr, int length, in byte[] buffer);
    int reset();
    int swipeData(int addr, int length);
    int changePassword(in byte[] password);
}
