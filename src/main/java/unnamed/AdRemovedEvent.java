package unnamed;

import java.util.ArrayList;

/**
 * Ads of an entrance that must no longer be handed out from the cache.
 */
public class AdRemovedEvent {
    private final int entranceId;
    private final ArrayList<AdInfo> removedItems;

    public AdRemovedEvent(int entranceId, ArrayList<AdInfo> removedItems) {
        this.entranceId = entranceId;
        this.removedItems = removedItems;
    }

    public int getEntranceId() {
        return entranceId;
    }

    public ArrayList<AdInfo> getRemovedItems() {
        return removedItems;
    }
}
