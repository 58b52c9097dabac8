/*
 * Wraps an AlertDialog.Builder so callers can set the title, message, button texts and listeners
 * in any order and then call showDialog, which attaches both buttons and shows the dialog. The
 * confirm listener gets true for the positive button and false for the negative one. A cancel by
 * back press or outside tap reaches only the cancel listener.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A titled message with OK and cancel buttons; the listener hears which one was pressed.
 */
public class MessageDialog {
    private final AlertDialog.Builder builder;
    private ConfirmDialog.ConfirmListener confirmListener;
    /**
     * Both button texts default to the platform's OK and Cancel strings and are read only inside
     * showDialog, so they must be set before it.
     */
    private int okText = android.R.string.ok;
    private int cancelText = android.R.string.cancel;
    /**
     * Null until showDialog runs; each later showDialog builds a new dialog and replaces this
     * reference.
     */
    private AlertDialog dialog;

    public MessageDialog(Activity activity, boolean cancelable) {
        builder = new AlertDialog.Builder(activity).setCancelable(cancelable);
    }

    public void setTitleText(int resId) {
        builder.setTitle(resId);
    }

    public void setMessage(int resId) {
        builder.setMessage(resId);
    }

    public void setOkText(int resId) {
        okText = resId;
    }

    public void setCancelText(int resId) {
        cancelText = resId;
    }

    public void setConfirmListener(ConfirmDialog.ConfirmListener listener) {
        confirmListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
    }

    public void dismiss() {
        // Before showDialog there is no dialog yet, so dismiss does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showDialog() {
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (confirmListener != null) {
                    confirmListener.onResult(true);
                }
            }
        });
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (confirmListener != null) {
                    confirmListener.onResult(false);
                }
            }
        });
        dialog = builder.show();
    }
}
