package com.dralero.dev.emv;

interface IICCardLoadToKernelRequstCmd {
    int amountByUser(in byte[] data);
    int pinByUser(in byte[] data);
    int accTypeSelectByUser(in byte[] data);
    int resultOfUserAuthentication(in byte[] data);
    int resultOfAIDSelect(in byte[] data);
    int resultOfIssuerVoiceReference(in byte[] data);
    int resultOfMessageExcute(byte arrCmd);
    int resultOfElectricCashTip(in byte[] arrCmd);
    int appConfigData(in byte[] arrCmd);
    int panInfoConfirm(byte arrCmd);
    int resultOfSigantureRequest(byte arrCmd);
    int resultOfCvmFlagVerify(byte arrCmd);
}
