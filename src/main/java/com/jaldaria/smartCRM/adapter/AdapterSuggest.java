/*
 * Autocomplete adapter that fetches suggestions from a SOAP service as the user types. The
 * Filter's performFiltering starts a TaskGetSearch with the adapter's type and the typed text,
 * then blocks on its result. publishResults replaces the inherited objects list and notifies the
 * view, and getView reads that list to show each Search value. The task sends the AutoSuggest call
 * with the current user's id and turns each SoapObject child of the reply into a Search, while its
 * pre and post hooks show and hide a progress bar when the host is a MainActivity.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class AdapterSuggest extends GenericListAdapter<Search> implements Filterable {
    private String type;
    /**
     * Holds the same context that is passed to the base constructor; getView and the task's
     * progress-bar calls use this field.
     */
    private Context context;

    public AdapterSuggest(Context context, String type) {
        // Starts with an empty list, so nothing is shown until a filter run returns results.
        super(context, new ArrayList<Search>());
        this.type = type;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.adapter_expense_list, parent,
                    false);
        }
        Search task = objects.get(position);
        ((TextView) convertView.findViewById(R.id.contact)).setText(task.getValue());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint skips the lookup and returns results with count 0, which
                // publishResults treats as no suggestions.
                if (constraint != null) {
                    ArrayList<Search> search = new ArrayList<>();
                    try {
                        // get() waits for doInBackground to finish, so the filter thread blocks
                        // for the whole SOAP round trip. If the wait is interrupted or fails,
                        // search stays the empty list made above.
                        search = new TaskGetSearch(type, constraint.toString()).execute().get();
                    } catch (InterruptedException e) {
                        Log.e("Get search, InterruptedException", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        Log.e("Get search, ExecutionException", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }
                    filterResults.values = search;
                    // A failed lookup gives null, which counts as no suggestions.
                    filterResults.count = search == null ? 0 : search.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With results, the list is swapped for the new one; with none, the old list is
                // kept and the view is only told that its data is invalid.
                if (results != null && results.count > 0) {
                    objects = (ArrayList<Search>) results.values;

                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private class TaskGetSearch extends AsyncTask<String, String, ArrayList<Search>> {
        private String search;
        private String type;

        public TaskGetSearch(String type, String search) {
            this.type = type;
            this.search = search;
        }

        @Override
        protected ArrayList<Search> doInBackground(String... params) {
            String methodName = "AutoSuggest";
            HashMap<String, String> properties = new HashMap<>();
            properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("stringvalue", search);
            properties.put("type", type);

            SoapObject caseobject;
            ArrayList<Search> list;
            try {
                // Any exception caught below, including a NullPointerException from a null reply,
                // ends in the null return after the catches.
                caseobject = (SoapObject) SoapUtil.soap(1, properties, methodName);

                list = new ArrayList<>();
                for (int i = 0; i < caseobject.getPropertyCount(); i++) {
                    Object property = caseobject.getProperty(i);
                    // Children that are not SoapObjects, such as plain values, are skipped.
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
            // The cast throws ClassCastException when the host is not a MainActivity, and the
            // empty catch swallows it, so the progress bar only appears on a MainActivity.
            try {
                ((MainActivity) context).showProgressBar();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Search> result) {
            // Same guard as in onPreExecute: the progress bar is hidden only on a MainActivity
            // host.
            try {
                ((MainActivity) context).hideProgressBar();
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }
    }
}
