/*
 * Holds the screen for one task. A radio group on top picks what shows in the inner frame, which
 * starts with TaskDetailsFragment for the given Report. Edit swaps in TaskEditFragment for the
 * same Report. List replaces the whole activity frame with TasksFragment. Delete asks for
 * confirmation before running TaskDeleteTask, the DeleteTask SOAP call. A confirmed delete that
 * returns "OK" goes back to TasksFragment; declining checks the details button again.
 */
package com.jaldaria.smartCRM.view.tasks;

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

public class TasksDetailsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Static so that setToDetails can reach the radio buttons without an instance. It holds the
     * layout of the most recently created instance.
     */
    private static View view;
    private RadioGroup radioGroup;
    private FragmentTransaction contentFrame;
    private Report task;

    public TasksDetailsFragment(Report task) {
        this.task = task;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tasks_details, container, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.task_detail_group);
        radioGroup.setOnCheckedChangeListener(this);

        setContentFrame(new TaskDetailsFragment(task));

        return view;
    }

    /**
     * Checking the button fires onCheckedChanged, which puts a new TaskDetailsFragment into the
     * frame.
     */
    public static void setToDetails() {
        RadioButton details = (RadioButton) view.findViewById(R.id.task_detail_detail);
        details.setChecked(true);
    }

    private void setContentFrame(Fragment fragment) {
        // Uses the activity's fragment manager to replace the container inside this layout. The
        // transaction is committed at once and is not added to the back stack.
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.task_detail_frame, fragment);
        contentFrame.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.task_detail_list: {
                ((MainActivity) getActivity()).setActivityFrame(new TasksFragment());
                break;
            }
            case R.id.task_detail_detail: {
                setContentFrame(new TaskDetailsFragment(task));
                break;
            }
            case R.id.task_detail_edit: {
                setContentFrame(new TaskEditFragment(task));
                break;
            }
            case R.id.task_detail_delete: {
                // The dialog can't be cancelled, so it closes only through yes or no. No returns
                // the selection to details; yes sends the delete for this task's id.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(R.string.delete_title)
                        .setMessage(String.format(getResources().getString(R.string.delete_task_message), task.getDate()))
                        .setCancelable(false)
                        .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                setToDetails();
                            }
                        })
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new TaskDeleteTask(task.getId()).execute();
                            }
                        });
                builder.create().show();
                break;
            }
        }
    }

    private class TaskDeleteTask extends AsyncTask<Void, Void, String> {
        private int id;

        public TaskDeleteTask(int id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {
            final String methodName = "DeleteTask";
            Map<String, String> properties = new HashMap<>();
            properties.put("s_id", String.valueOf(id));

            try {
                SoapPrimitive response = (SoapPrimitive) SoapUtil.soap(1, properties, methodName);
                return response.toString();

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
        protected void onPostExecute(String result) {
            // The screen may have been left before the reply came.
            if (getActivity() == null) return;
            // Only the exact text "OK" counts as success, where the edit screen accepts any letter
            // case. Any other result is shown as a toast.
            if ("OK".equals(result))
                ((MainActivity) getActivity()).setActivityFrame(new TasksFragment());
            else
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }
}
