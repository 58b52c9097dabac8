/*
 * Supplies the rows of the main popup menu from a fixed list built once in the constructor, which
 * holds a single settings entry. Each row is a lone TextView, and getItemId reports the entry's
 * resource id so click handlers can tell the entries apart.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hi.security.R;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {

    private List<MenuItem2> items = new ArrayList<MenuItem2>(10);
    private Context context;

    class MenuItem2 {
        public int id;
        public String title;

        public MenuItem2(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public MainMenuAdapter(Context context) {
        this.context = context;
        loadMenuItems();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the resource id rather than the position, and MainMenuDialog passes it to its
        // click callback as the id.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        ViewHolder holder = null;
        if (convertView == null) {
            // The layout's root must itself be a TextView, since it is cast directly and used as
            // the title.
            result = LayoutInflater.from(context).inflate(R.layout.main_menu_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) result;
            result.setTag(holder);

        } else {
            result = convertView;
            // A recycled row keeps its holder in the tag, so only the text is rebound.
            holder = (ViewHolder) result.getTag();
        }
        holder.title.setText(items.get(position).title);
        return result;
    }

    private void loadMenuItems() {
        int id = R.id.applock_menu_seting;
        items.add(new MenuItem2(id,
                context.getResources().getString(R.string.common_settings)));
    }

    class ViewHolder {
        public TextView title;

        private ViewHolder() {
        }
    }
}
