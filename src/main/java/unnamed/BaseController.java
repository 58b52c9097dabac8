package unnamed;

import android.view.View;

/**
 * Holds a row or part of a screen by its root view.
 */
public class BaseController {
    private View rootView;

    public void setRootView(View view) {
        rootView = view;
    }

    public View getRootView() {
        return rootView;
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }
}
