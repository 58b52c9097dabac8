package unnamed;

import java.util.List;

/**
 * One privacy group row: label, icon, app count and the apps in it.
 */
public class PermissionGroupItem {
    public String name;
    public int icon;
    public int count;
    public List<String> packages;
    public int order;
    public int id;
}
