package com.dralero.dev.oled;

interface IOled {
    int show(in byte[] line1, in byte[] line2);
    int clear();
}
