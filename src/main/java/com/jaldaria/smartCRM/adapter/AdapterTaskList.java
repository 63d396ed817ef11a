/*
 * List adapter that shows each Report as a task row with its date and time span, its type, and a
 * shortened description with notes.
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

public class AdapterTaskList extends GenericListAdapter<Report> {
    public AdapterTaskList(Context context, ArrayList<Report> tasks) {
        super(context, tasks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.adapter_task_list, parent,
                    false);
        }
        Report task=objects.get(position);
        ((TextView) convertView.findViewById(R.id.date)).setText(String.format("%s %s - %s", task.getDate(), task.getFrom(),task.getTo()));
        ((TextView) convertView.findViewById(R.id.time)).setText(task.getType());

        // Description and notes are joined as description - notes and cut to 50 characters plus
        // three dots. A 60-character text becomes its first 50 characters and the dots, 53 in all,
        // while text of 50 or fewer characters is left whole.
        String s = String.format("%s - %s", task.getDescription(), task.getNotes());
        if(s.length()>50){
            s = s.substring(0, 50) + "...";
        }
        ((TextView) convertView.findViewById(R.id.contact)).setText(s);

        return convertView;
    }
}
