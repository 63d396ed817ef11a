/*
 * Lists the reports of one company. The user picks a company from suggestions, and
 * ReportsGetReports fetches that company's reports from the GetReportsList SOAP method in the
 * background. The result then replaces the list adapter. Tapping a row opens
 * ReportsDetailsFragment for that Report through MainActivity.setActivityFrame, which also gets
 * this fragment.
 */
package com.jaldaria.smartCRM.view.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterReportList;
import com.jaldaria.smartCRM.adapter.AdapterSuggest;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Report;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.widget.DelayAutoCompleteTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ReportListFragment extends Fragment {

    private View view;
    private ListView lvReports;
    private DelayAutoCompleteTextView company;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_list, container, false);
        lvReports = (ListView) view.findViewById(R.id.reports);
        // The Report is taken from the adapter now attached, so the position refers to the list
        // last shown.
        lvReports.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity)getActivity()).setActivityFrame(new ReportsDetailsFragment((Report)lvReports.getAdapter().getItem(position)), ReportListFragment.this);
            }
        });

        company = (DelayAutoCompleteTextView) view.findViewById(R.id.companies);
        // A threshold of 1 starts company suggestions after the first typed character.
        company.setThreshold(1);
        company.setAdapter(new AdapterSuggest(getContext(), "companies"));
        company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Search search = (Search) adapterView.getItemAtPosition(position);
                company.setText(search.getValue());
                // Here view is the clicked suggestion row, not the fragment's view field; its
                // context is kept to build the list adapter later. Each pick starts a new fetch
                // for the chosen company id.
                new ReportsGetReports(view.getContext(), search.getId()).execute();
            }
        });

        ((MainActivity)getActivity()).setTitleActionBar(R.string.title_reports);
        return view;
    }

    /**
     * One instance serves one fetch, holding the company id and the context for the adapter.
     */
    private class ReportsGetReports extends AsyncTask<String, String, ArrayList<Report>> {

        private Context context;
        private int cl_id;
        public ReportsGetReports(Context context, int cl_id) {
            this.context = context;
            this.cl_id = cl_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Report> doInBackground(String... voids) {
            final String methodName = "GetReportsList";

            Map<String, String> information = new HashMap<String, String>();
            information.put("cl_id", String.valueOf(cl_id));

            try {
                // Each nested SoapObject in the reply becomes one Report, in reply order, and
                // other properties are skipped. A reply with no such entries yields an empty list,
                // not null.
                SoapObject caseobject = (SoapObject) SoapUtil.soap(1, information, methodName);
                ArrayList<Report> alReports = new ArrayList<Report>();
                for (int i = 0; i < caseobject.getPropertyCount(); i++) {
                    Object property = caseobject.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject infoReport = (SoapObject) property;
                        alReports.add(new Report(infoReport));
                    }
                }

                return alReports;

            } catch (NullPointerException e) {
                Log.e("Get user, " + e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Get user, " + e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                Log.e("Get user, " + e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            // Reached only after one of the caught errors.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Report> result) {
            // A failed call (null) leaves the list untouched. An empty reply empties it, so no
            // earlier company's reports stay on screen.
            if (result != null){
                // A new adapter is built on each result, so the rows always match the latest
                // completed fetch.
                AdapterReportList adapter = new AdapterReportList(context, result);
                lvReports.setAdapter(adapter);
            }
            super.onPostExecute(result);
        }
    }
}
