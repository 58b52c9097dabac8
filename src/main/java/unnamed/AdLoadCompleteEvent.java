package unnamed;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

/**
 * The answer of one load for an entrance; the ad list is null when nothing was loaded.
 */
public class AdLoadCompleteEvent {
    private final int entranceId;
    private final ArrayList<AdInfo> ads;
    private AdModuleInfoBean moduleInfo;

    public AdLoadCompleteEvent(int entranceId, ArrayList<AdInfo> ads) {
        this.entranceId = entranceId;
        this.ads = ads;
    }

    public int getEntranceId() {
        return entranceId;
    }

    public ArrayList<AdInfo> getAds() {
        return ads;
    }

    public AdModuleInfoBean getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(AdModuleInfoBean moduleInfo) {
        this.moduleInfo = moduleInfo;
    }
}
