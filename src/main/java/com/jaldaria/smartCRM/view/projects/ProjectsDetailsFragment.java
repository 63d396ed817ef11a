/*
 * Shows one project under a radio group whose buttons swap an inner frame between the project's
 * details and its edit form, or leave for the projects screen. The details view is loaded when the
 * view is created.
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
import com.jaldaria.smartCRM.model.Project;
import com.jaldaria.smartCRM.view.MainActivity;

public class ProjectsDetailsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Static, so setToDetails acts on the view of the most recently created instance.
     */
    private static View view;
    private FragmentTransaction contentFrame;
    private RadioGroup radioGroup;

    private Project project;

    public ProjectsDetailsFragment(Project project){
        this.project = project;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_projects_details, container, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.project_detail_group);
        radioGroup.setOnCheckedChangeListener(this);
        setContentFrame(new ProjectDetailsFragment(project));

        return view;
    }

    /**
     * Checking the details button through the radio group fires onCheckedChanged, which loads a
     * fresh ProjectDetailsFragment; if that button is already checked, nothing happens.
     */
    public static void setToDetails() {
        ((RadioButton) view.findViewById(R.id.project_detail_detail)).setChecked(true);
    }

    /**
     * Uses the activity's fragment manager, not a child manager, to replace whatever is in the
     * project_detail_frame container.
     */
    private void setContentFrame(Fragment fragment) {
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.project_detail_frame, fragment);
        contentFrame.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.project_detail_list: {
                ((MainActivity) getActivity()).setActivityFrame(new ProjectsFragment());
                break;
            }
            case R.id.project_detail_detail: {
                setContentFrame(new ProjectDetailsFragment(project));
                break;
            }
            case R.id.project_detail_edit: {
                setContentFrame(new ProjectEditFragment(project));
                break;
            }
        }
    }
}
