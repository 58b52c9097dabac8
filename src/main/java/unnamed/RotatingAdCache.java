/*
 * Serves one cached ad per selectAds call, cycling through the list, and invalidates itself after
 * two full passes. With three items, calls return indexes 0, 1, 2, 0, 1, 2. Each time the last
 * index is reached, showCount rises from 1 to 2 and then to 3, which posts AdCacheRefreshEvent and
 * makes isValid false.
 */
package unnamed;

import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;

/**
 *轮播形式的广告
 */
public class RotatingAdCache extends AdCache {

    private  int currentIndex;
    private  int showCount;

    public RotatingAdCache(boolean persistent,long validityMillis){
        super(persistent,validityMillis);
        currentIndex=-1;
        showCount=1;
    }
    @Override
    public ArrayList<AdInfo> selectAds() {
        if (getValidCount()<=0){
            return null;
        }
        ArrayList<AdInfo> adInfoList=new ArrayList<AdInfo>();
        currentIndex=(currentIndex+1)%(getValidItems().size());
        Logger2.debug("ZBoostAdManager","AdOrder="+currentIndex);
        if (currentIndex>-1&&currentIndex<=getValidItems().size()-1) {
            adInfoList.add(getValidItems().get(currentIndex));
        } else{
            return null;
        }
        if (currentIndex==getValidCount()-1) {
            showCount++;
            Logger2.debug("ZBoostAdManager","mShowCount="+showCount);
            if (showCount==3){
                SecurityApplication.postEvent(new AdCacheRefreshEvent(19,3));
            }
        }
        return adInfoList;
    }
    @Override
    public boolean isValid(){
        return super.isValid()&&showCount<3;
    }
    @Override
    public boolean removeItem(AdInfo reference){
        if (super.removeItem(reference)){
            // Steps the cursor back one, never below -1, whenever an item is actually removed.
            currentIndex=Math.max(-1,currentIndex-1);
            return true;
        } else {
            return false;
        }
    }

}
