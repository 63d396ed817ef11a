/*
 * List adapter that shows each Expense as one row with its category name and its amount followed
 * by the currency. getView reuses a recycled row or inflates adapter_expense_list, then fills both
 * text views from the expense at that position in the inherited objects list.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Expense;

import java.util.ArrayList;

public class AdapterExpenseList extends GenericListAdapter<Expense> {
    public AdapterExpenseList(Context context, ArrayList<Expense> expenses) {
        super(context, expenses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.adapter_expense_list, parent,
                    false);
        }
        // Amount and currency are joined by a space, so 12.5 and EUR become 12.5 EUR; the category
        // goes into the view with id contact.
        Expense expense = objects.get(position);
        ((TextView) convertView.findViewById(R.id.contact)).setText(expense.getCategoryName());
        ((TextView) convertView.findViewById(R.id.date)).setText(String.format("%s %s", expense.getAmount(), expense.getCurrency()));
        return convertView;
    }
}
