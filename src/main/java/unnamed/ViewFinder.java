/*
 * Wraps findViewById with an unchecked generic cast so callers can assign the result directly. A
 * wrong target type fails with ClassCastException at the caller's assignment, not inside this
 * method.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * findViewById without the casts.
 */
public class ViewFinder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
