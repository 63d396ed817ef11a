/*
 * Shows one contact's stored fields read-only and wires them to actions. The company name opens
 * that company's details, phone and mobile start a call, and the email opens a dialog for sending
 * a message. A sent message goes through TaskFeedback, and TaskAddNewReport records a report with
 * the same text only after that call returns a reply, so the report never precedes the message.
 * Both tasks read the contact given to the constructor.
 */
package com.jaldaria.smartCRM.view.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.RoundImage;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Contact;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.view.companies.CompaniesDetailsFragment;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ContactDetailsFragment extends Fragment {

    // *** Vars ***
    private Contact contact;
    private View view;
    private Drawable dr;

    /**
     * The contact must be supplied here, because onCreateView reads it straight away; this is the
     * only constructor.
     */
    public ContactDetailsFragment(Contact contact) {
        this.contact = contact;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_details, container, false);

        // A round-image drawable built from the bundled photo resource, handed to GlobalUtil.load
        // together with the photo URL.
        dr = new RoundImage(BitmapFactory.decodeResource(view.getResources(), R.drawable.photo));

        initDetails();

        return view;
    }

    // *** Функция инициализации данных ***
    private void initDetails() {
        ((TextView) view.findViewById(R.id.address)).setText(contact.getStreet());
        ((TextView) view.findViewById(R.id.firstname)).setText(contact.getFirstname());
        ((TextView) view.findViewById(R.id.lastname)).setText(contact.getLastname());
        ((TextView) view.findViewById(R.id.country)).setText(contact.getCountry());
        ((TextView) view.findViewById(R.id.city)).setText(contact.getCity());
        ((TextView) view.findViewById(R.id.company)).setText(contact.getCompanyName());
        ((TextView) view.findViewById(R.id.company)).setOnClickListener(new View.OnClickListener() {
            // The cast requires the host activity to be MainActivity. The company id comes from
            // the stored contact, not from the shown text.
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setActivityFrame(new CompaniesDetailsFragment(contact.getCompanyId()));
            }
        });
        ((TextView) view.findViewById(R.id.position)).setText(contact.getPosition());

        // The URL asks img.aspx on the SoapUtil.URL host for the contact's photo inside its id
        // folder. For example, id 15 and photo "p.png" give SoapUtil.URL +
        // "/img.aspx?wh=200&phUrl=~/files/contacts/15/p.png".
        String photoUrl = String.format(SoapUtil.URL + "/img.aspx?wh=200&phUrl=~/files/contacts/%d/%s"
                , contact.getId(), contact.getPhoto());
        GlobalUtil.load(getContext(), photoUrl, ((ImageView) view.findViewById(R.id.photo)), dr, true);

        ((TextView) view.findViewById(R.id.tel)).setText(contact.getTel());
        ((TextView) view.findViewById(R.id.tel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the clicked view's text, so it is whatever setText
                // showed. ACTION_CALL dials at once instead of opening the dialer, which Android
                // allows only with the CALL_PHONE permission.
                String number = String.format("tel:%s", ((TextView) v).getText().toString());
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                startActivity(intent);
            }
        });

        ((TextView) view.findViewById(R.id.zip)).setText(contact.getZip());
        ((TextView) view.findViewById(R.id.email)).setText(contact.getEmail());
        ((TextView) view.findViewById(R.id.email)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                LinearLayout viewInflated = (LinearLayout) getLayoutInflater(getArguments()).inflate(R.layout.dialog_mailing, null);
                final EditText sub = (EditText) viewInflated.findViewById(R.id.subject);
                final EditText mes = (EditText) viewInflated.findViewById(R.id.message);
                // The positive button gets no listener here, because a dialog closes itself after
                // its own button handler runs. The real handler is attached in onShow, when the
                // button exists, so a failed check leaves the dialog open.
                final AlertDialog alert = alertDialog.setTitle("Send message")
                        .setView(viewInflated)
                        .setCancelable(true)
                        .setIcon(R.drawable.feedback_blue)
                        .setPositiveButton("Send", null).create();
                alert.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {
                        Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String s = sub.getText().toString();
                                String m = mes.getText().toString();
                                // Both parts are required; when both are empty, the subject toast
                                // is shown. They are joined with a line break, so subject "Hi" and
                                // message "Call me" are sent as two lines.
                                if (!s.equals("") && !m.equals("")) {
                                    new TaskFeedback(String.format("%s\n%s", s, m)).execute();
                                    alert.dismiss();
                                } else {
                                        if (s.equals(""))
                                    Toast.makeText(getContext(), "Write your subject!", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(getContext(), "Write your message!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });

                alert.show();

            }
        });
        ((TextView) view.findViewById(R.id.mob)).setText(contact.getMob());
        ((TextView) view.findViewById(R.id.mob)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = String.format("tel:%s", ((TextView) v).getText().toString());
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                startActivity(intent);
            }
        });
    }

    // *** Sending message - Task ***
    private class TaskFeedback extends AsyncTask<String, String, String> {

        private String message;

        public TaskFeedback(String m) {
            message = m;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String methodName = "AddNewMessage";

            Map<String, String> properties = new HashMap<String, String>();
            // The sender is the logged-in user and the receiver is this contact; from_type and
            // to_type are fixed values.
            properties.put("sm_from", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("from_type", "1");
            properties.put("sm_to",String.valueOf(contact.getId()));
            properties.put("to_type", "0");
            properties.put("sm_text",message);

            SoapPrimitive caseobject;

            try {
                // This request passes 2 as the first argument, while the report and add-user
                // requests pass 1.
                caseobject = (SoapPrimitive) SoapUtil.soap(2, properties, methodName);
                return caseobject.toString();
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
        protected void onPostExecute(String s) {
            // The report is added with the same text once the message call has answered; after an
            // error (null) nothing is added.
            if (s != null) new TaskAddNewReport(message).execute();
            super.onPostExecute(s);
        }
    }

    // *** Add new report - Task ***
    private class TaskAddNewReport extends AsyncTask<String, String, String> {

        String message;

        public TaskAddNewReport(String m) {
            message = m;
        }

        @Override
        protected String doInBackground(String... strings) {
            String methodName = "AddNewReport";

            // The report date is written as month/day/year with a fixed time of 09:00:00.
            // Calendar.MONTH counts from zero, hence the +1, so day 5 of month index 2 gives
            // "3/5/" followed by the year and " 09:00:00".
            Calendar cal = Calendar.getInstance();
            Map<String, String> properties = new HashMap<String, String>();
            // The report links the contact's company, the contact and the current user, with
            // rptt_id fixed at 4 and an empty project. The notes are the same text that was sent
            // as the message.
            properties.put("cl_id", String.valueOf(contact.getCompanyId()));
            properties.put("cnt_id", String.valueOf(contact.getId()));
            properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("rptt_id", "4");
            properties.put("rpt_date", String.format("%d/%d/%d 09:00:00", cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.YEAR)));
            properties.put("rpt_project", "");
            properties.put("rpt_notes", message);

            SoapPrimitive caseobject;

            try {
                // As in TaskFeedback, each caught exception is logged and the method then returns
                // null.
                caseobject = (SoapPrimitive) SoapUtil.soap(1, properties, methodName);
                return caseobject.toString();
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
    }
}
