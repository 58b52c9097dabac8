package unnamed;

/**
 * The boost switches: protection after a boost and the automatic boost.
 */
public class BoostSettings {
    private final PreferenceStore prefs;

    public BoostSettings(PreferenceStore prefs) {
        this.prefs = prefs;
    }

    public boolean isBoostProtectEnabled() {
        return prefs.getBoolean("key_boost_protect_enabled", true);
    }

    public boolean isAutoBoostEnabled() {
        return prefs.getBoolean("key_auto_boost_enabled", false);
    }
}
