package com.dralero.dev.pinpad;

parcelable EDSCmd;
