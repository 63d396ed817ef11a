package com.jaldaria.smartCRM.view.expenses;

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
 * Hosts the toggle between the request list and the add form. Checking a radio button swaps the
 * fragment shown in R.id.frame.
 */
public class ExpensesRequestsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Static so the static setToList can reach it. It holds whichever view was inflated last.
     */
    private static View view;
    private RadioGroup radioGroup;
    private FragmentTransaction contentFrame;

    public ExpensesRequestsFragment() {
        //Required empty public constructor
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        //set view
        view = inflater.inflate(R.layout.fragment_expenses_requests, container, false);

        //set toggle buttons
        radioGroup = (RadioGroup) view.findViewById(R.id.expenses_requests_group);
        radioGroup.setOnCheckedChangeListener(this);

        //show the list of expenses requests when the fragment is opened, off the back stack, so
        //Back leaves this screen rather than emptying its frame
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, new ExpensesRequestListFragment()).commit();

        return view;
    }

    /**
     * Checking the list button fires onCheckedChanged, which replaces the frame with a new list
     * fragment. Needs onCreateView to have run first so view is set.
     */
    public static void setToList() {
        ((RadioButton)view.findViewById(R.id.expenses_requests_list)).setChecked(true);
    }

    /**
     * Replace fragments in the content frame
     *
     * @param fragment fragment to show
     */
    private void setContentFrame(Fragment fragment) {
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.frame, fragment);
        // Every swap after the first list goes on the back stack, so Back undoes swaps one at a
        // time.
        contentFrame.addToBackStack(null);
        contentFrame.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two buttons are ignored.
        switch (checkedId) {
            case R.id.expenses_requests_list:
                setContentFrame(new ExpensesRequestListFragment());
                break;
            case R.id.expenses_requests_add:
                setContentFrame(new ExpensesRequestAddFragment());
                break;
        }

    }

}
