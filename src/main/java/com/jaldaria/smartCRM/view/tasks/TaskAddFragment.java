/*
 * Builds a new task record (a Report) from a form and sends it to the server. Three auto-complete
 * fields suggest types, contacts and projects through AdapterSuggest; a pick stores typeId or
 * projectId, or fetches the full Contact by id through TaskGetContact, and getTask later reads
 * these fields together with the form's text views. Date and time fields open GlobalUtil pickers.
 * On save, getTask builds a Report, validation checks the required fields in a fixed order, and
 * TaskAddNewTask calls the SOAP method AddNewTask. A reply containing "OK" passes the task to
 * MainActivity.addEvent and calls TasksFragment.setToList; any other reply is toasted.
 */
package com.jaldaria.smartCRM.view.tasks;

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

public class TaskAddFragment extends Fragment {

    private DelayAutoCompleteTextView type;
    private DelayAutoCompleteTextView contacts;
    private DelayAutoCompleteTextView project;
    private View view;
    /**
     * 0 means no type or project has been picked; validation rejects projectId 0 but does not
     * check typeId, so a task can be sent with type 0.
     */
    private int typeId = 0;
    private int projectId = 0;
    /**
     * Null until a contact is picked; the task's company id and contact id both come from it.
     */
    private Contact contact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_task_add, container, false);

        type = (DelayAutoCompleteTextView) view.findViewById(R.id.type);
        // A threshold of 1 starts suggestions after a single typed character.
        type.setThreshold(1);
        // The string passed to AdapterSuggest selects which list it suggests from; the contact and
        // project fields use "contacts" and "projects".
        type.setAdapter(new AdapterSuggest(getContext(), "reportstypes"));
        type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each suggestion is a Search carrying the text to show and the id to store.
                Search search = (Search) parent.getItemAtPosition(position);
                // Only a pick updates typeId; editing the text afterwards keeps the id of the last
                // pick.
                type.setText(search.getValue());
                typeId = search.getId();
            }
        });

        contacts = (DelayAutoCompleteTextView) view.findViewById(R.id.contact);
        contacts.setThreshold(1);
        contacts.setAdapter(new AdapterSuggest(getContext(), "contacts"));
        contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Search search = (Search) parent.getItemAtPosition(position);
                contacts.setText(search.getValue());
                try {
                    // get() waits for the background lookup before the handler returns, so contact
                    // is set in time for a save. If the lookup returns null, contact becomes null;
                    // if get() throws, contact keeps its earlier value.
                    contact = new TaskGetContact(search.getId()).execute().get();
                } catch (InterruptedException ex) {
                    Log.e("Get contact by ID | InterruptedException", String.valueOf(ex.getMessage()));
                    ex.printStackTrace();
                } catch (ExecutionException ex) {
                    Log.e("Get contact by ID | ExecutionException", String.valueOf(ex.getMessage()));
                    ex.printStackTrace();
                }
            }
        });

        project = (DelayAutoCompleteTextView) view.findViewById(R.id.project);
        project.setThreshold(1);
        project.setAdapter(new AdapterSuggest(getContext(), "projects"));
        project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Search search = (Search) parent.getItemAtPosition(position);
                project.setText(search.getValue());
                // As with the type field, projectId changes only when a suggestion is picked.
                projectId = search.getId();
            }
        });

        Button save = (Button) view.findViewById(R.id.add);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Report is rebuilt from the current form state on every click.
                Report task = getTask();
                // Nothing is sent unless validation passes; its toast has already told the user
                // what is missing.
                if (validation(task))
                    new TaskAddNewTask(task).execute();
            }
        });

        TextView date = (TextView) view.findViewById(R.id.date);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date TextView is given to the picker; getTask reads back whatever text it
                // holds, so an untouched field gives an empty date that fails validation.
                new GlobalUtil.SelectDate((TextView) view.findViewById(R.id.date),
                        getResources().getString(R.string.hint_select_date))
                        .show(getFragmentManager(), "Select date:");

            }
        });

        TextView from = (TextView) view.findViewById(R.id.from);
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is given the "from" TextView; its text becomes the task's start time.
                new GlobalUtil.SelectTime((TextView) view.findViewById(R.id.from),
                        getResources().getString(R.string.hint_select_from))
                        .show(getFragmentManager(), "Select time from:");
            }
        });

        TextView to = (TextView) view.findViewById(R.id.to);
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the end time in the "to" TextView.
                new GlobalUtil.SelectTime((TextView) view.findViewById(R.id.to),
                        getResources().getString(R.string.hint_select_to))
                        .show(getFragmentManager(), "Select time to:");
            }
        });

        ((MainActivity) getActivity()).setTitleActionBar(R.string.title_task_add);

        return view;
    }

    /**
     * Company and contact ids are set only when a contact was fetched; otherwise they keep
     * whatever the Report constructor gives them. The text values come from getText().toString(),
     * so they are never null, though they can be empty.
     */
    public Report getTask() {
        Report task = new Report();
        if (contact != null) {
            // get company id
            task.setCompanyId(contact.getCompanyId());
            // set contact id
            task.setContactId(contact.getId());
        }
        // get type id
        task.setTypeId(typeId);
        // get date
        task.setDate(((TextView) view.findViewById(R.id.date)).getText().toString());
        // get time
        task.setFrom(((TextView) view.findViewById(R.id.from)).getText().toString());
        // get time
        task.setTo(((TextView) view.findViewById(R.id.to)).getText().toString());
        // get project
        task.setProjectId(projectId);
        // get description
        task.setDescription(((TextView) view.findViewById(R.id.description)).getText().toString());
        // get notes
        task.setNotes(((TextView) view.findViewById(R.id.notes)).getText().toString());

        return task;
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted: with both date and notes
     * empty, the user sees only "Please, choose date". Returns true only when every check passes.
     */
    private boolean validation(Report task){
        boolean valid = false;

        if(task.getDate().length() == 0){
            Toast.makeText(getContext(), "Please, choose date", Toast.LENGTH_SHORT).show();
        }else if (task.getFrom().length() == 0){
            Toast.makeText(getContext(), "Please, choose time from", Toast.LENGTH_SHORT).show();
        }else if (task.getTo().length() == 0){
            Toast.makeText(getContext(), "Please, choose time to", Toast.LENGTH_SHORT).show();
        }else if (task.getNotes().length() == 0){
            Toast.makeText(getContext(), "Please, enter notes", Toast.LENGTH_SHORT).show();
        }else if (task.getDescription().length() == 0){
            Toast.makeText(getContext(), "Please, enter description", Toast.LENGTH_SHORT).show();
        }else if (task.getProjectId() == 0){
            Toast.makeText(getContext(), "Please, choose project", Toast.LENGTH_SHORT).show();
        }else if (task.getContactId() == 0){
            Toast.makeText(getContext(), "Please, choose contact", Toast.LENGTH_SHORT).show();
        }else{
            valid = true;
        }

        return valid;
    }

    /* send new task to server */
    private class TaskAddNewTask extends AsyncTask<String, String, String> {

        /**
         * The Report built by getTask; it is sent to the server and, on success, passed to
         * MainActivity.addEvent.
         */
        private Report task;

        public TaskAddNewTask(Report task) {
            this.task = task;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String methodName = "AddNewTask";
            String response = null;
            Map<String, String> properties = new HashMap<>();
            properties.put("cl_id", String.valueOf(task.getCompanyId()));
            properties.put("cnt_id", String.valueOf(task.getContactId()));
            // createdBy and empid both take the current user's id from GlobalUtil.getUser().
            properties.put("createdBy", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("rptt_id", String.valueOf(task.getTypeId()));
            // Date and time are joined and ":00" is appended as seconds: with date text D and
            // "from" 09:30, both rpt_date and date_from become "D 09:30:00", while date_to uses
            // the "to" time the same way.
            properties.put("rpt_date", String.format("%s %s:00", task.getDate(), task.getFrom()));
            properties.put("date_from", String.format("%s %s:00", task.getDate(), task.getFrom()));
            properties.put("date_to", String.format("%s %s:00", task.getDate(), task.getTo()));
            properties.put("prj_id", String.valueOf(task.getProjectId()));
            properties.put("Description", task.getDescription());
            properties.put("Details", task.getNotes());

            try {
                // A null reply makes toString() throw a NullPointerException, caught below, so the
                // method returns null.
                SoapPrimitive result = (SoapPrimitive) SoapUtil.soap(1, properties, methodName);
                response = result.toString();
            } catch (NullPointerException ex) {
                // if the server return null
                Log.e("Get user, NullPointerException", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            } catch (IOException e) {
                // if IO
                Log.e("Get user, IOException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                // if XML
                Log.e("Get user, XmlPullParserException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // The screen may have been left before the reply came.
            if (getActivity() == null) return;
            // Success needs a non-null reply that contains "OK" anywhere, a looser test than an
            // exact match.
            if (result != null && result.contains("OK")) {
                // if all data saved create event
                ((MainActivity) getActivity()).addEvent(task);
                // set to list tab
                TasksFragment.setToList();
            } else {
                // if error, will be display info with the issue
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }

    /* get contact by id from server */
    private class TaskGetContact extends AsyncTask<String, String, Contact> {

        /**
         * Server id of the contact picked in the contact field, sent as cnt_id.
         */
        private int contactId;

        public TaskGetContact(int contactId) {
            this.contactId = contactId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Contact doInBackground(String... params) {

            String methodName = "GetContactDetails";
            Contact contact = null;
            Map<String, String> properties = new HashMap<>();
            properties.put("cnt_id", String.valueOf(contactId));

            try {
                // The reply is taken to be an object whose properties include the contact record;
                // a null reply makes getPropertyCount throw a NullPointerException, which is
                // caught below.
                SoapObject result = (SoapObject) SoapUtil.soap(1, properties, methodName);

                // The first nested SoapObject among the properties becomes the Contact and the
                // loop stops; if there is none, contact stays null.
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    Object object = result.getProperty(i);
                    if (object instanceof SoapObject) {
                        SoapObject resultSoapObject = (SoapObject) object;
                        contact = new Contact(resultSoapObject);
                        break;
                    }
                }
            } catch (NullPointerException ex) {
                // if the server return null
                Log.e("Get user, NullPointerException", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            } catch (IOException e) {
                // if IO
                Log.e("Get user, IOException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                // if XML
                Log.e("Get user, XmlPullParserException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            return contact;
        }
    }
}
