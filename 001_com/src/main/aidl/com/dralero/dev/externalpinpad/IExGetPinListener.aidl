package com.dralero.dev.externalpinpad;

interface IExGetPinListener {
    void onSuccess(in byte[] pinblock);
    void onFailed(int errCode, String msg);
    void onInputChanged(int pinSize, int max);
}
