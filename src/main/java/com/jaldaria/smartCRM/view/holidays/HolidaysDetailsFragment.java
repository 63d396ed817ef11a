/*
 * Frames a single holiday with a radio group of tabs for list, details, edit and delete. The tab
 * listener swaps HolidayDetailsFragment or HolidayEditFragment into the inner
 * holiday_detail_frame, or replaces the whole screen with HolidaysFragment for the list tab. The
 * delete tab asks for confirmation and then deletes through the DeleteHoliday SOAP method. The
 * static setToDetails lets the edit task and the delete paths return to the detail tab; it works
 * on the view kept in a static field, so onCreateView must have run first.
 */
package com.jaldaria.smartCRM.view.holidays;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Holiday;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class HolidaysDetailsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private Holiday holiday;
    /**
     * Static so that setToDetails can reach it without an instance; it holds the view from the
     * most recent onCreateView of any instance.
     */
    private static View view;

    //Transaction for the holiday detail frame
    private FragmentTransaction contentFrame;

    //List Group for change Fragment
    private RadioGroup radioGroup;

    /**
     * The same Holiday is passed on to the detail and edit fragments, so edits made there show up
     * in later detail views.
     */
    public HolidaysDetailsFragment(Holiday holiday) {
        this.holiday = holiday;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_holidays_details, container, false);

        //Initialized list group
        radioGroup = (RadioGroup)view.findViewById(R.id.holiday_detail_group);
        radioGroup.setOnCheckedChangeListener(this);

        // The detail view is shown straight away without checking a tab, so the listener takes no
        // part in the first display.
        setContentFrame(new HolidayDetailsFragment(holiday));
        return view;
    }

    /**
     * Setting a button that is already checked changes nothing and fires no listener. Switching
     * from edit or delete to the detail tab fires onCheckedChanged, which rebuilds the detail
     * view.
     */
    public static void setToDetails() {
        ((RadioButton)view.findViewById(R.id.holiday_detail_detail)).setChecked(true);
    }

    private void setContentFrame(Fragment fragment){
        // A fresh transaction on the activity's fragment manager is begun for each swap; commit
        // schedules the replacement rather than running it at once.
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.holiday_detail_frame, fragment);
        contentFrame.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.holiday_detail_list:
                ((MainActivity)getActivity()).setActivityFrame(new HolidaysFragment());
                break;
            case R.id.holiday_detail_detail:
                setContentFrame(new HolidayDetailsFragment(holiday));
                break;
            case R.id.holiday_detail_edit:
                setContentFrame(new HolidayEditFragment(holiday));
                break;
            case R.id.holiday_detail_delete:
                // Delete only asks first; the record is removed only after the positive answer
                // starts TaskDeleteHoliday.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                // The dialog is not cancelable, so it can only end through Yes or No, and No moves
                // the selection back to details.
                builder.setTitle(R.string.delete_title)
                        .setMessage(String.format(getResources().getString(R.string.delete_holiday_message), holiday.getDate()))
                        .setCancelable(false)
                        .setNegativeButton(R.string.alert_no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        setToDetails();
                                    }
                                })
                        .setPositiveButton(R.string.alert_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        TaskDeleteHoliday taskDeleteHoliday = new TaskDeleteHoliday(holiday.getId());
                                        taskDeleteHoliday.execute();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }

    /**
     * Deletes by holiday id on a background thread and returns the reply text, or null when the
     * call fails or gives no reply.
     */
    private class TaskDeleteHoliday extends AsyncTask<Void, Void, String> {

        private int id;

        public TaskDeleteHoliday(int id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {
            String METHOD_NAME = "DeleteHoliday";
            Map<String, String> properties = new HashMap<>();
            properties.put("hl_id", String.valueOf(id));
            SoapPrimitive result = null;
            try {
                result = (SoapPrimitive) SoapUtil.soap(1, properties, METHOD_NAME);
                return result.toString();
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
        protected void onPostExecute(String response) {
            // The screen may have been left before the reply came.
            if (getActivity() == null) return;
            // The delete reply must be exactly "OK". Anything else, including null, is shown as a
            // toast, and the selection moves off Delete so that it can be chosen again.
            if ("OK".equals(response)) {
                ((MainActivity)HolidaysDetailsFragment.this.getActivity()).setActivityFrame(new HolidaysFragment());
            } else {
                Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                setToDetails();
            }
            super.onPostExecute(response);
        }
    }

}
