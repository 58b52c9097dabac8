/*
 * Popup menu dialog anchored top right below the title bar that lists MainMenuAdapter's rows as
 * children of a LinearLayout. Rows are built once in the constructor; showMenu rebinds them and
 * sizes the window in two passes: all wrap content first, then a one-shot pre-draw listener caps
 * the width at main_menu_width and stretches each row to fill it. Clicks go to one settable
 * ItemClickCallback with the row view, its index and the adapter's item id.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.hi.security.R;

public class MainMenuDialog extends BaseDialog {

    private ItemClickCallback listener;

    private MainMenuAdapter adapter;
    private LinearLayout listContainer;
    private int menuWidth;
    /**
     * Removes itself first so it runs once per showMenu; with rows wrapping, the container is as
     * wide as the widest row, and the window takes the smaller of that and the limit, for example
     * rows of 180px against a 240px limit give 180px.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            listContainer.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            int mw = Math.min(listContainer.getWidth(), menuWidth);
            setWindowSize(mw, ViewGroup.LayoutParams.WRAP_CONTENT);
            setItemWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            return true;
        }
    };

    public MainMenuDialog(Activity activity) {
        super(activity, R.style.main_menu_dialog_theme, true);
        listContainer = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.main_menu_list, null, false);
        setContentView(listContainer);

        adapter = new MainMenuAdapter(context);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Rows are inflated once here with no recycled view; refreshItems later passes the
            // same views back for rebinding.
            final View item = adapter.getView(i, null, listContainer);
            listContainer.addView(item);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until a callback is set.
                    if (listener != null) {
                        listener.onItemClick(item, index, adapter.getItemId(index));
                    }
                }
            });
        }
        menuWidth = context.getResources().getDimensionPixelSize(R.dimen.main_menu_width);
    }

    public void showMenu() {
        // Fires on the next pre-draw, after the wrap-content sizes set below have been measured.
        listContainer.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        setItemWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        refreshItems();
        setWindowSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setWindowPosition(context.getResources().getDimensionPixelOffset(R.dimen.main_menu_offset_x),
                context.getResources().getDimensionPixelOffset(R.dimen.common_title_height),
                Gravity.TOP|Gravity.RIGHT);
        show();
    }

    public void setOnItemClickListener(ItemClickCallback listener) {
        this.listener = listener;
    }

    /**
     * Rebinds each existing child in place through the adapter; child i must belong to item i.
     */
    private void refreshItems() {
        int count = adapter.getCount();
        for (int i=0; i<count; i++) {
            View oldView = listContainer.getChildAt(i);
            adapter.getView(i, oldView, listContainer);
        }
    }

    /**
     * The container must hold exactly the adapter's rows, in order, each with non-null layout
     * params.
     */
    private void setItemWidth(int width) {
        int count = adapter.getCount();
        for (int i=0; i<count; i++) {
            View item = listContainer.getChildAt(i);
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            lp.width = width;
            item.setLayoutParams(lp);
        }
    }
}
