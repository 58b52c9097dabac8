package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.hi.security.R;

/**
 * The base of the app's dialogs: a Dialog over an activity, with its size and position set in
 * pixels.
 */
public class BaseDialog extends Dialog {
    protected Activity activity;
    protected Context context;

    public BaseDialog(Activity activity) {
        this(activity, R.style.CommonDialog, true);
    }

    public BaseDialog(Activity activity, int theme, boolean cancelable) {
        super(activity, theme);
        this.activity = activity;
        this.context = activity;
        setCancelable(cancelable);
    }

    public void setWindowSize(int width, int height) {
        getWindow().setLayout(width, height);
    }

    public void setWindowPosition(int x, int y, int gravity) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        params.y = y;
        params.gravity = gravity;
        getWindow().setAttributes(params);
    }

    /**
     * The buttons of a two-button dialog, and its close without a choice.
     */
    public interface UpdateDialogCallback {
        void onPositiveClick();

        void onClose();

        void onNegativeClick();
    }
}
