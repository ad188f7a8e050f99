package com.dralero.dev.signpad;

interface IOnSignListener {
    void onSignSucceed(in byte[] data);
    void onSignFailed(int errorId);
}
