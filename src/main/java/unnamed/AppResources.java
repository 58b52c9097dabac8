/*
 * Switches the given Resources to a language and country chosen in the app, so later string
 * lookups through them use that locale.
 */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's chosen locale to its resources.
 */
public class AppResources {
    private final Resources resources;

    public AppResources(Resources resources) {
        this.resources = resources;
    }

    public void applyLocale(String language, String country) {
        Locale locale = new Locale(language, country);
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // The configuration is changed in place and pushed back, keeping the current display
        // metrics.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
