/*
 * Shows one holiday read-only: each field of the Holiday given to the constructor is copied into
 * the inflated layout when the view is created.
 */
package com.jaldaria.smartCRM.view.holidays;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Holiday;
import com.jaldaria.smartCRM.view.MainActivity;

public class HolidayDetailsFragment extends Fragment {

    private Holiday holiday;
    private View view;

    /**
     * The holiday must be non-null, since initDetails reads its fields when the view is built.
     */
    public HolidayDetailsFragment(Holiday holiday) {
        this.holiday = holiday;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_holiday_details, container, false);

        initDetails(view);

        //Title
        ((MainActivity)getActivity()).setTitleActionBar(R.string.title_holiday_details);
        return view;
    }

    /**
     * The morning and afternoon boxes are ticked only when the stored value is exactly True, so
     * False or any other text leaves them clear; both values must be non-null.
     */
    private void initDetails(View view) {
        ((TextView)view.findViewById(R.id.from)).setText(holiday.getStart());
        ((TextView)view.findViewById(R.id.to)).setText(holiday.getEnd());
        ((TextView)view.findViewById(R.id.notes)).setText(holiday.getDetails());
        ((TextView)view.findViewById(R.id.type)).setText(holiday.getTypeName());
        ((CheckBox)view.findViewById(R.id.morning)).setChecked(holiday.getMorning().equals("True"));
        ((CheckBox)view.findViewById(R.id.afternoon)).setChecked(holiday.getAfternoon().equals("True"));
    }
}
