/*
 * Shows one contact's screen, with a radio group of list, details, delete and edit tabs that swap
 * what is shown in contact_detail_frame. onCreateView starts TaskGetContact, which calls
 * "GetContactDetails" and, when a contact with a positive id comes back, stores it and shows its
 * details. Delete asks for confirmation, then runs TaskDeleteContact and returns to the contacts
 * list on an "OK" reply. The inflated view is kept in a static field, so the static setToDetails
 * can switch tabs from ContactEditFragment after a save.
 */
package com.jaldaria.smartCRM.view.contacts;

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
import com.jaldaria.smartCRM.model.Contact;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ContactsDetailsFragment  extends Fragment implements RadioGroup.OnCheckedChangeListener{
    /**
     * Static, so it is shared by all instances and refers to whichever view was inflated last.
     * setToDetails depends on it.
     */
    private static View view;
    private FragmentTransaction contentFrame;
    private RadioGroup radioGroup;
    private boolean isFirst = true;
    /**
     * Null until TaskGetContact delivers a result. The details and edit tabs pass it on as it is.
     */
    private Contact contact;
    private int contactId;

    public ContactsDetailsFragment(int id) {
        this.contactId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contacts_details, container, false);
        radioGroup = (RadioGroup) view.findViewById(R.id.contact_detail_group);
        radioGroup.setOnCheckedChangeListener(this);

        updateContactsDetails();

        return view;
    }

    /**
     * Uses the activity's fragment manager and replaces the frame's content, so only the latest
     * child fragment stays in contact_detail_frame.
     */
    private void setContentFrame(Fragment fragment) {
        contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
        contentFrame.replace(R.id.contact_detail_frame, fragment);
        contentFrame.commit();
    }

    public void updateContactsDetails(){
        new TaskGetContact(contactId).execute();
    }

    public static void setToDetails(){
        ((RadioButton) view.findViewById(R.id.contact_detail_detail)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.contact_detail_list:
                ((MainActivity)getActivity()).setActivityFrame(new ContactsFragment());
                break;
            case R.id.contact_detail_detail:
                setContentFrame(new ContactDetailsFragment(contact));
                break;
            case R.id.contact_detail_delete:
                // Nothing is asked before the contact has loaded.
                if (contact == null) break;
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                // The dialog cannot be dismissed, so one of the two buttons must be pressed.
                builder.setTitle(R.string.delete_title)
                        .setMessage(String.format(getResources().getString(R.string.delete_contact_message), contact.getFirstname(), contact.getLastname()))
                        .setCancelable(false)
                        .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Choosing No moves the selection back to the details tab, so the
                                // delete tab does not stay checked.
                                setToDetails();
                            }
                        })
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Deletes by the id this fragment was created with, not by the
                                // loaded contact's id.
                                new TaskDeleteContact(contactId).execute();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.contact_detail_edit:
                setContentFrame(new ContactEditFragment(contact));
                break;
        }
    }

    private class TaskDeleteContact extends AsyncTask<Void, Void, String> {
        private int id;

        public TaskDeleteContact(int id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... params) {
            String methodName = "DelContact";
            Map<String, String> properties = new HashMap<>();
            properties.put("cnt_id", String.valueOf(id));

            try {
                SoapPrimitive response = (SoapPrimitive) SoapUtil.soap(2, properties, methodName);
                return response.toString();
            } catch (NullPointerException ex) {
                Log.e("Get user, NullPointerException", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            } catch (IOException ex) {
                Log.e("Get user, IOException", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            } catch (XmlPullParserException ex) {
                Log.e("Get user, XmlPullParserException", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The screen may have been left before the reply came.
            if (getActivity() == null) return;
            // Only an exact "OK" counts as success. Written this way, a null reply is safe here.
            if ("OK".equals(result))
                ((MainActivity)getActivity()).setActivityFrame(new ContactsFragment());
            else{
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    private class TaskGetContact extends AsyncTask<String, String, Contact> {
        private int id;

        public TaskGetContact(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Contact doInBackground(String... params) {
            String methodName = "GetContactDetails";
            Map<String, String> properties = new HashMap<>();
            properties.put("cnt_id", String.valueOf(id));

            try {
                // Returns the first child property that is itself an object, converted to a
                // Contact. If there is none, the loop ends and the method returns null.
                SoapObject response = (SoapObject) SoapUtil.soap(1, properties, methodName);
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object property = response.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject info = (SoapObject) property;
                        return new Contact(info);
                    }
                }
            } catch (NullPointerException ex) {
                Log.e("Get user, NullPointerException", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            } catch (IOException ex) {
                Log.e("Get user, IOException", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            } catch (XmlPullParserException ex) {
                Log.e("Get user, XmlPullParserException", String.valueOf(ex.getMessage()));
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Contact result) {
            // The screen may have been left before the reply came; its frame is gone then.
            if (!isAdded()) return;
            // A null result or an id of 0 or less counts as not found, and the previously held
            // contact is kept.
            if (result != null && result.getId() > 0){
                contact = result;
                if (isFirst && view != null)
                    setContentFrame(new ContactDetailsFragment(result));
            }
            super.onPostExecute(result);
        }
    }
}
