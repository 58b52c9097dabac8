/*
 * Hands out the whole stored list on each request, or null once validity lapses.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 列表形式的广告
 */
public class ListAdCache extends AdCache{
    public ListAdCache(boolean persistent,long validityMillis){
        super(persistent,validityMillis);
    }

    @Override
    public ArrayList<AdInfo> selectAds() {
        return getValidItems();
    }
}
