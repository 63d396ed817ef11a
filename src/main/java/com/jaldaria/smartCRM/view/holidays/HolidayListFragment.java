/*
 * Lists the holidays of the user held by GlobalUtil. Each time the view is created, a background
 * task asks the GetListHolidays SOAP method for that employee's holidays and turns each child
 * object of the reply into a Holiday. If any were found, they are put into the list. Tapping a row
 * opens a HolidaysDetailsFragment for that holiday through MainActivity.
 */
package com.jaldaria.smartCRM.view.holidays;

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

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterHolidayList;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Holiday;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class HolidayListFragment extends Fragment {

    private ListView lvHolidays;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
        lvHolidays = (ListView) view.findViewById(R.id.list);
        // The item comes from the adapter set in onPostExecute, so rows exist only after a
        // non-empty load.
        lvHolidays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity)HolidayListFragment.this.getActivity()).setActivityFrame(new HolidaysDetailsFragment((Holiday)lvHolidays.getAdapter().getItem(position)), HolidayListFragment.this);
            }
        });

        // A new request starts on every view creation, so returning to this screen reloads the
        // list.
        TaskGetHolidays taskGetHolidays = new TaskGetHolidays(view.getContext(), GlobalUtil.getUser().getId());
        taskGetHolidays.execute();

        //Title
        ((MainActivity)getActivity()).setTitleActionBar(R.string.title_holidays);
        return view;
    }

    private class TaskGetHolidays extends AsyncTask<String, String, ArrayList<Holiday>> {

        private Context context;
        private int empid;

        public TaskGetHolidays(Context context, int empid) {
            this.context = context;
            this.empid = empid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reply properties that are not SoapObjects are skipped, so a reply with three child
         * objects and one plain value gives three holidays. A null reply makes getPropertyCount
         * throw a NullPointerException, which is logged and gives a null result, as network and
         * parse errors do.
         */
        @Override
        protected ArrayList<Holiday> doInBackground(String... params) {
            String METHOD_NAME = "GetListHolidays";
            Map<String, String> properties = new HashMap<>();
            properties.put("empid", String.valueOf(empid));
            SoapObject result = null;
            try {
                result = (SoapObject) SoapUtil.soap(1, properties, METHOD_NAME);
                ArrayList<Holiday> holidays = new ArrayList<>();
                SoapObject info;
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    Object property = result.getProperty(i);
                    if (property instanceof SoapObject) {
                        info = (SoapObject) property;
                        // Each child object is handed to the Holiday constructor to build one
                        // entry.
                        holidays.add(new Holiday(info));
                    }
                }
                return holidays;
            } catch (NullPointerException err) {
                Log.e("Get user, NullPointerException", String.valueOf(err.getMessage()));
                err.printStackTrace();
            } catch (IOException err) {
                Log.e("Get user, IOException", String.valueOf(err.getMessage()));
                err.printStackTrace();
            } catch (XmlPullParserException err) {
                Log.e("Get user, XmlPullParserException", String.valueOf(err.getMessage()));
                err.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Holiday> holidays) {
            // A null or empty result leaves the list unchanged, with no adapter on a first load,
            // so an empty or failed load shows nothing and no message.
            if (holidays != null && holidays.size() > 0) {
                AdapterHolidayList adapter = new AdapterHolidayList(context, holidays);
                lvHolidays.setAdapter(adapter);
            }
            super.onPostExecute(holidays);
        }
    }
}
