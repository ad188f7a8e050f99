package com.dralero.dev.pinpad;

parcelable GetMacCmd;
