package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The mine pager's page transformer: hands every page's position to the personal page, which
 * fades its level header while it is swiped.
 */
public class CardPagerHelper implements ViewPager.PageTransformer {
    private PageTransformer personalFragment;

    /**
     * A page that follows the swipe.
     */
    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    public void setPersonalFragment(PageTransformer personalFragment) {
        this.personalFragment = personalFragment;
    }

    @Override
    public void transformPage(View page, float position) {
        if (personalFragment != null) {
            personalFragment.transformPage(page, position);
        }
    }
}
