/*
 * Builds a new holiday request from a form and sends it to the server. The type field suggests
 * holiday types as the user types and records the id of the picked suggestion in typeId, and the
 * date fields open a date dialog. Pressing Add reads the form into a Holiday through getHoliday
 * and checks it with validation. If that passes, it sends the Holiday on a background task, and
 * the numeric reply decides whether HolidaysFragment.setToList is called or the reply is shown as
 * a toast.
 */
package com.jaldaria.smartCRM.view.holidays;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterSuggest;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Holiday;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.widget.DelayAutoCompleteTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class HolidayAddFragment extends Fragment{

    private View view;
    private DelayAutoCompleteTextView type;

    /**
     * Id of the last suggestion picked in the type field. It stays 0 until a suggestion is
     * clicked, and validation treats 0 as no type chosen; typing text alone does not change it.
     */
    private int typeId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_holiday_add, container, false);
        type = (DelayAutoCompleteTextView) view.findViewById(R.id.type);
        // Suggestions from the holidaystypes source appear after a single typed character.
        type.setThreshold(1);
        type.setAdapter(new AdapterSuggest(getContext(), "holidaystypes"));
        type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Search search = (Search) adapterView.getItemAtPosition(position);
                type.setText(search.getValue());
                // Only this listener changes typeId, so the id sent always comes from a picked
                // suggestion, not from free text.
                typeId = search.getId();
            }
        });
        Button add = (Button) view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Holiday newHoliday = getHoliday();
                if (validation(newHoliday)) {
                    // The task is given a Holiday built again from the form at this moment,
                    // holding the same field values as the one just validated.
                    new TaskAddNewHoliday(getHoliday()).execute();
                }
            }
        });
        TextView from = (TextView) view.findViewById(R.id.from);
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given the from field itself and a hint string; getHoliday later
                // reads whatever text that field holds.
                GlobalUtil.SelectDate date = new GlobalUtil.SelectDate((TextView) view.findViewById(R.id.from), getResources().getString(R.string.hint_select_from));
                date.show(HolidayAddFragment.this.getFragmentManager(), "Select date:");
            }
        });
        TextView to = (TextView) view.findViewById(R.id.to);
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.SelectDate date = new GlobalUtil.SelectDate((TextView) view.findViewById(R.id.to), getResources().getString(R.string.hint_select_to));
                date.show(HolidayAddFragment.this.getFragmentManager(), "Select date:");
            }
        });

        //Title
        ((MainActivity)getActivity()).setTitleActionBar(R.string.title_holiday_add);
        return view;
    }

    /**
     * Reads every form field into a new Holiday on each call. Check boxes become the strings True
     * or False, the type comes from typeId rather than the visible text, and empty fields stay
     * empty strings for validation to catch.
     */
    protected Holiday getHoliday() {
        Holiday holiday = new Holiday();
        holiday.setStart(((TextView) view.findViewById(R.id.from)).getText().toString());
        holiday.setEnd(((TextView) view.findViewById(R.id.to)).getText().toString());
        holiday.setAfternoon(((CheckBox) view.findViewById(R.id.afternoon)).isChecked() ? "True" : "False");
        holiday.setMorning(((CheckBox) view.findViewById(R.id.morning)).isChecked() ? "True" : "False");
        holiday.setDetails(((EditText) view.findViewById(R.id.notes)).getText().toString());
        holiday.setType(typeId);
        return holiday;
    }

    /**
     * Checks the fields in a fixed order (start date, end date, notes, type) and shows a toast
     * only for the first missing one. For example, empty notes with typeId 0 reports only the
     * notes. Returns true only when all four are present.
     */
    private boolean validation(Holiday newHoliday) {
        boolean correct = false;
        if (newHoliday.getStart().length() == 0) {
            Toast.makeText(getContext(), "Please, choose begin date", Toast.LENGTH_SHORT).show();
        } else if (newHoliday.getEnd().length() == 0) {
            Toast.makeText(getContext(), "Please, choose end date", Toast.LENGTH_SHORT).show();
        } else if (newHoliday.getDetails().length() == 0) {
            Toast.makeText(getContext(), "Please, enter notes", Toast.LENGTH_SHORT).show();
        } else if (newHoliday.getType() == 0) {
            Toast.makeText(getContext(), "Please, choose type", Toast.LENGTH_SHORT).show();
        } else {
            correct = true;
        }
        return correct;
    }

    /**
     * Sends the holiday to the AddNewHoliday SOAP method off the main thread and hands the reply
     * text, or null on failure, to onPostExecute.
     */
    private class TaskAddNewHoliday extends AsyncTask<String, String, String> {

        private Holiday holiday;

        public TaskAddNewHoliday(Holiday holiday) {
            this.holiday = holiday;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String METHOD_NAME = "AddNewHoliday";
            Map<String, String> properties = new HashMap<>();
            // The employee id comes from the user held by GlobalUtil, not from the form.
            properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("datefrom", holiday.getStart());
            properties.put("dateto", holiday.getEnd());
            // The form's True or False strings are turned into 1 or 0 for the service.
            properties.put("afternoon", holiday.getAfternoon().equals("True") ? "1" : "0");
            properties.put("morning", holiday.getMorning().equals("True") ? "1" : "0");
            properties.put("details", holiday.getDetails());
            properties.put("type", String.valueOf(holiday.getType()));
            SoapPrimitive result = null;
            try {
                result = (SoapPrimitive) SoapUtil.soap(1, properties, METHOD_NAME);
                // A null reply makes this toString throw a NullPointerException, which the first
                // catch logs before the method returns null.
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
            try {
                // A reply that is not a whole number, including a null reply, throws
                // NumberFormatException and is shown as a toast below. For example, 42 is taken as
                // a new id and leads to setToList, while 0 or -1 is shown as a toast.
                int newId = Integer.valueOf(response);
                if (newId > 0) {
                    HolidaysFragment.setToList();
                } else {
                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException err){
                err.printStackTrace();
                Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(response);
        }
    }
}
