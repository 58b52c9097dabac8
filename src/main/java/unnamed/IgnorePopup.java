/*
 * A BasePopup labelled with the scan-result ignore string; setIgnoreListener passes the click
 * listener to the base popup's item.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.hi.security.R;

/**
 * The "Ignore" menu of the virus popup.
 */
public class IgnorePopup extends BasePopup {

    public IgnorePopup(Context context) {
        super(context, R.string.scan_result_ignore);
    }

    public void setIgnoreListener(View.OnClickListener listener) {
        setItemClickListener(listener);
    }
}
