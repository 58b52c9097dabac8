package unnamed;

import java.util.List;
import java.util.Map;

/**
 * One app on the permission detail screen. Each description row holds "icon" (Integer drawable
 * id), "group" and "desc".
 */
public class AppDetail {
    public String name;
    public String packageName;
    public String size;
    public List<Map<String, Object>> descriptions;
}
