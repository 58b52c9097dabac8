package unnamed;

import com.hi.security.scan.permission.bean.AppBean;

import java.util.List;

/**
 * The sensitive apps of the shown group, sorted for display.
 */
public class SensitiveAppsLoadedEvent {
    public List<AppBean> apps;

    public SensitiveAppsLoadedEvent(List<AppBean> apps) {
        this.apps = apps;
    }
}
