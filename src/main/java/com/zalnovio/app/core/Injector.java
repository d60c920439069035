/*
 * Holds one process-wide map from a class to the object registered for it, so any code can fetch
 * shared services by type. A later registration for the same class replaces the earlier one, and
 * inject returns null for a class never registered.
 */
package com.zalnovio.app.core;

import java.util.HashMap;
import java.util.Map;

public class Injector {

    private final static Injector INSTANCE = new Injector();

    private final Map<Class<?>, Object> mInjections = new HashMap<Class<?>, Object>();

    public static Injector getInstance() {
        return INSTANCE;
    }

    public <T> void registerInjection(Class<T> type, T instance) {
        mInjections.put(type, instance);
    }

    public <T> T inject(Class<T> type) {
        return type.cast(mInjections.get(type));
    }
}
