package com.jaldaria.smartCRM.view.report;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldaria.smartCRM.R;

/**
 * Reports screen with list and add tabs. The chosen child is hosted in tasks_frame.
 */
public class ReportsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private FragmentTransaction contentFrame;
    private RadioGroup radioGroup;
    /**
     * Static so setToList can switch tabs without an instance. It points at the last inflated
     * view.
     */
    private static View view;
    /**
     * 0 means no company. Any positive id opens the add form instead of the list.
     */
    private int companyId = 0;

    public ReportsFragment(){}

    public ReportsFragment(int companyId) { this.companyId = companyId; }

    /**
     * create fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reports, container, false);
        radioGroup = (RadioGroup) view.findViewById(R.id.tasks_group);
        radioGroup.setOnCheckedChangeListener(this);
        // with a company open the add form, otherwise the list of reports
        if (companyId > 0) setContentFrame(new ReportAddFragment());
        else setContentFrame(new ReportListFragment());
        return view;
    }

    /**
     * set content frame
     */
    private void setContentFrame(Fragment fragment) {
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.tasks_frame, fragment);
        contentFrame.commit();
    }

    /**
     * set tab "list" active
     */
    public static void setToList() {
        // set to "list" tab active
        ((RadioButton) view.findViewById(R.id.tasks_list)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // Each check replaces the frame, so setToList also loads a fresh list fragment.
            case R.id.tasks_list:
                // if select tab list will be add list fragment
                setContentFrame(new ReportListFragment());
                break;
            case R.id.task_add:
                // if select tab add, will be add add report fragment
                setContentFrame(new ReportAddFragment());
                break;
        }

    }
}
