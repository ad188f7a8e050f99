package com.dralero.dev.idcard;

import com.dralero.dev.base.BinderRet;

interface IIDCard {
    BinderRet searchIDCard();
    byte reset();
    byte setBps(int bps);
    byte getStatus();
    BinderRet readSAM();
    BinderRet readMoreInfo();
    String getIDBoardVersion();
    BinderRet searchIDCard2();
}
