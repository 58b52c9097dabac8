/*
 * Holds the home screen's title, its scan button, three scan-category labels and an info line, all
 * looked up by id when the holder is constructed. Unlike the drawer holder, the constructor does
 * not call execute, so these views stay unfilled until the owner calls it.
 */
package unnamed;

import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.view.PanelView;

public class HomeViewHolder extends ActivityHandler {

    TextView titleText;

    PanelView scanButton;

    TextView virusHolderText;
    TextView privacyHolderText;
    TextView junksHolderText;

    TextView infoText;

    protected HomeViewHolder(BaseActivity activity) {
        super(activity);

        titleText = ViewFinder.find(activity, R.id.tv_home_title);

        scanButton = ViewFinder.find(activity, R.id.pv_scan_button);

        virusHolderText = ViewFinder.find(activity, R.id.tv_scan_virus_holder);

        privacyHolderText = ViewFinder.find(activity, R.id.tv_scan_privacy_holder);
        junksHolderText = ViewFinder.find(activity, R.id.tv_scan_junks_holder);

        infoText = ViewFinder.find(activity, R.id.tv_home_info);
    }

    /**
     * Relies on the constructor's lookups. It sets each string resource and then asks the scan
     * button to refresh its own labels.
     */
    @Override
    public void execute() {

        titleText.setText(R.string.app_name);

        virusHolderText.setText(R.string.scan_virus);

        privacyHolderText.setText(R.string.scan_privacy);

        junksHolderText.setText(R.string.scan_junk);

        infoText.setText(R.string.main_info_suspicious);

        scanButton.updateLabels();

    }
}
