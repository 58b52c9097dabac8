/*
 * Builds a single-choice list dialog in code. The constructor lays out a vertical container that
 * holds only the list. setItems and setDefaultValue stage the data, and build binds the adapter,
 * checks the default and routes clicks to onItemSelected. Because items starts as an empty list,
 * calling build before setItems shows nothing. setNegativeButton adds a button below the list each
 * time it is called.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing choices with the current one marked and a cancel button; it may be shown
 * first and filled afterwards (setItems, then build).
 */
public class SpinnerDialog extends Dialog {
    private final LinearLayout content;
    private final ListView listView;
    /**
     * This is a raw list: each entry is displayed through toString and matched against
     * defaultValue with equals, so the default is only found when the list holds equal Strings.
     */
    private List items = new ArrayList();
    private String defaultValue;

    public SpinnerDialog(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        content.addView(listView);
        setContentView(content);
    }

    public void setDefaultValue(String value) {
        defaultValue = value;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void build() {
        // Each call installs a fresh adapter, so calling setItems and then build again replaces
        // the old list.
        listView.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        // indexOf gives -1 when the default is null or not in the list, and then no row is
        // checked.
        int index = items.indexOf(defaultValue);
        if (index >= 0) {
            listView.setItemChecked(index, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is String.valueOf(item), so a null entry arrives as "null".
                onItemSelected(position, String.valueOf(items.get(position)));
            }
        });
    }

    /**
     * Called when the user picks an item; subclasses take the choice.
     */
    protected void onItemSelected(int position, String label) {
        // The base behaviour only closes the dialog. An override that still wants it closed has to
        // call super or dismiss itself.
        dismiss();
    }

    public void setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(SpinnerDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        // Each call adds another button. The listener receives BUTTON_NEGATIVE, but the button
        // does not dismiss the dialog by itself.
        content.addView(button);
    }
}
