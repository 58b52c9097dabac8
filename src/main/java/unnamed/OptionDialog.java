/*
 * Extends SpinnerDialog so that picking an entry updates its FeedbackSpinner before the base
 * dialog's own handling runs.
 */
package unnamed;

import android.content.Context;

import com.sytadex.go.feedback.widget.FeedbackSpinner;

/**
 * The choice dialog of a FeedbackSpinner: a pick becomes the spinner's label and value.
 */
public class OptionDialog extends SpinnerDialog {
    private final FeedbackSpinner spinner;

    public OptionDialog(FeedbackSpinner spinner, Context context) {
        super(context);
        this.spinner = spinner;
    }

    @Override
    protected void onItemSelected(int position, String label) {
        spinner.setText(FeedbackSpinner.setSelectedLabel(spinner, label));
        String[] values = FeedbackSpinner.getValues(spinner);
        // The value array may be absent or shorter than the labels. In that case only the label
        // changes, and the spinner's stored value stays as it was.
        if (values != null && position < values.length) {
            FeedbackSpinner.setSelectedValue(spinner, values[position]);
        }
        super.onItemSelected(position, label);
    }
}
