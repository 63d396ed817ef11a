/*
 * Holds the tasks area: a radio group switches an inner frame between TaskListFragment, shown
 * first, and TaskAddFragment, building a new fragment each time. The static view lets setToList
 * check the list button from outside, which fires onCheckedChanged and loads a fresh list.
 */
package com.jaldaria.smartCRM.view.tasks;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldaria.smartCRM.R;

public class TasksFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private static View view;
    private RadioGroup radioGroup;
    private FragmentTransaction contentFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tasks, container, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.tasks_group);
        radioGroup.setOnCheckedChangeListener(this);

        setContentFrame(new TaskListFragment());

        return view;
    }

    public static void setToList() {
        RadioButton taskList = (RadioButton) view.findViewById(R.id.tasks_list);
        taskList.setChecked(true);
    }

    /**
     * Replaces the inner tasks_frame through the activity's fragment manager and commits at once,
     * without the back stack.
     */
    private void setContentFrame(Fragment fragment) {
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.tasks_frame, fragment);
        contentFrame.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id is ignored.
        switch (checkedId) {
            case R.id.tasks_list: {
                setContentFrame(new TaskListFragment());
                break;
            }
            case R.id.task_add: {
                setContentFrame(new TaskAddFragment());
                break;
            }
        }
    }
}
