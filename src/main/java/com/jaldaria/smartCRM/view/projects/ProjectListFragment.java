/*
 * Lists the user's projects from an AutoSuggest search and opens a chosen one. A search for empty
 * text runs when the view is created. Later searches run once the search box has stayed unchanged
 * for a second, through a Handler that keeps at most one pending search message. Each search
 * result replaces the projects list given to the adapter. Tapping an item fetches the full project
 * by its id with GetProjectDetailById and hands it to the activity inside a
 * ProjectsDetailsFragment.
 */
package com.jaldaria.smartCRM.view.projects;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterSearch;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Project;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectListFragment extends Fragment {

    private View view;

    private ListView lvProjects;
    private EditText search;
    /**
     * Filled and cleared only by TaskGetSearch.onPostExecute; the adapter is built over this list
     * in onCreateView.
     */
    private ArrayList<Search> projects;
    private AdapterSearch adapter;

    private static final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Delay in milliseconds between the last text change and the search it triggers.
     */
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
    /**
     * Runs a search for the text carried in the message's obj; any message reaching this handler
     * starts a search, whatever its what code.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TaskGetSearch searchData = new TaskGetSearch((String) msg.obj);
            searchData.execute();
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_project_list, container, false);

        projects = new ArrayList<>();
        adapter = new AdapterSearch(view.getContext(), projects);

        lvProjects = (ListView) view.findViewById(R.id.list);
        lvProjects.setAdapter(adapter);
        lvProjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the Search item at the tapped position in the list's adapter.
                TaskGetProject projectData = new TaskGetProject(((Search) lvProjects.getAdapter()
                        .getItem(position)).getId());
                // The details open once the fetch has finished, without the click waiting for it.
                // If the task fails or no record comes back, null is passed to the details fragment.
                projectData.execute();
            }
        });
        // A search with empty text fills the list when the screen opens, before anything is typed.
        TaskGetSearch searchData = new TaskGetSearch("");
        searchData.execute();

        search = (EditText) view.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each change cancels the still-pending search and schedules a new one. Typing
                // "abc" quickly therefore sends only one search, for "abc", one second after the
                // last key.
                mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED,
                                s.toString()), DEFAULT_AUTOCOMPLETE_DELAY);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((MainActivity) getActivity()).setTitleActionBar(R.string.title_projects);
        return view;
    }

    /**
     * Loads one project by id and opens its details in the activity, passing this list fragment
     * along with the new details fragment.
     */
    private class TaskGetProject extends AsyncTask<String, String, Project> {

        private int projectId;

        public TaskGetProject(int projectId) {
            this.projectId = projectId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Project doInBackground(String... args) {
            String methodName = "GetProjectDetailById";
            Map<String, String> properties = new HashMap<String, String>();

            properties.put("prj_id", String.valueOf(projectId));

            try {

                SoapObject response = (SoapObject) SoapUtil.soap(1, properties, methodName);

                // Only the first SoapObject child becomes the Project, and later ones are ignored.
                // A reply with no such child falls through to return null.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject info = (SoapObject) property;
                        return new Project(info);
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
            return null;
        }

        @Override
        protected void onPostExecute(Project project) {
            // The screen may have been left before the reply came.
            if (getActivity() == null) return;
            ((MainActivity) getActivity()).setActivityFrame(
                    new ProjectsDetailsFragment(project), ProjectListFragment.this);
        }
    }

    /**
     * Runs an AutoSuggest query of type "projects" for the logged-in user's id and the given text,
     * showing the activity's progress bar while it runs.
     */
    private class TaskGetSearch extends AsyncTask<String, String, ArrayList<Search>> {

        private String search;

        public TaskGetSearch(String search) {
            this.search = search;
        }

        @Override
        protected ArrayList<Search> doInBackground(String... args) {
            String methodName = "AutoSuggest";
            HashMap<String, String> properties = new HashMap<>();

            properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("stringvalue", search);
            properties.put("type", "projects");

            try {
                SoapObject response = (SoapObject) SoapUtil.soap(1, properties, methodName);
                ArrayList<Search> list = new ArrayList<>();
                // Each SoapObject child becomes one Search row; other children are skipped.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject info = (SoapObject) property;
                        list.add(new Search(info));
                    }
                }
                return list;
            } catch (NullPointerException e) {
                Log.e("Get search, NullPointerException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Get search, IOException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                Log.e("Get search, XmlPullParserException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Any exception while showing the progress bar, such as the NullPointerException when
            // the fragment has no activity, is only printed, so the search still runs.
            try {
                ((MainActivity) getActivity()).showProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Search> result) {
            // Hiding is guarded the same way, so the list below is still updated.
            try {
                ((MainActivity) getActivity()).hideProgressBar();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The list is emptied before refilling, so a failed search (null) or an empty result
            // leaves no rows.
            projects.clear();
            if (result != null && result.size() > 0) {
                projects.addAll(result);
            }
            // Redraws the list after projects was changed in place.
            adapter.notifyDataSetChanged();
        }
    }
}
