package unnamed;

import java.util.List;

/**
 * The permission groups with their apps, sorted for display.
 */
public class PermissionGroupsEvent {
    public List<PermissionGroupItem> groups;

    public PermissionGroupsEvent(List<PermissionGroupItem> groups) {
        this.groups = groups;
    }
}
