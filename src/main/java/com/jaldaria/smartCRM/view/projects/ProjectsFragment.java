/*
 * Hosts the projects section: a radio group switches the inner frame between the project list and
 * the add-project form, and the list is loaded when the view is created.
 */
package com.jaldaria.smartCRM.view.projects;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldaria.smartCRM.R;

public class ProjectsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Static, so setToList works on the last created instance's view; checking the list button
     * through the group loads a new ProjectListFragment via onCheckedChanged.
     */
    private static View view;
    private FragmentTransaction contentFrame;
    private RadioGroup radioGroup;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_projects, container, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.projects_group);
        radioGroup.setOnCheckedChangeListener(this);
        setContentFrame(new ProjectListFragment());

        return view;
    }

    public static void setToList() {
        ((RadioButton) view.findViewById(R.id.projects_list)).setChecked(true);
    }

    /**
     * Each switch commits a new transaction on the activity's fragment manager that replaces the
     * contents of projects_frame, so the list fragment is rebuilt and runs its empty search again
     * each time.
     */
    private void setContentFrame(Fragment fragment) {
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.projects_frame, fragment);
        contentFrame.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the list and add buttons are handled; any other checked id leaves the frame as it
        // is.
        switch (checkedId) {
            case R.id.projects_list: {
                setContentFrame(new ProjectListFragment());
                break;
            }
            case R.id.project_add: {
                setContentFrame(new ProjectAddFragment());
                break;
            }
        }
    }
}
