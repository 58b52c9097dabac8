package unnamed;

/**
 * One row of the settings list and, for a switch, its on/off state.
 */
public class SettingItem {
    public final SettingItemType type;
    public boolean checked;

    public SettingItem(SettingItemType type, boolean checked) {
        this.type = type;
        this.checked = checked;
    }
}
