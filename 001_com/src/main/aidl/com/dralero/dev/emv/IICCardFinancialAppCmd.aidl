package com.dralero.dev.emv;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.emv.IICCardAppMsgReport;

interface IICCardFinancialAppCmd {
    int comTest();
    BinderRet paramsSettings(byte type, byte commID);
    int paramsGetting(byte type);
    BinderRet readStorageInfo();
    int clearTransData();
    int checkCard(byte cardType, byte authenMode, IICCardAppMsgReport cb);
    int cancelCheck(byte cardType, IICCardAppMsgReport cb);
    int abortKernel(byte cardType, IICCardAppMsgReport cb);
    int cancelCheckCard();
    BinderRet collectBatchSent();
    int clearBatchSent();
    BinderRet onlinePackage(in byte[] params);
    int online(byte backTime, byte connMode, in byte[] onlineBuf, IICCardAppMsgReport cb);
    int saveTxnLog(in byte[] logData);
    int updatePublicKey(in byte[] publicKey);
    BinderRet buildPrinterData(in byte[] resultData);
    int print(in byte[] printerData, IICCardAppMsgReport cb);
    int ymodemPramasDownload(IICCardAppMsgReport cb);
    int formartCoreSystem();
    int updateAIDParams(byte writeContion, in byte[] aidParam);
    int updateCAPKParams(byte writeContion, in byte[] capkParam);
    BinderRet aidParamRead(in byte[] reqStr);
    BinderRet caPublicKeyParamRead(in byte[] reqStr);
    BinderRet collectSettlementData();
    BinderRet getChecksum();
    int setInternalTest(byte testID, in byte[] testParams, IICCardAppMsgReport cb);
    int updateDRLParams(byte classTypeLength, in byte[] str);
    BinderRet drlParamRead(in byte[] data);
    int checkCardForAuth(byte readMode, byte authMode, IICCardAppMsgReport cb);
    BinderRet setPartKennelDatas(in byte[] data);
    BinderRet getExactErrorCode();
}
