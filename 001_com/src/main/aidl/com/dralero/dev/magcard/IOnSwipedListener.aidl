package com.dralero.dev.magcard;

import com.dralero.dev.magcard.MagCardTrackData;

interface IOnSwipedListener {
    void onSwipeSuccess(in MagCardTrackData data);
    void onSwipeCanceled();
    void onSwipeFailed(int errorCode, String reason);
}
