/*
 * A named list of lock items that forms one group of the lock adapter's expandable list; the list
 * handling comes from BaseListAdapter.
 */
package unnamed;

import com.hi.security.function.applock.model.bean.LockerItem;

import java.util.List;

public class AppLockGroup extends BaseListAdapter<LockerItem> {

    private String name;

    public AppLockGroup(List<LockerItem> datalist, String name) {
        super(datalist);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
