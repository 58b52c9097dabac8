package unnamed;

/**
 * One entry of the app's language list: display name, language code (package name), country
 * (source tag), the list key "lang_COUNTRY" and whether it is the current language (state 1).
 */
public class ScanEntry {
    private String name;
    private String packageName;
    private String sourceTag;
    private String key;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
