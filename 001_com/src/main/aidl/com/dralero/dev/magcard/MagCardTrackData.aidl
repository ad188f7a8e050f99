package com.dralero.dev.magcard;

parcelable MagCardTrackData;
