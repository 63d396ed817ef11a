/*
 * Drives the company screens of a logged-in MainActivity against CrmServer. Each test seeds rows
 * straight into the server's tables, opens a fragment with setActivityFrame, acts through views,
 * maps and fragment callbacks, and then checks both what the screen shows and what the server
 * stored. The helpers fall into seeding (company, contact, report), navigation (openCompanies,
 * openDetails, tab) and waiting (waitForDetails, settle). The waits are needed because screens
 * load through background tasks. Country, city and sector travel as ids, so the tests pair names
 * with ids: for example, seeded city "2" shows as Lyon, and a picked Berlin is stored as "3".
 */
package com.jaldaria.smartCRM;

import static com.jaldaria.smartCRM.TestHelper.login;
import static com.jaldaria.smartCRM.TestHelper.pick;
import static com.jaldaria.smartCRM.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jaldaria.smartCRM.adapter.AdapterSearch;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.view.companies.CompaniesDetailsFragment;
import com.jaldaria.smartCRM.view.companies.CompaniesFragment;
import com.jaldaria.smartCRM.view.contacts.ContactsDetailsFragment;
import com.jaldaria.smartCRM.view.report.ReportAddFragment;
import com.jaldaria.smartCRM.view.report.ReportsDetailsFragment;

import crmstub.CrmServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class CompaniesTest extends TestHelper {

    /**
     * The expected texts() for the row company() seeds as "Acme Foods": its street is built from
     * the name, and the seeded ids country "1", city "2" and sector "3" show as France, Lyon and
     * Logistics.
     */
    private static final String ACME = "Acme Foods|Street of Acme Foods|+33 1 23|France|Lyon|69001|www.acme.example|Logistics";

    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = login(server);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void browseShowsTheFirstPageLoadsTheNextAtItsEndAndStopsAfterTheLast() throws Exception {
        // Twelve companies, Company 01 to Company 12, give a first page of ten and a second page
        // holding only the last two.
        for (int i = 1; i <= 12; i++)
            company(String.format("Company %02d", i), "", "");
        openCompanies();
        ListView list = list(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("Company 01", text(list, 0, R.id.contact_name));
        // Scrolling to the end fetches the second page and appends it, so rows 10 and 11 become
        // Company 11 and Company 12.
        dragToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("Company 11", text(list, 10, R.id.contact_name));
        assertEquals("Company 12", text(list, 11, R.id.contact_name));
        // The test name requires that loading stops after the short last page; restAtEnd is given
        // the server method name GetCompaniesList for that check.
        dragToEnd(list);
        restAtEnd(main, "GetCompaniesList");
    }

    @Test
    public void searchShowsMatchesOnlyAndEmptyingShowsThePagesAgain() {
        company("Acme Tools", "", "");
        company("Acme Foods", "", "");
        company("Brix Retail", "", "");
        openCompanies();
        ListView list = list(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        EditText search = (EditText) main.findViewById(R.id.search);

        // "acme" in lower case still matches both Acme rows. The list switches to an
        // AdapterSearch, whose rows use R.id.contact rather than R.id.contact_name.
        type(search, "acme");
        waitFor(() -> list.getAdapter() instanceof AdapterSearch && list.getAdapter().getCount() == 2);
        assertEquals("Acme Tools", text(list, 0, R.id.contact));
        assertEquals("Acme Foods", text(list, 1, R.id.contact));

        // Emptying the field brings back the paged adapter at once: the count is checked without
        // waiting, with all three companies present.
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Brix Retail", text(list, 2, R.id.contact_name));

        // "foo" matches only "Acme Foods", so result 0 opens that company's details.
        type(search, "foo");
        waitFor(() -> list.getAdapter() instanceof AdapterSearch && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        waitForDetails("Acme Foods");
    }

    @Test
    public void detailsShowTheCompanyItsContactsAndReports() {
        // Only Acme Foods gets contacts and reports; Brix Retail is there to show that they are
        // filtered by company id.
        String id = company("Acme Foods", "48.85", "2.35");
        company("Brix Retail", "", "");
        contact("31", id, "Eva", "Stone");
        contact("32", id, "Omar", "Lind");
        report("41", id, "31", "3/2/2024");
        report("42", id, "32", "3/9/2024");
        openCompanies();
        ListView companies = list(R.id.list);
        waitFor(() -> companies.getAdapter().getCount() == 2);
        companies.performItemClick(null, 0, 0);
        waitForDetails("Acme Foods");

        // The details screen shows the same eight fields, in the same order, as the ACME constant.
        assertEquals(ACME, texts());
        ListView contacts = list(R.id.listView);
        ListView reports = list(R.id.list);
        assertEquals(2, contacts.getAdapter().getCount());
        assertEquals("Eva Stone", text(contacts, 0, R.id.simple_text));
        assertEquals("Omar Lind", text(contacts, 1, R.id.simple_text));
        assertEquals(2, reports.getAdapter().getCount());
        assertEquals("Eva Stone", text(reports, 0, R.id.contact));
        // Each report row's R.id.date view holds "Berg Anna", which appears in none of the seeded
        // rows. The report's date is in R.id.time, as the next check shows for report 42.
        assertEquals("Berg Anna", text(reports, 0, R.id.date));
        assertEquals("3/9/2024", text(reports, 1, R.id.time));

        // Tapping the phone starts ACTION_CALL with a tel: URI built from the stored number,
        // spaces kept.
        main.findViewById(R.id.tel).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+33 1 23", call.getData().toString());

        // Each of these taps leaves the details screen, so the screen is reopened before the next
        // check.
        contacts.performItemClick(null, 1, 1);
        waitFor(() -> shown(ContactsDetailsFragment.class) && "Lind".equals(text(R.id.lastname)));
        openDetails(id, "Acme Foods");
        list(R.id.list).performItemClick(null, 1, 1);
        waitFor(() -> shown(ReportsDetailsFragment.class));

        openDetails(id, "Acme Foods");
        // Adding a contact from here fills the new contact's companies field with this company's
        // name.
        main.findViewById(R.id.add_contact).performClick();
        waitFor(() -> "Acme Foods".equals(text(R.id.companies)));

        openDetails(id, "Acme Foods");
        main.findViewById(R.id.add_report).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.tasks_frame) instanceof ReportAddFragment);
    }

    @Test
    public void mapPutsAMarkerPerCompanyWithCoordinatesAndOpensTheTappedOne() {
        company("Acme Foods", "48.85", "2.35");
        company("Brix Retail", "45,76", "4,83");
        company("Nowhere Ltd", "0", "0"); // added without a tap on the map
        openCompanies();
        tab(R.id.companies_detail);
        GoogleMap map = map(main.getSupportFragmentManager().findFragmentById(R.id.frame));
        settle();
        // Three companies but only two markers: a location of 0,0 gets no marker.
        assertEquals(2, map.getMarkers().size());
        // Marker 1 is Brix Retail. Its "45,76" and "4,83", stored with commas, are read as 45.76
        // and 4.83, with cl_x as the latitude and cl_y as the longitude.
        Marker marker = map.getMarkers().get(1);
        assertEquals(45.76, marker.getPosition().latitude, 1e-9);
        assertEquals(4.83, marker.getPosition().longitude, 1e-9);
        assertTrue(map.clickMarker(marker));
        // The tap on Brix Retail's marker opens Brix Retail's details.
        waitForDetails("Brix Retail");
    }

    @Test
    public void addStoresTheCompanyAndOpensIt() {
        openCompanies();
        tab(R.id.companies_add);
        fillForm();
        GoogleMap map = map(main.getSupportFragmentManager().findFragmentById(R.id.frame));
        // A tap on the add form's map places the single marker, whose position is sent as cl_x
        // 52.52 and cl_y 13.405.
        map.click(new LatLng(52.52, 13.405));
        assertEquals(1, map.getMarkers().size());
        main.findViewById(R.id.add).performClick();
        waitForDetails("Nord Trade");

        // Picked names are stored as ids: Germany "2", Berlin "3" and Retail "2". empid "1" is the
        // same owner id that company() seeds for the logged-in user.
        assertStored("cl_name", "Nord Trade", "cl_street", "1 Quay Road", "tel", "+49 30 1", "cl_zip", "10115",
                "website", "nord.example", "country", "2", "city", "3", "ssector", "2", "cl_x", "52.52",
                "cl_y", "13.405", "empid", "1");
        assertEquals("Nord Trade|1 Quay Road|+49 30 1|Germany|Berlin|10115|nord.example|Retail", texts());
    }

    @Test
    public void addTellsEachMissingFieldInTurnAndSendsNothing() {
        openCompanies();
        tab(R.id.companies_add);
        missingFieldsInTurn(main.findViewById(R.id.add));
        // After every rejected tap, nothing has reached the companies table.
        assertTrue(server.table("companies").isEmpty());
    }

    @Test
    public void editOpensFilledInAndSavesTheChanges() {
        String id = company("Acme Foods", "48.85", "2.35");
        openDetails(id, "Acme Foods");
        tab(R.id.company_detail_edit);
        waitFor(() -> main.findViewById(R.id.edit) != null);
        assertEquals(ACME, texts());

        ((EditText) main.findViewById(R.id.name)).setText("Acme Fresh Foods");
        ((EditText) main.findViewById(R.id.tel)).setText("+33 1 99");
        // Paris and Software are stored as city "1" and sector "1", as the final assertStored
        // checks.
        pick(field(R.id.city), "par", "Paris");
        pick(field(R.id.sector), "soft", "Software");
        main.findViewById(R.id.edit).performClick();
        waitForDetails("Acme Fresh Foods");

        assertEquals("Acme Fresh Foods|Street of Acme Foods|+33 1 99|France|Paris|69001|www.acme.example|Software",
                texts());
        assertStored("cl_name", "Acme Fresh Foods", "tel", "+33 1 99", "city", "1", "ssector", "1");
    }

    @Test
    public void editTellsEachMissingFieldInTurnAndSendsNothing() {
        // An empty name and street, plus ids "0" for city, country and sector, make the edit form
        // open with every required field blank.
        company("", "", "");
        // stored is the very map held in the server's table, so these puts reach the server, and
        // the final check sees any save.
        Map<String, String> stored = server.table("companies").get(0);
        stored.put("city", "0");
        stored.put("country", "0");
        stored.put("ssector", "0");
        openDetails(stored.get("cl_id"), "");
        tab(R.id.company_detail_edit);
        waitFor(() -> main.findViewById(R.id.edit) != null);
        missingFieldsInTurn(main.findViewById(R.id.edit));
        // The name is still empty, which shows that no edit was saved.
        assertEquals("", stored.get("cl_name"));
    }

    @Test
    public void editFormMapTakesATapWithoutAStoredLocationAndOnTheNextForm() {
        // Nowhere Ltd's 0,0 counts as no stored location, so its edit map starts without a marker
        // and the tap adds one.
        String nowhere = company("Nowhere Ltd", "0", "0");
        String acme = company("Acme Foods", "48.85", "2.35");
        openDetails(nowhere, "Nowhere Ltd");
        tab(R.id.company_detail_edit);
        GoogleMap map = map(main.getSupportFragmentManager().findFragmentById(R.id.company_detail_frame));
        map.click(new LatLng(52.52, 13.405));
        assertEquals(1, map.getMarkers().size());

        openDetails(acme, "Acme Foods");
        tab(R.id.company_detail_edit);
        map = map(main.getSupportFragmentManager().findFragmentById(R.id.company_detail_frame));
        // Acme Foods has a location, so its form opens with one marker, and a tap moves that
        // marker to the tapped point instead of adding a second one.
        assertEquals(1, map.getMarkers().size());
        map.click(new LatLng(52.52, 13.405));
        assertEquals(52.52, map.getMarkers().get(0).getPosition().latitude, 0);
    }

    @Test
    public void repliesAfterTheScreenIsLeftChangeNothingOnIt() throws Exception {
        String id = company("Acme Foods", "48.85", "2.35");
        // leaveAfter is handed the action that starts the details request. The check for
        // GetCompanyDetails shows that the request went out before the screen was left.
        leaveAfter(() -> main.setActivityFrame(new CompaniesDetailsFragment(Integer.parseInt(id))));
        assertTrue(server.asked.contains("GetCompanyDetails"));

        main = login(server);
        openCompanies();
        tab(R.id.companies_add);
        fillForm();
        leaveAfter(main.findViewById(R.id.add)::performClick);
        // The seeded company plus the added one: the add still reaches the server even though its
        // reply comes after the screen is left.
        assertEquals(2, server.table("companies").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logoPickedInAddAndEditIsUploadedAndShown() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        openCompanies();
        tab(R.id.companies_add);
        fillForm();
        // The picked PNG is 30 pixels wide. Both the stored file and the details logo must have
        // that width.
        gallery(main.getSupportFragmentManager().findFragmentById(R.id.frame), 30, 20);
        main.findViewById(R.id.add).performClick();
        waitForDetails("Nord Trade");
        String id = server.table("companies").get(0).get("cl_id");
        // logoName is the file name the app chose, and the file sits under files/companies/<id>/.
        String first = server.table("companies").get(0).get("logoName");
        assertTrue(first.endsWith(".png"));
        assertLogo("files/companies/" + id + "/" + first, 30);

        tab(R.id.company_detail_edit);
        waitFor(() -> main.findViewById(R.id.edit) != null);
        gallery(main.getSupportFragmentManager().findFragmentById(R.id.company_detail_frame), 40, 20);
        main.findViewById(R.id.edit).performClick();
        waitForDetails("Nord Trade");
        String second = server.table("companies").get(0).get("logoName");
        // A second pick, 40 pixels wide, must be stored under a new name and shown in its turn.
        assertTrue(!second.equals(first));
        assertLogo("files/companies/" + id + "/" + second, 40);
    }

    /** Taps the form's button, each time with one more field given, until only the sector is missing. */
    private void missingFieldsInTurn(View button) {
        // Each tap must report the first field still missing, in the order name, address, city,
        // country, sector.
        tapExpecting(button, "Please, enter company name");
        ((EditText) main.findViewById(R.id.name)).setText("Nord Trade");
        tapExpecting(button, "Please, enter adress");
        ((EditText) main.findViewById(R.id.address)).setText("1 Quay Road");
        tapExpecting(button, "Please, choose city");
        pick(field(R.id.city), "ber", "Berlin");
        tapExpecting(button, "Please, choose country");
        pick(field(R.id.country), "germ", "Germany");
        tapExpecting(button, "Please, choose subsector");
        // Lets any task started by the taps finish, so a send would already have reached the
        // server when the caller checks the table.
        settle();
    }

    /** The stored image and the details' logo have the picked image's width. */
    private void assertLogo(String path, int width) {
        byte[] file = server.file(path);
        assertNotNull(path, file);
        // Decoding the stored bytes checks that they form an image of the picked width, not just
        // that a file exists.
        assertEquals(width, BitmapFactory.decodeByteArray(file, 0, file.length).getWidth());
        ImageView logo = (ImageView) main.findViewById(R.id.logo);
        // The logo loads in the background, so this waits until the view holds a bitmap of that
        // width.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == width);
    }

    /** Hands the form an image picked in the gallery, as the gallery would. */
    private static void gallery(Fragment form, int width, int height) throws Exception {
        // A real PNG of the given size, written to a temporary file that is removed when the JVM
        // exits.
        File png = File.createTempFile("picked", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.onActivityResult(102, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/" + Uri.encode(png.getAbsolutePath()))));
    }

    /** The device's gallery: a picked image's DATA column is its file path. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            // One row in one column: the decoded last path segment, which gallery() made the
            // picked file's path.
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A company of the logged-in user in the stand-in's stored shape (France, Lyon, Logistics); its id. */
    private String company(String name, String x, String y) {
        // cl_id comes from server.nextId, so ids differ within the table. An empty name gives an
        // empty street too, which leaves both required text fields blank. The fixed country "1",
        // city "2" and sector "3" make every seeded company read as the ACME fields.
        Map<String, String> c = CrmServer.row("cl_id", server.nextId("companies"), "cl_name", name,
                "cl_street", name.isEmpty() ? "" : "Street of " + name, "cl_zip", "69001", "city", "2", "country", "1",
                "ssector", "3", "website", "www.acme.example", "tel", "+33 1 23", "openingHours", "",
                "logoName", "", "cl_x", x, "cl_y", y, "empid", "1");
        server.table("companies").add(c);
        // The id is returned as a string; openDetails and the detail fragments parse it with
        // Integer.parseInt.
        return c.get("cl_id");
    }

    private void contact(String id, String company, String first, String last) {
        // The contact links to its company through cl_id.
        server.table("contacts").add(CrmServer.row("cnt_id", id, "firstname", first, "lastname", last, "cl_id", company));
    }

    private void report(String id, String company, String contact, String date) {
        // A report links to both its company (cl_id) and its contact (cnt_id), under empid "1"
        // like the seeded companies.
        server.table("reports").add(CrmServer.row("sch_id", id, "cl_id", company, "cnt_id", contact, "empid", "1",
                "date", date));
    }

    /** The first stored company has these values. */
    private void assertStored(String... keysAndValues) {
        // Builds the expected map from alternating keys and values, then compares it with only
        // those keys of the first stored company, so fields that are not named are ignored.
        Map<String, String> expected = CrmServer.row(keysAndValues);
        assertEquals(expected, CrmServer.pick(server.table("companies").get(0), expected.keySet().toArray(new String[0])));
    }

    /** Until the background tasks started so far are done and their results shown. */
    private static void settle() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so the flag flips only
        // after every AsyncTask queued before it has run. waitFor then waits for the flag.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
    }

    private void openCompanies() {
        main.setActivityFrame(new CompaniesFragment());
        waitFor(() -> true);
    }

    private void openDetails(String id, String name) {
        main.setActivityFrame(new CompaniesDetailsFragment(Integer.parseInt(id)));
        waitForDetails(name);
    }

    /** Until the company's details show, with its contacts and reports once it has some. */
    private void waitForDetails(String name) {
        // The listView and name checks keep an earlier company's details from passing. settle then
        // lets the contact and report loads finish.
        waitFor(() -> shown(CompaniesDetailsFragment.class) && main.findViewById(R.id.listView) != null
                && name.equals(text(R.id.name)));
        settle();
    }

    private ListView list(int id) {
        return (ListView) main.findViewById(id);
    }

    private boolean shown(Class<?> type) {
        // Screens are fragments in R.id.content_frame; this checks the class of the one shown
        // there.
        return type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** Taps a tab. */
    private void tab(int id) {
        ((RadioButton) main.findViewById(id)).setChecked(true);
        waitFor(() -> true);
    }

    /** Types and picks a whole company into the add form. */
    private void fillForm() {
        ((EditText) main.findViewById(R.id.name)).setText("Nord Trade");
        ((EditText) main.findViewById(R.id.address)).setText("1 Quay Road");
        ((EditText) main.findViewById(R.id.tel)).setText("+49 30 1");
        ((EditText) main.findViewById(R.id.zip)).setText("10115");
        ((EditText) main.findViewById(R.id.website)).setText("nord.example");
        pick(field(R.id.country), "germ", "Germany");
        pick(field(R.id.city), "ber", "Berlin");
        // Each pick gets the typed prefix and the suggestion to choose; Germany, Berlin and Retail
        // end up stored as "2", "3" and "2".
        pick(field(R.id.sector), "ret", "Retail");
    }

    private static GoogleMap map(Fragment host) {
        // The map is the SupportMapFragment with id R.id.map inside the host screen or form, and
        // getMap returns its GoogleMap.
        return ((SupportMapFragment) host.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private AutoCompleteTextView field(int id) {
        return (AutoCompleteTextView) main.findViewById(id);
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        // Advances the main looper's clock by one second, so work that the text change posted with
        // a delay gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** What the details or the form show: name, address, tel, country, city, zip, website, sector. */
    private String texts() {
        // A view missing from the screen shows up as "null" in the joined string, because text
        // returns null and String.join writes null as "null".
        return String.join("|", text(R.id.name), text(R.id.address), text(R.id.tel), text(R.id.country),
                text(R.id.city), text(R.id.zip), text(R.id.website), text(R.id.sector));
    }

    private String text(int id) {
        View v = main.findViewById(id);
        // Null when the id is not on screen or is not a TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
