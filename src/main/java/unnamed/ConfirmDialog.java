/*
 * A BaseDialog in the CommonDialog style that reports a yes or no. Subclasses call notifyResult,
 * which passes the answer to the listener set by setOnConfirmListener.
 */
package unnamed;

import android.app.Activity;

/**
 * A dialog that reports the user's yes or no to its listener.
 */
public class ConfirmDialog extends BaseDialog {
    protected ConfirmListener confirmListener;

    public ConfirmDialog(Activity activity, boolean cancelable) {
        super(activity, com.hi.security.R.style.CommonDialog, cancelable);
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    protected void notifyResult(boolean ok) {
        // If no listener is set, the result is dropped silently.
        if (confirmListener != null) {
            confirmListener.onResult(ok);
        }
    }

    public interface ConfirmListener {
        void onResult(boolean ok);
    }
}
