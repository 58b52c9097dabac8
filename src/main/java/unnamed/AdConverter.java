package unnamed;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

/**
 * Turns a loaded ad into the item the screens show.
 */
public class AdConverter {

    public static AdItem convert(AdInfo info, AdModuleInfoBean moduleInfo) {
        return new AdItem(info, moduleInfo);
    }
}
