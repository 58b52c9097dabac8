/*
 * Dialog listing recommended apps with a lock toggle on each row, where each item's selected flag
 * is the state shared by rows and buttons. OK locks the selected items and lock-all selects and
 * locks every item. Both close through the overridden dismiss, which posts a SelectionEvent with
 * the selected package names, while cancel closes through the parent dismiss and posts nothing. An
 * optional RecommendSelectionCallback can block OK, skip lock-all when everything is already
 * selected, and veto single row toggles.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.view.GroupSelectBox;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.applock.model.bean.LockerItem;

import java.util.ArrayList;

public class RecommendDialog extends BaseDialog implements View.OnClickListener {
    private LayoutInflater layoutInflater;
    /**
     * The caller's list is used directly, so toggling rows changes the selected flags on the
     * caller's items.
     */
    private ArrayList<LockerItem> lockerItems;
    private RecommendAdapter adapter;
    private RecommendSelectionCallback selectionCallback;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.applock_recommend_ok:
                // With no callback, OK does nothing; with a callback, isSelectionLimited returning
                // true also keeps the dialog open.
                if (selectionCallback != null && !selectionCallback.isSelectionLimited()) {
                    ArrayList<LockerItem> selectedList = new ArrayList<LockerItem>();
                    for (int index = 0; index < lockerItems.size(); index += 1) {
                        if (lockerItems.get(index).selected) {
                            selectedList.add(lockerItems.get(index));
                        }
                    }
                    LockerItem[] lockerItemList = selectedList.toArray(new LockerItem[selectedList.size()]);
                    AppLockState.getInstance().lockItems(lockerItemList);
                    dismiss();
                }
                break;
            case R.id.applock_recommend_cancel:
                // The parent dismiss skips the SelectionEvent.
                super.dismiss();
                break;
            case R.id.applock_recommend_onekey:
                lockAll();
                break;
            default:
                break;
        }
    }

    /**
     * Runs for OK and lock-all, so subscribers get the locked package names; cancel closes
     * without it.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        ArrayList<String> packages = new ArrayList<String>();

        for (int index = 0; index < lockerItems.size(); index += 1) {
            if (lockerItems.get(index).selected) {
                packages.add(lockerItems.get(index).packageName);
            }
        }

        SecurityApplication.getEventBus().post(new SelectionEvent(packages));
    }

    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public RecommendDialog(Activity activity, ArrayList<LockerItem> lockerItems, RecommendSelectionCallback selectionCallback) {
        super(activity);
        this.layoutInflater = LayoutInflater.from(activity);
        this.lockerItems = lockerItems;
        this.selectionCallback = selectionCallback;
        setContentView(R.layout.applock_recommend_dialog);
        adapter = new RecommendAdapter();
        // The back-reference is set before the list view gets the adapter, since every adapter
        // call reads the items through it.
        adapter.dialog = this;
        ((ListView) findViewById(R.id.applock_recommend_list)).setAdapter(adapter);
        findViewById(R.id.applock_recommend_ok).setOnClickListener(this);
        findViewById(R.id.applock_recommend_cancel).setOnClickListener(this);
        findViewById(R.id.applock_recommend_onekey).setOnClickListener(this);
    }

    public void lockAll() {
        // With a callback, nothing happens once isAllSelected returns true. Otherwise both
        // branches select every item, lock them all, refresh the rows and dismiss with the event.
        if (selectionCallback != null) {
            if (!selectionCallback.isAllSelected()) {
                for (int index = 0; index < lockerItems.size(); index += 1) {
                    lockerItems.get(index).selected = true;
                }
                LockerItem[] lockerItemList = lockerItems.toArray(new LockerItem[lockerItems.size()]);
                AppLockState.getInstance().lockItems(lockerItemList);
                adapter.notifyDataSetChanged();
                dismiss();
            }
        } else {
            for (int index = 0; index < lockerItems.size(); index += 1) {
                lockerItems.get(index).selected = true;
            }
            LockerItem[] lockerItemList = lockerItems.toArray(new LockerItem[lockerItems.size()]);
            AppLockState.getInstance().lockItems(lockerItemList);
            adapter.notifyDataSetChanged();
            dismiss();
        }
    }

    class RecommendAdapter extends BaseAdapter {

        /**
         * Null until the dialog constructor assigns it.
         */
        RecommendDialog dialog;

        @Override
        public int getCount() {
            return dialog.lockerItems.size();
        }

        @Override
        public Object getItem(final int position) {
            return dialog.lockerItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                // ItemHolder is an inner class of the dialog, so it is created through the dialog
                // instance.
                final ItemHolder newHolder = dialog.new ItemHolder();
                convertView = dialog.layoutInflater.inflate(R.layout.applock_recommend_listview_item, null, false);
                newHolder.icon = (ImageView) convertView.findViewById(R.id.applock_recommend_item_icon);
                newHolder.title = (TextView) convertView.findViewById(R.id.applock_recommend_item_title);
                newHolder.selectBox = (GroupSelectBox) convertView.findViewById(R.id.applock_recommend_item_state);
                newHolder.selectBox.setImageSource(R.drawable.applock_unlock,
                        R.drawable.applock_unlock,
                        R.drawable.applock_lock);
                newHolder.item = dialog.lockerItems.get(position);
                newHolder.divider = convertView.findViewById(R.id.applock_recommend_item_devider);
                // The listener closes over newHolder, whose item is rebound on reuse, so a click
                // toggles the row's current item. The callback receives that item's list index,
                // and a true result from interceptItemClick suppresses the toggle.
                newHolder.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (dialog.selectionCallback != null) {
                            if (!dialog.selectionCallback.interceptItemClick(dialog.lockerItems.indexOf(newHolder.item), newHolder.item)) {
                                if (newHolder.selectBox.getState() == GroupSelectBox.SelectState.ALL_SELECTED) {
                                    newHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
                                    newHolder.item.selected = false;
                                } else {
                                    newHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
                                    newHolder.item.selected = true;
                                }
                            }
                        } else if (newHolder.selectBox.getState() == GroupSelectBox.SelectState.ALL_SELECTED) {
                            newHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
                            newHolder.item.selected = false;
                        } else {
                            newHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
                            newHolder.item.selected = true;
                        }
                    }
                };
                newHolder.selectBox.setOnClickListener(newHolder.clickListener);

                convertView.setTag(newHolder);
                holder = newHolder;
            } else {
                holder = (ItemHolder) convertView.getTag();
                // Reused rows keep their listener; only the item is rebound.
                holder.item = dialog.lockerItems.get(position);
            }

            EventBusRegistry.getInstance().loadIcon(holder.item.packageName, holder.icon);
            holder.title.setText(holder.item.getLabel());

            // State is set again from selected on every bind, so a recycled row does not show
            // another item's state.
            if (holder.item.selected) {
                holder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
            } else {
                holder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
            }

            // The divider is hidden under the last row only.
            if (position == dialog.lockerItems.size() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

    }

    class ItemHolder {
        public ImageView icon;
        public TextView title;
        public GroupSelectBox selectBox;
        public View divider;
        public LockerItem item;
        private View.OnClickListener clickListener;
    }
}
