// Test support for the stand-ins: forgets the managers' singletons so that the next getManager binds the
// stand-in registered now.
package com.dralero.stubs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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
}
