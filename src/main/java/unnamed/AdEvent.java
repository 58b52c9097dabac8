package unnamed;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

/**
 * Bus event wrapping a completed load; each ad manager takes the ones of its own entrances.
 */
public class AdEvent {
    private final AdLoadCompleteEvent event;

    public AdEvent(AdLoadCompleteEvent event) {
        this.event = event;
    }

    public boolean isModule(int entranceId) {
        return event.getEntranceId() == entranceId;
    }

    public AdModuleInfoBean getModuleInfo() {
        return event.getModuleInfo();
    }

    public ArrayList<AdInfo> getAdInfos() {
        return event.getAds();
    }
}
