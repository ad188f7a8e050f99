package com.dralero.dev.externalpinpad;

parcelable ExPinInfo;
