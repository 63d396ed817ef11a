/*
 * Robolectric tests of the holidays screens, reached through the drawer and checked against the
 * stub's "holidays" table. Rows are seeded through the app's own AddNewHoliday SOAP call, so ids
 * come from the stub. The screen is opened by clicking the drawer's third group and then its first
 * child; radio buttons swap the content of a list frame and a detail frame, and each helper waits
 * for a view inside the right frame before returning it.
 */
package com.jaldaria.smartCRM;

import static com.jaldaria.smartCRM.TestHelper.answer;
import static com.jaldaria.smartCRM.TestHelper.login;
import static com.jaldaria.smartCRM.TestHelper.pick;
import static com.jaldaria.smartCRM.TestHelper.pickDate;
import static com.jaldaria.smartCRM.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.view.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HolidaysTest extends TestHelper {

    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = login(server);
    }

    @Test
    public void listShowsTheEmployeesHolidaysWithTheirTypes() throws Exception {
        // Type codes are expected to show as 1 "Paid leave", 2 "Sick leave", 3 "Unpaid leave";
        // morning and afternoon are "1" or "0".
        seed("1", "7/1/2024", "7/5/2024", "1", "0", "Beach", "1");
        // A holiday of empid 2 must not be listed, giving a count of 2.
        seed("2", "8/1/2024", "8/2/2024", "0", "0", "Not mine", "2");
        seed("1", "12/23/2024", "12/27/2024", "0", "1", "Family", "2");
        ListView list = openList();
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "7/1/2024 - 7/5/2024", "Paid leave");
        assertRow(list, 1, "12/23/2024 - 12/27/2024", "Sick leave");
        assertEquals("Holidays", main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void detailsShowTheTappedHolidayAsStored() throws Exception {
        seed("1", "7/1/2024", "7/5/2024", "1", "0", "Beach", "1");
        seed("1", "12/23/2024", "12/27/2024", "0", "1", "Family", "3");
        View details = openDetails(openList(), 1);
        // Morning "0" and afternoon "1" show as an unchecked and a checked box.
        assertDetails(details, "12/23/2024", "12/27/2024", "Family", "Unpaid leave", false, true);
    }

    @Test
    public void addStoresTheHolidayAndReturnsToTheList() {
        openList();
        View form = openAddForm();
        pickDate((TextView) form.findViewById(R.id.from), 2024, 7, 1);
        pickDate((TextView) form.findViewById(R.id.to), 2024, 7, 5);
        ((CheckBox) form.findViewById(R.id.morning)).setChecked(true);
        ((EditText) form.findViewById(R.id.notes)).setText("Beach");
        // "sick" picks "Sick leave", stored as type 2.
        pick((AutoCompleteTextView) form.findViewById(R.id.type), "sick", "Sick leave");
        form.findViewById(R.id.add).performClick();

        ListView list = shownList();
        assertEquals(1, list.getAdapter().getCount());
        assertRow(list, 0, "7/1/2024 - 7/5/2024", "Sick leave");
        Map<String, String> stored = server.table("holidays").get(0);
        assertEquals("1", stored.get("empid"));
        assertEquals("7/1/2024", stored.get("datefrom"));
        assertEquals("7/5/2024", stored.get("dateto"));
        // The checked morning box is stored as "1"; the untouched afternoon as "0".
        assertEquals("1", stored.get("morning"));
        assertEquals("0", stored.get("afternoon"));
        assertEquals("Beach", stored.get("details"));
        assertEquals("2", stored.get("type"));
    }

    @Test
    public void addNamesEachMissingFieldAndSendsNothing() {
        openList();
        View form = openAddForm();
        View add = form.findViewById(R.id.add);
        // Validation runs begin date, end date, notes, type; each tap names the first field still
        // missing.
        tapExpecting(add, "Please, choose begin date");
        pickDate((TextView) form.findViewById(R.id.from), 2024, 7, 1);
        tapExpecting(add, "Please, choose end date");
        pickDate((TextView) form.findViewById(R.id.to), 2024, 7, 5);
        tapExpecting(add, "Please, enter notes");
        ((EditText) form.findViewById(R.id.notes)).setText("Beach");
        tapExpecting(add, "Please, choose type");
        waitFor(() -> true);
        // None of the refused taps stored a holiday.
        assertTrue(server.table("holidays").isEmpty());
    }

    @Test
    public void editOpensFilledInAndSavedChangesShowInTheDetails() throws Exception {
        String id = seed("1", "7/1/2024", "7/5/2024", "1", "0", "Beach", "1");
        openDetails(openList(), 0);
        View form = openEditForm();
        // The edit form opens with the stored values: type 1 as "Paid leave", only morning
        // checked.
        assertDetails(form, "7/1/2024", "7/5/2024", "Beach", "Paid leave", true, false);

        pickDate((TextView) form.findViewById(R.id.to), 2024, 7, 9);
        ((CheckBox) form.findViewById(R.id.afternoon)).setChecked(true);
        ((EditText) form.findViewById(R.id.notes)).setText("Beach and mountains");
        pick((AutoCompleteTextView) form.findViewById(R.id.type), "unpaid", "Unpaid leave");
        form.findViewById(R.id.edit).performClick();

        // Saving returns to the detail tab, seen as the detail radio checked and the edit button
        // gone from the frame.
        waitFor(() -> ((RadioButton) main.findViewById(R.id.holiday_detail_detail)).isChecked()
                && main.findViewById(R.id.holiday_detail_frame).findViewById(R.id.edit) == null);
        View details = main.findViewById(R.id.holiday_detail_frame);
        assertEquals("7/9/2024", text(details, R.id.to));
        assertEquals("Beach and mountains", text(details, R.id.notes));
        assertTrue(((CheckBox) details.findViewById(R.id.morning)).isChecked());
        assertTrue(((CheckBox) details.findViewById(R.id.afternoon)).isChecked());
        Map<String, String> stored = server.find("holidays", "hl_id", id);
        // datefrom is unchanged while dateto, afternoon, details and type 3 take the edited
        // values.
        assertEquals("7/1/2024", stored.get("datefrom"));
        assertEquals("7/9/2024", stored.get("dateto"));
        assertEquals("1", stored.get("afternoon"));
        assertEquals("Beach and mountains", stored.get("details"));
        assertEquals("3", stored.get("type"));
    }

    @Test
    public void repliesAfterTheScreenIsLeftChangeNothingOnIt() throws Exception {
        String id = seed("1", "7/1/2024", "7/5/2024", "1", "0", "Beach", "1");
        openDetails(openList(), 0);
        View form = openEditForm();
        ((EditText) form.findViewById(R.id.notes)).setText("Beach and mountains");
        leaveAfter(form.findViewById(R.id.edit)::performClick);
        // The stub still records the edit made just before the screen was left.
        assertEquals("Beach and mountains", server.find("holidays", "hl_id", id).get("details"));
    }

    @Test
    public void deleteNamesTheHolidayAndRemovesItOnlyOnYes() throws Exception {
        seed("1", "7/1/2024", "7/5/2024", "1", "0", "Beach", "1");
        String id = seed("1", "12/23/2024", "12/27/2024", "0", "1", "Family", "2");
        openDetails(openList(), 1);
        RadioButton delete = (RadioButton) main.findViewById(R.id.holiday_detail_delete);
        delete.setChecked(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the holiday's date range.
        assertEquals("Delete the holiday of 12/23/2024 - 12/27/2024?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Answering no re-checks the detail tab and keeps both holidays.
        answer(false);
        waitFor(() -> true);
        assertTrue(((RadioButton) main.findViewById(R.id.holiday_detail_detail)).isChecked());
        assertEquals(2, server.table("holidays").size());

        delete.setChecked(true);
        answer(true);
        // Answering yes shows the list again with only the first holiday, and the stub no longer
        // finds the deleted id.
        ListView list = shownList();
        assertEquals(1, list.getAdapter().getCount());
        assertRow(list, 0, "7/1/2024 - 7/5/2024", "Paid leave");
        assertEquals(null, server.find("holidays", "hl_id", id));
    }

    /** A holiday stored as the app's add form sends it; the new id. */
    private String seed(String empid, String from, String to, String morning, String afternoon,
            String details, String type) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("empid", empid);
        p.put("datefrom", from);
        p.put("dateto", to);
        p.put("morning", morning);
        p.put("afternoon", afternoon);
        p.put("details", details);
        p.put("type", type);
        // The reply's string form is the new hl_id.
        return SoapUtil.soap(1, p, "AddNewHoliday").toString();
    }

    /** Drawer: HR (third group) → Holidays. */
    private ListView openList() {
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menu);
        // Group 2 is expanded first, so the child's flat position is computed from the expanded
        // menu.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        waitFor(() -> main.findViewById(R.id.holidays_frame) != null);
        // With an empty table no list is awaited and null is returned.
        return server.table("holidays").isEmpty() ? null : shownList();
    }

    private ListView shownList() {
        waitFor(() -> {
            View frame = main.findViewById(R.id.holidays_frame);
            // The frame or its list may be absent while the screen is still being swapped.
            ListView list = frame == null ? null : (ListView) frame.findViewById(R.id.list);
            return list != null && list.getAdapter() != null;
        });
        return (ListView) main.findViewById(R.id.holidays_frame).findViewById(R.id.list);
    }

    private View openAddForm() {
        ((RadioButton) main.findViewById(R.id.holiday_add)).setChecked(true);
        // The add form replaces the list inside holidays_frame and is known by its add button.
        waitFor(() -> main.findViewById(R.id.holidays_frame).findViewById(R.id.add) != null);
        return main.findViewById(R.id.holidays_frame);
    }

    private View openEditForm() {
        ((RadioButton) main.findViewById(R.id.holiday_detail_edit)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.holiday_detail_frame).findViewById(R.id.edit) != null);
        return main.findViewById(R.id.holiday_detail_frame);
    }

    private View openDetails(ListView list, int position) {
        // The row's adapter view is passed as the clicked view, with id equal to the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Waits until the detail frame exists and shows its from field.
        waitFor(() -> main.findViewById(R.id.holiday_detail_frame) != null
                && main.findViewById(R.id.holiday_detail_frame).findViewById(R.id.from) != null);
        return main.findViewById(R.id.holiday_detail_frame);
    }

    private static void assertRow(ListView list, int position, String dates, String type) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(dates, text(row, R.id.date));
        assertEquals(type, text(row, R.id.type));
    }

    private static void assertDetails(View v, String from, String to, String notes, String type,
            boolean morning, boolean afternoon) {
        assertEquals(from, text(v, R.id.from));
        assertEquals(to, text(v, R.id.to));
        assertEquals(notes, text(v, R.id.notes));
        assertEquals(type, text(v, R.id.type));
        assertEquals(morning, ((CheckBox) v.findViewById(R.id.morning)).isChecked());
        assertEquals(afternoon, ((CheckBox) v.findViewById(R.id.afternoon)).isChecked());
    }
}
