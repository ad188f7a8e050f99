/*
 * Installs or uninstalls an APK in the background by fetching a named system binder from
 * ServiceManager and forwarding the request to it through the handler's AIDL interface. Both
 * methods throw a plain Exception with the message "Not support" when the device has no such
 * service registered.
 */
package com.dralero.dev.auth;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.os.IBinder;
import android.os.ServiceManager;

public class LakalaPackageHandler {
    
    /**
     * 安装apk。
     * 
     * @param packagePath APK路径
     * @param observer IPackageInstallObserver
     * @throws Exception
     */
    public void installBackground (String packagePath, IPackageInstallObserver observer) throws Exception {
        
        // The binder is looked up again on every call and never cached, so a service that appears
        // or goes away later is picked up at once.
        IBinder binderService = ServiceManager.getService("lakala_packageHandler");
        if (binderService == null) { // 代表设备不支持
            throw new Exception("Not support");
        }
        
        ILakalaPackageHandler service = ILakalaPackageHandler.Stub.asInterface(binderService);
        
        // Nothing is returned here; the caller hears of the outcome only through the observer it
        // passed or through a thrown exception.
        service.installApkBackground(packagePath, observer);
        
    }
    
    
    public void uninstallBackground (String packageName, IPackageDeleteObserver observer) throws Exception {
        IBinder binderService = ServiceManager.getService("lakala_packageHandler");
        if (binderService == null) { // 代表设备不支持
            throw new Exception("Not support");
        }
        
        ILakalaPackageHandler service = ILakalaPackageHandler.Stub.asInterface(binderService);
        
        service.uninstallApkBackground(packageName, observer);
    }
}
