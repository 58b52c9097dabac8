/*
 * Builds a popup with one text item from R.layout.popup_item and shows it as a dropdown below an
 * anchor view. The constructor sets the item text and creates a focusable window that reacts to
 * outside touches. setItemClickListener wraps the caller's listener so that the window is
 * dismissed before that listener runs.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hi.security.R;

/**
 * A one-item popup menu shown under its anchor.
 */
public class BasePopup {
    private PopupWindow window;
    private TextView item;

    public BasePopup(Context context, int textRes) {
        item = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_item, null);
        item.setText(textRes);
        // The final true makes the window focusable, so it takes key events such as back while it
        // is shown.
        window = new PopupWindow(item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
    }

    /**
     * The popup closes before the listener runs.
     */
    public void setItemClickListener(final View.OnClickListener listener) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means a listener that opens another window or screen never
                // finds this popup still on top.
                window.dismiss();
                listener.onClick(v);
            }
        });
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
