/*
 * Shows one company. It fetches the company record over SOAP in a background task and keeps it,
 * and it swaps child fragments into its own frame when a radio button is chosen. When the record
 * arrives it goes into the details child. After that, the detail and edit buttons pass the stored
 * company to their fragments, while the list button asks MainActivity to replace the whole screen
 * with the companies screen. The inflated view sits in a static field so the static setToDetails
 * can reach the radio group from outside.
 */
package com.jaldaria.smartCRM.view.companies;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Company;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class CompaniesDetailsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Static, so it holds the view of whichever instance inflated last; setToDetails works only
     * after some instance has run onCreateView.
     */
    private static View view;

    private FragmentTransaction contentFrame;
    private RadioGroup radioGroup;
    /**
     * Set only by a fetch whose reply has an id above zero; until then it stays null.
     */
    private Company company;
    private boolean isFirst = true;
    private int companyId;

    public CompaniesDetailsFragment(int companyId) {
        this.companyId=companyId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_companies_details, container, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.company_detail_group);
        radioGroup.setOnCheckedChangeListener(this);
        updateCompanyDetails();

        return view;
    }

    /**
     * Replaces whatever child is in company_detail_frame through the activity's support fragment
     * manager and commits straight away.
     */
    private void setContentFrame(Fragment fragment){
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.company_detail_frame, fragment);
        contentFrame.commit();
    }

    public void updateCompanyDetails() {
        new TaskGetCompany(companyId).execute();
    }

    /**
     * Checking the detail button fires onCheckedChanged, which puts a new details fragment in the
     * frame, but only if that button was not already checked.
     */
    public static void setToDetails() {
        RadioButton detailRadio = (RadioButton) view.findViewById(R.id.company_detail_detail);
        detailRadio.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.company_detail_detail:
                setContentFrame(new CompanyDetailsFragment(company));
                break;

            case R.id.company_detail_list:
                ((MainActivity)getActivity()).setActivityFrame(new CompaniesFragment());
                break;

            case R.id.company_detail_edit:
                setContentFrame(new CompanyEditFragment(company));
                break;
        }
    }

    private class TaskGetCompany extends AsyncTask<String, String, Company> {

        private int id;

        public TaskGetCompany(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Company doInBackground(String... params) {

            String methodName = "GetCompanyDetails";
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("cl_id", String.valueOf(id));
            try {
                // The first child that is itself a SoapObject becomes the company, and scalar
                // children are skipped. If the call returns null, getPropertyCount throws
                // NullPointerException, which is logged below and ends in a null result.
                SoapObject caseobject = (SoapObject) SoapUtil.soap(1, properties, methodName);
                for (int i = 0; i < caseobject.getPropertyCount(); i++) {

                    Object property = caseobject.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject info = (SoapObject) property;
                        return new Company(info);
                    }
                }
            } catch (NullPointerException e) {
                Log.e("Get user, NullPointerException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Get user, IOException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                Log.e("Get user, XmlPullParserException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            // Reached on any caught failure, or when the reply has no SoapObject child at all.
            return null;
        }

        @Override
        protected void onPostExecute(Company _company) {
            // The screen may have been left before the reply came; its frame is gone then.
            if (!isAdded()) return;
            // A result that is null or has an id of zero or below is ignored, and company keeps
            // its earlier value. For example, a reply parsed to id 0 on the first load leaves
            // company null and the frame unfilled.
            if(_company!=null && _company.getId()>0){
                company=_company;
                if (isFirst && view!=null) {
                    setContentFrame(new CompanyDetailsFragment(_company));
                }
            }
            super.onPostExecute(_company);
        }
    }

}
