/*
 * Base for objects that swap fragments inside one FragmentActivity. Subclasses implement
 * switchFragment and get the activity's support FragmentManager through getFragmentManager, which
 * looks it up on each call.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Switches the fragments shown in one activity.
 */
public abstract class BaseFragmentSwitcher {
    /**
     * Every fragment transaction goes through this activity's manager.
     */
    private final FragmentActivity activity;

    public BaseFragmentSwitcher(FragmentActivity activity) {
        this.activity = activity;
    }

    protected FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    protected abstract void switchFragment(BaseFragment fragment, Class<? extends BaseFragment> clazz, Bundle bundle);
}
