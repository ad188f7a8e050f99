package com.dralero.dev.base;

parcelable BinderRet;
