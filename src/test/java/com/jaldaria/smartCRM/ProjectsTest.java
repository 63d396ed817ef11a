/*
 * Seeds three projects, logs in and opens the projects screen, then tests the list, search,
 * details, add and edit, and the case where currencies are missing. The server keeps dates day
 * first (dd/MM/yyyy HH:mm:ss), while the screen shows and picks them month first. Several
 * assertions check that conversion both ways. Most steps change a radio tab or press a button and
 * then waitFor the next view or the server row, because the screen fills in asynchronously.
 */
package com.jaldaria.smartCRM;

import static com.jaldaria.smartCRM.TestHelper.login;
import static com.jaldaria.smartCRM.TestHelper.pickDate;
import static com.jaldaria.smartCRM.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldaria.smartCRM.model.Dictable;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.view.projects.ProjectsFragment;

import crmstub.CrmServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ProjectsTest extends TestHelper {

    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        // Seeding must happen before login, because opening the fragment fetches the project list
        // only once.
        project("101", "Warehouse scanners");
        project("102", "Shop website");
        project("103", "Scanner maintenance");
        main = login(server);
        main.setActivityFrame(new ProjectsFragment());
        // Waits for the list to show exactly the three seeded projects before any test touches it.
        waitFor(() -> names().size() == 3);
    }

    /** A stored project as the stand-in keeps it: dates day first. */
    private void project(String id, String definition) {
        // Every seeded project uses currency 2, budget 12000 and 30 percent. The details and edit
        // tests expect exactly these values back on screen.
        server.table("projects").add(CrmServer.row("prj_id", id, "cl_id", "1", "prj_manager_cust", "0",
                "prj_manager", "1", "prj_budget", "12000", "currency_id", "2", "prj_length", "0", "prj_valid", "0",
                "prj_percent", "30", "prj_put", "1", "prj_changed", "0", "prj_old", "0", "prj_deleted", "0",
                "prj_indicator", "0", "prj_definition", definition, "prj_technology", "Android", "prj_expl", "",
                "prj_begin", "05/03/2016 00:00:00", "prj_limitdate", "31/12/2016 00:00:00", "prj_put_date", "",
                "prj_changed_date", "", "prj_deleted_date", ""));
    }

    private List<String> names() {
        // Returns an empty list while the ListView is absent, so waitFor can poll it before the
        // fragment has drawn.
        List<String> names = new ArrayList<>();
        ListView list = (ListView) main.findViewById(R.id.list);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++)
            names.add(text(list, i, R.id.contact));
        return names;
    }

    private String text(int id) {
        // Looks inside the whole content view, so fields in the detail frame are found too.
        return text(main.findViewById(android.R.id.content), id);
    }

    private void search(String typed) {
        ((EditText) main.findViewById(R.id.search)).setText(typed);
        // Advancing the main looper by a second runs any delayed work the search field has posted,
        // so the filtered request goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void open(String name) {
        ListView list = (ListView) main.findViewById(R.id.list);
        int position = names().indexOf(name);
        // The row view is built fresh from the adapter and passed to the click, so the test works
        // even if that row is not on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The currency name is filled in after its own request and reads None until then, so the
        // wait also covers that reply.
        waitFor(() -> main.findViewById(R.id.project_detail_frame) != null
                && main.findViewById(R.id.manager) != null && !"None".equals(text(R.id.currency)));
    }

    private void waitForCurrencies() {
        // Choosing a spinner position only makes sense once the currency list has arrived and the
        // adapter is set.
        waitFor(() -> ((Spinner) main.findViewById(R.id.currency)).getAdapter() != null);
    }

    @Test
    public void listShowsAllAndSearchNarrowsIt() {
        // A case-insensitive match on scan keeps two of the three definitions. The empty search
        // must bring all three back.
        assertEquals(Arrays.asList("Warehouse scanners", "Shop website", "Scanner maintenance"), names());
        search("scan");
        waitFor(() -> names().size() == 2);
        assertEquals(Arrays.asList("Warehouse scanners", "Scanner maintenance"), names());
        search("");
        waitFor(() -> names().size() == 3);
    }

    @Test
    public void detailsShowTheProjectWithItsCurrencyName() {
        open("Shop website");
        assertEquals("Shop website", text(R.id.definition));
        assertEquals("Android", text(R.id.technology));
        assertEquals("1", text(R.id.manager));
        assertEquals("12000", text(R.id.budget));
        assertEquals("30", text(R.id.percent));
        // The stored day-first begin date is shown month first, with the same digits swapped.
        assertEquals("03/05/2016", text(R.id.begin));
        assertEquals("12/31/2016", text(R.id.limitdate));
        // Currency id 2 from the project row is shown by its name, USD.
        assertEquals("USD", text(R.id.currency));
    }

    @Test
    public void addStoresTheProjectAndTheListShowsIt() {
        ((RadioButton) main.findViewById(R.id.project_add)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.add) != null);
        waitForCurrencies();
        // The picked values come back as day-first text in the stored row checked below.
        pickDate((TextView) main.findViewById(R.id.begin), 2017, 2, 1);
        pickDate((TextView) main.findViewById(R.id.limitdate), 2017, 11, 30);
        ((EditText) main.findViewById(R.id.definition)).setText("Fleet tracking");
        ((EditText) main.findViewById(R.id.technology)).setText("GPS");
        ((EditText) main.findViewById(R.id.budget)).setText("5000");
        ((Spinner) main.findViewById(R.id.currency)).setSelection(2);
        ((SeekBar) main.findViewById(R.id.percent)).setProgress(40);
        main.findViewById(R.id.add).performClick();

        waitFor(() -> names().contains("Fleet tracking"));
        Map<String, String> stored = server.find("projects", "prj_definition", "Fleet tracking");
        assertEquals("01/02/2017 00:00:00", stored.get("prj_begin"));
        assertEquals("30/11/2017 00:00:00", stored.get("prj_limitdate"));
        assertEquals("GPS", stored.get("prj_technology"));
        assertEquals("5000", stored.get("prj_budget"));
        assertEquals("3", stored.get("currency_id"));
        assertEquals("40", stored.get("prj_percent"));
        // The manager is not on the form, yet the row is stored with manager 1.
        assertEquals("1", stored.get("prj_manager"));
    }

    @Test
    public void addSaysWhatIsMissingAndSendsNothing() {
        ((RadioButton) main.findViewById(R.id.project_add)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.add) != null);
        waitForCurrencies();
        View add = main.findViewById(R.id.add);
        // Each tap fills one more field and expects the next message, which pins the order of the
        // checks: begin date, limit date, definition, technology, budget.
        tapExpecting(add, "Please, choose begin date");
        pickDate((TextView) main.findViewById(R.id.begin), 2017, 2, 1);
        tapExpecting(add, "Please, choose limitdate");
        pickDate((TextView) main.findViewById(R.id.limitdate), 2017, 11, 30);
        tapExpecting(add, "Please, enter definition");
        ((EditText) main.findViewById(R.id.definition)).setText("Fleet tracking");
        tapExpecting(add, "Please, enter technology");
        ((EditText) main.findViewById(R.id.technology)).setText("GPS");
        ((EditText) main.findViewById(R.id.budget)).setText("0");
        tapExpecting(add, "Please, enter budget");
        // Lets pending work run before the count, so a request that was sent anyway would already
        // show up in the table.
        waitFor(() -> true);
        // Still only the three seeded rows.
        assertEquals(3, server.table("projects").size());
    }

    @Test
    public void editOpensFilledInAndSavedChangesShowInDetails() {
        open("Warehouse scanners");
        ((RadioButton) main.findViewById(R.id.project_detail_edit)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.edit) != null);
        waitForCurrencies();
        // The edit form must preselect the stored currency id 2 by id, not by position.
        assertEquals(2, ((Dictable) ((Spinner) main.findViewById(R.id.currency)).getSelectedItem()).getId());
        assertEquals("Warehouse scanners", text(R.id.definition));
        assertEquals("Android", text(R.id.technology));
        assertEquals("12000", text(R.id.budget));
        assertEquals("03/05/2016", text(R.id.begin));
        assertEquals("12/31/2016", text(R.id.limitdate));
        assertEquals(30, ((SeekBar) main.findViewById(R.id.percent)).getProgress());

        ((EditText) main.findViewById(R.id.technology)).setText("Kotlin");
        ((EditText) main.findViewById(R.id.budget)).setText("15000");
        ((Spinner) main.findViewById(R.id.currency)).setSelection(2);
        ((SeekBar) main.findViewById(R.id.percent)).setProgress(60);
        main.findViewById(R.id.edit).performClick();

        // Details are back once the edit button is gone, the manager field is present and the new
        // currency name has loaded.
        waitFor(() -> main.findViewById(R.id.edit) == null && main.findViewById(R.id.manager) != null
                && "GBP".equals(text(R.id.currency)));
        assertEquals("Kotlin", text(R.id.technology));
        assertEquals("15000", text(R.id.budget));
        assertEquals("60", text(R.id.percent));
        assertEquals("03/05/2016", text(R.id.begin));
        Map<String, String> stored = server.find("projects", "prj_id", "101");
        assertEquals("Kotlin", stored.get("prj_technology"));
        assertEquals("3", stored.get("currency_id"));
        // Unchanged dates make the round trip, shown month first and stored back day first,
        // without drifting.
        assertEquals("05/03/2016 00:00:00", stored.get("prj_begin"));
        assertEquals("31/12/2016 00:00:00", stored.get("prj_limitdate"));
    }

    @Test
    public void withoutCurrenciesEditKeepsTheStoredOneAndAddStoresNone() {
        open("Warehouse scanners");
        // Clearing currencies after the details have loaded means the edit form gets no currency
        // list.
        server.table("currencies").clear();
        ((RadioButton) main.findViewById(R.id.project_detail_edit)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.edit) != null);
        ((EditText) main.findViewById(R.id.technology)).setText("Kotlin");
        main.findViewById(R.id.edit).performClick();
        waitFor(() -> main.findViewById(R.id.edit) == null && main.findViewById(R.id.manager) != null);
        Map<String, String> stored = server.find("projects", "prj_id", "101");
        assertEquals("Kotlin", stored.get("prj_technology"));
        // With no currencies to choose from, editing keeps the stored id 2.
        assertEquals("2", stored.get("currency_id"));

        // A new fragment is needed to get back to the list and the add tab after the edit.
        main.setActivityFrame(new ProjectsFragment());
        waitFor(() -> names().size() == 3);
        ((RadioButton) main.findViewById(R.id.project_add)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.add) != null);
        pickDate((TextView) main.findViewById(R.id.begin), 2017, 2, 1);
        pickDate((TextView) main.findViewById(R.id.limitdate), 2017, 11, 30);
        ((EditText) main.findViewById(R.id.definition)).setText("Fleet tracking");
        ((EditText) main.findViewById(R.id.technology)).setText("GPS");
        ((EditText) main.findViewById(R.id.budget)).setText("5000");
        main.findViewById(R.id.add).performClick();
        waitFor(() -> names().contains("Fleet tracking"));
        // Adding with no currency list stores id 0.
        assertEquals("0", server.find("projects", "prj_definition", "Fleet tracking").get("currency_id"));
    }
}
