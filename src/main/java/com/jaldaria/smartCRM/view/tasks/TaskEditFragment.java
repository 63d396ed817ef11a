/*
 * Lets the user change an existing task and send it to the server. The constructor takes the
 * Report and copies its type and project ids. onCreateView fills the form from the Report through
 * initDetails, and it wires up the suggestion fields, the date and time pickers and the edit
 * button. Picking a suggestion overwrites typeId or projectId. getTask then writes the form back
 * into the same Report, validation checks it, and TaskEditTask sends it off the main thread with
 * the UpdateTask SOAP call. An "ok" reply opens the details screen for the edited task; any other
 * reply is shown as a toast.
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
import com.jaldaria.smartCRM.model.Report;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.widget.DelayAutoCompleteTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class TaskEditFragment extends Fragment {
    private DelayAutoCompleteTextView type, project;
    private View view;
    /**
     * Ids of the chosen type and project. They start from the task and change only when a
     * suggestion is picked, so typing text without picking one keeps the previous id. validation
     * treats zero as "not chosen".
     */
    private int typeId = 0, projectId = 0;
    private Report task;

    /**
     * The task must be given here, before the view is created, because initDetails reads it and
     * getTask writes into it.
     */
    public TaskEditFragment(Report task) {
        this.task = task;
        this.typeId = task.getTypeId();
        this.projectId = task.getProjectId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_task_edit, container, false);

        type = (DelayAutoCompleteTextView) view.findViewById(R.id.type);
        // A threshold of 1 asks for suggestions from the first typed character. The adapter gets
        // the "reportstypes" key for this field and "projects" for the project field below.
        type.setThreshold(1);
        type.setAdapter(new AdapterSuggest(getContext(), "reportstypes"));
        type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Search search = (Search) parent.getItemAtPosition(position);

                type.setText(search.getValue());
                // Only this id is sent to the server; the text set just above is for display.
                typeId = search.getId();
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
                projectId = search.getId();
            }
        });

        Button btnEdit = (Button) view.findViewById(R.id.edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTask changes the shared Report in place before validation runs, so the form
                // values stay on it even when validation fails and no request is sent.
                Report task = getTask();
                if (validation(task))
                    new TaskEditTask(task).execute();
            }
        });

        TextView date = (TextView) view.findViewById(R.id.date);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is given the date view to write its result into, plus a hint text.
                // The from and to fields below use the time picker the same way.
                new GlobalUtil.SelectDate((TextView) view.findViewById(R.id.date), getResources().getString(R.string.hint_select_date)).show(getFragmentManager(), "");
            }
        });

        TextView from = (TextView) view.findViewById(R.id.from);
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GlobalUtil.SelectTime((TextView) view.findViewById(R.id.from), getResources().getString(R.string.hint_select_from)).show(getFragmentManager(), "");
            }
        });

        TextView to = (TextView) view.findViewById(R.id.to);
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GlobalUtil.SelectTime((TextView) view.findViewById(R.id.to), getResources().getString(R.string.hint_select_to)).show(getFragmentManager(), "");
            }
        });

        // Must run after type and project are found above, since it sets their text.
        initDetails();
        ((MainActivity) getActivity()).setTitleActionBar(R.string.title_task_edit);
        return view;
    }

    private void initDetails() {
        project.setText(task.getProject());
        type.setText(task.getType());
        ((TextView) view.findViewById(R.id.date)).setText(task.getDate());
        ((TextView) view.findViewById(R.id.from)).setText(task.getFrom());
        ((TextView) view.findViewById(R.id.to)).setText(task.getTo());
        ((TextView) view.findViewById(R.id.description)).setText(task.getDescription());
        ((TextView) view.findViewById(R.id.notes)).setText(task.getNotes());
    }

    /**
     * Sends the Report it was given and, on success, opens its details. This Report is the same
     * object the fragment edits.
     */
    private class TaskEditTask extends AsyncTask<String, String, String> {
        private Report task;

        public TaskEditTask(Report task) {
            this.task = task;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            final String methodName = "UpdateTask";
            Map<String, String> properties = new HashMap<>();
            // The task sent is the edited task with the form's values written in by getTask().
            properties.put("sch_id", String.valueOf(task.getId()));
            properties.put("cl_id", String.valueOf(task.getCompanyId()));
            properties.put("cnt_id", String.valueOf(task.getContactId()));
            // The creator and employee fields are both set to the logged-in user's id from
            // GlobalUtil.
            properties.put("createdBy", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("rptt_id", String.valueOf(task.getTypeId()));
            // Date-times are built as the date text, a space, the time and ":00"; with from
            // "09:30" this gives the date followed by " 09:30:00". rpt_date and date_from are both
            // built from the start time.
            properties.put("rpt_date", String.format("%s %s:00", task.getDate(), task.getFrom()));
            properties.put("date_from", String.format("%s %s:00", task.getDate(), task.getFrom()));
            properties.put("date_to", String.format("%s %s:00", task.getDate(), task.getTo()));
            properties.put("prj_id", String.valueOf(task.getProjectId()));
            properties.put("Description", task.getDescription());
            properties.put("Details", task.getNotes());

            try {
                // The reply is cast to SoapPrimitive, and its text is the server's status string.
                // Each of the caught failures falls through to return null.
                SoapPrimitive response = (SoapPrimitive) SoapUtil.soap(1, properties, methodName);
                return response.toString();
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

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The screen may have been left before the reply came.
            if (getActivity() == null) return;
            // Matches "ok" in any letter case. Any other text, such as a message from the server,
            // is shown as a toast.
            if ("ok".equalsIgnoreCase(result))
                ((MainActivity) getActivity()).setActivityFrame(new TasksDetailsFragment(task));
            else
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }

    public Report getTask() {
        // Writes the current views into the task being edited, so its id, company and contact are
        // kept; the type and project ids come from the fields kept by the suggestion listeners.
        task.setTypeId(typeId);
        task.setDate(((TextView) view.findViewById(R.id.date)).getText().toString());
        task.setFrom(((TextView) view.findViewById(R.id.from)).getText().toString());
        task.setTo(((TextView) view.findViewById(R.id.to)).getText().toString());
        task.setProjectId(projectId);
        task.setDescription(((TextView) view.findViewById(R.id.description)).getText().toString());
        task.setNotes(((TextView) view.findViewById(R.id.notes)).getText().toString());
        return task;
    }

    /**
     * Checks the fields in a fixed order and toasts only the first one that is missing: date,
     * from, to, notes, description, project id, then type id. Text fields fail only when empty,
     * and ids fail when zero. Returns true only when every check passes.
     */
    private boolean validation(Report task) {
        boolean validation = false;
        if (task.getDate().length() == 0)
            Toast.makeText(getContext(), "Please, choose date", Toast.LENGTH_SHORT).show();
        else if (task.getFrom().length() == 0)
            Toast.makeText(getContext(), "Please, choose time from", Toast.LENGTH_SHORT).show();
        else if (task.getTo().length() == 0)
            Toast.makeText(getContext(), "Please, choose time to", Toast.LENGTH_SHORT).show();
        else if (task.getNotes().length() == 0)
            Toast.makeText(getContext(), "Please, enter notes", Toast.LENGTH_SHORT).show();
        else if (task.getDescription().length() == 0)
            Toast.makeText(getContext(), "Please, enter description", Toast.LENGTH_SHORT).show();
        else if (task.getProjectId() == 0)
            Toast.makeText(getContext(), "Please, choose project", Toast.LENGTH_SHORT).show();
        else if (task.getTypeId() == 0)
            Toast.makeText(getContext(), "Please, choose type", Toast.LENGTH_SHORT).show();
        else
            validation = true;
        return validation;
    }
}
