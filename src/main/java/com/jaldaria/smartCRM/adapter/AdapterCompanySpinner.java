/*
 * Spinner adapter that shows each Company by name. The closed spinner and its drop-down list both
 * go through one private view method, which reuses a recycled row or inflates adapter_dictable. It
 * then writes the company's name into that row's text view, reading items from the list given to
 * the constructor.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Company;

import java.util.ArrayList;
import java.util.List;

public class AdapterCompanySpinner extends ArrayAdapter<Company> {

    private Context context;
    private ArrayList<Company> companies;

    public AdapterCompanySpinner(Context context, int resource, List<Company> objects) {
        super(context, resource, objects);
        this.context = context;
        // The cast requires callers to pass an ArrayList; any other List type throws
        // ClassCastException here.
        companies = (ArrayList<Company>) objects;

    }

    @Override
    public Company getItem(int position) {
        return companies.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return view(convertView, position, parent);
    }

    // This view starts when we click the spinner.
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return view(convertView, position, parent);
    }

    /**
     * Inflates only when no recycled row is given, so the text must be reset on every call or a
     * reused row would show an earlier company.
     */
    private View view(View row, int position, ViewGroup parent) {
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.adapter_dictable, parent,
                    false);
        }
        // Bind the company name to the row's text view.
        ((TextView) row.findViewById(R.id.dictable))
                .setText(getItem(position).getName());

        return row;
    }

}
