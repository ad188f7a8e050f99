/*
 * Builds the common setup for a device manager that talks to a system service over Binder. Each
 * constructor takes the binder and service names from the subclass's DeviceName annotation and
 * gets the binder from ServiceManager. If the service is not registered, it starts the service
 * from its action name and polls until the binder shows up. The binder is then passed to the
 * subclass through onServiceStart. A death recipient repeats the same start, wait and hand-over
 * steps each time the service process dies.
 */
package com.dralero.dev.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.dralero.dev.DeviceService;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceNotFoundException;
import com.dralero.dev.error.DevicePermissionDeny;
import com.dralero.dev.util.TermVersionUtil;

import java.util.List;

public abstract class AbstractDeviceManager {
    /**
     * Set once in the static block below; while true, the first constructor throws
     * DevicePermissionDeny before touching the service.
     */
    private static boolean UN_PUBLISHED = false;

    private static final String BUILD_TYPE = "release";
    private static final String BUILD_TIME = "20180926110726";
    private static final String BUILD_VERS = "3.1.7";
    private static final String VERS_ININF = "BUILD_TYPE:" + BUILD_TYPE + "\n"
            + "BUILD_TIME:" + BUILD_TIME + "\n"
            + "BUILD_VERS:" + BUILD_VERS + "\n";
    static {
        // Runs once when the class is loaded, so the build info is printed to standard output a
        // single time per process.
        System.out.println(VERS_ININF);
        // a debug build must not be used on a non-debug terminal
        if (BUILD_TYPE.equals("debug") && !TermVersionUtil.isDebug()) {
            UN_PUBLISHED = true;
        }
    }

    private String sName;
    private String bName;

    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    public AbstractDeviceManager(Context c) throws DeviceBaseException {
        if (UN_PUBLISHED) {
            System.err.println("没有Release的Jar版本,正式版不要使用\n" + VERS_ININF);
            throw new DevicePermissionDeny();
        }
        mContext = c.getApplicationContext();
        // This must come before the support check, because that check reads bName and
        // getDeviceName is what fills it in.
        getDeviceName();
        SupportManager.instance(c).checkIfSupport(bName);
        IBinder b = makeSureServiceStarted();

        // Subclass overrides run from inside this base constructor, so the subclass's own field
        // initializers have not run yet when they are called.
        onServiceStart(b);

        try {
            b.linkToDeath(new DeviceDeathNote(), 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * This constructor skips the published-build check and the support list, and keeps c itself,
     * not its application context.
     */
    public AbstractDeviceManager(Context c, String bName) throws Exception {
        mContext = c;
        // bName and sName are still null here, so an annotated subclass is needed even though
        // bName is overwritten on the next line.
        getDeviceName();
        this.bName = bName;
        IBinder b = makeSureServiceStarted();

        onServiceStart(b);

        try {
            b.linkToDeath(new DeviceDeathNote(), 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected abstract void onServiceStart(IBinder b);

    public void setDeviceName(String bName, String sName) {
        this.bName = bName;
        this.sName = sName;
    }

    /**
     * Returns early only when both names are already set; otherwise a missing annotation or an
     * empty bName or sName throws IllegalArgumentException.
     */
    private void getDeviceName() {
        if (bName != null && sName != null) {
            return;
        }
        Class<?> clazz = getClass();
        DeviceName annotation = clazz.getAnnotation(DeviceName.class);
        String bName = null, sName = null;
        if (annotation != null) {
            bName = annotation.bName();
            sName = annotation.sName();
        }

        if (TextUtils.isEmpty(bName) || TextUtils.isEmpty(sName)) {
            throw new IllegalArgumentException("unknown DeviceName");
        }

        this.bName = bName;
        this.sName = sName;
    }

    /**
     * Each time the binder dies, this restarts the service, waits for a live binder, hands it to
     * onServiceStart and links itself to that new binder.
     */
    private class DeviceDeathNote implements IBinder.DeathRecipient {

        @Override
        public void binderDied() {
            Log.e("_DeathNote_", bName + "  is dead, restart it");
            try {
                pullDeviceServiceUp();
                IBinder b = makeSureServiceStarted();

                onServiceStart(b);

                // If any earlier step throws, the catch below only prints it and this link is
                // never made, so a later death of the service goes unnoticed.
                b.linkToDeath(this, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns a live binder straight away if one is already registered; otherwise it starts the
     * service once and then polls for it.
     */
    private IBinder makeSureServiceStarted() throws DeviceNotFoundException {
        IBinder b = ServiceManager.getService(bName);
        if (b != null && b.isBinderAlive()) return b;

        pullDeviceServiceUp();

        int i = 100;

        // The loop checks i+1 times: 100 gives 101 checks with 50 ms sleeps, about 5 s; the base
        // service gets Integer.MAX_VALUE tries, which in practice waits until it appears.
        if (bName.equals(DeviceService.DEVICE_BASE_SERVICE_NAME)) i = Integer.MAX_VALUE;

        do {
            b = ServiceManager.getService(bName);
            if (b != null && b.isBinderAlive()) return b;

            SystemClock.sleep(50);
        } while (--i >= 0);

        throw new DeviceNotFoundException();
    }


    // android 5.0以后service 必须显式方式启动
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // An empty result, or more than one matching service, gives null, because the target
        // component would be missing or ambiguous.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * sName is used as the Intent action; a null explicit intent or a null result from
     * startServiceAsUser becomes DeviceNotFoundException.
     */
    private void pullDeviceServiceUp() throws DeviceNotFoundException {
        Intent intent = new Intent(sName);

        int targetSDK = mContext.getApplicationInfo().targetSdkVersion;
        if (targetSDK >= Build.VERSION_CODES.LOLLIPOP) {
            intent = createExplicitFromImplicitIntent(mContext, intent);
            if (intent == null) {
                throw new DeviceNotFoundException();
            }
        }

        // Starts the service for UserHandle.OWNER, the owner user, rather than for the caller's
        // user.
        ComponentName name = mContext.startServiceAsUser(intent, UserHandle.OWNER);
        if (name == null) throw new DeviceNotFoundException();
    }
}
