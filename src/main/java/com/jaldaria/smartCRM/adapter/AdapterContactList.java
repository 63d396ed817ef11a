/*
 * Renders each Contact of the shared list as one row: the first and last names joined by a space,
 * then the email. Rows are inflated once and then reused by the ListView.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Contact;

import java.util.ArrayList;

/**
 * List adapter for contacts, showing each contact's full name and email.
 */
public class AdapterContactList extends GenericListAdapter<Contact> {
    public AdapterContactList(Context context, ArrayList<Contact> contacts) {
        super(context, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing parent with attachToRoot false gives the row its layout params without
            // adding it to the parent, because the ListView adds rows itself.
            convertView = inflater.inflate(R.layout.adapter_contact_list, parent,
                    false);
        }
        // String.format writes the text "null" for a missing name part: firstname "Ann" with a
        // null lastname shows "Ann null".
        Contact contact = objects.get(position);
        ((TextView) convertView.findViewById(R.id.contact_name)).setText(String.format("%s %s", contact.getFirstname(), contact.getLastname()));
        ((TextView) convertView.findViewById(R.id.contact_email)).setText(contact.getEmail());
        return convertView;
    }
}
