/*
 * Adapts a list of BaseListAdapter groups to an ExpandableListView: each group is one list
 * adapter, and its items are the children. Counts and data are read straight from the groups list,
 * while getGroupView and getChildView forward unchanged to the subclass's createGroupView and
 * createChildView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * An expandable list over groups of items; subclasses build the rows.
 */
public abstract class ExpandableGroupAdapter<G extends BaseListAdapter<?>> extends BaseExpandableListAdapter {
    /**
     * The list is stored as passed, not copied; after it or a group's items change,
     * notifyDataSetChanged must be called for the list to redraw.
     */
    protected List<G> groups;
    protected LayoutInflater inflater;

    public ExpandableGroupAdapter(List<G> groups, Context context) {
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
    }

    public G getGroupAt(int groupPosition) {
        return groups.get(groupPosition);
    }

    public abstract View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    public abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItemCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItemAt(childPosition);
    }

    /**
     * Ids are positions, so they change when groups move; hasStableIds returns false to match.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids are unique only within one group: child 0 of every group gets id 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return createGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
