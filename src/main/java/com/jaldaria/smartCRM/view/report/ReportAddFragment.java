/*
 * Builds the form for creating a report. It has three suggestion fields (report type, contact and
 * project), a date field filled by a picker dialog, a notes field and an add button. Picking a
 * type or project stores its id, while picking a contact fetches that contact's details so its
 * company id and contact id can go into the report. On add, getReport assembles a Report,
 * validation checks it, and only a valid one is sent by TaskAddNewReport to the AddNewReport SOAP
 * method in the background. A numeric reply calls ReportsFragment.setToList; any other reply is
 * shown as a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterSuggest;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Contact;
import com.jaldaria.smartCRM.model.Report;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.widget.DelayAutoCompleteTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ReportAddFragment extends Fragment {

    private View view;
    private DelayAutoCompleteTextView type, project, contacts;
    /**
     * Both ids start at 0, which validation reads as "no project chosen". They change only when an
     * item is picked from the suggestions, so typing text without picking leaves the previous id
     * in place.
     */
    private int typeId = 0, projectId = 0;
    /**
     * Set by the contact picker. It stays null until a lookup finishes, and becomes null again
     * when a lookup returns nothing.
     */
    private Contact contact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_add, container, false);

        type = (DelayAutoCompleteTextView) view.findViewById(R.id.type);
        // A threshold of 1 starts suggestions after the first typed character; the adapter key
        // names the list being searched.
        type.setThreshold(1);
        type.setAdapter(new AdapterSuggest(getContext(), "reportstypes"));
        type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Suggestion items are Search entries: the shown text is replaced by the picked
                // value and its id is kept for the report.
                Search search = (Search) adapterView.getItemAtPosition(position);
                type.setText(search.getValue());
                typeId = search.getId();
            }
        });

        contacts = (DelayAutoCompleteTextView) view.findViewById(R.id.contact);
        contacts.setThreshold(1);
        contacts.setAdapter(new AdapterSuggest(getContext(), "contacts"));
        contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Search search = (Search) adapterView.getItemAtPosition(position);
                contacts.setText(search.getValue());

                try {
                    // execute().get() waits on this thread until the lookup finishes, so contact
                    // holds the result (null on a failed lookup) before the listener returns. If
                    // the wait is interrupted or the task throws, the catch blocks below leave
                    // contact as it was.
                    contact = new TaskGetContact(search.getId()).execute().get();
                } catch (InterruptedException e) {
                    Log.e("Get contact by ID | "+e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    Log.e("Get contact by ID | "+e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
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

        Button add = (Button) view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field values are read at click time, and nothing is sent unless every validation
                // check passes.
                Report newReport = getReport();
                if(validation(newReport)) {
                    new TaskAddNewReport(newReport).execute();
                }
            }
        });

        TextView date = (TextView) view.findViewById(R.id.date);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes into the same date TextView that getReport later reads.
                GlobalUtil.SelectDate selectDate = new GlobalUtil.SelectDate(
                        (TextView) ReportAddFragment.this.view.findViewById(R.id.date),
                        getResources().getString(R.string.hint_select_date));
                selectDate.show(getFragmentManager(), "Select date:");
            }
        });

        ((MainActivity)getActivity()).setTitleActionBar(R.string.title_report_add);
        return view;
    }

    /**
     * Creates a fresh Report on each call from the stored ids and the current date and notes text.
     * Each upload task therefore gets its own object, and later edits to the form don't touch it.
     */
    private Report getReport(){
        Report report = new Report();
        // no contact chosen yet: leave the ids unset so validation can report it
        if (contact != null) {
            report.setCompanyId(contact.getCompanyId());
            report.setContactId(contact.getId());
        }
        report.setTypeId(typeId);
        report.setDate(((TextView)view.findViewById(R.id.date)).getText().toString());
        // The project id is kept for validation and as decimal text (sent as rpt_project), so an
        // unpicked project becomes 0 and "0".
        report.setProjectId(projectId);
        report.setProject(String.valueOf(projectId));
        report.setNotes(((TextView)view.findViewById(R.id.notes)).getText().toString());
        return report;
    }

    /**
     * Checks date, notes, project id and contact id in that order and stops at the first failure,
     * so one click shows one toast. For example, with date and notes both empty only "Please,
     * choose date" appears. typeId isn't checked, so an unpicked type is sent as rptt_id 0.
     */
    private boolean validation(Report report) {
        boolean valid = false;
        if(report.getDate().length() == 0)
            Toast.makeText(getContext(), "Please, choose date", Toast.LENGTH_SHORT).show();
        else if (report.getNotes().length() == 0)
            Toast.makeText(getContext(), "Please, enter notes", Toast.LENGTH_SHORT).show();
        else if (report.getProjectId() == 0)
            Toast.makeText(getContext(), "Please, choose project", Toast.LENGTH_SHORT).show();
        else if (report.getContactId() == 0)
            Toast.makeText(getContext(), "Please, choose contact", Toast.LENGTH_SHORT).show();
        else
            valid = true;

        return valid;
    }

    private class TaskAddNewReport extends AsyncTask<String, String, String> {

        private Report report;
        public TaskAddNewReport(Report report) {
            this.report = report;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            final String methodName = "AddNewReport";

            // Every value is sent as a string. The employee id comes from the current user held by
            // GlobalUtil.
            Map<String, String> information = new HashMap<String, String>();
            information.put("cl_id", String.valueOf(report.getCompanyId()));
            information.put("cnt_id", String.valueOf(report.getContactId()));
            information.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            information.put("rptt_id", String.valueOf(report.getTypeId()));
            // Only a day is picked, so a fixed time is appended: a date text D is sent as "D
            // 09:00:00".
            information.put("rpt_date", report.getDate() + " 09:00:00");
            information.put("rpt_project", report.getProject());
            information.put("rpt_notes", report.getNotes());

            try {
                // The reply is read as a single primitive and its text goes to onPostExecute. Any
                // of the caught errors below ends in a null result.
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
        protected void onPostExecute(String id) {

            try {
                // The parsed value is discarded; the call only tests whether the reply is an
                // integer. A null reply also throws NumberFormatException here, so it lands in the
                // toast branch together with any non-numeric text.
                Integer.valueOf(id);
                ReportsFragment.setToList();
            } catch (NumberFormatException e) {
                Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(id);
        }
    }

    /**
     * Looks up one contact by id through GetContactDetails. It returns the first nested SoapObject
     * of the reply as a Contact, or null when there is none or the call fails.
     */
    private class TaskGetContact extends AsyncTask<String, String, Contact> {

        private int contactId;
        public TaskGetContact(int contactId) {
            this.contactId = contactId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Contact doInBackground(String... voids) {
            final String methodName = "GetContactDetails";

            Map<String, String> information = new HashMap<String, String>();
            information.put("cnt_id", String.valueOf(contactId));

            try {
                SoapObject caseobject = (SoapObject) SoapUtil.soap(1, information, methodName);
                // Properties that aren't SoapObjects are skipped; the loop returns on the first
                // match.
                for (int i = 0; i < caseobject.getPropertyCount(); i++) {
                    Object property = caseobject.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject infoContact = (SoapObject) property;
                        return new Contact(infoContact);
                    }
                }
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
    }
}
