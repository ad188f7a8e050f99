package com.dralero.dev.printer;

import android.graphics.Bitmap;
import com.dralero.dev.printer.IPrinterStateChangedListener;

interface IPrinter {
    void setWaitingTimeout(int time);
    void print(in byte[] data, IPrinterStateChangedListener listener);
    void printBMP(in Bitmap bmp, int mode, IPrinterStateChangedListener listener);
    void printBMPFast(in Bitmap bmp, int align, IPrinterStateChangedListener listener);
    int getPrintState();
    int getBlackMarkState();
}
