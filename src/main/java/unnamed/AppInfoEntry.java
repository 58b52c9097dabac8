package unnamed;

/**
 * Data holder. Its fields are public and are not set by the constructor.
 */
public class AppInfoEntry extends InstalledAppInfo {

    public String packageName2;

    public int count;

    public long firstSeen;

    public long lastSeen;

    public AppInfoEntry(String pname) {
        super(pname);
    }
}
