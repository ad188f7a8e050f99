// Declares the platform's android.content.pm.IPackageDeleteObserver for aidl only; its class comes from android-all.
package android.content.pm;

oneway interface IPackageDeleteObserver {
    void packageDeleted(String packageName, int returnCode);
}
