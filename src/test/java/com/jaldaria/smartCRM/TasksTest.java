/*
 * Seeds companies, contacts, projects, three tasks and three reports before logging in. It then
 * tests the task list, its counters, details, add, edit and delete, and the same flows for reports
 * picked by company, all checked against rows in server.table. Only tasks and reports of employee
 * 1 are expected on screen, and report dates use today so the monthly counter has something to
 * count. View ids are shared between screens: in list rows R.id.time holds the type or date and
 * R.id.contact holds text that is not a contact, so each assertion reads the id as that screen
 * uses it.
 */
package com.jaldaria.smartCRM;

import static com.jaldaria.smartCRM.TestHelper.answer;
import static com.jaldaria.smartCRM.TestHelper.leaveAfter;
import static com.jaldaria.smartCRM.TestHelper.login;
import static com.jaldaria.smartCRM.TestHelper.pick;
import static com.jaldaria.smartCRM.TestHelper.pickDate;
import static com.jaldaria.smartCRM.TestHelper.pickTime;
import static com.jaldaria.smartCRM.TestHelper.waitFor;
import static crmstub.CrmServer.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.view.report.ReportsFragment;
import com.jaldaria.smartCRM.view.tasks.TasksFragment;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Tasks (the first screen after login) and Reports, against the CRM stand-in. */
public class TasksTest extends TestHelper {

    private MainActivity main;
    private String today;

    @Before
    public void logIn() throws Exception {
        Calendar now = Calendar.getInstance();
        // Builds today as M/d/yyyy with no leading zeros, the same form the seeded dates and the
        // screens use.
        today = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.YEAR);
        // Both companies belong to employee 1, so both appear in the report company picker.
        server.table("companies").add(row("cl_id", "7", "cl_name", "Acme", "empid", "1"));
        server.table("companies").add(row("cl_id", "8", "cl_name", "Globex", "empid", "1"));
        // Contact 5 belongs to company 7 and contact 6 to company 8. When a task or report is
        // saved, its cl_id is taken from the contact's company.
        contact("5", "Eva", "Lind", "7");
        contact("6", "Paul", "Roy", "8");
        server.table("projects").add(row("prj_id", "3", "prj_definition", "Warehouse app", "prj_manager", "1"));
        server.table("projects").add(row("prj_id", "4", "prj_definition", "Web shop", "prj_manager", "2"));
        // Tasks 21 and 22 belong to employee 1 and take 1.5 and 2.5 hours. Task 23 belongs to
        // employee 2 and must not be listed.
        task("21", "1", "3/14/2016", "9:30", "11:00", "Kick-off", "Bring slides");
        task("22", "1", "3/15/2016", "13:00", "15:30", "Workshop", "Room B");
        task("23", "2", "3/16/2016", "8:00", "9:00", "Not mine", "Other");
        // Two reports are dated today and one is older, which gives a monthly report count of 2.
        report("31", "7", "5", today, "Called about prices");
        report("32", "7", "5", "1/10/2015", "First visit");
        report("33", "8", "6", today, "Other company");
        main = login(server);
        // The counters show - until their reply arrives, so the wait covers both the list and the
        // counters.
        waitFor(() -> list() != null && list().getAdapter() != null && !"-".equals(text(R.id.tv_tasks)));
    }

    @Test
    public void taskListShowsMyTasksAndCountersAndTheMainScreenStaysOpen() {
        // Only the two tasks of employee 1.
        assertEquals(2, list().getAdapter().getCount());
        View row = item(list(), 1);
        assertEquals("3/15/2016 13:00 - 15:30", text(row, R.id.date));
        // Type 1 is shown as Meeting. In a task row the time field holds the type name, and the
        // contact field holds description and notes joined by a dash.
        assertEquals("Meeting", text(row, R.id.time));
        assertEquals("Workshop - Room B", text(row, R.id.contact));
        assertEquals("2", text(R.id.tv_tasks));
        // Hours sum the two own tasks: 1.5 + 2.5 = 4.
        assertEquals("4", text(R.id.tv_hours));
        // Both reports dated today count, whatever their company. The older one does not.
        assertEquals("2", text(R.id.tv_month_reports));
        assertEquals("1", text(R.id.tv_leads));
        assertFalse(main.isFinishing());
    }

    @Test
    public void taskDetailsShowTheTaskAndOpenItsContact() {
        openTask(0);
        assertEquals("Eva Lind", text(R.id.contact));
        assertEquals("Berg Anna", text(R.id.author));
        assertEquals("Kick-off", text(R.id.description));
        assertEquals("Meeting", text(R.id.type));
        assertEquals("Warehouse app", text(R.id.project));
        assertEquals("3/14/2016", text(R.id.date));
        assertEquals("9:30", text(R.id.from));
        assertEquals("11:00", text(R.id.to));
        assertEquals("Bring slides", text(R.id.notes));
        // Tapping the contact name opens that contact's details, seen by its first and last name
        // fields.
        main.findViewById(R.id.contact).performClick();
        waitFor(() -> main.findViewById(R.id.firstname) != null);
        assertEquals("Eva", text(R.id.firstname));
        assertEquals("Lind", text(R.id.lastname));
    }

    @Test
    public void addTaskAsksForEachFieldInOrderThenStoresIt() {
        ((RadioButton) main.findViewById(R.id.task_add)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.add) != null);
        View add = main.findViewById(R.id.add);
        // Each tap fills one more field and expects the next message: date, from, to, notes,
        // description, project, contact.
        tapExpecting(add, "Please, choose date");
        pickDate(tv(R.id.date), 2016, 4, 2);
        tapExpecting(add, "Please, choose time from");
        pickTime(tv(R.id.from), 8, 15);
        tapExpecting(add, "Please, choose time to");
        pickTime(tv(R.id.to), 9, 45);
        tapExpecting(add, "Please, enter notes");
        tv(R.id.notes).setText("Call first");
        tapExpecting(add, "Please, enter description");
        tv(R.id.description).setText("Site visit");
        tapExpecting(add, "Please, choose project");
        // pick gets the typed prefix and the suggestion to choose.
        pick(field(R.id.project), "Ware", "Warehouse app");
        tapExpecting(add, "Please, choose contact");
        // Nothing is sent while a field is missing: still the three seeded tasks.
        assertEquals(3, server.table("tasks").size());

        // The type is not among the messages, but Visit is picked so the stored row carries type
        // id 3.
        pick(field(R.id.type), "Vis", "Visit");
        pick(field(R.id.contact), "Ev", "Eva Lind");
        main.findViewById(R.id.add).performClick();
        waitFor(() -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() == 3);
        Map<String, String> task = server.table("tasks").get(3);
        // cl_id 7 comes from the contact's company, and createdBy and empid are the logged-in
        // user's id, 1.
        assertEquals(row("sch_id", "1", "cl_id", "7", "cnt_id", "5", "createdBy", "1", "empid", "1", "rptt_id", "3",
                "prj_id", "3", "Description", "Site visit", "Details", "Call first", "date", "4/2/2016", "from", "8:15",
                "to", "9:45"), task);
        View row = item(list(), 2);
        assertEquals("4/2/2016 8:15 - 9:45", text(row, R.id.date));
        assertEquals("Visit", text(row, R.id.time));
        assertEquals("Site visit - Call first", text(row, R.id.contact));
    }

    @Test
    public void editTaskUpdatesThatSameTask() {
        openTask(0);
        ((RadioButton) main.findViewById(R.id.task_detail_edit)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.edit) != null);
        assertEquals("Kick-off", text(R.id.description));
        // The whole row is changed except the contact, to show that the update keeps sch_id 21 and
        // adds no row.
        pickDate(tv(R.id.date), 2016, 3, 21);
        pickTime(tv(R.id.from), 10, 0);
        pickTime(tv(R.id.to), 12, 30);
        tv(R.id.description).setText("Kick-off, part 2");
        tv(R.id.notes).setText("Bring the plan");
        pick(field(R.id.type), "Pho", "Phone call");
        pick(field(R.id.project), "Web", "Web shop");
        main.findViewById(R.id.edit).performClick();
        waitFor(() -> main.findViewById(R.id.author) != null);
        assertEquals(3, server.table("tasks").size());
        // Phone call is type id 2 and the other project is id 4. The contact and its company stay
        // 5 and 7.
        assertEquals(row("sch_id", "21", "cl_id", "7", "cnt_id", "5", "createdBy", "1", "empid", "1", "rptt_id", "2",
                "prj_id", "4", "Description", "Kick-off, part 2", "Details", "Bring the plan", "date", "3/21/2016",
                "from", "10:00", "to", "12:30"), server.find("tasks", "sch_id", "21"));
        assertEquals("Eva Lind", text(R.id.contact));
        assertEquals("3/21/2016", text(R.id.date));
        assertEquals("10:00", text(R.id.from));
        assertEquals("12:30", text(R.id.to));
        assertEquals("Kick-off, part 2", text(R.id.description));
        assertEquals("Bring the plan", text(R.id.notes));

        ((RadioButton) main.findViewById(R.id.task_detail_list)).setChecked(true);
        waitFor(() -> list() != null && list().getAdapter() != null);
        View row = item(list(), 0);
        assertEquals("3/21/2016 10:00 - 12:30", text(row, R.id.date));
        assertEquals("Phone call", text(row, R.id.time));
        assertEquals("Kick-off, part 2 - Bring the plan", text(row, R.id.contact));
    }

    @Test
    public void deleteTaskAsksWithItsDateAndYesRemovesIt() {
        openTask(0);
        ((RadioButton) main.findViewById(R.id.task_detail_delete)).setChecked(true);
        // The confirmation names the task's own date.
        assertEquals("Delete the entry of 3/14/2016?", dialogMessage());
        // Answering no returns the radio group to the details tab and leaves the row in place.
        answer(false);
        assertTrue(((RadioButton) main.findViewById(R.id.task_detail_detail)).isChecked());
        assertNotNull(server.find("tasks", "sch_id", "21"));

        ((RadioButton) main.findViewById(R.id.task_detail_delete)).setChecked(true);
        // Checking the delete tab again reopens the dialog, and yes removes the task and returns
        // to a list with only the other own task.
        answer(true);
        waitFor(() -> list() != null && list().getAdapter() != null);
        assertNull(server.find("tasks", "sch_id", "21"));
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("3/15/2016 13:00 - 15:30", text(item(list(), 0), R.id.date));
    }

    @Test
    public void reportsOfAPickedCompanyAndTheirDetails() {
        // The chosen company has two reports of employee 1, one from today and one older.
        ListView list = openReports("Acme");
        assertEquals(2, list.getAdapter().getCount());
        View row = item(list, 1);
        assertEquals("Eva Lind", text(row, R.id.contact));
        // Report rows reuse the ids differently: contact shows the contact, date shows the author
        // and time shows the report date.
        assertEquals("Berg Anna", text(row, R.id.date));
        assertEquals("1/10/2015", text(row, R.id.time));
        // Row 0 is today's report, type 2, shown as Phone call.
        list.performItemClick(item(list, 0), 0, 0);
        waitFor(() -> main.findViewById(R.id.author) != null);
        assertEquals("Eva Lind", text(R.id.contact));
        assertEquals("Berg Anna", text(R.id.author));
        assertEquals("Phone call", text(R.id.type));
        assertEquals("Warehouse app", text(R.id.project));
        assertEquals(today, text(R.id.date));
        assertEquals("Called about prices", text(R.id.notes));
    }

    @Test
    public void addReportAsksForItsFieldsThenStoresItForTheContactsCompany() {
        // In the reports screen the add tab shares the task_add id with the tasks screen.
        main.setActivityFrame(new ReportsFragment());
        waitFor(() -> main.findViewById(R.id.companies) != null);
        ((RadioButton) main.findViewById(R.id.task_add)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.add) != null);
        View add = main.findViewById(R.id.add);
        // Reports ask only for date, notes, project and contact, in that order, and have no time
        // or description.
        tapExpecting(add, "Please, choose date");
        pickDate(tv(R.id.date), 2016, 4, 2);
        tapExpecting(add, "Please, enter notes");
        tv(R.id.notes).setText("Met at the fair");
        tapExpecting(add, "Please, choose project");
        pick(field(R.id.project), "Web", "Web shop");
        tapExpecting(add, "Please, choose contact");
        assertEquals(3, server.table("reports").size());

        pick(field(R.id.type), "Mee", "Meeting");
        pick(field(R.id.contact), "Pau", "Paul Roy");
        main.findViewById(R.id.add).performClick();
        // After saving, the screen returns to the company list, and the list tab must be checked.
        waitFor(() -> server.table("reports").size() == 4 && main.findViewById(R.id.companies) != null);
        assertTrue(((RadioButton) main.findViewById(R.id.tasks_list)).isChecked());
        // cl_id 8 is taken from the picked contact's company, and the picked project goes into
        // both rpt_project and prj_id.
        assertEquals(row("sch_id", "1", "cl_id", "8", "cnt_id", "6", "empid", "1", "rptt_id", "1", "rpt_project", "4",
                "prj_id", "4", "Details", "Met at the fair", "date", "4/2/2016"), server.table("reports").get(3));
        // The new report appears as the second row of that company's list, after the one seeded
        // for today.
        ListView list = openReports("Globex");
        assertEquals("4/2/2016", text(item(list, 1), R.id.time));
    }

    @Test
    public void editReportShowsTheChangesAndDeleteRemovesIt() {
        ListView list = openReports("Acme");
        list.performItemClick(item(list, 0), 0, 0);
        waitFor(() -> main.findViewById(R.id.author) != null);
        ((RadioButton) main.findViewById(R.id.task_detail_edit)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.edit) != null);
        pickDate(tv(R.id.date), 2016, 5, 9);
        tv(R.id.notes).setText("Prices agreed");
        pick(field(R.id.type), "Vis", "Visit");
        main.findViewById(R.id.edit).performClick();
        waitFor(() -> main.findViewById(R.id.author) != null);
        assertEquals("5/9/2016", text(R.id.date));
        assertEquals("Prices agreed", text(R.id.notes));
        assertEquals(row("sch_id", "31", "cl_id", "7", "cnt_id", "5", "empid", "1", "rptt_id", "3", "rpt_project", "3",
                "prj_id", "3", "Details", "Prices agreed", "date", "5/9/2016"), server.find("reports", "sch_id", "31"));

        ((RadioButton) main.findViewById(R.id.task_detail_delete)).setChecked(true);
        assertEquals("Delete the entry of 5/9/2016?", dialogMessage());
        answer(true);
        waitFor(() -> main.findViewById(R.id.companies) != null);
        assertNull(server.find("reports", "sch_id", "31"));
        // Of this company's two reports, only the older one is left.
        assertEquals(1, openReports("Acme").getAdapter().getCount());
    }

    @Test
    public void reportsOfACompanyWithoutAnyReplaceTheShownOnes() {
        // The new company has no reports.
        server.table("companies").add(row("cl_id", "9", "cl_name", "Initech", "empid", "1"));
        ListView list = openReports("Acme");
        pick(field(R.id.companies), "In", "Initech");
        // The same ListView instance must drop to zero rows, not keep the previous company's
        // reports.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void editReportWithoutAProjectStoresThePickedOne() {
        // The test relies on find returning the row the server keeps, so the puts here and the
        // check at the end act on the stored data.
        Map<String, String> stored = server.find("reports", "sch_id", "32");
        stored.put("rpt_project", "0");
        stored.put("prj_id", "0");
        ListView list = openReports("Acme");
        list.performItemClick(item(list, 1), 1, 1);
        waitFor(() -> main.findViewById(R.id.author) != null);
        ((RadioButton) main.findViewById(R.id.task_detail_edit)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.edit) != null);
        pick(field(R.id.project), "Web", "Web shop");
        main.findViewById(R.id.edit).performClick();
        waitFor(() -> main.findViewById(R.id.author) != null);
        assertEquals("Web shop", text(R.id.project));
        // A report saved with project 0 takes the project picked while editing.
        assertEquals("4", stored.get("rpt_project"));
    }

    @Test
    public void repliesAfterTheScreenIsLeftChangeNothingOnIt() throws Exception {
        // leaveAfter runs the action and leaves the screen while the reply is pending, so a reply
        // arriving for a screen that is gone must not break anything.
        leaveAfter(() -> main.setActivityFrame(new TasksFragment()));
        // One task list request comes from login and one from the new fragment.
        assertEquals(2, Collections.frequency(server.asked, "GetTasksList"));

        // Logging in again gives a fresh main screen for the second half.
        main = login(server);
        waitFor(() -> list() != null && list().getAdapter() != null);
        ((RadioButton) main.findViewById(R.id.task_add)).setChecked(true);
        waitFor(() -> main.findViewById(R.id.add) != null);
        pickDate(tv(R.id.date), 2016, 4, 2);
        pickTime(tv(R.id.from), 8, 15);
        pickTime(tv(R.id.to), 9, 45);
        tv(R.id.notes).setText("Call first");
        tv(R.id.description).setText("Site visit");
        pick(field(R.id.project), "Ware", "Warehouse app");
        pick(field(R.id.type), "Vis", "Visit");
        pick(field(R.id.contact), "Ev", "Eva Lind");
        // The add is sent and then the screen is left before the reply.
        leaveAfter(main.findViewById(R.id.add)::performClick);
        // The task still reaches the server, making four rows.
        assertEquals(4, server.table("tasks").size());
    }

    private void contact(String id, String first, String last, String company) {
        server.table("contacts").add(row("cnt_id", id, "firstname", first, "lastname", last, "cl_id", company,
                "country", "1", "city", "1", "position", "1"));
    }

    private void task(String id, String emp, String date, String from, String to, String description, String notes) {
        // Every seeded task uses contact 5 of company 7, type 1 and project 3. Only employee,
        // date, times and texts vary.
        server.table("tasks").add(row("sch_id", id, "cl_id", "7", "cnt_id", "5", "createdBy", emp, "empid", emp,
                "rptt_id", "1", "prj_id", "3", "Description", description, "Details", notes, "date", date,
                "from", from, "to", to));
    }

    private void report(String id, String company, String contact, String date, String notes) {
        // Every seeded report is by employee 1, has type 2 and puts project 3 in both project
        // fields.
        server.table("reports").add(row("sch_id", id, "cl_id", company, "cnt_id", contact, "empid", "1",
                "rptt_id", "2", "rpt_project", "3", "prj_id", "3", "Details", notes, "date", date));
    }

    private void openTask(int position) {
        // Clicks a freshly built row view, then waits for the author field that only the details
        // show.
        list().performItemClick(item(list(), position), position, position);
        waitFor(() -> main.findViewById(R.id.author) != null);
    }

    /** Drawer → Reports, then the company picked in the list tab; returns the loaded list. */
    private ListView openReports(String company) {
        // A new ReportsFragment is set each time, so the call works from any screen.
        main.setActivityFrame(new ReportsFragment());
        waitFor(() -> main.findViewById(R.id.companies) != null);
        // The first two letters are the typed prefix, and the full name is the suggestion chosen.
        pick(field(R.id.companies), company.substring(0, 2), company);
        ListView list = (ListView) main.findViewById(R.id.reports);
        // The adapter is set only once that company's reports have arrived.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.list);
    }

    private static View item(ListView list, int position) {
        // Passing null as the reused view makes the adapter build a new row, so rows that are off
        // screen can be read too.
        return list.getAdapter().getView(position, null, list);
    }

    private TextView tv(int id) {
        return (TextView) main.findViewById(id);
    }

    private AutoCompleteTextView field(int id) {
        return (AutoCompleteTextView) main.findViewById(id);
    }

    private String text(int id) {
        return tv(id).getText().toString();
    }
}
