/*
 * A text view that acts as a drop-down. setOptions stores the labels and the matching values and
 * selects the first pair. A click opens an OptionDialog with the current label preselected. The
 * static helpers let the dialog's listener classes read the values and dialog and write back the
 * chosen label and value.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CancelClickListener;
import unnamed.DismissListener;
import unnamed.OptionDialog;
import unnamed.ResourceLoader;
import unnamed.SpinnerDialog;

public class FeedbackSpinner extends TextView implements OnClickListener {
	private String[] values;
	private SpinnerDialog dialog;
	private List items;
	private String selectedLabel;
	private String selectedValue;
	private Context context;
	
	public static String setSelectedLabel(FeedbackSpinner spinner, String label) {
		spinner.selectedLabel = label;
		return label;
	}
	
	public static String[] getValues(FeedbackSpinner spinner) {
		return spinner.values;
	}
	
	public static SpinnerDialog getDialog(FeedbackSpinner spinner) {
		return spinner.dialog;
	}
	
	public static String setSelectedValue(FeedbackSpinner spinner, String value) {
		spinner.selectedValue = value;
		return value;
	}
	
	public FeedbackSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		items = new ArrayList();
		setOnClickListener(this);
	}
	
	/**
	 * Labels and values are parallel arrays, and values needs at least one element. A null or
	 * empty labels array is ignored and the previous options stay.
	 */
	public final void setOptions(String[] labels, String[] values) {
		if (labels != null && labels.length > 0) {
			items.clear();
			for (String item : labels) {
				items.add(item);
			}
			this.values = values;
			selectedLabel = labels[0];
			selectedValue = values[0];
			this.setText(selectedLabel);
		}
	}
	
	public final void setContext(Context context) {
		this.context = context;
	}
	
	public final String getSelectedValue() {
		return selectedValue;
	}

	@Override
	public void onClick(View self) {
		// A new dialog is built on every click. It uses the context from setContext rather than
		// the view's own, so that must be set first.
		dialog = new OptionDialog(this, context);
		dialog.show();
		dialog.setDefaultValue(selectedLabel);
		dialog.setTitle(ResourceLoader.getString("feedback_problem_module"));
		dialog.setItems(items);
		dialog.build();
		dialog.setNegativeButton(ResourceLoader.getString("cancel"), new CancelClickListener(this));
		dialog.setOnDismissListener(new DismissListener(this));
	}

}
