package unnamed;

import com.hi.security.scan.permission.bean.AppBean;

import java.util.List;

/**
 * The whitelisted apps, sorted for display.
 */
public class WhitelistAppsLoadedEvent {
    public List<AppBean> apps;

    public WhitelistAppsLoadedEvent(List<AppBean> apps) {
        this.apps = apps;
    }
}
