/*
 * List adapter for expense requests that shows each request's amount and date and colours the row
 * by its status. It reuses the contact list row layout, writing the amount into the contact_name
 * view and the date into contact_email.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.ExpensesRequest;

import java.util.ArrayList;

public class AdapterExpensesRequestList extends GenericListAdapter<ExpensesRequest> {
    public AdapterExpensesRequestList(Context context, ArrayList<ExpensesRequest> requests) {
        super(context, requests);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.adapter_contact_list, parent,
                    false);
        }
        ExpensesRequest request = objects.get(position);
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(String.valueOf(request.getAmount()));
        ((TextView) convertView.findViewById(R.id.contact_email)).setText(request.getDate());

        // Status strings are compared exactly and are case-sensitive. A sent value of False gives
        // yellow; otherwise a valid value of True gives green and any other valid value gives red.
        // Every branch sets a colour, so a recycled row never keeps its old background. A null
        // sent or valid value throws NullPointerException.
        if (request.getSent().equals("False")) {
            convertView.setBackgroundColor(ContextCompat.getColor(convertView.getContext(), R.color.yellow));
        } else {
            if (request.getValid().equals("True")) {
                convertView.setBackgroundColor(ContextCompat.getColor(convertView.getContext(), R.color.green));
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(convertView.getContext(), R.color.red));
            }
        }

        return convertView;
    }
}
