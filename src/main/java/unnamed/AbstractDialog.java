/*
 * Base for dialogs whose subclasses supply the content view: show wraps that view in an Android
 * Dialog sized to 90% of the screen width, and onClick dismisses it and reports the pressed button
 * and the DialogParams tag to an optional ClickListener. setParams must be called before show,
 * because building the dialog reads params.cancelable.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.hi.security.R;

public abstract class AbstractDialog implements View.OnClickListener {

    protected Context context;
    protected Dialog dialog;

    protected DialogParams params;
    protected ClickListener callback;

    public void show(Context context) {
        this.context = context;
        dialog = createDialog();
        dialog.show();
    }

    private Dialog createDialog() {
        View view = createView();

        final Dialog dialog = new Dialog(context, R.style.CommonDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(params.cancelable);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow()
                .getAttributes());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is 90% of the display width in pixels, truncated: a 1080-pixel-wide screen gives
        // 972.
        lp.width = (int) (dm.widthPixels * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow()
                .setAttributes(lp);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (callback != null) {
            // -2 is reported for every clicked view except btn_dialog_right, which reports -1; the
            // dialog is dismissed even when no callback is set.
            int which = -2;
            if (v.getId() == R.id.btn_dialog_right) {
                which = -1;
            }

            callback.onButtonClick(this, which, params.tag);
        }
    }

    public void setParams(DialogParams params) {
        if (params == null) {
            throw new IllegalArgumentException("DialogParams is NULL!");
        }
        this.params = params;
    }

    public void setCallback(ClickListener callback) {
        this.callback = callback;
    }

    protected abstract View createView();

    public static interface ClickListener {
        void onButtonClick(AbstractDialog dialog, int btnType, String tag);
    }

    public static class DialogParams {
        public boolean cancelable = true;
        public String tag;

    }
}
