/*
 * Shows one centred text view counting how many of the eight LevelConfig task flags are set.
 * onCreateView builds the view and fills it once. reset can be called later to count again, and it
 * does nothing before the view exists.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hi.security.R;

/**
 * The mine page's task tab: how many of the security tasks are done. reset() reads them again
 * when the page is hidden.
 */
public class TaskFragment extends Fragment {
    private TextView summary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        summary = new TextView(getContext());
        summary.setGravity(Gravity.CENTER);
        summary.setTextColor(getResources().getColor(R.color.white));
        reset();
        return summary;
    }

    public void reset() {
        if (summary == null) {
            // Guards calls made before onCreateView, while summary is still null.
            return;
        }
        // To add a task, add its flag here; the total shown follows the array length.
        boolean[] finished = {LevelConfig.isExaminationFinished(), LevelConfig.isAppLockFinished(),
                LevelConfig.isWifiFinished(), LevelConfig.isFullDiskFinished(), LevelConfig.isPrivacyFinished(),
                LevelConfig.isJunkFinished(), LevelConfig.isVirusFinished(), LevelConfig.isCleanFinished()};
        int done = 0;
        for (boolean f : finished) {
            if (f) {
                done++;
            }
        }
        // The arguments are the done count and then the total; for example, three finished flags
        // give 3 and 8.
        summary.setText(getString(R.string.mine_tasks_done, done, finished.length));
    }
}
