/*
 * Robolectric tests of the expenses screens of MainActivity, run against a CrmServer stub whose
 * "requests", "expenses" and "currencies" tables the tests fill directly and then read back to
 * check what the app stored. Each test logs in, seeds rows with request() and expense() or through
 * the app's own SOAP call in project(), and then moves around by setting the activity frame,
 * tapping list rows and checking radio-button tabs. The navigation helpers block in waitFor until
 * the awaited view or adapter exists, so assertions see filled screens. Because main is replaced
 * by later logins and by recreate, every helper looks its views up through main on each call.
 */
package com.jaldaria.smartCRM;

import static com.jaldaria.smartCRM.TestHelper.answer;
import static com.jaldaria.smartCRM.TestHelper.login;
import static com.jaldaria.smartCRM.TestHelper.pick;
import static com.jaldaria.smartCRM.TestHelper.pickDate;
import static com.jaldaria.smartCRM.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldaria.smartCRM.adapter.AdapterExpensesRequestList;
import com.jaldaria.smartCRM.controller.FragmentsEnum;
import com.jaldaria.smartCRM.controller.FragmentsFactory;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.view.tasks.TasksFragment;

import crmstub.CrmServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExpensesTest extends TestHelper {

    /**
     * Activity under test; reassigned mid-test, so views are never cached across screens.
     */
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = login(server);
    }

    @Test
    public void requestsListShowsEachRequestColouredByItsState() {
        // Only this request gets expenses; sent False with valid False is expected to show yellow,
        // True/True green and True/False red.
        String open = request("3/1/2016", "False", "False");
        request("3/2/2016", "True", "True");
        request("3/3/2016", "True", "False");
        expense(open, "12.50", "1", "0", "");
        expense(open, "7.50", "2", "0", "");
        openRequests();
        // The amount column is the sum of the request's expenses, 12.50 + 7.50 = 20.00; requests
        // with no expenses show "0".
        assertRow(0, "20.00", "3/1/2016", R.color.yellow);
        assertRow(1, "0", "3/2/2016", R.color.green);
        assertRow(2, "0", "3/3/2016", R.color.red);
    }

    @Test
    public void newRequestIsStoredAndListed() throws Exception {
        project("Website relaunch");
        // A currency of id 0 put at index 0 leaves the spinner on an unchosen entry, so the
        // currency message can be checked before index 1 is selected.
        server.table("currencies").add(0, CrmServer.row("id", "0", "value", "None"));
        main.setActivityFrame(FragmentsFactory.getFragment(FragmentsEnum.EXPENSES));
        waitFor(() -> list() != null);
        tab(R.id.expenses_requests_add, R.id.add);
        // Date is validated before the rest of the form; the tap must give the date message.
        tapExpecting(main.findViewById(R.id.add), "Please, choose date");
        pickDate((TextView) main.findViewById(R.id.date), 2016, 3, 14);
        fillExpenseForm();
        main.findViewById(R.id.add).performClick();
        assertRow(0, "0", "3/14/2016", R.color.yellow);
        List<Map<String, String>> requests = server.table("requests");
        assertEquals(1, requests.size());
        // The new request carries empid 1, the same employee the seeded rows use.
        assertEquals("1", requests.get(0).get("empid"));
        assertEquals("3/14/2016", requests.get(0).get("date"));
    }

    @Test
    public void tappedRequestListsItsExpenses() {
        request("3/1/2016", "False", "False");
        String second = request("3/2/2016", "False", "False");
        expense(second, "42.50", "3", "0", "");
        expense(second, "8", "2", "0", "");
        openRequests();
        openRow(1);
        // The first request has no expenses, so opening row 1 must list only the second request's
        // two.
        assertEquals(2, shownList().getAdapter().getCount());
        // Category 3 shows as "Hotel" and 2 as "Meals"; the second text is amount and currency id
        // joined by a space.
        assertExpense(0, "Hotel", "42.50 1");
        assertExpense(1, "Meals", "8 1");
    }

    @Test
    public void addedExpenseIsStoredInItsRequestAndListed() throws Exception {
        String prj = project("Website relaunch");
        String req = request("3/1/2016", "False", "False");
        server.table("currencies").add(0, CrmServer.row("id", "0", "value", "None"));
        openRequests();
        openRow(0);
        // The expense_add tab of a request's expense list shows a form with an add button.
        tab(R.id.expense_add, R.id.add);
        pickDate((TextView) main.findViewById(R.id.date), 2016, 3, 14);
        fillExpenseForm();
        main.findViewById(R.id.add).performClick();
        assertExpense(0, "Meals", "12.50 1");
        List<Map<String, String>> expenses = server.table("expenses");
        assertEquals(1, expenses.size());
        Map<String, String> e = expenses.get(0);
        // exp_id 1 because it is the table's first expense; currency 1 comes from spinner index 1,
        // category 2 from "Meals", project_id from project().
        assertEquals(CrmServer.row("exp_id", "1", "request_id", req, "amount", "12.50", "currency", "1",
                "category", "2", "invoice_number", "INV-7", "exp_description", "Lunch with client",
                "project_id", prj, "date", "3/14/2016"), e);
    }

    @Test
    public void expenseDetailsEditedKeepCategoryAndProject() throws Exception {
        String prj = project("Website relaunch");
        String req = request("3/1/2016", "False", "False");
        Map<String, String> stored = expense(req, "42.50", "1", prj, "Train");
        openRequests();
        openRow(0);
        // The first openRow opens the request's expense list, the second the expense's details.
        openRow(0);
        assertEquals("42.50", text(R.id.amount));
        assertEquals("Travel", text(R.id.category));
        assertEquals("Website relaunch", text(R.id.project));
        assertEquals("3/14/2016", text(R.id.date));
        assertEquals("INV-7", text(R.id.invoce));
        assertEquals("Train", text(R.id.notes));

        tab(R.id.expense_detail_edit, R.id.edit);
        Spinner currency = (Spinner) main.findViewById(R.id.currency);
        // Fields are edited only once the currency spinner has its adapter.
        waitFor(() -> currency.getAdapter() != null);
        ((EditText) main.findViewById(R.id.amount)).setText("99.90");
        ((EditText) main.findViewById(R.id.notes)).setText("Train and taxi");
        main.findViewById(R.id.edit).performClick();
        // stored is the map expense() put into the stub's table, so polling it sees the edit once
        // the server applies it to that row.
        waitFor(() -> "99.90".equals(stored.get("amount")));
        assertEquals("99.90", text(R.id.amount));
        assertEquals("Train and taxi", text(R.id.notes));
        // Category and project were not touched on the edit form, yet must stay as 1 and prj.
        assertEquals("1", stored.get("category"));
        assertEquals(prj, stored.get("project_id"));

        ((RadioButton) main.findViewById(R.id.expense_detail_list)).setChecked(true);
        // Back on the list tab the row shows the new amount with currency 1.
        assertExpense(0, "Travel", "99.90 1");
    }

    @Test
    public void deletedExpenseLeavesItsRequest() {
        String req = request("3/1/2016", "False", "False");
        expense(req, "42.50", "3", "0", "");
        Map<String, String> kept = expense(req, "8", "2", "0", "");
        openRequests();
        openRow(0);
        openRow(0);
        ((RadioButton) main.findViewById(R.id.expense_detail_delete)).setChecked(true);
        // Checking the delete tab opens a confirmation dialog naming the expense's date.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Delete the expense of 3/14/2016?", message.getText().toString());
        answer(true);
        assertEquals(1, shownList().getAdapter().getCount());
        assertExpense(0, "Meals", "8 1");
        // Only the second expense remains, equal to the map seeded for it.
        assertEquals(1, server.table("expenses").size());
        assertEquals(kept, server.table("expenses").get(0));
    }

    @Test
    public void sentRequestIsListedInTheSentColour() {
        String req = request("3/1/2016", "False", "False");
        expense(req, "42.50", "3", "0", "");
        openRequests();
        openRow(0);
        main.findViewById(R.id.btn_send).performClick();
        // After sending, the screen returns to the requests list; requiring
        // AdapterExpensesRequestList tells it apart from the expense list.
        waitFor(() -> list() != null && list().getAdapter() instanceof AdapterExpensesRequestList);
        // Sent True with valid False shows red, as in the first test.
        assertRow(0, "42.50", "3/1/2016", R.color.red);
        assertEquals("True", server.table("requests").get(0).get("sent"));
    }

    @Test
    public void formsWithoutCurrenciesAskForOneOrKeepTheStoredOne() throws Exception {
        String req = request("3/1/2016", "False", "False");
        Map<String, String> stored = expense(req, "42.50", "3", "0", "");
        // With no currencies a new request and a new expense are both refused with the currency
        // message, while an edit keeps the stored currency 1.
        server.table("currencies").clear();
        openRequests();
        tab(R.id.expenses_requests_add, R.id.add);
        pickDate((TextView) main.findViewById(R.id.date), 2016, 3, 14);
        ((EditText) main.findViewById(R.id.amount)).setText("12.50");
        tapExpecting(main.findViewById(R.id.add), "Please, choose currency");

        // Opening the requests again leaves the unsent add form.
        openRequests();
        openRow(0);
        tab(R.id.expense_add, R.id.add);
        ((EditText) main.findViewById(R.id.amount)).setText("12.50");
        tapExpecting(main.findViewById(R.id.add), "Please, choose currency");

        // The expenses_list tab returns from the add form to the request's list.
        tab(R.id.expenses_list, R.id.list);
        openRow(0);
        tab(R.id.expense_detail_edit, R.id.edit);
        ((EditText) main.findViewById(R.id.amount)).setText("99.90");
        main.findViewById(R.id.edit).performClick();
        waitFor(() -> "99.90".equals(stored.get("amount")));
        assertEquals("1", stored.get("currency"));
    }

    @Test
    public void repliesAfterTheScreenIsLeftChangeNothingOnIt() throws Exception {
        String req = request("3/1/2016", "False", "False");
        expense(req, "42.50", "3", "0", "");
        openRequests();
        openRow(0);
        // Each action runs through leaveAfter and only the stub's tables are checked; a fresh
        // login then gives the next step a new activity.
        leaveAfter(main.findViewById(R.id.btn_send)::performClick);
        assertEquals("True", server.table("requests").get(0).get("sent"));

        main = login(server);
        openRequests();
        openRow(0);
        openRow(0);
        ((RadioButton) main.findViewById(R.id.expense_detail_delete)).setChecked(true);
        leaveAfter(() -> answer(true));
        assertEquals(0, server.table("expenses").size());

        main = login(server);
        project("Website relaunch");
        server.table("currencies").add(0, CrmServer.row("id", "0", "value", "None"));
        openRequests();
        tab(R.id.expenses_requests_add, R.id.add);
        pickDate((TextView) main.findViewById(R.id.date), 2016, 3, 14);
        fillExpenseForm();
        leaveAfter(main.findViewById(R.id.add)::performClick);
        // The seeded request plus the one just added.
        assertEquals(2, server.table("requests").size());
    }

    @Test
    public void recreatedMainScreenStartsOverWithTheTasks() {
        expense(request("3/1/2016", "False", "False"), "42.50", "3", "0", "");
        openRequests();
        openRow(0);
        openRow(0);
        // Recreated while an expense's details are open, the main screen must come back on
        // TasksFragment.
        main = recreate(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TasksFragment);
    }

    @Test
    public void backFromTheExpensesLeavesThem() {
        main.setActivityFrame(FragmentsFactory.getFragment(FragmentsEnum.EXPENSES));
        waitFor(() -> list() != null);
        main.onBackPressed();
        // Idling the main looper lets the back press take effect before the fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TasksFragment);
    }

    // ---- helpers ----

    private String request(String date, String sent, String valid) {
        // nextId yields the stub's next id for the table, used as request_id.
        String id = server.nextId("requests");
        // sent and valid are the strings "True" or "False" that choose the row colour.
        server.table("requests").add(CrmServer.row("request_id", id, "empid", "1", "date", date,
                "sent", sent, "valid", valid));
        return id;
    }

    private Map<String, String> expense(String request, String amount, String category, String project, String notes) {
        // Every seeded expense gets currency 1, invoice "INV-7" and date 3/14/2016, which the
        // assertions rely on; tests that need no project pass "0".
        Map<String, String> e = CrmServer.row("exp_id", server.nextId("expenses"), "request_id", request,
                "amount", amount, "currency", "1", "category", category, "invoice_number", "INV-7",
                "exp_description", notes, "project_id", project, "date", "3/14/2016");
        server.table("expenses").add(e);
        return e;
    }

    /** A project made as the Opportunity form makes it; returns its id. */
    private String project(String definition) throws Exception {
        Map<String, String> p = new HashMap<>();
        // Every project column besides the definition is sent as "0".
        for (String k : ("cl_id prj_manager_cust prj_manager prj_budget currency_id prj_length prj_valid"
                + " prj_percent prj_put prj_changed prj_old prj_deleted prj_indicator").split(" "))
            p.put(k, "0");
        p.put("prj_definition", definition);
        // Goes through SoapUtil.soap to the stub as AddNewProject; the reply's string form is the
        // id.
        return SoapUtil.soap(1, p, "AddNewProject").toString();
    }

    private void openRequests() {
        main.setActivityFrame(FragmentsFactory.getFragment(FragmentsEnum.EXPENSES));
        // Called only for its wait until the requests list has an adapter.
        shownList();
    }

    /** Taps a row of the list shown, and waits for the list or the details it opens. */
    private void openRow(int position) {
        ListView list = shownList();
        // The row's adapter view is passed as the clicked view, with id equal to the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // If a list is shown, waits until it is a different ListView from the tapped one;
        // otherwise waits for the details' amount view.
        waitFor(() -> list() != null ? list() != list : main.findViewById(R.id.amount) != null);
    }

    /** Checks a tab and waits for a view of the screen it shows. */
    private void tab(int button, int shown) {
        ((RadioButton) main.findViewById(button)).setChecked(true);
        // Waits for the view the tab shows, given by its id.
        waitFor(() -> main.findViewById(shown) != null);
    }

    /**
     * Amount, currency, category and project filled one by one, each missing one giving its message.
     * The spinner always has a currency chosen, so the tests put one of id 0 first to leave it unchosen.
     */
    private void fillExpenseForm() {
        Spinner currency = (Spinner) main.findViewById(R.id.currency);
        waitFor(() -> currency.getAdapter() != null);
        View add = main.findViewById(R.id.add);
        // Checks run in order: amount, currency, category, project; each tap must give the message
        // for the first one still missing.
        tapExpecting(add, "Please, enter amount");
        ((EditText) main.findViewById(R.id.amount)).setText("12.50");
        tapExpecting(add, "Please, choose currency");
        // Index 1 is the first real currency, after the id-0 entry.
        currency.setSelection(1);
        tapExpecting(add, "Please, choose category");
        // Types "Mea" and chooses "Meals" from the suggestions.
        pick((AutoCompleteTextView) main.findViewById(R.id.category), "Mea", "Meals");
        tapExpecting(add, "Please, choose project");
        pick((AutoCompleteTextView) main.findViewById(R.id.project), "Web", "Website relaunch");
        ((EditText) main.findViewById(R.id.invoce)).setText("INV-7");
        ((EditText) main.findViewById(R.id.description)).setText("Lunch with client");
    }

    /** The list shown, once its rows have loaded. */
    private ListView shownList() {
        // Both the list and its adapter must exist before rows are read.
        waitFor(() -> list() != null && list().getAdapter() != null);
        return list();
    }

    private ListView list() {
        // R.id.list serves the requests list and the expense list alike, so this returns whichever
        // is shown, or null.
        return (ListView) main.findViewById(R.id.list);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void assertRow(int position, String amount, String date, int colour) {
        // Request rows reuse the contact_name and contact_email ids for amount and date.
        android.view.View row = shownList().getAdapter().getView(position, null, list());
        assertEquals(amount, ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        assertEquals(date, ((TextView) row.findViewById(R.id.contact_email)).getText().toString());
        // The colour resource is resolved to an int and compared with the row's ColorDrawable
        // colour.
        assertEquals(ContextCompat.getColor(main, colour), ((ColorDrawable) row.getBackground()).getColor());
    }

    private void assertExpense(int position, String category, String amountAndCurrency) {
        android.view.View row = shownList().getAdapter().getView(position, null, list());
        // Expense rows hold the category in contact and "amount currency" in date.
        assertEquals(category, ((TextView) row.findViewById(R.id.contact)).getText().toString());
        assertEquals(amountAndCurrency, ((TextView) row.findViewById(R.id.date)).getText().toString());
    }
}
