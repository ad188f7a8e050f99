package com.dralero.dev.pinpad;

parcelable GetPinCmd;
