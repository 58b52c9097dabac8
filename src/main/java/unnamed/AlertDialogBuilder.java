/*
 * Inflates its layout in the constructor and keeps the six text views, so the setters can be
 * called before or after the dialog is shown. The buttonClicked flag separates a button tap from
 * any other dismissal: onClick sets it before dismissing, so the dismiss listener skips onClose,
 * while any other dismissal leaves it false and the listener gets onClose. A button choice is
 * reported twice, first through the base class's notifyResult and then to the optional
 * UpdateDialogCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hi.security.R;

/**
 * The app's alert: a title, one or two messages, a notice and confirm/cancel buttons. A tap on a
 * button closes it and reports the choice; closing it otherwise reports onClose to the button
 * listener.
 */
public class AlertDialogBuilder extends ConfirmDialog implements View.OnClickListener {
    private final View content;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView secondMessageView;
    private final TextView noticeView;
    private final TextView confirmButton;
    private final TextView cancelButton;
    private UpdateDialogCallback buttonListener;
    /**
     * Set only by onClick and never cleared.
     */
    private boolean buttonClicked;

    public AlertDialogBuilder(Activity activity) {
        this(activity, true);
    }

    public AlertDialogBuilder(Activity activity, boolean cancelable) {
        super(activity, cancelable);
        content = activity.getLayoutInflater().inflate(R.layout.dialog_alert, null, false);
        setContentView(content);
        titleView = ViewFinder.find(content, R.id.dialog_title);
        messageView = ViewFinder.find(content, R.id.dialog_message);
        secondMessageView = ViewFinder.find(content, R.id.dialog_second_message);
        noticeView = ViewFinder.find(content, R.id.dialog_notice);
        confirmButton = ViewFinder.find(content, R.id.dialog_confirm);
        cancelButton = ViewFinder.find(content, R.id.dialog_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // This runs for every dismissal, including the one onClick causes, which is why the flag
        // is checked.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!buttonClicked && buttonListener != null) {
                    buttonListener.onClose();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Set before dismiss, so the dismiss listener sees the tap whenever it runs and does not
        // also report onClose.
        buttonClicked = true;
        dismiss();
        // Only the two buttons use this listener, so any view other than confirm is the cancel
        // button and gives false.
        boolean ok = v == confirmButton;
        notifyResult(ok);
        if (buttonListener != null) {
            if (ok) {
                buttonListener.onPositiveClick();
            } else {
                buttonListener.onNegativeClick();
            }
        }
    }

    public void setButtonListener(UpdateDialogCallback listener) {
        buttonListener = listener;
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setFirstMessage(int resId) {
        messageView.setText(resId);
    }

    public void setFirstMessage(CharSequence text) {
        messageView.setText(text);
    }

    public void setSecondMessage(int resId) {
        secondMessageView.setText(resId);
        // Setting the text does not change visibility, so the view is made visible here as well.
        secondMessageView.setVisibility(View.VISIBLE);
    }

    public void setNoticeText(int resId) {
        noticeView.setText(resId);
        // Made visible for the same reason as the second message.
        noticeView.setVisibility(View.VISIBLE);
    }

    public void setContentColor(int color) {
        messageView.setTextColor(color);
        secondMessageView.setTextColor(color);
    }

    public void setConfirmText(int resId) {
        confirmButton.setText(resId);
    }

    public void setConfirmText(CharSequence text) {
        confirmButton.setText(text);
    }

    public void setConfirmColor(int color) {
        confirmButton.setTextColor(color);
    }

    public void setCancelText(int resId) {
        cancelButton.setText(resId);
    }

    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
    }

    public void hideNegativeButton() {
        // GONE also frees the button's space in the layout.
        cancelButton.setVisibility(View.GONE);
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // The content's params are changed only when it has them, and the window width is set
        // either way, with its height wrapping the content.
        if (params != null) {
            params.width = width;
        }
        setWindowSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setContentHeight(int height) {
        // The first message gets half the given height as its minimum, so 200 gives it 100.
        messageView.setMinHeight(height / 2);
    }
}
