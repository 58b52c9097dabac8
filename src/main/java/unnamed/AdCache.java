/*
 * Holds one entrance's loaded ads, its module info and a load timestamp. Every read goes through
 * isValid, so once validityMillis have elapsed the count drops to zero and the item list reads as
 * null. Subclasses decide in selectAds which stored items to hand out per request. The persistent
 * flag tells the owner whether to keep the cache after handing ads out.
 */
package unnamed;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

/**
 * 用于保存广告数据、广告状态等信息
 */
public abstract class AdCache {
    private ArrayList<AdInfo> adItems;
    private boolean persistent;
    private AdModuleInfoBean moduleInfo;
    private long loadTime;
    private long validityMillis;//广告缓存数据的有效时间（单位：毫秒）

    public AdCache(boolean persistent, long validityMillis){
        adItems=new ArrayList<AdInfo>();
        this.persistent=persistent;
        this.validityMillis=validityMillis;
        this.loadTime=System.currentTimeMillis();
    }

    public boolean isPersistent() {
        return persistent;
    }
    public void setLoadTime(long loadTime){
        this.loadTime=loadTime;
    }

    /**
     * 判断缓存数据是否有效 （仅超出有效时间才无效）
     */
    public boolean isValid(){
        // The comparison is strict: with a validity of 3600000 ms, a cache loaded exactly 3600000
        // ms ago is already invalid.
        return System.currentTimeMillis()-loadTime< validityMillis;
    }

    public int getValidCount(){
        if(!isValid()){ return 0;}
        return adItems.size();
    }

    public ArrayList<AdInfo> getValidItems() {
        if(!isValid()){ return null;}
        return adItems;
    }

    /**
     * 获取本次要显示的广告数据list
     */
    public abstract ArrayList<AdInfo> selectAds();

    public void setItems(ArrayList<AdInfo> adItems) {
        this.adItems = adItems;
    }

    public AdModuleInfoBean getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(AdModuleInfoBean moduleInfo) {
        this.moduleInfo = moduleInfo;
    }

    public boolean removeItem(AdInfo reference) {
        if (adItems.size()<1) {
            return false;
        }
        return adItems.remove(reference);
    }


}
