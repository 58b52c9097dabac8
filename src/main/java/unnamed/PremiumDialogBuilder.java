/*
 * Builds a one-off dialog from the dialog_premium layout. The constructor inflates the layout,
 * drops the window title and wires the ok and cancel buttons. The setters fill in text, colours,
 * images and a minimum height, and show() applies that height and opens the dialog. Both buttons
 * go through answer, which closes the dialog and then reports true or false to the inherited
 * callback if one is set. Each setter finds its view by id under root, so they can be called in
 * any order before show().
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;

/**
 * The premium screens' dialog: a coloured top with an icon, a title, a message and one or two
 * buttons.
 */
public class PremiumDialogBuilder extends DialogBuilder {
    private final Dialog dialog;
    private final View root;
    /**
     * Minimum height in pixels for the content root. It is read only in show(), so the last value
     * set before then wins; left at 0 it sets no minimum.
     */
    private int height;

    public PremiumDialogBuilder(Activity activity, boolean cancelable) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        // Inflated with no parent, so the layout_ attributes on the layout's root element are not
        // applied.
        root = activity.getLayoutInflater().inflate(R.layout.dialog_premium, null);
        dialog.setContentView(root);
        root.findViewById(R.id.premium_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        root.findViewById(R.id.premium_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    private void answer(boolean confirmed) {
        // The dialog is closed before the callback runs. With no callback set, a button press only
        // closes it.
        dialog.dismiss();
        if (callback != null) {
            callback.onResult(confirmed);
        }
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTitle(int resId) {
        ((TextView) root.findViewById(R.id.premium_dialog_title)).setText(resId);
    }

    public void setMessage(int resId) {
        ((TextView) root.findViewById(R.id.premium_dialog_message)).setText(resId);
    }

    public void setTopBackground(int resId) {
        root.findViewById(R.id.premium_dialog_top).setBackgroundResource(resId);
    }

    public void setIcon(int resId) {
        ((ImageView) root.findViewById(R.id.premium_dialog_icon)).setImageResource(resId);
    }

    public void setTitleColor(int colorRes) {
        TextView title = (TextView) root.findViewById(R.id.premium_dialog_title);
        // Resources.getColor resolves a colour resource id, so colorRes must be an R.color id, not
        // an ARGB value.
        title.setTextColor(title.getResources().getColor(colorRes));
    }

    /** Only the positive button is shown. */
    public void setSingleButton() {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        root.findViewById(R.id.premium_dialog_cancel).setVisibility(View.GONE);
    }

    public void setPositiveText(int resId) {
        ((TextView) root.findViewById(R.id.premium_dialog_ok)).setText(resId);
    }

    @Override
    public void show() {
        root.setMinimumHeight(height);
        dialog.show();
    }
}
