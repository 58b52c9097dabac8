package unnamed;

import android.view.View;

/**
 * Hook run when a lock view finished inflating; the views look their children up themselves, so
 * there is nothing to bind.
 */
public class ViewInjector {
    public static void inject(View view) {
    }
}
