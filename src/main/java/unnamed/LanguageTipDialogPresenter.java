/*
 * Shows the language-suggestion dialog for its activity, first dismissing any dialog it still has
 * on screen, then records that the tip was shown.
 */
package unnamed;

import com.hi.security.activity.BaseActivity;

public class LanguageTipDialogPresenter extends ActivityHandler {
    private ConfirmDialog dialog;

    protected LanguageTipDialogPresenter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void execute() {
    }

    public void showTipDialog(LanguageTipper.LanguageTipsBean languageTipsBean) {
        BaseActivity activity = getActivity();
        // For a finishing activity nothing is shown and the tip is not marked shown.
        if (!activity.isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = LanguageTipper.buildDialog(activity, languageTipsBean);
            dialog.show();
            LanguageTipper.markTipShown();
        }
    }
}
