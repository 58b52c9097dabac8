/*
 * Adds the permission detail fragment to the activity's container when asked for index 1.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.hi.security.R;

public class PermissionFragmentSwitcher extends BaseFragmentSwitcher {
    /**
     * Initialized after the base constructor has run, following Java's field initialization order.
     */
    private FragmentManager fragmentManager = getFragmentManager();

    public PermissionFragmentSwitcher(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected void switchFragment(BaseFragment fragment, Class<? extends BaseFragment> clazz, Bundle bundle) {

    }

    public void showFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only index 1 shows a fragment, the detail view, over the list; back returns to the list.
        // Other indexes do nothing.
        if(1 == index) {
            PermissionDetailFragment fragment = PermissionDetailFragment.newInstance();
            transaction.add(R.id.container, fragment, fragment.getClass().getSimpleName());
            transaction.addToBackStack(null);
            // commitAllowingStateLoss commits even after the activity has saved its state, where
            // commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }
}
