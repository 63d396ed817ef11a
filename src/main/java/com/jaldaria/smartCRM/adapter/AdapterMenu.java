/*
 * Feeds the drawer's expandable list from a list of MenuGroup, each holding its MenuItem children.
 * Counts and lookups index straight into that list. Group rows and child rows share one layout and
 * one binding helper, row, which fills in the icon and the name. Ids are plain positions and are
 * reported as unstable, and every child can be selected.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.MenuGroup;
import com.jaldaria.smartCRM.model.MenuItem;

import java.util.ArrayList;

/**
 * Drawer menu adapter: groups and their items, each row with its icon and name.
 */
public class AdapterMenu extends BaseExpandableListAdapter {

    /**
     * Held by reference. Groups the caller adds or removes show only after the adapter is notified
     * of the change.
     */
    private ArrayList<MenuGroup> groups;
    private Context context;

    public AdapterMenu(ArrayList<MenuGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose item list is empty has 0 children; a null item list throws a
        // NullPointerException here.
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public MenuGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public MenuItem getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and are unique only within their level: the first child of every group
        // has id 0. They do not follow an item when the lists change, and hasStableIds returns
        // false to match.
        return groupPosition;
    }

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
        MenuGroup group = getGroup(groupPosition);
        return row(convertView, parent, group.getIcon(), group.getName());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MenuItem item = getChild(groupPosition, childPosition);
        return row(convertView, parent, item.getIcon(), item.getName());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Reuses convertView when the list hands one back, and otherwise inflates adapter_menu. Groups
     * and children use the same layout, so a recycled view of either kind fits. icon must be a
     * drawable resource id, because it goes to setImageResource.
     */
    private View row(View convertView, ViewGroup parent, int icon, String name) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.adapter_menu, parent,
                    false);
        }
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) convertView.findViewById(R.id.name)).setText(name);
        return convertView;
    }
}
