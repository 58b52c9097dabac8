/*
 * Ties the language tip to an activity: construction registers an event-bus listener and asks
 * LanguageTipper to check. A LanguageTipEvent shows the dialog once through the handler, and a
 * LocaleChangedEvent triggers a new check. release unregisters the listener and resets the tipper.
 */
package unnamed;

import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;

public class LanguageTipPresenter extends ActivityPresenter {
    /**
     * Set on first display, so later tip events on this presenter are ignored.
     */
    private boolean mShown;
    private LanguageTipper mTipper;
    private final Object eventListener = new Object() {
        public void onEventMainThread(LanguageTipEvent event) {
            if (!mShown && null != mTipper) {
                LanguageTipper.LanguageTipsBean bean = mTipper.getTipsBean();
                if (bean != null && null != bean.getLanguageBean()) {
                    mShown = true;
                    ((LanguageTipDialogPresenter) handler).showTipDialog(bean);
                }
            }
        }

        public void onEventMainThread(LocaleChangedEvent localeChangedEvent) {
            mTipper.checkTip(getActivity());
        }
    };

    public LanguageTipPresenter(BaseActivity activity) {
        super(activity);
        SecurityApplication.getEventBus().register(eventListener);
        mTipper = new LanguageTipper();
        mTipper.checkTip(activity);
    }

    @Override
    protected ActivityHandler createHandler(BaseActivity activity) {
        return new LanguageTipDialogPresenter(activity);
    }

    public void release() {
        SecurityApplication.getEventBus().unregister(eventListener);
        mTipper.reset();
    }
}
