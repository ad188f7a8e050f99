package com.dralero.dev.pinpad;

interface IPinPadKeyEventListener {
    boolean onKeyEvent(int keycode, int action);
}
