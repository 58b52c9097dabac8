package com.hi.security.shell2;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import unnamed.AppComponents;
import unnamed.PreferenceStore;

/**
 * AppComponents and PreferenceStore keep their first instance for the whole JVM, so under
 * Robolectric a test would see the stores of the tests before it. This builds them again on the
 * test's own application.
 */
final class FreshComponents {
    private FreshComponents() {
    }

    static void reset() {
        try {
            for (Class<?> type : new Class<?>[]{AppComponents.class, PreferenceStore.class}) {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppComponents.init(RuntimeEnvironment.getApplication());
        AppComponents.getInstance().getLanguageManager().start();
    }
}
