package com.dralero.dev.auth;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;

interface ILakalaPackageHandler {
    void installApkBackground(String packagePath, IPackageInstallObserver observer);
    void uninstallApkBackground(String packageName, IPackageDeleteObserver observer);
}
