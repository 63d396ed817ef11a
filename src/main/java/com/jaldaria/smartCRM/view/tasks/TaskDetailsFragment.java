/*
 * Shows one task read-only: onCreateView inflates the layout, initDetails copies each text field
 * of the held Report into its TextView, and the action bar title is set through MainActivity.
 * Tapping the contact name swaps the activity frame to ContactsDetailsFragment for the task's
 * contact id.
 */
package com.jaldaria.smartCRM.view.tasks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Report;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.view.contacts.ContactsDetailsFragment;

public class TaskDetailsFragment extends Fragment {

    private Report task;
    private View view;

    public TaskDetailsFragment(Report task) {
        this.task = task;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_task_details, container, false);
        // Must run after inflation, since initDetails finds every TextView inside view.
        initDetails();
        ((MainActivity) getActivity()).setTitleActionBar(R.string.title_task_details);

        return view;
    }

    /* fill the task details */
    private void initDetails() {
        ((TextView) view.findViewById(R.id.contact)).setText(task.getContact());
        ((TextView) view.findViewById(R.id.contact)).setOnClickListener(new View.OnClickListener() {
            // The contact id is read from the task when the name is tapped and opens that
            // contact's details screen.
            @Override
            public void onClick(View v) {
                // if click contact name open contact details page
                ((MainActivity)getActivity()).setActivityFrame(new ContactsDetailsFragment(task.getContactId()));
            }
        });
        ((TextView) view.findViewById(R.id.author)).setText(task.getAuthor());
        ((TextView) view.findViewById(R.id.description)).setText(task.getDescription());
        ((TextView) view.findViewById(R.id.type)).setText(task.getType());
        ((TextView) view.findViewById(R.id.project)).setText(task.getProject());
        ((TextView) view.findViewById(R.id.date)).setText(task.getDate());
        ((TextView) view.findViewById(R.id.from)).setText(task.getFrom());
        ((TextView) view.findViewById(R.id.to)).setText(task.getTo());
        ((TextView) view.findViewById(R.id.notes)).setText(task.getNotes());
    }
}
