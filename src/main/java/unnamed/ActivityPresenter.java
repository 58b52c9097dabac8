package unnamed;

import android.content.Context;

import com.hi.security.activity.BaseActivity;

/**
 * A presenter bound to one screen: its handler finds the screen's views when the presenter is
 * created, and refresh() has the handler set them.
 */
public abstract class ActivityPresenter extends BasePresenter {
    protected BaseActivity activity;
    protected ActivityHandler handler;

    public ActivityPresenter(BaseActivity activity) {
        this.activity = activity;
        handler = createHandler(activity);
    }

    protected abstract ActivityHandler createHandler(BaseActivity activity);

    public BaseActivity getActivity() {
        return activity;
    }

    public Context getAppContext() {
        return activity.getApplicationContext();
    }

    @Override
    public void prepare() {
    }

    @Override
    public void release() {
    }

    @Override
    public void refresh() {
        handler.execute();
    }
}
