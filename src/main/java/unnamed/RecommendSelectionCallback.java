/*
 * Hooks that RecommendDialog consults for OK, lock-all and row toggle clicks.
 */
package unnamed;

import com.hi.security.function.applock.model.bean.LockerItem;

public interface RecommendSelectionCallback {
    boolean isAllSelected();

    boolean interceptItemClick(int position, LockerItem item);

    boolean isSelectionLimited();
}
