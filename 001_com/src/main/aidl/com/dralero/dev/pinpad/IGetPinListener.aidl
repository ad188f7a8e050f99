package com.dralero.dev.pinpad;

interface IGetPinListener {
    void onSuccess(in byte[] pinBlock);
    void onFailed(int errorCode, String reason);
    void onCancel();
    void onInputChanged(int len);
}
