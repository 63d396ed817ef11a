/*
 * Contacts section container: a list/add radio group swaps the child fragment in contacts_frame. A
 * positive company id from the two-argument constructor opens ContactAddFragment for that company
 * first; otherwise the list opens. The inflated view is static, so setToList can switch back to
 * the list tab from elsewhere.
 */
package com.jaldaria.smartCRM.view.contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldaria.smartCRM.R;

public class ContactsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{
    private static View view;
    private FragmentTransaction contentFrame;
    private RadioGroup radioGroup;
    private int companyId = 0;
    private String companyName;

    public ContactsFragment(int id, String compName) {
        this.companyId = id;
        this.companyName = compName;
    }

    public ContactsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contacts, container, false);
        radioGroup = (RadioGroup) view.findViewById(R.id.contacts_group);
        radioGroup.setOnCheckedChangeListener(this);
        // companyId keeps its default of 0 with the no-argument constructor, so that path shows
        // the list.
        if(companyId > 0)
            setContentFrame(new ContactAddFragment(companyId, companyName));
        else
            setContentFrame(new ContactsListFragment());

        return view;
    }

    private void setContentFrame(Fragment fragment) {
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.contacts_frame, fragment);
        contentFrame.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.contacts_list:
                setContentFrame(new ContactsListFragment());
                break;
            case R.id.contacts_add:
                // This add form gets no company, unlike the one opened from the constructor.
                setContentFrame(new ContactAddFragment());
                break;
        }
    }

    public static void setToList(){
        ((RadioButton) view.findViewById(R.id.contacts_list)).setChecked(true);
    }
}
