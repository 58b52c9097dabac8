package unnamed;

import java.util.List;

/**
 * A titled group of settings rows.
 */
public class SettingGroup {
    public final List<SettingItem> items;
    public final int titleRes;

    public SettingGroup(List<SettingItem> items, int titleRes) {
        this.items = items;
        this.titleRes = titleRes;
    }
}
