package com.dralero.dev.pinpad;

parcelable TmsDataDesCmd;
