/*
 * Edits one project in place. The form is filled from the project, and a currency list is fetched
 * in the background to fill the currency spinner and select the project's current currency.
 * Pressing edit copies every field back into the same Project object and checks the required
 * fields. If they pass, an UpdateProject SOAP request is sent off the main thread. A reply
 * containing "OK" swaps the activity's frame for a ProjectsDetailsFragment showing the updated
 * project, and any other reply is shown as a toast.
 */
package com.jaldaria.smartCRM.view.projects;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterDictableSpinner;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Dictable;
import com.jaldaria.smartCRM.model.Project;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectEditFragment extends Fragment {

    private View view;

    /**
     * Shared by the form, both tasks and the details fragment opened after a successful save;
     * getProject writes into this instance and returns it, not a new object.
     */
    private Project project;

    public ProjectEditFragment(Project project) {
        this.project = project;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_project_edit, container, false);

        // The currency fetch starts before init, but its result is applied in onPostExecute on the
        // main thread, which cannot run until this method has returned, so the view field is
        // already set when it is used there.
        new TaskGetDictable(this.view.getContext(), "currencies", 0).execute();

        // Fills every field except the currency spinner, which only TaskGetDictable sets.
        init(view);

        ((Button) view.findViewById(R.id.edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading the form changes the held project even when validation then fails, so
                // rejected values stay in it.
                Project project = getProject();
                if (validation(project))
                    new TaskEditProject(project).execute();
            }
        });

        ((TextView) view.findViewById(R.id.begin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The begin TextView is handed to the picker dialog; getProject reads this field
                // back as plain text, and validation rejects it while it is empty.
                new GlobalUtil.SelectDate((TextView) ProjectEditFragment.this.view.findViewById(R.id.begin),
                        getResources().getString(R.string.hint_select_from)).show(getFragmentManager(), "Select date:");
            }
        });

        ((TextView) view.findViewById(R.id.limitdate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the begin date, but for the limit date field and with the "to" hint.
                new GlobalUtil.SelectDate((TextView) ProjectEditFragment.this.view.findViewById(R.id.limitdate),
                        getResources().getString(R.string.hint_select_to)).show(getFragmentManager(), "Select date:");
            }
        });
        ((MainActivity) getActivity()).setTitleActionBar(R.string.title_project_edit);
        return view;
    }

    /**
     * Copies the form values into the held project and returns that same object; the dates keep
     * the text shown, and the budget becomes an int.
     */
    protected Project getProject() {
        project.setBegin(((TextView) view.findViewById(R.id.begin)).getText().toString());
        project.setLimitdate(((TextView) view.findViewById(R.id.limitdate)).getText().toString());
        project.setDefinition(((EditText) view.findViewById(R.id.definition)).getText().toString());
        project.setTechnology(((EditText) view.findViewById(R.id.technology)).getText().toString());
        // an empty budget field counts as 0 so validation can report it
        String budget = ((EditText) view.findViewById(R.id.budget)).getText().toString();
        project.setBudget(budget.length() == 0 ? 0 : Integer.valueOf(budget));
        // Currency items exist only after TaskGetDictable has filled the spinner; until then the
        // project keeps its currency.
        Dictable currency = (Dictable) ((Spinner) view.findViewById(R.id.currency)).getSelectedItem();
        if (currency != null) project.setCurrencyId(currency.getId());
        // The seek bar's progress is stored as the completion percent without scaling.
        project.setPercent(((DiscreteSeekBar) view.findViewById(R.id.percent)).getProgress());
        // The company id is set to 1 here, whatever value the project had before.
        project.setCompanyId(1);
        return project;
    }

    private void init(View view) {
        ((DiscreteSeekBar) view.findViewById(R.id.percent)).setProgress(project.getPercent());
        ((TextView) view.findViewById(R.id.begin)).setText(project.getBegin());
        ((TextView) view.findViewById(R.id.limitdate)).setText(project.getLimitdate());
        ((EditText) view.findViewById(R.id.budget)).setText(String.valueOf(project.getBudget()));
        ((EditText) view.findViewById(R.id.definition)).setText(project.getDefinition());
        ((EditText) view.findViewById(R.id.technology)).setText(project.getTechnology());
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one, so each press shows at
     * most one toast. For example, with an empty begin date and an empty definition, only the
     * begin date message appears. Currency and percent are not checked, and a budget of 0 fails
     * just like an empty one.
     */
    private boolean validation(Project project) {
        boolean valid = false;
        if (project.getBegin().length() == 0)
            Toast.makeText(getContext(), "Please, choose begin date", Toast.LENGTH_SHORT).show();
        else if (project.getLimitdate().length() == 0)
            Toast.makeText(getContext(), "Please, choose limitdate", Toast.LENGTH_SHORT).show();
        else if (project.getDefinition().length() == 0)
            Toast.makeText(getContext(), "Please, enter definition", Toast.LENGTH_SHORT).show();
        else if (project.getTechnology().length() == 0)
            Toast.makeText(getContext(), "Please, enter technology", Toast.LENGTH_SHORT).show();
        else if (project.getBudget() == 0)
            Toast.makeText(getContext(), "Please, enter budget", Toast.LENGTH_SHORT).show();
        else
            valid = true;

        return valid;
    }

    /**
     * Sends the whole project as one UpdateProject call and, on success, opens the details screen
     * for the same project object.
     */
    private class TaskEditProject extends AsyncTask<String, String, String> {

        private Project project;

        public TaskEditProject(Project project) {
            this.project = project;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String methodName = "UpdateProject";
            Map<String, String> properties = new HashMap<String, String>();

            properties.put("prj_id", String.valueOf(project.getId()));
            // The begin text reaches the service with " 00:00" appended, while the limit date gets
            // " 00:00:00".
            properties.put("prj_begin", String.format("%s 00:00", project.getBegin()));
            properties.put("cl_id", String.valueOf(project.getCompanyId()));
            // Values the form does not show are sent as fixed "0" or empty strings.
            properties.put("prj_manager_cust", "0");
            // prj_manager and prj_put both carry the id of GlobalUtil.getUser().
            properties.put("prj_manager", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("prj_definition", project.getDefinition());
            properties.put("prj_technology", project.getTechnology());
            properties.put("prj_budget", String.valueOf(project.getBudget()));
            properties.put("currency_id", String.valueOf(project.getCurrencyId()));
            properties.put("prj_length", "0");
            properties.put("prj_limitdate", String.format("%s 00:00:00", project.getLimitdate()));
            properties.put("prj_valid", "0");
            properties.put("prj_percent", String.valueOf(project.getPercent()));
            properties.put("prj_expl", "");
            properties.put("prj_put", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("prj_put_date", "");
            properties.put("prj_changed", "0");
            properties.put("prj_changed_date", "");
            properties.put("prj_old", "0");
            properties.put("prj_deleted", "0");
            properties.put("prj_deleted_date", "");
            properties.put("prj_indicator", "0");

            // A NullPointerException, IOException or XmlPullParserException is logged and makes
            // the task return null, which onPostExecute treats as a failure.
            try {
                // The reply is cast to a single primitive, and its text is what onPostExecute
                // searches for "OK".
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
            // Success means the reply text contains "OK" anywhere. A reply of "OK" opens the
            // details fragment, while any other text is shown to the user as a toast.
            if (result != null && result.contains("OK"))
                ((MainActivity) getActivity()).setActivityFrame(new ProjectsDetailsFragment(project));
            else
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }

    /**
     * Loads a dictionary list of the given type and id through the GetDictable call; only the
     * "currencies" type is applied to the view.
     */
    private class TaskGetDictable extends AsyncTask<String, String, ArrayList<Dictable>> {

        private Context context;
        private int id;
        private String type;

        public TaskGetDictable(Context context, String type, int id) {
            this.context = context;
            this.id = id;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Dictable> doInBackground(String... args) {
            String methodName = "GetDictable";
            HashMap<String, String> properties = new HashMap<>();

            properties.put("id", String.valueOf(id));
            properties.put("otype", type);

            try {
                SoapObject response = (SoapObject) SoapUtil.soap(1, properties, methodName);
                ArrayList<Dictable> list = new ArrayList<>();

                // Only child properties that are SoapObjects become Dictable items; other children
                // are skipped.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject info = (SoapObject) property;
                        list.add(new Dictable(info));
                    }
                }

                return list;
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
        protected void onPostExecute(ArrayList<Dictable> result) {
            // A null result from a failed call, or an empty list, leaves the spinner without
            // items, so getProject keeps the project's existing currency.
            if (result != null && result.size() > 0) {
                switch (type) {
                    case "currencies": {
                        AdapterDictableSpinner currencyAdapter = new AdapterDictableSpinner(context, result);
                        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        ((Spinner) ProjectEditFragment.this.view.findViewById(R.id.currency))
                                .setAdapter(currencyAdapter);
                        // The project's currency is selected once the spinner has its items.
                        for (int i = 0; i < ((Spinner) view.findViewById(R.id.currency)).getCount(); i++) {
                            // The first item whose id equals the project's currency id is
                            // selected. If none matches, the spinner keeps its default selection,
                            // and getProject will then save that item's id.
                            if (((Dictable) ((Spinner) view.findViewById(R.id.currency)).getItemAtPosition(i)).getId() == project.getCurrencyId()){
                                ((Spinner) view.findViewById(R.id.currency)).setSelection(i);
                                break;
                            }
                        }
                        break;
                    }
                    // Any type other than "currencies" is ignored here.
                    default: {
                        break;
                    }
                }
            }
            super.onPostExecute(result);
        }
    }
}
