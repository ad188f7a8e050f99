package com.dralero.dev.magcard;

parcelable MagCardCmd;
