/*
 * A dialog made through create, which sets the ClipboardInfo to show and default DialogParams.
 * createView inflates the layout and puts each found text on its own line. Both buttons route to
 * this dialog's inherited click handling.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hi.security.R;

/**
 * Shows the texts found on the clipboard; the right button cleans them, the left one keeps
 * them.
 */
public class ClipboardDialog extends AbstractDialog {
    private ClipboardInfo info;

    public static ClipboardDialog create(ClipboardInfo info) {
        ClipboardDialog dialog = new ClipboardDialog();
        // info must be set before createView runs, because createView reads info.items without a
        // null check.
        dialog.info = info;
        dialog.setParams(new DialogParams());
        return dialog;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clipboard, null);
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(R.string.clipboard_dialog_title);
        ((TextView) view.findViewById(R.id.tv_dialog_content)).setText(android.text.TextUtils.join("\n", info.items));
        view.findViewById(R.id.btn_dialog_left).setOnClickListener(this);
        view.findViewById(R.id.btn_dialog_right).setOnClickListener(this);
        return view;
    }
}
