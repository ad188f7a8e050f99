// Test support for the stand-ins: forgets the managers' singletons so that the next getManager binds the
// stand-in registered now, and registers a service whose process has died.
package com.dralero.stubs;

import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IInterface;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Map;

public class Managers {

    /** Clears each static field of the manager that holds an instance of it, or a map of them. */
    public static void reset(Class<?> manager) throws Exception {
        for (Field f : manager.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) && !Map.class.isAssignableFrom(f.getType())) {
                continue;
            }
            f.setAccessible(true);
            if (f.getType() == manager) {
                f.set(null, null);
            } else if (Map.class.isAssignableFrom(f.getType()) && f.get(null) != null) {
                ((Map<?, ?>) f.get(null)).clear();
            }
        }
    }

    /** Registers under name a service whose process has died: each call to it throws DeadObjectException. */
    public static <T extends IInterface> void registerDead(String name, Class<T> type) {
        Binder binder = new Binder();
        ShadowServiceManager.addBinderService(name, type, type.cast(Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[]{type}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) return binder;
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getName().equals("toString")) return "dead " + name;
                    throw new DeadObjectException();
                })));
    }
}
