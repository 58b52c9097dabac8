package unnamed;

/**
 * An SDK ad was clicked. The type is 1 for Facebook, 4 for AdMob app-install and 5 for AdMob
 * content; the id is the ad object's hash code, as AdItem.getId() gives it.
 */
public class AdClickEvent {
    private final int type;
    private final int entrance;
    private final int adId;

    public AdClickEvent(int type, int entrance, int adId) {
        this.type = type;
        this.entrance = entrance;
        this.adId = adId;
    }

    public int getEntrance() {
        return entrance;
    }

    public int getAdId() {
        return adId;
    }
}
