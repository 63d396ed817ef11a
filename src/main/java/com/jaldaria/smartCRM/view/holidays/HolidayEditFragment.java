/*
 * Edits an existing holiday through a form prefilled from the Holiday given to the constructor.
 * Type suggestions and date dialogs work as on the add screen, but typeId starts at the holiday's
 * own type, so an unchanged type passes validation. Pressing Edit writes the form back into that
 * same Holiday object, validates it and sends it to the UpdateHoliday SOAP method. A reply
 * containing OK switches the enclosing HolidaysDetailsFragment back to its detail tab.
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

public class HolidayEditFragment extends Fragment{

    /**
     * This is the same object the parent screen holds and passes to its detail view, so values
     * written by getHoliday are seen there on the next render, whether or not the update call
     * succeeds.
     */
    private Holiday holiday;
    private View view;
    private DelayAutoCompleteTextView type;
    private int typeId = 0;

    public HolidayEditFragment(Holiday holiday) {
        this.holiday = holiday;
        // Starting from the stored type means an unchanged type field still sends the holiday's
        // current type id, not 0.
        typeId = holiday.getType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_holiday_edit, container, false);
        type = (DelayAutoCompleteTextView) view.findViewById(R.id.type);
        type.setThreshold(1);
        type.setAdapter(new AdapterSuggest(getContext(), "holidaystypes"));
        type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Search search = (Search) adapterView.getItemAtPosition(position);
                type.setText(search.getValue());
                typeId = search.getId();
            }
        });
        // Must run after type is assigned, since init writes the current type name into that
        // field.
        init(view);
        Button btnEdit = (Button) view.findViewById(R.id.edit);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getHoliday changes the shared holiday in place before validation runs, so a
                // rejected form still leaves its values on that object.
                final Holiday editHoliday = getHoliday();
                if (validation(editHoliday)) {
                    new HolidayEditFragment.TaskEditHoliday(editHoliday).execute();
                }
            }
        });
        TextView from = (TextView) view.findViewById(R.id.from);
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.SelectDate date = new GlobalUtil.SelectDate((TextView) view.findViewById(R.id.from), getResources().getString(R.string.hint_select_from));
                date.show(HolidayEditFragment.this.getFragmentManager(), "Select date:");
            }
        });
        TextView to = (TextView) view.findViewById(R.id.to);
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtil.SelectDate date = new GlobalUtil.SelectDate((TextView) view.findViewById(R.id.to), getResources().getString(R.string.hint_select_to));
                date.show(HolidayEditFragment.this.getFragmentManager(), "Select date:");
            }
        });

        //Title
        ((MainActivity)getActivity()).setTitleActionBar(R.string.title_holiday_edit);
        return view;
    }

    /**
     * Unlike the add screen, this overwrites the fields of the held holiday instead of creating a
     * new one, which keeps its id for the update call. Check boxes become True or False, and the
     * type is taken from typeId.
     */
    protected Holiday getHoliday() {
        holiday.setStart(((TextView) view.findViewById(R.id.from)).getText().toString());
        holiday.setEnd(((TextView) view.findViewById(R.id.to)).getText().toString());
        holiday.setAfternoon(((CheckBox) view.findViewById(R.id.afternoon)).isChecked() ? "True" : "False");
        holiday.setMorning(((CheckBox) view.findViewById(R.id.morning)).isChecked() ? "True" : "False");
        holiday.setDetails(((EditText) view.findViewById(R.id.notes)).getText().toString());
        holiday.setType(typeId);
        return holiday;
    }

    /**
     * Uses the same ordered checks as the add screen: start date, end date, notes, then type. Only
     * the first failure gets a toast, and the method returns true only when all pass.
     */
    private boolean validation(Holiday newHoliday) {
        boolean correct = false;
        if (newHoliday.getStart().length() == 0) {
            Toast.makeText(getContext(), "Please, enter start date", Toast.LENGTH_SHORT).show();
        } else if (newHoliday.getEnd().length() == 0) {
            Toast.makeText(getContext(), "Please, enter end date", Toast.LENGTH_SHORT).show();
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
     * Fills the form from the holiday; the check boxes are ticked only for the exact value True.
     */
    private void init(View view) {
        type.setText(holiday.getTypeName());
        ((TextView) view.findViewById(R.id.from)).setText(holiday.getStart());
        ((TextView) view.findViewById(R.id.to)).setText(holiday.getEnd());
        ((EditText) view.findViewById(R.id.notes)).setText(holiday.getDetails());
        ((CheckBox) view.findViewById(R.id.morning)).setChecked(holiday.getMorning().equals("True"));
        ((CheckBox) view.findViewById(R.id.afternoon)).setChecked(holiday.getAfternoon().equals("True"));

    }

    private class TaskEditHoliday extends AsyncTask<String, String, String> {

        private Holiday holiday;

        public TaskEditHoliday(Holiday holiday) {
            this.holiday = holiday;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String METHOD_NAME = "UpdateHoliday";
            Map<String, String> properties = new HashMap<>();
            // The holiday's own id selects the record to update; no employee id is sent here.
            properties.put("hl_id", String.valueOf(holiday.getId()));
            properties.put("datefrom", holiday.getStart());
            properties.put("dateto", holiday.getEnd());
            properties.put("afternoon", holiday.getAfternoon().equals("True") ? "1" : "0");
            properties.put("morning", holiday.getMorning().equals("True") ? "1" : "0");
            properties.put("details", holiday.getDetails());
            properties.put("type", String.valueOf(holiday.getType()));
            SoapPrimitive result = null;
            try {
                result = (SoapPrimitive) SoapUtil.soap(1, properties, METHOD_NAME);
                // A null reply throws here and is caught by the NullPointerException handler, so
                // the method returns null.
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
            // Success only needs OK somewhere in the reply, so both OK and Update OK count, while
            // delete requires an exact match. A null reply goes to the toast.
            if (response != null && response.contains("OK")) {
                // Checking the detail tab of the parent screen makes its listener replace this
                // edit form with a fresh detail view of the updated holiday.
                HolidaysDetailsFragment.setToDetails();
            } else {
                Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(response);
        }
    }

}
