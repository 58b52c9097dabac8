package unnamed;

/**
 * 抽象配置
 */
public class ConfigItem {

    /**
     * 配置名字
     */
    private String name;

    /**
     * 是否开启
     */
    private boolean enabled = false;

    /**
     * 构建配置对象
     *
     * @param name 配置名字
     */
    public ConfigItem(String name) {
        // The name is the key under which ScanModeManager stores and looks up this item.
        this.name = name;
    }

    /**
     * 透出配置名字
     *
     * @return 配置名字
     */
    public String getName() {
        return name;
    }

    /**
     * @return 是否开启
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * None of the parsers shown set this, so it stays false unless set by a caller.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
