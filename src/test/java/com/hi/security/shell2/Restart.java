package com.hi.security.shell2;

import org.robolectric.RuntimeEnvironment;

import unnamed.AppComponents;

/**
 * What an app restart does to the components: they are built again over the same stored data.
 */
final class Restart {
    private Restart() {
    }

    static void components() {
        AppComponents.init(RuntimeEnvironment.getApplication());
        AppComponents.getInstance().getLanguageManager().start();
    }
}
