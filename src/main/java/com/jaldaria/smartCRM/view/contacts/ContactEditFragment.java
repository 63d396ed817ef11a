/*
 * Edits an existing contact. The constructor takes the Contact and seeds the three lookup ids from
 * it. onCreateView sets up autocomplete fields for country, city and position, a gallery photo
 * picker and an update button, then fills the form from the contact. A picked image is kept as a
 * round preview and as an encoded copy in fileDecode. On update, the form is written back into the
 * same Contact and validated. Any encoded image is uploaded under a new file name, and
 * TaskUpdateContact sends the contact to the "UpdateUser" SOAP method, returning the parent screen
 * to its details tab on success.
 */
package com.jaldaria.smartCRM.view.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterSuggest;
import com.jaldaria.smartCRM.controller.AsyncUpdateFile;
import com.jaldaria.smartCRM.controller.BitmapUtil;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.RoundImage;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Contact;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.widget.DelayAutoCompleteTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ContactEditFragment extends Fragment{
    private View view;
    private DelayAutoCompleteTextView country, city, pos;
    /**
     * Start from the contact's saved ids and change only when a suggestion is picked. Typing text
     * without picking keeps the old id, and validation rejects any id still at 0.
     */
    private int countryId = 0, cityId = 0, positionId = 0;
    private ImageView photo;
    /**
     * An empty string means no usable new image. Otherwise it holds BitmapUtil.convertImage
     * output, which the update button uploads.
     */
    private String fileDecode = "";
    private Button btnUpdate;
    /**
     * Round image built from the upload drawable, passed to GlobalUtil.load together with the
     * photo URL.
     */
    private Drawable dr;
    private Contact contact;


    /**
     * Keeps the caller's Contact object itself, so getContact later writes the edits into that
     * same instance.
     */
    public ContactEditFragment(Contact contact) {

        this.contact =  contact;
        this.countryId = contact.getCountryId();
        this.cityId = contact.getCityId();
        this.positionId = contact.getPositionId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_edit, container, false);

        dr = new RoundImage(BitmapFactory.decodeResource(view.getResources(),
                R.drawable.upload));

        country = (DelayAutoCompleteTextView) view.findViewById(R.id.country);
        // A threshold of 1 lets suggestions be requested after a single typed character.
        country.setThreshold(1);
        country.setAdapter(new AdapterSuggest(getContext(), "countries"));
        country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Search item = (Search) adapterView.getItemAtPosition(position);
                country.setText(item.getValue());
                // Only picking a suggestion sets the id. The text in the box is saved separately
                // and is never matched to an id.
                countryId = item.getId();
            }
        });

        city = (DelayAutoCompleteTextView) view.findViewById(R.id.city);
        city.setThreshold(1);
        city.setAdapter(new AdapterSuggest(getContext(), "cities"));
        city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Search item = (Search) adapterView.getItemAtPosition(position);
                city.setText(item.getValue());
                cityId = item.getId();
            }
        });

        pos = (DelayAutoCompleteTextView) view.findViewById(R.id.position);
        pos.setThreshold(1);
        pos.setAdapter(new AdapterSuggest(getContext(), "positions"));
        pos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Search item = (Search) adapterView.getItemAtPosition(position);
                pos.setText(item.getValue());
                positionId = item.getId();
            }
        });

        photo = (ImageView) view.findViewById(R.id.photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 102 is the one onActivityResult handles. Any other code is ignored
                // there.
                startActivityForResult(photoPickerIntent, 102);
            }
        });

        btnUpdate = (Button) view.findViewById(R.id.edit);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check fields
                Contact contact = getContact(ContactEditFragment.this.contact);
                if(validation(contact)){
                    //upload image
                    String fileName = "";
                    if(!fileDecode.equals("")){
                        // The name comes from the current time in milliseconds; for example, 1234
                        // gives "1234.png".
                        fileName = String.valueOf(System.currentTimeMillis()) + ".png";
                        try {
                            // get() waits for the upload task to finish before going on, so the
                            // update below only runs after the upload result is known.
                            String res = new AsyncUpdateFile("files/contacts/" + contact.getId() + "/", fileName, fileDecode).execute().get();
                            // Any reply other than exactly "OK" drops the new name, so the contact
                            // keeps its previous photo value.
                            if(!res.equals("OK")){
                                fileName = "";
                            }
                        } catch (InterruptedException e) {
                            fileName = "";
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            fileName = "";
                            e.printStackTrace();
                        }
                    }
                    //update user
                    if(!fileName.equals("")){
                        contact.setPhoto(fileName);
                    }
                    new TaskUpdateContact(contact).execute();
                }
            }
        });
        initDetails();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                try {
                    String picturePath = null;
                    Uri selectedImage = data.getData();
                    // Asks the media store for the DATA column to turn the content Uri into a file
                    // path that decodeFile can read.
                    String[] filePath = { MediaStore.Images.Media.DATA };
                    Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    picturePath = c.getString(columnIndex);
                    c.close();
                    Bitmap yourSelectedImage = BitmapFactory.decodeFile(picturePath);
                    // decodeFile returns null when the file cannot be decoded. fileDecode is then
                    // cleared, so the next update uploads nothing.
                    if(yourSelectedImage != null){
                        photo.setImageBitmap(GlobalUtil.createCircleBitmap(yourSelectedImage));
                        fileDecode = BitmapUtil.convertImage(yourSelectedImage, 50);
                    }else
                        fileDecode = "";
                } catch (Exception e) {
                    Log.e("Log : ", "onActivityResult requestCode == 2 Exception :" + e.getMessage());
                }
                break;
        }
    }

    private void initDetails() {
        ((EditText)view.findViewById(R.id.firstname)).setText(contact.getFirstname());
        ((EditText)view.findViewById(R.id.lastname)).setText(contact.getLastname());
        country.setText(contact.getCountry());
        city.setText(contact.getCity());
        pos.setText(contact.getPosition());
        // For contact id 7 with photo "a.png", this yields SoapUtil.URL +
        // "/img.aspx?wh=200&phUrl=~/files/contacts/7/a.png".
        String photoUrl = String.format(SoapUtil.URL + "/img.aspx?wh=200&phUrl=~/files/contacts/%d/%s", contact.getId(), contact.getPhoto());
        GlobalUtil.load(getContext(), photoUrl, ((ImageView) view.findViewById(R.id.photo)),
                dr, true);
        ((EditText)view.findViewById(R.id.address)).setText(contact.getStreet());
        ((EditText)view.findViewById(R.id.tel)).setText(contact.getTel());
        ((EditText)view.findViewById(R.id.zip)).setText(contact.getZip());
        ((EditText)view.findViewById(R.id.email)).setText(contact.getEmail());
        ((EditText)view.findViewById(R.id.mob)).setText(contact.getMob());
    }

    /**
     * Copies every form field into the given contact, changing it in place, and returns that same
     * object. Lookup ids come from the fields set by suggestion picks, not from the typed text.
     */
    public Contact getContact(Contact contact){
        contact.setFirstname(String.valueOf(((EditText) view.findViewById(R.id.firstname)).getText()));
        contact.setLastname(String.valueOf(((EditText) view.findViewById(R.id.lastname)).getText()));

        contact.setCountryId(countryId);
        contact.setCountry(String.valueOf(country.getText()));
        contact.setCityId(cityId);
        contact.setCity(String.valueOf(city.getText()));
        contact.setPosition(String.valueOf(pos.getText()));
        contact.setPositionId(positionId);

        contact.setStreet(String.valueOf(((EditText) view.findViewById(R.id.address)).getText()));
        contact.setTel(String.valueOf(((EditText) view.findViewById(R.id.tel)).getText()));
        contact.setZip(String.valueOf(((EditText) view.findViewById(R.id.zip)).getText()));
        contact.setEmail(String.valueOf(((EditText) view.findViewById(R.id.email)).getText()));
        contact.setMob(String.valueOf(((EditText) view.findViewById(R.id.mob)).getText()));

        return contact;
    }

    /**
     * Checks run in this order and only the first failure is shown as a toast. The result is true
     * only when every check passes. Telephone, zip and mobile are not checked.
     */
    private boolean validation(Contact contact){
        boolean valid = false;
        if(contact.getFirstname().length() == 0)
            Toast.makeText(getContext(), "Please, enter firstname", Toast.LENGTH_SHORT).show();
        else if(contact.getLastname().length() == 0)
            Toast.makeText(getContext(), "Please, enter lastname", Toast.LENGTH_SHORT).show();
        else if(contact.getStreet().length() == 0)
            Toast.makeText(getContext(), "Please, enter adress", Toast.LENGTH_SHORT).show();
        else if(contact.getCityId() == 0)
            Toast.makeText(getContext(), "Please, choose city", Toast.LENGTH_SHORT).show();
        else if(contact.getCountryId() == 0)
            Toast.makeText(getContext(), "Please, choose country", Toast.LENGTH_SHORT).show();
        else if(contact.getPositionId() == 0)
            Toast.makeText(getContext(), "Please, choose position", Toast.LENGTH_SHORT).show();
        //email
        else {
            String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
            java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
            java.util.regex.Matcher m = p.matcher(contact.getEmail());

            if(!m.matches())
                Toast.makeText(getContext(), "Please, enter not wrong email", Toast.LENGTH_SHORT).show();
            else
                valid = true;
        }
        return valid;
    }

    /**
     * Sends the edited contact to the server off the UI thread, then reacts to the reply on the UI
     * thread.
     */
    private class TaskUpdateContact extends AsyncTask<String, String, String> {
        private Contact contact;

        public TaskUpdateContact(Contact contact) {
            this.contact = contact;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String methodName = "UpdateUser";
            Map<String, String> properties = new HashMap<>();
            properties.put("su_id", String.valueOf(contact.getId()));
            properties.put("firstname", contact.getFirstname());
            properties.put("lastname", contact.getLastname());
            properties.put("address", contact.getStreet());
            // Fields that have no input on this form are sent as fixed literals, whatever the
            // contact holds.
            properties.put("password", "password");
            properties.put("city", String.valueOf(contact.getCityId()));
            properties.put("country",  String.valueOf(contact.getCountryId()));
            properties.put("zip", contact.getZip());
            properties.put("position",   String.valueOf(contact.getPositionId()));
            properties.put("email", contact.getEmail());
            properties.put("tel", contact.getTel());
            properties.put("mobile", contact.getMob());
            properties.put("sex", "1");
            properties.put("birthdate", "01/01/1980");
            properties.put("su_photo", contact.getPhoto());
            properties.put("otype", "0");
            try {
                // The reply is read as a primitive and returned as text. Any of the three caught
                // exceptions makes the task return null.
                SoapPrimitive response = (SoapPrimitive) SoapUtil.soap(1, properties, methodName);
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
            // Success only needs the reply to contain "OK". The delete task instead needs an exact
            // match.
            if (result != null && result.contains("OK"))
                ContactsDetailsFragment.setToDetails();
            else{
                Toast.makeText(ContactEditFragment.this.getActivity(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
