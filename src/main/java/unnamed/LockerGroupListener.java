package unnamed;

import com.hi.security.function.applock.model.bean.LockerGroup;
import com.hi.security.function.applock.model.bean.LockerItem;

import java.util.List;

/**
 * Receives AppLockState's loads; override the one that is asked for.
 */
public abstract class LockerGroupListener {
    public void onLoaded(LockerGroup group) {
    }

    public void onLoaded(List<LockerItem> items) {
    }

    public void onResult(String result) {
    }
}
