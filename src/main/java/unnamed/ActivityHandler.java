package unnamed;

import com.hi.security.activity.BaseActivity;

/**
 * Holds a screen's views for a presenter; execute() sets their contents.
 */
public abstract class ActivityHandler {
    private final BaseActivity activity;

    protected ActivityHandler(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public abstract void execute();
}
