/*
 * Shows one Report as a tabbed screen: a RadioGroup's checked button decides what fills the inner
 * task_detail_frame (details or edit), swaps the whole activity back to the report list, or opens
 * a delete prompt. The details fragment is loaded first. Deletion asks for confirmation, then runs
 * TaskDeleteReport in the background, which calls the SOAP method DeleteReport with the report id.
 * An "OK" reply returns to ReportsFragment; any other reply is shown in a toast. The static view
 * lets the dialog's "No" handler re-check the details tab through setToDetails without an
 * instance.
 */
package com.jaldaria.smartCRM.view.report;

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
import com.jaldaria.smartCRM.model.Report;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ReportsDetailsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Holds the latest transaction; each swap begins a new one, because a committed
     * FragmentTransaction cannot be committed again.
     */
    private FragmentTransaction contentFrame;
    private RadioGroup radioGroup;
    /**
     * Static so setToDetails can reach it, which means it holds the view inflated by the most
     * recent onCreateView of any instance.
     */
    private static View view;
    private Report report;

    /**
     * The same Report object is handed to every child fragment and to the delete task.
     */
    public ReportsDetailsFragment(Report report) {
        this.report = report;
    }

    /**
     * create fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reports_details, container, false);
        radioGroup = (RadioGroup) view.findViewById(R.id.task_detail_group);
        radioGroup.setOnCheckedChangeListener(this);
        setContentFrame(new ReportDetailsFragment(report));
        return view;
    }

    /**
     * set content frame
     */
    private void setContentFrame(Fragment fragment) {
        // Uses the activity's fragment manager, so the fragment must be attached when this runs,
        // or getActivity() returns null.
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.task_detail_frame, fragment);
        contentFrame.commit();
    }

    /**
     * set tab "details" active
     */
    public static void setToDetails() {
        ((RadioButton) view.findViewById(R.id.task_detail_detail)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the newly checked button; each tab id maps to one action, and unknown ids
        // do nothing.
        switch (checkedId) {
            // The list tab replaces the activity frame with a ReportsFragment built with no
            // company id, so it opens on the report list.
            case R.id.task_detail_list:
                ((MainActivity) getActivity()).setActivityFrame(new ReportsFragment());
                break;
            case R.id.task_detail_detail:
                // A new details fragment is built on each selection, so it shows the report's
                // current field values.
                setContentFrame(new ReportDetailsFragment(report));
                break;
            case R.id.task_detail_edit:
                setContentFrame(new ReportEditFragment(report));
                break;
            // The delete tab stays checked while the dialog is open; setCancelable(false) forces a
            // choice between the two buttons.
            case R.id.task_detail_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(R.string.delete_title)
                        .setMessage(String.format(getResources().getString(R.string.delete_task_message), report.getDate()))
                        .setCancelable(false)
                        .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            // Choosing "No" re-checks the details tab, which calls
                            // onCheckedChanged again and reloads the details fragment.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // if no
                                ReportsDetailsFragment.setToDetails();
                            }
                        })
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            // The id is read from the report when "Yes" is pressed and passed to
                            // the background task.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // if yes
                                new TaskDeleteReport(report.getId()).execute();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
    }

    /* delete report */
    private class TaskDeleteReport extends AsyncTask<Void, Void, String> {

        /**
         * Server id of the report to delete, sent as rpt_id.
         */
        private int id;

        public TaskDeleteReport(int id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {

            String methodName = "DeleteReport";
            String response = null;
            Map<String, String> properties = new HashMap<>();
            properties.put("rpt_id", String.valueOf(id));

            try {
                // If soap returns null, result.toString() throws a NullPointerException, which the
                // first catch handles, leaving response null.
                SoapPrimitive result = (SoapPrimitive) SoapUtil.soap(1, properties, methodName);
                response = result.toString();
            } catch (NullPointerException ex) {
                // if the server return null
                Log.e("Get user, NullPointerException", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            } catch (IOException e) {
                // if IO
                Log.e("Get user, IOException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                // if XML
                Log.e("Get user, XmlPullParserException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            // Null whenever any of the three caught failures occurred.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            // Only an exact "OK" counts as success; with the literal first, a null result falls to
            // the else branch instead of throwing.
            if ("OK".equals(result)) {
                // if deleted - to report list page
                ((MainActivity) getActivity()).setActivityFrame(new ReportsFragment());
            } else {
                // if error, will be display info with the issue
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }
}
