/*
 * Builds a form for adding a project. On creation it starts a background SOAP request for the
 * currency dictionary, which fills the currency spinner when it returns. It also wires date
 * pickers to the begin and limit-date text views. The add button reads the form into a Project,
 * validates it and, if it passes, sends it in a second background SOAP request. A positive numeric
 * reply switches the projects screen back to its list, and any other reply is shown as a toast.
 * Both tasks reach the widgets only through the shared view field.
 */
package com.jaldaria.smartCRM.view.projects;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class ProjectAddFragment extends Fragment {

    /**
     * Set in onCreateView and read by getProject and both tasks' onPostExecute, so all of them
     * depend on the layout having been inflated.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_project_add, container, false);

        // Get currency dictionary
        new TaskGetDictable(view.getContext(), "currencies", 0).execute();

        // Add new project
        Button add = (Button) view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Project p = getProject();
                // A failed validation shows one toast and sends nothing. Each passing click starts
                // its own upload task.
                if (validation(p)) new TaskAddNewProject(p).execute();
            }
        });

        ((TextView) view.findViewById(R.id.begin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is handed the begin TextView, whose text getProject later reads as
                // the begin date.
                new GlobalUtil.SelectDate(((TextView) view.findViewById(R.id.begin)), getResources().getString(R.string.hint_select_from)).show(getFragmentManager(), "Select date:");
            }
        });

        ((TextView) view.findViewById(R.id.limitdate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GlobalUtil.SelectDate(((TextView) view.findViewById(R.id.limitdate)), getResources().getString(R.string.hint_select_to)).show(getFragmentManager(), "Select date:");
            }
        });

        // Title action bar
        ((MainActivity) getActivity()).setTitleActionBar(R.string.title_project_add);
        return view;
    }

    /**
     * Reads every widget as it stands at call time. Date views that were never set give empty
     * strings, which validation rejects.
     */
    protected Project getProject() {
        Project p = new Project();
        p.setBegin(String.valueOf(((TextView) view.findViewById(R.id.begin)).getText()));
        p.setLimitdate(String.valueOf(((TextView) view.findViewById(R.id.limitdate)).getText()));
        p.setDefinition(String.valueOf(((EditText) view.findViewById(R.id.definition)).getText()));
        p.setTechnology(String.valueOf(((EditText) view.findViewById(R.id.technology)).getText()));
        try {
            // Empty or non-numeric text, or a number beyond int range, throws
            // NumberFormatException and becomes 0. For example, "12a" gives 0, which validation
            // then reports as a missing budget.
            p.setBudget(Integer.valueOf(((EditText) view.findViewById(R.id.budget)).getText().toString()));
        } catch (NumberFormatException e) {
            p.setBudget(0);
        }
        // The currencies TaskGetDictable fills the spinner; until then nothing is selected and the
        // currency is 0.
        Dictable currency = (Dictable) ((Spinner) view.findViewById(R.id.currency)).getSelectedItem();
        // The selected Dictable's id is sent as currency_id, and the spinner's order comes from
        // the dictionary reply.
        p.setCurrencyId(currency == null ? 0 : currency.getId());
        p.setPercent(((DiscreteSeekBar) view.findViewById(R.id.percent)).getProgress());

        // The company id is fixed at 1 and is sent as cl_id.
        p.setCompanyId(1);
        return p;
    }

    /**
     * Checks fields in a fixed order and toasts only the first one that fails. For example, with
     * both begin and definition empty, only "choose begin date" appears. Currency and percent are
     * not checked, so a currency of 0 passes.
     */
    private boolean validation(Project p) {
        boolean b = false;
        if (p.getBegin().length() == 0) {
            Toast.makeText(getContext(), "Please, choose begin date", Toast.LENGTH_SHORT).show();
        } else if (p.getLimitdate().length() == 0) {
            Toast.makeText(getContext(), "Please, choose limitdate", Toast.LENGTH_SHORT).show();
        } else if (p.getDefinition().length() == 0) {
            Toast.makeText(getContext(), "Please, enter definition", Toast.LENGTH_SHORT).show();
        } else if (p.getTechnology().length() == 0) {
            Toast.makeText(getContext(), "Please, enter technology", Toast.LENGTH_SHORT).show();
        } else if (p.getBudget() == 0) {
            Toast.makeText(getContext(), "Please, enter budget", Toast.LENGTH_SHORT).show();
        } else {
            b = true;
        }
        return b;
    }

    /**
     * Fetches dictionary entries of the given type from the GetDictable SOAP method, sending id
     * and type as the request parameters.
     */
    private class TaskGetDictable extends AsyncTask<String, String, ArrayList<Dictable>> {

        private int id;
        private String type;
        private Context context;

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
        protected ArrayList<Dictable> doInBackground(String... params) {

            String methodName = "GetDictable";

            HashMap<String, String> properties = new HashMap<>();
            properties.put("id", String.valueOf(id));
            properties.put("otype", type);

            try {
                SoapObject so = (SoapObject) SoapUtil.soap(1, properties, methodName);
                ArrayList<Dictable> list = new ArrayList<>();

                // Only nested SoapObject children become Dictable entries, and any other kind of
                // child property is skipped.
                for (int i = 0; i < so.getPropertyCount(); i++) {
                    Object o = so.getProperty(i);
                    if (o instanceof SoapObject) {
                        SoapObject info = (SoapObject) o;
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

            // On a null or empty result the spinner gets no adapter, so getProject sends currency
            // 0.
            if (result != null && result.size() > 0) {
                // Only the "currencies" type is handled, and any other type is ignored.
                switch (type) {
                    case "currencies":
                        AdapterDictableSpinner currencyAdapter = new AdapterDictableSpinner(context, result);
                        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        ((Spinner) view.findViewById(R.id.currency)).setAdapter(currencyAdapter);
                        break;
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Uploads one project through the AddNewProject SOAP method and reacts to the reply on the UI
     * thread.
     */
    private class TaskAddNewProject extends AsyncTask<String, String, String> {

        private Project project;

        public TaskAddNewProject(Project project) {
            this.project = project;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String methodName = "AddNewProject";

            // Only the form values vary. Every other field is a fixed default, and the manager and
            // creator ids both come from the current user.
            Map<String, String> properties = new HashMap<>();
            properties.put("prj_begin", project.getBegin());
            properties.put("cl_id", String.valueOf(project.getCompanyId()));
            properties.put("prj_manager_cust", "0");
            properties.put("prj_manager", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("prj_definition", project.getDefinition());
            properties.put("prj_technology", project.getTechnology());
            properties.put("prj_budget", String.valueOf(project.getBudget()));
            properties.put("currency_id", String.valueOf(project.getCurrencyId()));
            properties.put("prj_length", "0");
            properties.put("prj_limitdate", project.getLimitdate());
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

            try {
                // The reply is expected as a primitive whose text is either the new project id or
                // a message.
                SoapPrimitive so = (SoapPrimitive) SoapUtil.soap(1, properties, methodName);
                return so.toString();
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

            try {
                // A null result also throws NumberFormatException here and goes to the catch.
                // Traced examples: "42" gives id 42 and returns to the list, "0" is shown as a
                // toast, and "Error" fails to parse and is also shown as a toast.
                int id = Integer.valueOf(result);
                // Only a positive id counts as success.
                if (id > 0) ProjectsFragment.setToList();
                else
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }
}
