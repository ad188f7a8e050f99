package com.dralero.dev.system;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.system.IUpgradeCallBack;

interface ISystemDev {
    int beeper(byte times);
    int popCashBox();
    BinderRet getSystemVersion();
    BinderRet readStorage(int index, int length);
    int writeStorage(int index, in byte[] data);
    int checkDevStatus(byte devId);
    int sleep();
    BinderRet comTest(in byte[] data);
    int downloadLogo(byte index, in byte[] data);
    int openPolling();
    int closePolling();
    void updateK21(String imagePath, IUpgradeCallBack callback);
    int setRFLed(in byte[] data);
    int productionTest(in byte[] data);
    void updateIDBoard(String imagePath, IUpgradeCallBack callback);
}
