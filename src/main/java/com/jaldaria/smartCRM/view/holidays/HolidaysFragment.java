/*
 * Hosts a two-choice radio group that swaps a child fragment into the holidays frame. The list is
 * shown on creation and whenever the list button is checked, and the add form is shown when the
 * add button is checked. The inflated root is kept in a static field so that setToList can be
 * called without an instance. Checking the list button there fires onCheckedChanged, which puts
 * the list back.
 */
package com.jaldaria.smartCRM.view.holidays;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldaria.smartCRM.R;

public class HolidaysFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Static and overwritten by each onCreateView, so setToList acts on the most recently inflated
     * layout and needs onCreateView to have run first.
     */
    private static View view;
    private RadioGroup radioGroup;
    private FragmentTransaction contentFrame;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_holidays, container, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.holidays_group);
        radioGroup.setOnCheckedChangeListener(this);

        setContentFrame(new HolidayListFragment());

        return view;
    }

    public static void setToList() {
        ((RadioButton) view.findViewById(R.id.holidays_list)).setChecked(true);
    }

    private void setContentFrame(Fragment fr) {
        // Uses the activity's fragment manager, so the fragment must be attached. Each call starts
        // and commits its own transaction.
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.holidays_frame, fr);
        contentFrame.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.holidays_list:
                setContentFrame(new HolidayListFragment());
                break;
            case R.id.holiday_add:
                setContentFrame(new HolidayAddFragment());
                break;
        }

    }
}
