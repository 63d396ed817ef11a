/*
 * Shows one Report, passed to the constructor, in read-only text views for contact, author, type,
 * project, date and notes. Tapping the contact opens ContactsDetailsFragment for that report's
 * contact id through MainActivity.setActivityFrame.
 */
package com.jaldaria.smartCRM.view.report;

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

public class ReportDetailsFragment extends Fragment {

    private Report report;
    private View view;

    /**
     * The report must be given here, because initDetails reads it when the view is created.
     */
    public ReportDetailsFragment(Report report) {
        this.report = report;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_details, container, false);

        initDetails();
        ((MainActivity)getActivity()).setTitleActionBar(R.string.title_report_details);
        return view;
    }

    /**
     * Needs view to be inflated first, so it runs after inflate in onCreateView. The contact
     * listener reads report.getContactId() at tap time.
     */
    private void initDetails() {
        ((TextView)view.findViewById(R.id.contact)).setText(report.getContact());
        ((TextView)view.findViewById(R.id.contact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setActivityFrame(new ContactsDetailsFragment(report.getContactId()));
            }
        });
        ((TextView)view.findViewById(R.id.author)).setText(report.getAuthor());
        ((TextView)view.findViewById(R.id.type)).setText(report.getType());
        ((TextView)view.findViewById(R.id.project)).setText(report.getProject());
        ((TextView)view.findViewById(R.id.date)).setText(report.getDate());
        ((TextView)view.findViewById(R.id.notes)).setText(report.getNotes());
    }
}
