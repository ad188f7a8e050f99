package com.dralero.dev.system;

interface IUpgradeCallBack {
    void onProcess(int current, int total);
    void onFailed(int errorCode, String message);
    void onSuccess();
}
