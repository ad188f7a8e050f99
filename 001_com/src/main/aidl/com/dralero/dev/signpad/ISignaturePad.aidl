package com.dralero.dev.signpad;

import com.dralero.dev.signpad.IOnSignListener;

interface ISignaturePad {
    int startSign(String title, IOnSignListener listener);
    void stopSign();
}
