/*
 * Shows a read-only view of the single Project passed to the constructor. onCreateView fills the
 * text views from it straight away, with the currency first shown as "None", and then starts a
 * background SOAP fetch of the currency dictionary. When that returns, the value of the entry
 * whose id equals the project's currency id replaces the placeholder. The manager is displayed as
 * its numeric id.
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
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Dictable;
import com.jaldaria.smartCRM.model.Project;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectDetailsFragment extends Fragment {

    private View view;
    /**
     * Set only by the constructor and read by initDetails and the task, so it must be non-null
     * before the view is created.
     */
    private Project project;

    /**
     * Details of current project
     *
     * @param p project
     */
    public ProjectDetailsFragment(Project p) {
        super();
        project = p;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_project_details, container, false);

        initDetails(view);

        // Title action bar
        ((MainActivity) getActivity()).setTitleActionBar(R.string.title_project_details);

        return view;
    }

    /**
     * The parameter shadows the field, but the two point to the same inflated layout when this is
     * called from onCreateView.
     */
    private void initDetails(View view) {
        ((TextView) view.findViewById(R.id.definition)).setText(project.getDefinition());
        ((TextView) view.findViewById(R.id.technology)).setText(project.getTechnology());
        ((TextView) view.findViewById(R.id.manager)).setText(String.valueOf(project.getManagerId()));
        ((TextView) view.findViewById(R.id.budget)).setText(String.valueOf(project.getBudget()));
        ((TextView) view.findViewById(R.id.currency)).setText("None");
        ((TextView) view.findViewById(R.id.percent)).setText(String.valueOf(project.getPercent()));
        ((TextView) view.findViewById(R.id.begin)).setText(project.getBegin());
        ((TextView) view.findViewById(R.id.limitdate)).setText(project.getLimitdate());

        // Task for getting the currency name from the dictionary
        new TaskGetDictable(view.getContext(), "currencies", 0).execute();
    }

    /**
     * Makes the same GetDictable request as the add screen, but here it looks up a single currency
     * name instead of filling a spinner.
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

                // Only nested SoapObject children become Dictable entries.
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
            // Each caught failure is logged and ends here, so the currency keeps its "None"
            // placeholder.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Dictable> result) {

            // A null or empty result also leaves "None" in place.
            if (result != null && result.size() > 0) {
                switch (type) {
                    case "currencies":
                        // A linear scan in which the first matching id wins. For example, with
                        // currency id 3 and entries with ids 1, 2 and 3, the third entry's value
                        // is shown. When nothing matches, "None" stays.
                        for (int i = 0; i < result.size(); i++) {
                            if (result.get(i).getId() == project.getCurrencyId()) {
                                ((TextView) view.findViewById(R.id.currency)).setText(result.get(i).getValue());
                                // This break leaves only the for loop, and the one below leaves
                                // the switch.
                                break;
                            }
                        }
                        break;
                }
            }

            super.onPostExecute(result);
        }
    }
}
