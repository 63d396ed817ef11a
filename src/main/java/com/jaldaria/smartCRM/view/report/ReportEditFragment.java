/*
 * Edits an existing Report passed to the constructor. The form is filled from the report; type and
 * project can be re-picked from suggestions, the date comes from a picker dialog and notes are
 * typed. On the edit button, getReport writes the form back into that same Report, validation
 * checks it, and TaskEditReport sends it to the UpdateReport SOAP method. A reply of "ok" in any
 * case calls ReportsDetailsFragment.setToDetails; any other reply is shown as a toast.
 */
package com.jaldaria.smartCRM.view.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterSuggest;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Report;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.widget.DelayAutoCompleteTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ReportEditFragment extends Fragment {

    private View view;
    private DelayAutoCompleteTextView type, project;
    private int typeId = 0, projectId = 0;
    private Report report;

    /**
     * The ids are seeded from the report so that untouched fields keep the original type and
     * project. Without this, saving without re-picking would send 0 and fail the project check.
     */
    public ReportEditFragment(Report report) {
        this.report = report;
        typeId = report.getTypeId();
        projectId = report.getProjectId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_edit, container, false);

        type = (DelayAutoCompleteTextView) view.findViewById(R.id.type);
        type.setThreshold(1);
        type.setAdapter(new AdapterSuggest(getContext(), "reportstypes"));
        type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Suggestion items are Search entries: the shown text becomes the picked value and
                // its id replaces the seeded one.
                Search search = (Search) adapterView.getItemAtPosition(position);
                type.setText(search.getValue());
                typeId = search.getId();
            }
        });

        project = (DelayAutoCompleteTextView) view.findViewById(R.id.project);
        project.setThreshold(1);
        project.setAdapter(new AdapterSuggest(getContext(), "projects"));
        project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Search search = (Search) adapterView.getItemAtPosition(position);
                project.setText(search.getValue());
                projectId = search.getId();
            }
        });

        Button edit = (Button) view.findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Report newReport = getReport();
                if(validation(newReport)) {
                    new TaskEditReport(newReport).execute();
                }
            }
        });

        TextView date = (TextView) view.findViewById(R.id.date);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes into the date TextView that initView fills and getReport
                // reads.
                GlobalUtil.SelectDate selectDate = new GlobalUtil.SelectDate(
                        (TextView) ReportEditFragment.this.view.findViewById(R.id.date),
                        getResources().getString(R.string.hint_select_date));
                selectDate.show(getFragmentManager(), "Select date:");
            }
        });

        // Runs after the listeners are attached and fills the fields with the report's current
        // text. Setting text this way doesn't change typeId or projectId; only a picked suggestion
        // does.
        initView();

        ((MainActivity)getActivity()).setTitleActionBar(R.string.title_report_edit);
        return view;
    }

    private void initView(){
        // Project and type show the report's display text, not the ids.
        project.setText(report.getProject());
        type.setText(report.getType());
        ((TextView)view.findViewById(R.id.date)).setText(report.getDate());
        ((EditText)view.findViewById(R.id.notes)).setText(report.getNotes());
    }

    /**
     * Writes into the report held by the fragment rather than a copy, so the form values stay in
     * it even when validation then fails. Project here takes the field's display text, while the
     * request sends projectId.
     */
    private Report getReport(){
        report.setTypeId(typeId);
        report.setDate(((TextView)view.findViewById(R.id.date)).getText().toString());
        report.setProjectId(projectId);
        report.setProject(project.getText().toString());
        report.setNotes(((TextView)view.findViewById(R.id.notes)).getText().toString());
        return report;
    }

    /**
     * Checks empty date, empty notes and a zero project id in that order; only the first failure
     * shows a toast. Company and contact ids come unchanged from the report as it was passed in
     * and aren't checked.
     */
    private boolean validation(Report report) {
        boolean valid = false;
        if(report.getDate().length() == 0)
            Toast.makeText(getContext(), "Please, choose date", Toast.LENGTH_SHORT).show();
        else if (report.getNotes().length() == 0)
            Toast.makeText(getContext(), "Please, enter notes", Toast.LENGTH_SHORT).show();
        else if (report.getProjectId() == 0)
            Toast.makeText(getContext(), "Please, choose project", Toast.LENGTH_SHORT).show();
        else if (report.getProjectId() == 0)
            Toast.makeText(getContext(), "Please, choose project", Toast.LENGTH_SHORT).show();
        else
            valid = true;

        return valid;
    }

    private class TaskEditReport extends AsyncTask<String, String, String> {

        private Report report;
        public TaskEditReport(Report report) {
            this.report = report;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            final String methodName = "UpdateReport";

            Map<String, String> information = new HashMap<String, String>();
            // rpt_id names the report to update. cl_id and cnt_id pass through from the report as
            // loaded, since this form has no contact field.
            information.put("rpt_id", String.valueOf(report.getId()));
            information.put("cl_id", String.valueOf(report.getCompanyId()));
            information.put("cnt_id", String.valueOf(report.getContactId()));
            information.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            information.put("rptt_id", String.valueOf(report.getTypeId()));
            // The date is sent exactly as the date field shows it, with no time appended.
            information.put("rpt_date", report.getDate());
            information.put("rpt_project", String.valueOf(report.getProjectId()));
            information.put("rpt_notes", report.getNotes());

            try {
                // The reply text goes to onPostExecute; any of the caught errors ends in a null
                // result.
                SoapPrimitive caseobject = (SoapPrimitive) SoapUtil.soap(1, information, methodName);
                return caseobject.toString();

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

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // equalsIgnoreCase is false for a null result from a failed call, so failures reach
            // the toast branch.
            if("ok".equalsIgnoreCase(result))
                ReportsDetailsFragment.setToDetails();
            else
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }
}
