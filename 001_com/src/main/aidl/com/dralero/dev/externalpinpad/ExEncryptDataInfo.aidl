package com.dralero.dev.externalpinpad;

parcelable ExEncryptDataInfo;
