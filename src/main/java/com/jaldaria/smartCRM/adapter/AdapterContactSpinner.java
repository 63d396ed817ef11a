/*
 * Spinner adapter that shows each Contact as first name and last name. Both the closed spinner and
 * the drop-down rows come from one private view method that reuses or inflates adapter_dictable.
 * The simple_spinner_item layout given to the base constructor is not used by these overridden
 * views.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class AdapterContactSpinner extends ArrayAdapter<Contact> {

    private Context context;
    private ArrayList<Contact> contacts;

    public AdapterContactSpinner(Context context, List<Contact> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        this.context = context;
        // Callers must pass an ArrayList, otherwise this cast throws ClassCastException.
        contacts = (ArrayList<Contact>) objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return view(convertView, parent, position);
    }

    // This view starts when we click the spinner.
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return view(convertView, parent, position);
    }

    /**
     * Reuses a recycled row when one is given and otherwise inflates a new one. The name is set on
     * every call, so Ana and Diaz become Ana Diaz, and a null part is printed as the word null by
     * String.format.
     */
    private View view(View row, ViewGroup parent, int position) {
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.adapter_dictable, parent,
                    false);
        }
        // Bind the contact's full name to the row's text view.
        ((TextView) row.findViewById(R.id.dictable))
                .setText(String.format("%s %s", getItem(position).getFirstname(), getItem(position).getLastname()));

        return row;
    }

    @Override
    public Contact getItem(int position) {
        return contacts.get(position);
    }


}
