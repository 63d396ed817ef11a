/*
 * List adapter that shows one row per Report using the task list row layout, reusing a recycled
 * row or inflating a new one.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Report;

import java.util.ArrayList;

public class AdapterReportList extends GenericListAdapter<Report> {
    public AdapterReportList(Context context, ArrayList<Report> reports) {
        super(context, reports);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.adapter_task_list, parent,
                    false);
        }
        // Fields go to views as follows: the contact into view id contact, the author into view id
        // date, and the report date into view id time.
        Report report=objects.get(position);
        ((TextView) convertView.findViewById(R.id.contact)).setText(report.getContact());
        ((TextView) convertView.findViewById(R.id.date)).setText(report.getAuthor());
        ((TextView) convertView.findViewById(R.id.time)).setText(report.getDate());
        return convertView;
    }
}
