/*
 * Home screen presenter whose only job is to supply a HomeViewHolder as the handler that the
 * ActivityPresenter base works with.
 */
package unnamed;

import com.hi.security.activity.BaseActivity;

public class HomePresenter extends ActivityPresenter {

    public HomePresenter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected ActivityHandler createHandler(BaseActivity activity) {
        return new HomeViewHolder(activity);
    }
}
