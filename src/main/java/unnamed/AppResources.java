package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's chosen language to a Resources object and keeps the locale so other
 * resources (each screen's) can be given the same one.
 */
public class AppResources {
    private final Resources resources;
    private Locale locale;

    public AppResources(Resources resources) {
        this.resources = resources;
    }

    public void applyLocale(String language, String country) {
        locale = new Locale(language, country == null ? "" : country);
        applyTo(resources);
    }

    /**
     * Sets the chosen locale on the given resources; nothing happens before a language is applied.
     */
    public void applyTo(Resources res) {
        if (locale == null || res == null) {
            return;
        }
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public Locale getLocale() {
        return locale;
    }
}
