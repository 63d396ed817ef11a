/*
 * Renders each Company of the shared list as one row of the contact row layout, so the views with
 * ids contact_name and contact_email hold the company's name and city. GenericListAdapter supplies
 * the list, the context and the count.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Company;

import java.util.ArrayList;

/**
 * List adapter for companies, showing each company's name and city.
 */
public class AdapterCompanyList extends GenericListAdapter<Company> {
    public AdapterCompanyList(Context context, ArrayList<Company> companies) {
        super(context, companies);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated; a recycled row already has the layout. Both texts are
        // overwritten below either way, so a reused row never shows the previous company.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.adapter_contact_list, parent,
                    false);
        }
        Company company = objects.get(position);
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(company.getName());
        ((TextView) convertView.findViewById(R.id.contact_email)).setText(company.getCity());
        return convertView;
    }
}
