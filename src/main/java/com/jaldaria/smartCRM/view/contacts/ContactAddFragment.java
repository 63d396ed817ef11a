/*
 * Shows a form for creating a contact and sends it to the server. Country, city, company and
 * position are picked from server-backed suggestions, and each pick stores an id in a field. The
 * user can also choose a gallery photo and a birthday. The add button gathers all inputs through
 * getContact, checks them with validation, then runs TaskAddNewContact off the main thread. The
 * photo pick arrives in onActivityResult, which keeps the encoded image in fileDecode; once the
 * server replies with the new id, that image is handed on for upload and the screen switches to
 * the new contact's details.
 */
package com.jaldaria.smartCRM.view.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterSuggest;
import com.jaldaria.smartCRM.controller.AsyncUpdateFile;
import com.jaldaria.smartCRM.controller.BitmapUtil;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Contact;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.widget.DelayAutoCompleteTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ContactAddFragment extends Fragment {

    // *** UI Controls ***
    private ImageView photo;
    /**
     * Each suggestion field shows only text; the id picked for it is kept in the matching id field
     * below.
     */
    private DelayAutoCompleteTextView city;
    private DelayAutoCompleteTextView company;
    private DelayAutoCompleteTextView country;
    private DelayAutoCompleteTextView pos;
    private Button btnAdd;
    private View view;

    // *** Vars ***
    private int companyId = 0;
    /**
     * Zero means no suggestion was picked. An id changes only in its item-click listener, so
     * retyping the text afterwards keeps the earlier id. validation rejects zero for city, country
     * and position but not for company.
     */
    private int countryId = 0;
    private int cityId = 0;
    private int positionId = 0;
    /**
     * Stays empty until a gallery image is decoded; it then holds what BitmapUtil.convertImage
     * returned. The add button creates a photo name only when this is non-empty.
     */
    private String fileDecode = "";
    private String companyName;

    public ContactAddFragment() {
    }

    /**
     * Opens the form with a company already chosen. The id is stored now, but the name is written
     * into the company field at the end of onCreateView, because the views do not exist yet.
     */
    public ContactAddFragment(int cmpId, String cmpName) {
        companyId = cmpId;
        companyName = cmpName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_add, container, false);
        // Init Country
        country = (DelayAutoCompleteTextView) view.findViewById(R.id.country);
        // A threshold of 1 asks the adapter for suggestions from the first typed character; each
        // adapter is given the name of its list, here "countries".
        country.setThreshold(1);
        country.setAdapter(new AdapterSuggest(getContext(), "countries"));
        country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // The adapter items are Search objects. The field gets the display value, and the
                // id is kept for the request.
                Search search = (Search) adapterView.getItemAtPosition(i);
                country.setText(search.getValue());
                countryId = search.getId();
            }
        });
        // Init City
        city = (DelayAutoCompleteTextView) view.findViewById(R.id.city);
        city.setThreshold(1);
        city.setAdapter(new AdapterSuggest(getContext(), "cities"));
        city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                Search search = (Search) adapterView.getItemAtPosition(i);
                city.setText(search.getValue());
                cityId = search.getId();
            }
        });
        // Init Company
        company = (DelayAutoCompleteTextView) view.findViewById(R.id.companies);
        company.setThreshold(1);
        company.setAdapter(new AdapterSuggest(getContext(), "companies"));
        company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                Search search = (Search) adapterView.getItemAtPosition(i);
                company.setText(search.getValue());
                companyId = search.getId();
            }
        });
        // Init Position
        pos = (DelayAutoCompleteTextView) view.findViewById(R.id.position);
        pos.setThreshold(1);
        pos.setAdapter(new AdapterSuggest(getContext(), "positions"));
        pos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                Search search = (Search) adapterView.getItemAtPosition(i);
                pos.setText(search.getValue());
                positionId = search.getId();
            }
        });

        photo = (ImageView) view.findViewById(R.id.photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 102 is the one onActivityResult handles, so the two values must
                // stay equal.
                startActivityForResult(intent, 102);
            }
        });

        TextView date = (TextView) view.findViewById(R.id.date);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SelectDate is given the date TextView itself, and getContact later reads the
                // birthday back as that view's text.
                new GlobalUtil.SelectDate((TextView) view.findViewById(R.id.date),
                        getResources().getString(R.string.hint_select_birthday))
                        .show(getFragmentManager(), "");
            }
        });

        btnAdd = (Button) view.findViewById(R.id.add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current form into a fresh Contact; nothing is sent unless validation
                // passes.
                Contact contact = getContact(new Contact());
                if (validation(contact)) {
                    String imgName = "";
                    // A photo name is made only when an image was decoded, from the current
                    // millisecond time plus ".png". The contact then carries "files/contacts/"
                    // followed by that name; otherwise its photo stays unset.
                    if (!fileDecode.equals(""))
                        imgName = System.currentTimeMillis() + ".png";
                    if (!imgName.equals(""))
                        contact.setPhoto("files/contacts/" + imgName);
                    new TaskAddNewContact(contact).execute();
                }
            }
        });

        // Only the constructor with a company can set companyId above zero here, so the name is
        // prefilled just in that case.
        if (companyId > 0) {
            company.setText(companyName);
        }

        return view;
    }

    /**
     * Copies every input into the given contact and returns the same object. It needs view from
     * onCreateView. Suggestion fields contribute both their text and their stored id.
     */
    public Contact getContact(Contact contact) {
        contact.setFirstname(String.valueOf(((EditText) view.findViewById(R.id.firstname)).getText()));
        contact.setLastname(String.valueOf(((EditText) view.findViewById(R.id.lastname)).getText()));
        contact.setCountryId(countryId);
        contact.setCountry(String.valueOf(country.getText()));
        contact.setCityId(cityId);
        contact.setCity(String.valueOf(city.getText()));
        contact.setCompanyId(companyId);
        contact.setCompanyName(String.valueOf(company.getText()));
        contact.setPosition(String.valueOf(pos.getText()));
        contact.setPositionId(positionId);
        contact.setStreet(String.valueOf(((EditText) view.findViewById(R.id.address)).getText()));
        contact.setTel(String.valueOf(((EditText) view.findViewById(R.id.tel)).getText()));
        contact.setZip(String.valueOf(((EditText) view.findViewById(R.id.zip)).getText()));
        contact.setEmail(String.valueOf(((EditText) view.findViewById(R.id.email)).getText()));
        contact.setMob(String.valueOf(((EditText) view.findViewById(R.id.mob)).getText()));
        contact.setBirthday(String.valueOf(((TextView) view.findViewById(R.id.date)).getText()));
        return contact;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102: {
                // загрузка изображения из галереи
                try {
                    // Looks up the picked image's file path through the media store DATA column.
                    // Any failure here, including a cancelled pick with no data, is caught and
                    // only logged, and fileDecode keeps its previous value.
                    Uri selectedImage = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();
                    // decodeFile gives null for an unreadable file. In that case fileDecode is
                    // reset to empty, so the add button makes no photo name.
                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                    photo.setImageBitmap(GlobalUtil.createCircleBitmap(bitmap));
                    if (bitmap != null) {
                        fileDecode = BitmapUtil.convertImage(bitmap, 50);
                    } else
                        fileDecode = "";
                } catch (Exception e) {
                    Log.e("Log : ", "onActivityResult requestCode == 2 Exception :" + e.getMessage());
                }
                break;
            }
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first problem with a toast; it returns true
     * only when all checks pass. First name, last name and street must be non-empty, and the city,
     * country and position ids must be non-zero. The email must match the pattern, so an empty
     * email is rejected too. Phone, mobile, zip, birthday and company are not checked.
     */
    private boolean validation(Contact contact) {
        boolean validation = false;
        if (contact.getFirstname().length() == 0)
            Toast.makeText(getContext(), "Please, enter firstname", Toast.LENGTH_SHORT).show();
        else if (contact.getLastname().length() == 0)
            Toast.makeText(getContext(), "Please, enter lastname", Toast.LENGTH_SHORT).show();
        else if (contact.getStreet().length() == 0)
            Toast.makeText(getContext(), "Please, enter adress", Toast.LENGTH_SHORT).show();
        else if (contact.getCityId() == 0)
            Toast.makeText(getContext(), "Please, choose city", Toast.LENGTH_SHORT).show();
        else if (contact.getCountryId() == 0)
            Toast.makeText(getContext(), "Please, choose country", Toast.LENGTH_SHORT).show();
        else if (contact.getPositionId() == 0)
            Toast.makeText(getContext(), "Please, choose position", Toast.LENGTH_SHORT).show();
        else {
            String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
            Pattern p = Pattern.compile(ePattern);
            Matcher m = p.matcher(contact.getEmail());
            if (!m.matches())
                Toast.makeText(getContext(), "Please, enter not wrong email", Toast.LENGTH_SHORT).show();
            else
                validation = true;

        }
        return validation;
    }

    // *** Add new contact ***
    private class TaskAddNewContact extends AsyncTask<String, String, String> {

        /**
         * The validated contact, already carrying its photo name if one was made.
         */
        private Contact contact;

        public TaskAddNewContact(Contact contact) {
            this.contact = contact;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Builds the AddNewUser request from the contact. Password, sex, photo and otype are
            // sent as fixed values, so the chosen image is not named here; it is uploaded only
            // after the reply.
            String methodName = "AddNewUser";

            Map<String, String> properties = new HashMap<String, String>();
            properties.put("firstname", contact.getFirstname());
            properties.put("lastname", contact.getLastname());
            properties.put("email", contact.getEmail());
            properties.put("address", contact.getStreet());
            properties.put("city_id", String.valueOf(contact.getCityId()));
            properties.put("country_id", String.valueOf(contact.getCountryId()));
            properties.put("position_id", String.valueOf(contact.getPositionId()));
            properties.put("password", "");
            properties.put("sex", "1");
            properties.put("birthdate", contact.getBirthday());
            properties.put("photo", "blank.png");
            properties.put("tel", contact.getTel());
            properties.put("mobile", contact.getMob());
            properties.put("cl_id", String.valueOf(contact.getCompanyId()));
            properties.put("otype", "0");

            SoapPrimitive caseobject;

            try {
                // The reply is cast to SoapPrimitive and its text returned. Each of the three
                // caught exceptions is logged, and the method then returns null.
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

        @Override
        protected void onPostExecute(String s) {
            // A numeric reply is taken as the new contact id. For a reply "57", the folder
            // "files/contacts/57/", the photo name and fileDecode go to AsyncUpdateFile, and the
            // details screen opens for id 57. Any other reply, null included, makes
            // Integer.valueOf throw and lands in the catch, which shows the reply as a toast.
            try {
                int id = Integer.valueOf(s);
                new AsyncUpdateFile("files/contacts/" + s + "/", contact.getPhoto(), fileDecode).execute();

                // The screen may have been left before the reply came.
                if (getActivity() != null)
                    ((MainActivity)getActivity()).setActivityFrame(new ContactsDetailsFragment(id));

            } catch (NumberFormatException e) {
                e.printStackTrace();
                if (getContext() != null)
                    Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);
        }
    }

}
