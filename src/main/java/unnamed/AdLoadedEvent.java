package unnamed;

import java.util.ArrayList;

/**
 * Posted when the ads of a permission alert arrived for a package.
 */
public class AdLoadedEvent {
    private final String packageName;
    private final ArrayList<AdItem> ads;

    public AdLoadedEvent(String packageName, ArrayList<AdItem> ads) {
        this.packageName = packageName;
        this.ads = ads;
    }

    public String getPackageName() {
        return packageName;
    }

    public ArrayList<AdItem> getAds() {
        return ads;
    }
}
