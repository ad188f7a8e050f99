package com.dralero.dev.magcard;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.magcard.IOnSwipedListener;
import com.dralero.dev.magcard.MagCardCmd;

interface IMagCard {
    void swipe(in MagCardCmd cmd, IOnSwipedListener l);
    BinderRet swipeSync(in MagCardCmd cmd);
    void cancel();
    boolean setPromptTone(boolean isOpen);
    int getSwipeCardSpeed();
    int setLRC(boolean isOpen);
}
