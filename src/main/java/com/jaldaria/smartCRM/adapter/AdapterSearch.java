/*
 * Renders each Search result as a single text, its value, in the contact TextView of the
 * adapter_expense_list layout. The other views of that layout keep what inflation gave them.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Search;

import java.util.ArrayList;

/**
 * List adapter for search results, showing each match's label.
 */
public class AdapterSearch extends GenericListAdapter<Search> {
    public AdapterSearch(Context context, ArrayList<Search> search) {
        super(context, search);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated. A recycled row gets its text overwritten, so it never shows
        // the previous match.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.adapter_expense_list, parent,
                    false);
        }
        ((TextView) convertView.findViewById(R.id.contact)).setText(objects.get(position).getValue());
        return convertView;
    }
}
