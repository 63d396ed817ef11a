/*
 * Spinner adapter that shows each Dictable by its value, for both the closed spinner and the
 * drop-down. One private view method serves both, reusing a recycled row or inflating
 * adapter_dictable. getItem reads from the list handed to the constructor, so the shown items
 * follow that list.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Dictable;

import java.util.ArrayList;
import java.util.List;

public class AdapterDictableSpinner extends ArrayAdapter<Dictable> {

    private Context context;
    private ArrayList<Dictable> dictables;

    public AdapterDictableSpinner(Context context, List<Dictable> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        this.context = context;
        // Requires an ArrayList argument; another List implementation fails this cast with
        // ClassCastException.
        dictables = (ArrayList<Dictable>) objects;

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
     * Inflation is skipped for recycled rows, so the value text is rewritten on every call to
     * avoid showing a previous item.
     */
    private View view(View row, ViewGroup parent, int position) {
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.adapter_dictable, parent,
                    false);
        }
        // Bind the dictionary value to the row's text view.
        ((TextView) row.findViewById(R.id.dictable))
                .setText(getItem(position).getValue());

        return row;
    }

    @Override
    public Dictable getItem(int position) {
        return dictables.get(position);
    }


}
