/*
 * Logs in before every test, then works the main screen: the drawer menu, the feedback dialog,
 * logout, the back key, a start with no user, and the export of loaded tasks into the device
 * calendar. Calendar export goes through the nested Calendars provider, which keeps every inserted
 * event in a static list that the test polls. Server-side effects are read back from server.table,
 * and asynchronous replies are awaited with waitFor.
 */
package com.jaldaria.smartCRM;

import static com.jaldaria.smartCRM.TestHelper.login;
import static com.jaldaria.smartCRM.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.view.LoginActivity;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.view.companies.CompaniesFragment;
import com.jaldaria.smartCRM.view.contacts.ContactsFragment;
import com.jaldaria.smartCRM.view.expenses.ExpensesRequestsFragment;
import com.jaldaria.smartCRM.view.holidays.HolidaysFragment;
import com.jaldaria.smartCRM.view.projects.ProjectsFragment;
import com.jaldaria.smartCRM.view.report.ReportsFragment;
import com.jaldaria.smartCRM.view.tasks.TasksFragment;

import crmstub.CrmServer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends TestHelper {

    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        // Each test starts on the main screen with a logged-in user; tests that need other seed
        // data log in again after adding it.
        main = login(server);
    }

    @Test
    public void everyDrawerItemOpensItsScreenWithItsTitle() {
        // Each row holds the group index, the child index inside that group, the expected action
        // bar title and the fragment class expected in content_frame.
        Object[][] items = {
                {0, 0, "Companies", CompaniesFragment.class},
                {0, 1, "Contacts", ContactsFragment.class},
                {0, 2, "Tasks", TasksFragment.class},
                {0, 3, "Reports", ReportsFragment.class},
                {0, 4, "Opportunity", ProjectsFragment.class},
                {1, 0, "Expenses", ExpensesRequestsFragment.class},
                {2, 0, "Holidays", HolidaysFragment.class}};
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menu);
        for (Object[] item : items) {
            int group = (Integer) item[0];
            // Flat list positions depend on which groups are open, so each position is computed
            // from packed group and child positions rather than hard-coded. The header click
            // expands the group so its children get flat positions.
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
            assertTrue(menu.isGroupExpanded(group));
            long child = ExpandableListView.getPackedPositionForChild(group, (Integer) item[1]);
            menu.performItemClick(null, menu.getFlatListPosition(child), 0);
            assertEquals(item[2], main.getSupportActionBar().getTitle().toString());
            // An always-true condition still lets waitFor run pending main-thread work once, so
            // the fragment transaction commits before the fragment is looked up.
            waitFor(() -> true);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(item[3], shown.getClass());
            // Clicking the header again collapses the group. Without this, the next row's header
            // click in the same group would collapse it, and the isGroupExpanded check would fail.
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        }
    }

    @Test
    public void feedbackNeedsTextAndShowsTheServersReply() {
        main.findViewById(R.id.feedback).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The first submit has an empty text field and must be refused without writing to the
        // messages table.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Write your feedback!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("messages").isEmpty());

        ((EditText) shadowOf(dialog).getView()).setText("The search is great");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Thank you, your message has been sent".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> message = server.table("messages").get(0);
        assertEquals("The search is great", message.get("sm_text"));
        // The sender column holds the logged-in user's id, 1.
        assertEquals("1", message.get("sm_from"));
    }

    @Test
    public void logoutGoesBackToLoginWithoutTheUser() {
        main.findViewById(R.id.logout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout must also clear the user kept by GlobalUtil, not only switch screens.
        assertNull(GlobalUtil.getUser());
    }

    @Test
    public void backOnTheFirstScreenLeavesTheMainScreen() {
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenWithoutAUserOpensTheLogin() {
        // With the user cleared, building the main screen must finish it at once and hand over to
        // the login screen.
        GlobalUtil.logout();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadedTasksGoToTheCalendarAtTheirLocalTimeWithSummerTime() {
        TimeZone zone = TimeZone.getDefault();
        // Berlin is used because its summer offset is UTC+2, which makes the conversion visible.
        // The JVM-wide default is restored in the finally block so other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Registers Calendars under the calendar provider's authority, so the app's calendar
            // queries and inserts land in it.
            Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
            // The task is seeded before logging in again, so the task load that follows login
            // fetches it and exports it.
            server.table("tasks").add(CrmServer.row("sch_id", "21", "cl_id", "0", "cnt_id", "0", "createdBy", "1",
                    "empid", "1", "rptt_id", "1", "prj_id", "0", "Description", "Kick-off", "Details", "Bring slides",
                    "date", "4/2/2016", "from", "8:15", "to", "9:45"));
            main = login(server);
            waitFor(() -> Calendars.events.size() == 1);
            ContentValues event = Calendars.events.get(0);
            // Date.UTC counts years from 1900 with zero-based months, so these are April, in
            // summer time: local 8:15 and 9:45 at UTC+2 give 6:15 and 7:45 UTC.
            assertEquals(Date.UTC(116, 3, 2, 6, 15, 0), event.get("dtstart"));
            assertEquals(Date.UTC(116, 3, 2, 7, 45, 0), event.get("dtend"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The device's calendars: one of a Google account, keeping the events added to it. */
    public static class Calendars extends ContentProvider {
        /**
         * Static so the test can read what the app inserted. It is cleared in onCreate so each
         * registration starts with no events.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            events.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its arguments, answers with one calendar row holding a name
            // and id 3, which gives the app a calendar to insert into.
            MatrixCursor calendars = new MatrixCursor(new String[] {"name", "_id"});
            calendars.addRow(new Object[] {"anna.berg@gmail.com", "3"});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            // The returned uri ends with the event's 1-based position in the list.
            return Uri.withAppendedPath(uri, String.valueOf(events.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
