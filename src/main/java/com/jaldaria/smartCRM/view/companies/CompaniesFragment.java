/*
 * Hosts the companies section. A radio group picks which child fills R.id.frame (the list, the map
 * or the add form), and the list is placed there as soon as the view is built. The view is kept
 * static so setToList can select the list button from elsewhere.
 */
package com.jaldaria.smartCRM.view.companies;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldaria.smartCRM.R;

public class CompaniesFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {


    /**
     * Static, so setToList acts on the most recently inflated instance and needs onCreateView to
     * have run first.
     */
    private static View view;
    private FragmentTransaction contentFrame;
    private RadioGroup radioGroup;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_companies, container, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.companies_group);
        radioGroup.setOnCheckedChangeListener(this);

        setContentFrame(new CompaniesListFragment());

        return view;
    }

    private void setContentFrame(Fragment fragment){
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.frame, fragment);
        contentFrame.commit();
    }

    /**
     * Checking the button triggers onCheckedChanged, which puts a fresh list fragment in the
     * frame, unless the button was already checked.
     */
    public static void setToList() {
        RadioButton listRadio = (RadioButton) view.findViewById(R.id.details_list);
        listRadio.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.details_list:
                setContentFrame(new CompaniesListFragment());
                break;

            case R.id.companies_detail:
                setContentFrame(new CompaniesMapFragment());
                break;
            case R.id.companies_add:
                setContentFrame(new CompanyAddFragment());
                break;
        }
    }

}
