package com.dralero.dev.printer;

interface IPrinterStateChangedListener {
    void onPrintFinished();
    void onPrintError(int errorId, String reason);
}
