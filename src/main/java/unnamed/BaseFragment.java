package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the app's fragments: goBack leaves the fragment, or the screen when it is the last.
 */
public class BaseFragment extends Fragment {

    public void goBack() {
        if (getActivity() == null) {
            return;
        }
        FragmentManager manager = getFragmentManager();
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
