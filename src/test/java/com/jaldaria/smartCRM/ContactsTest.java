/*
 * Exercises the contact screens of a logged-in MainActivity against CrmServer. Tests seed contacts
 * and companies straight into the server's tables, open ContactsFragment or
 * ContactsDetailsFragment through setActivityFrame, drive taps, pickers, dialogs and gallery
 * results, and then check both the views and the stored rows. City, country and position travel as
 * ids: seeded contacts use city and country "1" (Paris, France) and position "2" (Engineer), and
 * Manager is stored as "1". The nested Gallery provider answers any gallery URI with the path in
 * its static field, so a test must set that field before handing a form a picked URI.
 */
package com.jaldaria.smartCRM;

import static com.jaldaria.smartCRM.TestHelper.answer;
import static com.jaldaria.smartCRM.TestHelper.login;
import static com.jaldaria.smartCRM.TestHelper.pick;
import static com.jaldaria.smartCRM.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.view.companies.CompaniesDetailsFragment;
import com.jaldaria.smartCRM.view.contacts.ContactDetailsFragment;
import com.jaldaria.smartCRM.view.contacts.ContactsDetailsFragment;
import com.jaldaria.smartCRM.view.contacts.ContactsFragment;

import crmstub.CrmServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends TestHelper {

    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = login(server);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void browsePagesToTheLastAndSearchByName() throws Exception {
        // Twelve Nina contacts plus Zoe Hart make thirteen: a page of ten, then the remaining
        // three after the drag.
        for (int i = 1; i <= 12; i++)
            contact("Nina" + i, "Roe", "");
        contact("Zoe", "Hart", "");
        main.setActivityFrame(new ContactsFragment());
        waitFor(() -> true);
        ListView list = (ListView) main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("Nina1 Roe", text(list, 0, R.id.contact_name));

        dragToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("Zoe Hart", text(list, 12, R.id.contact_name));
        dragToEnd(list);
        // The second drag comes after the last page; restAtEnd is given GetContactsList for the
        // check that loading stops there.
        restAtEnd(main, "GetContactsList");

        EditText search = (EditText) main.findViewById(R.id.search);
        // "oe H" matches only "Zoe Hart": "Roe" in the Nina names is never followed by " H".
        // Search rows use R.id.contact.
        search.setText("oe H");
        // Moving the clock on by a second lets the delayed search run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Zoe Hart", text(list, 0, R.id.contact));

        // Clearing the search brings back all thirteen rows, starting with Nina1 Roe again.
        search.setText("");
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("Nina1 Roe", text(list, 0, R.id.contact_name));
    }

    @Test
    public void detailsShowTheContactOpenItsCompanyAndCall() throws Exception {
        String acme = company("Acme");
        String id = contact("Ann", "Lee", acme);
        // Uploads the 40x30 PNG as ann.png under the contact's folder. contact() seeds that same
        // name in su_photo, so the details have a photo to load.
        SoapUtil.soap(1, params("f", Base64.getEncoder().encodeToString(png()), "fileName", "ann.png",
                "folderName", "files/contacts/" + id + "/"), "UploadFileWithByte");
        main.setActivityFrame(new ContactsFragment());
        waitFor(() -> true);
        ListView list = (ListView) main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Passes a real row view built by the adapter, where other tests pass null.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> details() != null);

        // Each pair is a view id name and its expected text. Ids are looked up by name with
        // getIdentifier, and the seeded ids show as France, Paris and Engineer.
        String[][] shown = {{"firstname", "Ann"}, {"lastname", "Lee"}, {"address", "1 Main St"},
                {"country", "France"}, {"city", "Paris"}, {"company", "Acme"}, {"position", "Engineer"},
                {"tel", "+331"}, {"mob", "+336"}, {"zip", "75001"}, {"email", "ann@example.com"}};
        for (String[] field : shown)
            assertEquals(field[1], text(main.getResources().getIdentifier(field[0], "id", main.getPackageName())));
        ImageView photo = (ImageView) details().getView().findViewById(R.id.photo);
        // The photo loads in the background; this waits until the view holds a bitmap 30 pixels
        // wide.
        waitFor(() -> pictureWidth(photo) == 30);

        main.findViewById(R.id.tel).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+331", call.getDataString());
        // The mobile field dials the mobile number, +336, in the same way.
        main.findViewById(R.id.mob).performClick();
        assertEquals("tel:+336", shadowOf(main).getNextStartedActivity().getDataString());

        // The wait recognises the company screen by its website view and the name Acme.
        main.findViewById(R.id.company).performClick();
        waitFor(() -> main.findViewById(R.id.website) != null && "Acme".equals(text(R.id.name)));
    }

    @Test
    public void addStoresTheContactAndOpensItsDetails() {
        company("Acme");
        openAddForm();
        fillAddForm("a.b@example.com");
        // The company is picked from suggestions rather than typed, so its cl_id is what gets
        // stored.
        pick((AutoCompleteTextView) main.findViewById(R.id.companies), "Ac", "Acme");
        main.findViewById(R.id.add).performClick();

        waitFor(() -> details() != null);
        Map<String, String> stored = server.table("contacts").get(0);
        assertEquals("Ada", stored.get("firstname"));
        // France, Paris and Engineer are stored as ids "1", "1" and "2".
        assertEquals("1", stored.get("country"));
        assertEquals("1", stored.get("city"));
        assertEquals("2", stored.get("position"));
        assertEquals(server.table("companies").get(0).get("cl_id"), stored.get("cl_id"));
        assertEquals("Ada", text(R.id.firstname));
        assertEquals("Acme", text(R.id.company));
        assertEquals("Engineer", text(R.id.position));
        assertEquals("+336", text(R.id.mob));
    }

    @Test
    public void addFromACompanysDetailsComesWithThatCompany() {
        String acme = company("Acme");
        main.setActivityFrame(new CompaniesDetailsFragment(Integer.parseInt(acme)));
        waitFor(() -> main.findViewById(R.id.add_contact) != null);
        main.findViewById(R.id.add_contact).performClick();
        waitFor(() -> main.findViewById(R.id.add) != null);
        // The company field comes filled in, so no pick is made and the form still sends Acme's
        // id.
        assertEquals("Acme", text(R.id.companies));
        fillAddForm("a.b@example.com");
        main.findViewById(R.id.add).performClick();

        waitFor(() -> details() != null);
        assertEquals(acme, server.table("contacts").get(0).get("cl_id"));
        assertEquals("Acme", text(R.id.company));
    }

    @Test
    public void addNamesEachMissingFieldInTurnAndAWrongEmail() {
        openAddForm();
        // Each row gives the field to fill, the value to put in, and the toast the tap must show
        // before that field is filled. The empty email is rejected first, then "ada@" gets the
        // same message, and the final "" is set after the last tap.
        String[][] steps = {{"firstname", "Ada", "Please, enter firstname"},
                {"lastname", "Byron", "Please, enter lastname"}, {"address", "2 Rue", "Please, enter adress"},
                {"city", "Paris", "Please, choose city"}, {"country", "France", "Please, choose country"},
                {"position", "Engineer", "Please, choose position"}, {"email", "ada@", "Please, enter not wrong email"},
                {"email", "", "Please, enter not wrong email"}};
        for (String[] step : steps) {
            // Clears earlier toasts so a message left from the previous step cannot satisfy the
            // check.
            ShadowToast.reset();
            main.findViewById(R.id.add).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            View field = main.findViewById(main.getResources().getIdentifier(step[0], "id", main.getPackageName()));
            // Picker fields get the first two letters as typed text, for example "Pa" for Paris,
            // and then the full name is chosen.
            if (field instanceof AutoCompleteTextView)
                pick((AutoCompleteTextView) field, step[1].substring(0, 2), step[1]);
            else
                ((EditText) field).setText(step[1]);
        }
        waitFor(() -> true);
        // No tap got past the checks, so no contact was stored.
        assertTrue(server.table("contacts").isEmpty());
    }

    @Test
    public void editSavesChangesAndUploadsThePickedPhoto() throws Exception {
        String id = contact("Ann", "Lee", company("Acme"));
        openDetails(id);
        ((RadioButton) main.findViewById(R.id.contact_detail_edit)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.edit) != null);
        assertEquals("Lee", text(R.id.lastname));
        assertEquals("Paris", text(R.id.city));
        assertEquals("Engineer", text(R.id.position));
        assertEquals("ann@example.com", text(R.id.email));

        ((EditText) main.findViewById(R.id.lastname)).setText("Lee-Park");
        ((EditText) main.findViewById(R.id.tel)).setText("+339");
        pick((AutoCompleteTextView) main.findViewById(R.id.position), "Ma", "Manager");
        // A temporary PNG whose path the Gallery answers for any URI. path is static because
        // Robolectric builds the provider instance from the class.
        File image = File.createTempFile("picked", ".png");
        Files.write(image.toPath(), png());
        Gallery.path = image.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Uri picked = Uri.parse("content://gallery/1");
        Fragment form = main.getSupportFragmentManager().findFragmentById(R.id.contact_detail_frame);
        // Hands the edit form the picked URI with request code 102 and RESULT_OK.
        form.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(picked));
        main.findViewById(R.id.edit).performClick();

        waitFor(() -> details() != null);
        assertEquals("Lee-Park", text(R.id.lastname));
        assertEquals("+339", text(R.id.tel));
        assertEquals("Manager", text(R.id.position));
        Map<String, String> stored = server.find("contacts", "cnt_id", id);
        assertEquals("Lee-Park", stored.get("lastname"));
        // Manager is stored as position "1".
        assertEquals("1", stored.get("position"));
        // The new photo's name is digits followed by .png, and its file under the contact's folder
        // is not empty.
        assertTrue(stored.get("su_photo").matches("\\d+\\.png"));
        assertTrue(server.file("files/contacts/" + id + "/" + stored.get("su_photo")).length > 0);
        ImageView photo = (ImageView) details().getView().findViewById(R.id.photo);
        waitFor(() -> pictureWidth(photo) == 30);
    }

    @Test
    public void deleteAsksWithTheNameAndRemovesOnYesOnly() {
        String id = contact("Ann", "Lee", "");
        contact("Bob", "Ray", "");
        openDetails(id);
        ((RadioButton) main.findViewById(R.id.contact_detail_delete)).setChecked(true);
        // Checking the delete tab asks straight away, and the question names the contact.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Delete the contact Ann Lee?", message.getText().toString());
        // Answering no goes back to the detail tab, with both contacts still stored.
        answer(false);
        waitFor(() -> details() != null);
        assertTrue(((RadioButton) main.findViewById(R.id.contact_detail_detail)).isChecked());
        assertEquals("Ann", text(R.id.firstname));
        assertEquals(2, server.table("contacts").size());

        ((RadioButton) main.findViewById(R.id.contact_detail_delete)).setChecked(true);
        // Answering yes deletes the contact and shows the list with only Bob Ray left.
        answer(true);
        waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getCount() == 1);
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals("Bob Ray", text(list, 0, R.id.contact_name));
        assertNull(server.find("contacts", "cnt_id", id));
    }

    @Test
    public void deleteOfAContactThatDidNotLoadAsksNothing() throws Exception {
        // No contact has id 99, so the details never load.
        main.setActivityFrame(new ContactsDetailsFragment(99));
        waitFor(() -> main.findViewById(R.id.contact_detail_delete) != null);
        // finishTasks and an idle main looper let the failed load complete before the delete tab
        // is checked.
        finishTasks();
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) main.findViewById(R.id.contact_detail_delete)).setChecked(true);
        // With no details loaded, checking the delete tab shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void repliesAfterTheScreenIsLeftChangeNothingOnIt() throws Exception {
        String id = contact("Ann", "Lee", "");
        // leaveAfter is handed the action that starts the details request. The GetContactDetails
        // check shows that the request went out.
        leaveAfter(() -> main.setActivityFrame(new ContactsDetailsFragment(Integer.parseInt(id))));
        assertTrue(server.asked.contains("GetContactDetails"));

        main = login(server);
        company("Acme");
        openAddForm();
        fillAddForm("a.b@example.com");
        pick((AutoCompleteTextView) main.findViewById(R.id.companies), "Ac", "Acme");
        leaveAfter(main.findViewById(R.id.add)::performClick);
        // The seeded Ann Lee plus the added contact: the add still reaches the server after the
        // screen is left.
        assertEquals(2, server.table("contacts").size());
    }

    @Test
    public void messageNeedsSubjectAndTextThenSendsAndAddsAReport() {
        String acme = company("Acme");
        String id = contact("Ann", "Lee", acme);
        openDetails(id);
        // Tapping the email opens a dialog for writing a message.
        main.findViewById(R.id.email).performClick();
        waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button checks the subject, then the text. While either is empty, it shows a
        // toast, keeps the dialog open and sends nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Write your subject!", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.subject)).setText("Offer");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Write your message!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(server.table("messages").isEmpty());

        ((EditText) dialog.findViewById(R.id.message)).setText("See you Monday");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> !server.table("reports").isEmpty());
        Map<String, String> sent = server.table("messages").get(0);
        assertEquals(id, sent.get("sm_to"));
        // Subject and text are joined with a newline, both in the message and in the report's
        // Details.
        assertEquals("Offer\nSee you Monday", sent.get("sm_text"));
        Map<String, String> report = server.table("reports").get(0);
        assertEquals("4", report.get("rptt_id"));
        assertEquals("Offer\nSee you Monday", report.get("Details"));
        Calendar now = Calendar.getInstance();
        // Month/day/year without zero padding, for example 3/9/2024 for the ninth of March 2024.
        String today = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.YEAR);
        assertEquals(today, report.get("date"));

        // The new report appears in the company's details with the contact's name and today's date
        // in R.id.time.
        main.setActivityFrame(new CompaniesDetailsFragment(Integer.parseInt(acme)));
        waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getCount() == 1);
        ListView reports = (ListView) main.findViewById(R.id.list);
        assertEquals("Ann Lee", text(reports, 0, R.id.contact));
        assertEquals(today, text(reports, 0, R.id.time));
    }

    /** The gallery's answer for a picked image: its file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is queried; every query answers with this path,
         * whatever the URI.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        // Not asked for.
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Fills every field the add form requires, using the caller's email and leaving the company to
     * the caller.
     */
    private void fillAddForm(String email) {
        ((EditText) main.findViewById(R.id.firstname)).setText("Ada");
        ((EditText) main.findViewById(R.id.lastname)).setText("Byron");
        ((EditText) main.findViewById(R.id.address)).setText("2 Rue Haute");
        ((EditText) main.findViewById(R.id.email)).setText(email);
        ((EditText) main.findViewById(R.id.tel)).setText("+331");
        ((EditText) main.findViewById(R.id.mob)).setText("+336");
        pick((AutoCompleteTextView) main.findViewById(R.id.country), "Fr", "France");
        pick((AutoCompleteTextView) main.findViewById(R.id.city), "Pa", "Paris");
        pick((AutoCompleteTextView) main.findViewById(R.id.position), "En", "Engineer");
    }

    /**
     * Opens the list, checks its add tab, and waits for the add button.
     */
    private void openAddForm() {
        main.setActivityFrame(new ContactsFragment());
        waitFor(() -> true);
        ((RadioButton) main.findViewById(R.id.contacts_add)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.add) != null);
    }

    private void openDetails(String id) {
        main.setActivityFrame(new ContactsDetailsFragment(Integer.parseInt(id)));
        waitFor(() -> details() != null);
    }

    private Fragment details() {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.contact_detail_frame);
        // Null until the inner frame holds the detail fragment with its view built, so waits on it
        // see the loaded details rather than the edit form.
        return f instanceof ContactDetailsFragment && f.getView() != null ? f : null;
    }

    private String text(int id) {
        // Unlike CompaniesTest's text, this fails with an exception when the view is missing.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int pictureWidth(ImageView view) {
        Drawable d = view.getDrawable();
        // -1 while no bitmap is shown, so waits on a width keep waiting.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** A 40x30 PNG. */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Width 40, height 30.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> p = new HashMap<>();
        // Keys and values alternate; an odd count throws at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2)
            p.put(keysAndValues[i], keysAndValues[i + 1]);
        return p;
    }

    private String company(String name) {
        String id = server.nextId("companies");
        // Seeds a company with id "1" for city, country and sector and a 0,0 location.
        server.table("companies").add(CrmServer.row("cl_id", id, "cl_name", name, "cl_street", "5 Quai", "cl_zip", "",
                "city", "1", "country", "1", "ssector", "1", "website", "", "tel", "", "openingHours", "",
                "logoName", "", "cl_x", "0", "cl_y", "0", "empid", "1"));
        return id;
    }

    private String contact(String first, String last, String companyId) {
        String id = server.nextId("contacts");
        // email and su_photo are built from the lower-cased first name; for example, Ann gets the
        // photo name ann.png.
        server.table("contacts").add(CrmServer.row("cnt_id", id, "firstname", first, "lastname", last,
                "email", first.toLowerCase() + "@example.com", "address", "1 Main St", "city", "1", "country", "1",
                "position", "2", "zip", "75001", "tel", "+331", "mobile", "+336", "birthdate", "", "cl_id", companyId,
                "su_photo", first.toLowerCase() + ".png"));
        return id;
    }
}
