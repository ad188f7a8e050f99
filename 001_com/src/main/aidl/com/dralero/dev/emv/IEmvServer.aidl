package com.dralero.dev.emv;

interface IEmvServer {
    IBinder getICCardFinancialAppCmd();
    IBinder getICCardFinancialKernelCmd();
    IBinder getICCardLoadToKernelRequstCmd();
}
