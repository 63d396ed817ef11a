/*
 * Lets the user start a new expenses request from a form with a date picked in a dialog, an
 * amount, a currency from a spinner, a category and a project picked from autocomplete
 * suggestions, an invoice number and a description. onCreateView wires the widgets and starts a
 * background load of the currency list. Picking a suggestion stores its id in projectId or
 * categoryId, and getExpense later reads those ids together with the form fields. The add button
 * runs the date check and then the expense check, and only when both pass does it post the date
 * with the current user's id on a background task. Each add task calls a SOAP method through
 * SoapUtil and, on an OK reply, switches the parent screen back to its list.
 */
package com.jaldaria.smartCRM.view.expenses;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterDictableSpinner;
import com.jaldaria.smartCRM.adapter.AdapterSuggest;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Dictable;
import com.jaldaria.smartCRM.model.Expense;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.widget.DelayAutoCompleteTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ExpensesRequestAddFragment extends Fragment {

    /**
     * projectId and categoryId stay 0 until a suggestion is picked, and the expense validation
     * treats 0 as not chosen.
     */
    private int requestId, projectId = 0, categoryId = 0;
    /**
     * Holds the inflated layout so that getExpense, the click listeners and
     * TaskGetDictable.onPostExecute can still find widgets after onCreateView returns.
     */
    private View view;
    private DelayAutoCompleteTextView project, category;

    public ExpensesRequestAddFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The layout is inflated without attaching it to container, because the fragment manager
        // attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_expense_add, container, false);

        //get currency dictable
        TaskGetDictable getCurrencies = new TaskGetDictable(view.getContext(), "currencies", 0);
        // The currency load starts before the widgets are wired. The spinner has no adapter until
        // onPostExecute installs one, so a tap on add before then fails the currency check.
        getCurrencies.execute();

        //autocomplete project text view
        project = (DelayAutoCompleteTextView) view.findViewById(R.id.project);
        // A threshold of 1 asks for suggestions as soon as one character is typed.
        project.setThreshold(1);
        project.setAdapter(new AdapterSuggest(getContext(), "projects"));
        project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Search search = (Search) parent.getItemAtPosition(position);
                project.setText(search.getValue());
                // Only a pick from the list sets the id. Typing over the text afterwards leaves
                // the last picked id in place.
                projectId = search.getId();

            }
        });

        //autocomplete category text view
        category = (DelayAutoCompleteTextView) view.findViewById(R.id.category);
        category.setThreshold(1);
        category.setAdapter(new AdapterSuggest(getContext(), "financecategories"));
        category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Search search = (Search) parent.getItemAtPosition(position);
                category.setText(search.getValue());
                // As with projectId, categoryId comes only from a picked suggestion.
                categoryId = search.getId();

            }
        });

        ((Button)view.findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener's own view parameter is the button, so the date label that the
                // SelectDate dialog fills is read through the outer view field.
                String date = ((TextView)ExpensesRequestAddFragment.this.view.findViewById(R.id.date)).getText().toString();
                // Because && short-circuits, the expense check and its toasts run only once a date
                // is set. For example, with an empty date only "Please, choose date" is shown.
                if (validation(date) && validation(getExpense())) {
                    // Only the date text goes to this task, which adds the user's id itself. The
                    // expense built for validation is not passed to it.
                    TaskAddNewExpensesRequest expensesRequestAdd = new TaskAddNewExpensesRequest(date);
                    expensesRequestAdd.execute();
                }
            }
        });
        ((TextView)view.findViewById(R.id.date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the date label to fill and a hint string, and is shown on the
                // fragment manager under the given tag.
                GlobalUtil.SelectDate selectDate = new GlobalUtil.SelectDate((TextView)ExpensesRequestAddFragment.this.view.findViewById(R.id.date),
                        getResources().getString(R.string.hint_select_date));
                selectDate.show(getFragmentManager(), "Select date:");
            }
        });

        ((MainActivity)getActivity()).setTitleActionBar(R.string.title_expenses_request_add);

        return view;
    }

    /**
     * Returns true only for a non-empty date text. An empty text shows a toast and returns false.
     */
    private boolean validation(String date) {
        boolean valid = false;

        if (date.length() == 0) {
            Toast.makeText(getContext(), "Please, choose date", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Builds an Expense from the current widget contents and the stored ids. It finds widgets
     * through view, so it must only run after onCreateView.
     */
    protected Expense getExpense() {
        Expense expense = new Expense();
        expense.setRequestId(requestId);
        expense.setAmount(String.valueOf(((EditText)view.findViewById(R.id.amount)).getText()));
        // Nothing is selected until the currency list has loaded; 0 makes validation ask for one.
        Dictable currency = (Dictable)((Spinner)view.findViewById(R.id.currency)).getSelectedItem();
        expense.setCurrency(currency == null ? 0 : currency.getId());
        expense.setCategory(categoryId);
        expense.setInv(String.valueOf(((EditText)view.findViewById(R.id.invoce)).getText()));
        expense.setDesc(String.valueOf(((EditText)view.findViewById(R.id.description)).getText()));
        expense.setDate(String.valueOf(((TextView)view.findViewById(R.id.date)).getText()));
        expense.setProjectId(projectId);

        return expense;
    }

    /**
     * Checks amount, currency, category and project in that order and toasts only the first one
     * that is missing. For example, an empty amount with no project shows only the amount message.
     * Only a length of zero counts as a missing amount.
     */
    private boolean validation(Expense expense) {
        boolean valid = false;

        if (expense.getAmount().length() == 0) {
            Toast.makeText(getContext(), "Please, enter amount", Toast.LENGTH_SHORT).show();
        } else if (expense.getCurrency() == 0) {
            Toast.makeText(getContext(), "Please, choose currency", Toast.LENGTH_SHORT).show();
        } else if (expense.getCategory() == 0) {
            Toast.makeText(getContext(), "Please, choose category", Toast.LENGTH_SHORT).show();
        } else if (expense.getProjectId() == 0) {
            Toast.makeText(getContext(), "Please, choose project", Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Posts a single Expense, captured at construction, to AddNewExpense. It ignores any arguments
     * passed to execute.
     */
    private class TaskAddNewExpense extends AsyncTask<String, String, String> {

        private Expense expense;

        public TaskAddNewExpense(Expense expense) {
            this.expense = expense;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String methodName = "AddNewExpense";

            Map<String, String> properties = new HashMap<>();
            properties.put("request_id", String.valueOf(expense.getRequestId()));
            properties.put("amount", expense.getAmount());
            properties.put("currency", String.valueOf(expense.getCurrency()));
            properties.put("category", String.valueOf(expense.getCategory()));
            properties.put("invoice_number", String.valueOf(expense.getInv()));
            // Appends a fixed time to the chosen date, so a date text d is sent as "d 09:00".
            properties.put("expense_date", String.format("%s 09:00", expense.getDate()));
            properties.put("exp_description", expense.getDesc());
            properties.put("project_id", String.valueOf(expense.getProjectId()));

            try {
                // If soap returns null, toString throws a NullPointerException. The first catch
                // handles it, and the task's result becomes null.
                SoapPrimitive response = (SoapPrimitive) SoapUtil.soap(1, properties, methodName);
                return response.toString();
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
            // Any caught failure ends here, and with a null result onPostExecute shows nothing.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The screen may have been left before the reply came.
            if (getActivity() == null) return;
            // Any reply containing "OK" counts as success. Any other non-null reply is shown
            // unchanged in a toast.
            if (result != null && result.contains("OK")) {
                //switch back to the list
                ExpensesFragment.setToList();

            } else if (result != null) {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Creates the expenses request itself. It sends the logged-in user's id as empid and the date
     * text unchanged, without the time that TaskAddNewExpense appends.
     */
    private class TaskAddNewExpensesRequest extends AsyncTask<String, String, String> {

        private String date;

        public TaskAddNewExpensesRequest(String date) {
            this.date = date;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String methodName = "AddNewExpensesRequest";

            Map<String, String> properties = new HashMap<>();
            // GlobalUtil.getUser() is read here on the background thread.
            properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("date", date);

            try {
                SoapPrimitive response = (SoapPrimitive) SoapUtil.soap(1, properties, methodName);
                return response.toString();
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
        protected void onPostExecute(String result) {
            // The screen may have been left before the reply came.
            if (getActivity() == null) return;
            // On success, setToList checks the parent's list radio button, and the parent's change
            // listener then swaps a fresh list fragment into the frame.
            if (result != null && result.contains("OK")) {
                //switch back to the list
                ExpensesRequestsFragment.setToList();

            } else if (result != null) {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads a dictionary list of the given type. id and type go to GetDictable as id and otype,
     * and on completion only the "currencies" type is handled.
     */
    private class TaskGetDictable extends AsyncTask<String, String, ArrayList<Dictable>> {

        private Context context;
        private String type;
        private int id;

        public TaskGetDictable(Context context, String type, int id) {
            this.context = context;
            this.id = id;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Dictable> doInBackground(String... args) {
            String methodName = "GetDictable";

            Map<String, String> properties = new HashMap<>();
            properties.put("id", String.valueOf(id));
            properties.put("otype", type);

            try {
                SoapObject response = (SoapObject) SoapUtil.soap(1, properties, methodName);
                ArrayList<Dictable> list = new ArrayList<>();

                // Only child properties that are SoapObjects become Dictable entries. Primitive
                // children are skipped, so the list can be shorter than the property count.
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    Object object = response.getProperty(i);
                    if (object instanceof SoapObject) {
                        SoapObject item = (SoapObject) object;
                        list.add(new Dictable(item));
                    }
                }
                return list;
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
        protected void onPostExecute(ArrayList<Dictable> list) {

            // A null or empty result leaves the spinner without an adapter, so getSelectedItem
            // stays null and getExpense sets the currency to 0.
            if (list != null && list.size() > 0) {
                switch (type) {
                    case "currencies":

                        // Uses the context captured in onCreateView when the task was created.
                        AdapterDictableSpinner currencyAdapter = new AdapterDictableSpinner(context, list);
                        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        // The spinner is found through the fragment's view field, so this requires
                        // the same layout that onCreateView inflated.
                        Spinner currency = (Spinner)view.findViewById(R.id.currency);
                        currency.setAdapter(currencyAdapter);

                        break;
                    default: break;
                }

            }

            super.onPostExecute(list);
        }
    }

}
