// Stands in for the terminal's package service "lakala_packageHandler" (silent APK install and uninstall).
package com.dralero.stubs;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.dralero.dev.auth.ILakalaPackageHandler;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 安装服务替身: 包名取自 APK 文件名, 安装和卸载只改动它保存的已安装列表
 */
public class LakalaPackageHandlerService extends ILakalaPackageHandler.Stub {

    public static final String NAME = "lakala_packageHandler";

    public final List<String> installed = new ArrayList<>();

    public static LakalaPackageHandlerService register() {
        LakalaPackageHandlerService service = new LakalaPackageHandlerService();
        ShadowServiceManager.addBinderService(NAME, ILakalaPackageHandler.class, service);
        return service;
    }

    @Override
    public void installApkBackground(String packagePath, IPackageInstallObserver observer) throws RemoteException {
        File apk = new File(packagePath);
        String packageName = apk.getName().replaceFirst("\\.apk$", "");
        if (!apk.isFile()) {
            observer.packageInstalled(packageName, PackageManager.INSTALL_FAILED_INVALID_URI);
            return;
        }
        if (!installed.contains(packageName)) {
            installed.add(packageName);
        }
        observer.packageInstalled(packageName, PackageManager.INSTALL_SUCCEEDED);
    }

    @Override
    public void uninstallApkBackground(String packageName, IPackageDeleteObserver observer) throws RemoteException {
        boolean removed = installed.remove(packageName);
        observer.packageDeleted(packageName,
                removed ? PackageManager.DELETE_SUCCEEDED : PackageManager.DELETE_FAILED_INTERNAL_ERROR);
    }
}
