package com.dralero.dev.iccard;

import com.dralero.dev.base.BinderRet;

interface IICCard {
    int state();
    BinderRet reset();
    BinderRet sendApdu(in byte[] apdu);
    int setInfo(in byte[] info);
    int halt();
    int setVol(byte vol);
    BinderRet sendApdu2(in byte[] apdu);
    int setSignalRate(byte mod);
}
