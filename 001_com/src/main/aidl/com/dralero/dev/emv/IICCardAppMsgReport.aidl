package com.dralero.dev.emv;

interface IICCardAppMsgReport {
    void handleMessage(int eventID, in byte[] additionaldata);
}
