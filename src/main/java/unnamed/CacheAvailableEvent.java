/*
 * Carries the entrance id whose cache has ads ready to show.
 */
package unnamed;

/**
 * 当缓存中有可用广告时抛出的EventBus事件
 */
public class CacheAvailableEvent {

    private int entranceId;

    public CacheAvailableEvent(int entranceId){
        this.entranceId= entranceId;
    }


}
