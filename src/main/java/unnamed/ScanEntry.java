package unnamed;

import android.text.TextUtils;

/**
 * One language of the app's list: its display name, language code (packageName), country
 * (sourceTag) and whether it is the current one (state 1).
 */
public class ScanEntry {
    private String name;
    private String packageName;
    private String sourceTag;
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The list key: "lang_COUNTRY", or "lang" when there is no country.
     */
    public String getKey() {
        return TextUtils.isEmpty(sourceTag) ? packageName : packageName + "_" + sourceTag;
    }
}
