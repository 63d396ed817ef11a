/*
 * Shows the logged-in user's expenses requests in a list and opens a request's expenses when one
 * is tapped. onCreateView inflates a generic list layout, sets the click handler, then starts a
 * background task that fetches the requests for the user's id over SOAP. When the task finishes,
 * it turns each object child of the reply into an ExpensesRequest and installs an adapter over
 * them. The click handler reads items back from that adapter by position.
 */
package com.jaldaria.smartCRM.view.expenses;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterExpensesRequestList;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.ExpensesRequest;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ExpensesRequestListFragment extends Fragment {

    private View view;
    /**
     * The ListView is kept in a field so that the task's onPostExecute can set its adapter after
     * onCreateView has returned.
     */
    private ListView lvRequests;

    public ExpensesRequestListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
        lvRequests = (ListView)view.findViewById(R.id.list);
        lvRequests.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Looks the item up by position in the adapter that the task installed, and hands its
            // id to a new ExpensesFragment, which MainActivity places in its frame. A click needs
            // a shown row, so it only happens once an adapter is set.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //open the expenses of the selected request
                ((MainActivity)getActivity()).setActivityFrame(new ExpensesFragment(((ExpensesRequest) lvRequests.getAdapter().getItem(position)).getId()));
            }
        });
        // The user id is read on the main thread and passed in, so the task itself never touches
        // GlobalUtil.
        TaskGetExpensesRequests getRequests = new TaskGetExpensesRequests(GlobalUtil.getUser().getId());
        getRequests.execute();

        ((MainActivity)getActivity()).setTitleActionBar(R.string.title_expenses_requests);

        return view;
    }

    /**
     * task for get expenses requests
     */
    private class TaskGetExpensesRequests extends AsyncTask<String, String, ArrayList<ExpensesRequest>> {

        private int empid;

        public TaskGetExpensesRequests(int empid) {
            this.empid = empid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ExpensesRequest> doInBackground(String... args) {
            // The server method takes the user id under the key "userid".
            String methodName = "GetListExpensesRequests";

            Map<String, String> properties = new HashMap<>();
            properties.put("userid", String.valueOf(empid));

            try {
                SoapObject response = (SoapObject) SoapUtil.soap(1, properties, methodName);
                ArrayList<ExpensesRequest> list = new ArrayList<>();

                // Only SoapObject children become ExpensesRequest entries. Primitive children are
                // skipped.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object object = response.getProperty(i);
                    if (object instanceof SoapObject) {
                        SoapObject item = (SoapObject) object;
                        list.add(new ExpensesRequest(item));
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
            // Any caught failure returns null, and onPostExecute then leaves the list as it is.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ExpensesRequest> requests) {

            // A null or empty result sets no adapter, so the list stays blank and shows no
            // message.
            if (requests != null && requests.size() > 0) {
                AdapterExpensesRequestList adapter = new AdapterExpensesRequestList(getContext(), requests);
                lvRequests.setAdapter(adapter);

            }

            super.onPostExecute(requests);
        }
    }

}
