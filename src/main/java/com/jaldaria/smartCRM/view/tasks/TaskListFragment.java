/*
 * Shows the logged-in user's task list with a summary of counts above it. onCreateView starts two
 * background SOAP calls at once. TaskGetStats (GetStats) fills four summary text views.
 * TaskGetTasks (GetTasksList) fills the list view and, while the activity reports it as the first
 * load, passes each task to the activity as an event. Tapping a row opens TasksDetailsFragment for
 * that Report. The two calls don't depend on each other, so their replies may arrive in either
 * order.
 */
package com.jaldaria.smartCRM.view.tasks;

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
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterTaskList;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Report;
import com.jaldaria.smartCRM.model.Stats;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class TaskListFragment extends Fragment {
    private ListView lvTasks;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_task_list, container, false);

        // Its result is delivered on the main thread after onCreateView returns, so the view field
        // is already set when the summary views are filled.
        new TaskGetStats(GlobalUtil.getUser().getId()).execute();

        lvTasks = (ListView) view.findViewById(R.id.list);
        // The tapped item is read back from the adapter that TaskGetTasks installs; until that
        // adapter is set, the list has no rows to tap.
        lvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).setActivityFrame(new TasksDetailsFragment((Report) lvTasks.getAdapter().getItem(position)), TaskListFragment.this);
            }
        });

        new TaskGetTasks(view.getContext(), GlobalUtil.getUser().getId()).execute();

        ((MainActivity) getActivity()).setTitleActionBar(R.string.title_tasks);
        return view;
    }

    private class TaskGetStats extends AsyncTask<String, String, Stats> {
        private int empid;

        public TaskGetStats(int empid) {
            this.empid = empid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Stats doInBackground(String... params) {
            final String methodName = "GetStats";
            Map<String, String> properties = new HashMap<>();
            properties.put("user_id", String.valueOf(empid));

            try {
                SoapObject response = (SoapObject) SoapUtil.soap(1, properties, methodName);

                // Each child SoapObject is parsed as Stats and replaces the previous one, so the
                // last such child wins. With no such child, null is returned and the summary views
                // keep their layout text.
                Stats stats = null;
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject info = (SoapObject) property;
                        stats = new Stats(info);
                    }
                }
                return stats;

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
        protected void onPostExecute(Stats stats) {
            if (stats != null) {
                ((TextView) view.findViewById(R.id.tv_tasks)).setText(String.valueOf(stats.getTasks()));
                ((TextView) view.findViewById(R.id.tv_hours)).setText(String.valueOf(stats.getHours()));
                ((TextView) view.findViewById(R.id.tv_month_reports)).setText(String.valueOf(stats.getReports()));
                ((TextView) view.findViewById(R.id.tv_leads)).setText(String.valueOf(stats.getLeads()));
            }
            super.onPostExecute(stats);
        }
    }

    private class TaskGetTasks extends AsyncTask<String, String, ArrayList<Report>> {
        /**
         * Context taken from the inflated view, used to build the list adapter.
         */
        private Context context;
        private int empid;

        public TaskGetTasks(Context context, int empid) {
            this.context = context;
            this.empid = empid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Report> doInBackground(String... params) {
            final String methodName = "GetTasksList";
            Map<String, String> properties = new HashMap<>();
            properties.put("empid", String.valueOf(empid));

            try {
                SoapObject response = (SoapObject) SoapUtil.soap(1, properties, methodName);

                // Each child SoapObject becomes a Report, in reply order, and other children are
                // skipped. A reply with no rows gives an empty list rather than null.
                ArrayList<Report> list = new ArrayList<>();
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject info = (SoapObject) property;
                        list.add(new Report(info));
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
        protected void onPostExecute(ArrayList<Report> tasks) {
            // The screen may have been left before the reply came.
            if (getActivity() == null) return;
            // An empty or failed load leaves the list without an adapter, so no rows are shown and
            // no events are added.
            if (tasks != null && tasks.size() > 0) {
                AdapterTaskList adapter = new AdapterTaskList(context, tasks);
                lvTasks.setAdapter(adapter);
                MainActivity act = ((MainActivity) getActivity());
                // Only while isFirstTask() is true, each loaded task is passed to addEvent, and
                // then usedTasks() is called once after the loop.
                if (act.isFirstTask()) {
                    for (Report task : tasks)
                        act.addEvent(task);
                    act.usedTasks();
                }
            }
            super.onPostExecute(tasks);
        }
    }
}
