package com.dralero.dev.pinpad;

interface IProduceTestCallBack {
    void onFailed(int errorCode, String reason);
    void excute(String msg);
    void onSuccess();
}
