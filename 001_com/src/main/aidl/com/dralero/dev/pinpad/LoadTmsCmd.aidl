package com.dralero.dev.pinpad;

parcelable LoadTmsCmd;
