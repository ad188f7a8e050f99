package com.dralero.dev.emv;

interface IICCardKernelMsgReport {
    void handleMessage(int eventID, in byte[] additionaldata);
}
