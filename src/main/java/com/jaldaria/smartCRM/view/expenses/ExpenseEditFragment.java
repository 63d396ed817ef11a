/*
 * Edits one expense in a form that is filled from the Expense passed to the constructor.
 * Currencies load in the background into a spinner, and the project and category fields offer
 * suggestions; picking one sets projectId or categoryId, the state that getExpense later reads.
 * Pressing edit copies the form into the same Expense object, starts an UpdateExpense SOAP call on
 * a background task, and at once switches the parent details screen back to its detail tab. A
 * reply containing "OK" switches the expenses screen to its list tab; any other reply, or none, is
 * shown as a toast.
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

public class ExpenseEditFragment extends Fragment{

	/**
	 * The inflated layout. getExpense and the currency task find their widgets through it, so both
	 * need onCreateView to have run first.
	 */
	private View view;
	/**
	 * Start from the expense being edited (constructor), and change when an item is picked from
	 * the suggestions, so a field left alone keeps its id.
	 */
	private int projectId = 0;
	private int categoryId = 0;
	private DelayAutoCompleteTextView category;
	private DelayAutoCompleteTextView project;
	/**
	 * Edited in place: getExpense writes the form values into this instance. It is the same object
	 * the details screen holds, so the detail tab shown after saving already carries the new
	 * values.
	 */
	private Expense expense;

	/**
	 * The expense is read here at once, so a null argument throws before the fragment is ever
	 * shown.
	 */
	public ExpenseEditFragment(Expense expense) {
		this.expense = expense;
		this.categoryId = expense.getCategory();
		this.projectId = expense.getProjectId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_expense_edit, container, false);
		// Id 0 with type "currencies". The spinner has no adapter until this task's onPostExecute
		// runs, so pressing edit earlier finds no selected currency.
		new TaskGetDictable(view.getContext(), "currencies", 0).execute();
		
		project = (DelayAutoCompleteTextView) view.findViewById(R.id.project);
		// A threshold of 1 asks the adapter for suggestions after the first typed character.
		project.setThreshold(1);
		project.setAdapter(new AdapterSuggest(getContext(), "projects"));
		project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Search search = (Search) parent.getItemAtPosition(position);
				project.setText(search.getValue());
				// Only a pick from the list changes the id; typing text without picking leaves
				// projectId as it was.
				projectId = search.getId();
			}
		});

		category = (DelayAutoCompleteTextView) view.findViewById(R.id.category);
		category.setThreshold(1);
		category.setAdapter(new AdapterSuggest(getContext(), "financecategories"));
		category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Search search = (Search) parent.getItemAtPosition(position);
				category.setText(search.getValue());
				// Same rule as for the project: the category id changes only when a suggestion is
				// picked.
				categoryId = search.getId();
			}
		});

		((Button)view.findViewById(R.id.edit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getExpense runs here on the UI thread, before the task starts, so the background
				// work only reads fields already set on the Expense.
				new TaskEditExpense(getExpense()).execute();
				// This does not wait for the server. Checking the detail tab makes the parent
				// replace this form with the detail view of the same, already updated, expense.
				ExpensesDetailsFragment.setToDetails();
			}
		});
		((TextView)view.findViewById(R.id.date)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GlobalUtil.SelectDate(
						(TextView)view.findViewById(R.id.date),
							getResources().getString(R.string.hint_select_date))
						.show(getFragmentManager(), "");
			}
		});
		((TextView) view.findViewById(R.id.date)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker gets the date TextView itself; getExpense later copies whatever text
				// that view holds into the expense.
				new GlobalUtil.SelectDate(
						(TextView) view.findViewById(R.id.date),
						getResources().getString(R.string.hint_select_date))
						.show(getFragmentManager(), "Select date:");
			}
		});

		((MainActivity) getActivity()).setTitleActionBar(R.string.title_expense_edit);
		// Runs after the listeners are set. Setting the field texts does not pick a suggestion, so
		// the ids from the constructor stay in place.
		initDetails();
		return view;
	}

	/**
	 * Copies every field into the expense. Until the currency spinner has loaded, nothing is
	 * selected and the expense keeps its currency.
	 */
	protected Expense getExpense() {
		// String.valueOf turns the field's Editable into its plain text.
		expense.setAmount(String.valueOf(((EditText) view.findViewById(R.id.amount)).getText()));
		Dictable currency = (Dictable) ((Spinner) view.findViewById(R.id.currency)).getSelectedItem();
		if (currency != null) expense.setCurrency(currency.getId());
		expense.setCategory(categoryId);
		expense.setInv(String.valueOf(((EditText) view.findViewById(R.id.invoce)).getText()));
		expense.setDesc(String.valueOf(((EditText) view.findViewById(R.id.notes)).getText()));
		// The date is stored exactly as the text shown in the field.
		expense.setDate(String.valueOf(((TextView) view.findViewById(R.id.date)).getText()));
		expense.setProjectId(projectId);
		return expense;
	}

	/**
	 * Fills the form from the expense. Only texts are set here; the category and project ids come
	 * from the constructor.
	 */
	private void initDetails() {
		((EditText) view.findViewById(R.id.amount)).setText(expense.getAmount());
		((DelayAutoCompleteTextView) view.findViewById(R.id.category)).setText(expense.getCategoryName());
		((DelayAutoCompleteTextView) view.findViewById(R.id.project)).setText(expense.getProjectDefinition());
		((TextView) view.findViewById(R.id.date)).setText(expense.getDate());
		((TextView) view.findViewById(R.id.invoce)).setText(expense.getInv());
		((EditText) view.findViewById(R.id.notes)).setText(expense.getDesc());
	}

	/**
	 * Sends one expense to the server with UpdateExpense. It returns the server's reply as text,
	 * or null when the call failed.
	 */
	private class TaskEditExpense extends AsyncTask<String, String, String>{
		private Expense expense;

		public TaskEditExpense(Expense expense) {
			this.expense = expense;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String method = "UpdateExpense";
			Map<String, String> properties = new HashMap<String, String>();
			// The keys are the parameter names the UpdateExpense call takes. Each int is sent as
			// its decimal text.
			properties.put("exp_id", String.valueOf(expense.getId()));
			properties.put("amount", expense.getAmount());
			properties.put("currency", String.valueOf(expense.getCurrency()));
			properties.put("category", String.valueOf(expense.getCategory()));
			properties.put("invoice_number", String.valueOf(expense.getInv()));
			// A fixed time is appended to the date text, so a date d is sent as "d 09:00".
			properties.put("expense_date", String.format("%s 09:00", expense.getDate()));
			properties.put("exp_description", expense.getDesc());
			properties.put("project_id", String.valueOf(expense.getProjectId()));
			try {

                // The reply is cast to a primitive. A null reply makes toString throw a
                // NullPointerException, which is caught below, so the task returns null.
                SoapPrimitive response = (SoapPrimitive) SoapUtil.soap(1, properties, method);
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
			// Null is the failure signal; onPostExecute shows it as a toast instead of leaving the
			// form.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// The screen may have been left before the reply came.
			if (getActivity() == null) return;
			// Any reply containing "OK" counts as success. This is looser than the exact "OK" test
			// the other expense tasks use.
			if (result != null && result.contains("OK")) {
				// Checks the list tab on the expenses screen, which puts a fresh list of the
				// request's expenses into its frame.
				ExpensesFragment.setToList();
			} else
				Toast.makeText(ExpenseEditFragment.this.getActivity(), result, Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the items of one dictionary type with GetDictable. When the result is not empty,
	 * onPostExecute fills the matching widget.
	 */
	private class TaskGetDictable extends AsyncTask<String, String, ArrayList<Dictable>>{
		private Context context;
		private int id;
		private String type;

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
		protected ArrayList<Dictable> doInBackground(String... params) {
			String method = "GetDictable";
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("id", String.valueOf(id));
			properties.put("otype", type);
			try {
                SoapObject response = (SoapObject) SoapUtil.soap(1, properties, method);
				ArrayList<Dictable> list = new ArrayList<Dictable>();
				// Only child objects become Dictable items; primitive properties in the reply are
				// skipped.
				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject info = (SoapObject) property;
						list.add(new Dictable(info));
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
		protected void onPostExecute(ArrayList<Dictable> result) {
			// A null or empty result sets no adapter. The spinner then stays empty and getExpense
			// keeps the expense's existing currency.
			if(result != null && result.size() > 0) {
				// Only "currencies" is handled; a task started with any other type loads its data
				// and then does nothing with it.
				switch (type) {
					case "currencies":
						AdapterDictableSpinner currencyAdapter = new AdapterDictableSpinner(context, result);
						currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						((Spinner) view.findViewById(R.id.currency)).setAdapter(currencyAdapter);
						break;
				}
			}

			super.onPostExecute(result);
		}
	}

}
