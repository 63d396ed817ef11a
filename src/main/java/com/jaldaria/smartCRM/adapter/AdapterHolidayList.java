/*
 * List adapter that shows each Holiday as its date range and type name, reusing a recycled row or
 * inflating adapter_holiday_list.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Holiday;

import java.util.ArrayList;

public class AdapterHolidayList extends GenericListAdapter<Holiday> {
    public AdapterHolidayList(Context context, ArrayList<Holiday> holidays) {
        super(context, holidays);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.adapter_holiday_list, parent,
                    false);
        }

        // The range is written as start - end, so a start of A and an end of B become A - B; the
        // type name goes into the view with id type.
        Holiday holiday = objects.get(position);
        ((TextView) convertView.findViewById(R.id.date)).setText(String.format("%s - %s", holiday.getStart(), holiday.getEnd()));
        ((TextView) convertView.findViewById(R.id.type)).setText(holiday.getTypeName());
        return convertView;
    }
}
