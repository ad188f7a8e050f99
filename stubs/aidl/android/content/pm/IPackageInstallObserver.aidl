// Stands in for the platform's android.content.pm.IPackageInstallObserver (install result callback), which android-all 15 lacks; generated into 001_com.
package android.content.pm;

oneway interface IPackageInstallObserver {
    void packageInstalled(String packageName, int returnCode);
}
