package unnamed;

import android.text.TextUtils;

/**
 * One language of the app's list: its display name, language code, country and whether it is
 * the current one (state 1).
 */
public class ScanEntry {
    private String name;
    private String languageCode;
    private String countryCode;
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The list key: "lang_COUNTRY", or "lang" when there is no country.
     */
    public String getKey() {
        return TextUtils.isEmpty(countryCode) ? languageCode : languageCode + "_" + countryCode;
    }
}
