package unnamed;

/**
 * Asks AdDataManager to refill the cache of an entrance. Posted by a cache that has run out, so
 * it is never the entrance's first load: the new ads are only announced.
 */
public class AdCacheRefreshEvent {
    private final int entranceId;
    private final int adCount;

    public AdCacheRefreshEvent(int entranceId, int adCount) {
        this.entranceId = entranceId;
        this.adCount = adCount;
    }

    public int getEntranceId() {
        return entranceId;
    }

    public int getAdCount() {
        return adCount;
    }

    public boolean isFirstLoad() {
        return false;
    }
}
