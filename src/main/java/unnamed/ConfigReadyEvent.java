/*
 * Event posted once configuration is loaded, holding only the tag of its source.
 */
package unnamed;

/**
 * 控制数据准备好的事件
 */
public class ConfigReadyEvent {

    @SuppressWarnings("unused")
    private String configSource;

    /**
     * 控制事件
     *
     * @param sourceTag 数据来源
     */
    public ConfigReadyEvent(String sourceTag) {
        this.configSource = sourceTag;
    }
}
