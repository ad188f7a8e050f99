package com.dralero.dev.pinpad;

parcelable PINSignCmd;
