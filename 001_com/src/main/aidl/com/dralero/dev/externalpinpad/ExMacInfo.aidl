package com.dralero.dev.externalpinpad;

parcelable ExMacInfo;
