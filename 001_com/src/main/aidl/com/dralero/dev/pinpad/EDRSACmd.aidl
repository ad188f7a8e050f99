package com.dralero.dev.pinpad;

parcelable EDRSACmd;
