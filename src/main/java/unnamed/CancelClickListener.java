package unnamed;

import android.content.DialogInterface;

import com.sytadex.go.feedback.widget.FeedbackSpinner;

/**
 * The cancel button of a FeedbackSpinner's dialog: closes it and keeps the choice.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    private final FeedbackSpinner spinner;

    public CancelClickListener(FeedbackSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FeedbackSpinner.getDialog(spinner).dismiss();
    }
}
