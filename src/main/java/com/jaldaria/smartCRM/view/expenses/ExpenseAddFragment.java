/*
 * Builds a form that records a new expense under requestId. On start it fills the currency spinner
 * from the server, and it offers server suggestions for project and category. Picking a suggestion
 * stores its id in projectId or categoryId, so text typed without picking leaves them at 0. On the
 * add button, getExpense copies the form into an Expense and validation checks the required fields
 * in order. TaskAddNewExpense then sends the expense through SoapUtil: a reply containing "OK"
 * calls ExpensesFragment.setToList, and any other reply is shown in a toast.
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

public class ExpenseAddFragment extends Fragment {

	/**
	 * Ids of the chosen project and category, where 0 means none was picked and validation rejects
	 * it. They are set only by suggestion clicks, so editing the text afterwards keeps the old id.
	 */
	private int projectId = 0, categoryId = 0;
	private View view;
	/**
	 * Id of the request this expense belongs to, sent as request_id.
	 */
	private int requestId;
	private DelayAutoCompleteTextView project, category;

	public ExpenseAddFragment(int requestId) {
		this.requestId = requestId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_expense_add, container, false);

		// Fills the currency spinner in the background. The type string both selects the list on
		// the server and picks the branch in onPostExecute.
		new TaskGetDictable(view.getContext(),"currencies", 0).execute();

		/**
		 * Initialization some Autocomplete view
		 */
		project = (DelayAutoCompleteTextView) view.findViewById(R.id.project);
		// A threshold of 1 lets suggestions appear from the first typed character.
		project.setThreshold(1);
		project.setAdapter(new AdapterSuggest(getContext(), "projects"));
		project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen suggestion's value replaces the typed text, and its id becomes
				// projectId.
				Search s = (Search) parent.getItemAtPosition(position);
				project.setText(s.getValue());
				projectId = s.getId();
			}
		});

		category = (DelayAutoCompleteTextView) view.findViewById(R.id.category);
		category.setThreshold(1);
		category.setAdapter(new AdapterSuggest(getContext(), "financecategories"));
		category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Search s = (Search) parent.getItemAtPosition(position);
				category.setText(s.getValue());
				categoryId = s.getId();
			}
		});

		/**
		 * Add listener to send button
		 */
		Button add = (Button) view.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Expense expense = getExpense();
				// The task starts only when validation passes; otherwise validation's toast is the
				// only feedback.
				if (validation(expense)) {
					new TaskAddNewExpense(expense).execute();
				}
			}
		});

		/**
		 * Add listener for select 'Date' dialog
		 */
		TextView tvDate = (TextView) view.findViewById(R.id.date);
		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The outer view field is used here, not the click parameter v. getExpense later
				// reads the date back from this same TextView's text.
				GlobalUtil.SelectDate dialog = new GlobalUtil.SelectDate((TextView) view.findViewById(R.id.date),
						getResources().getString(R.string.hint_select_date));
				dialog.show(getFragmentManager(), "Select date:");
			}
		});

		/**
		 * Set title action bar
		 */
		((MainActivity) getActivity()).setTitleActionBar(R.string.title_expense_add);

		return view;
	}

	/**
	 * Takes a snapshot of the form: text fields are copied as strings without trimming, and ids
	 * come from the suggestion fields and the spinner.
	 */
	protected Expense getExpense() {
		Expense expense = new Expense();
		expense.setRequestId(requestId);
		expense.setAmount(String.valueOf(((EditText) view.findViewById(R.id.amount)).getText()));
		// Nothing is selected until the currency list has loaded; 0 makes validation ask for one.
		Dictable currency = (Dictable) ((Spinner) view.findViewById(R.id.currency)).getSelectedItem();
		expense.setCurrency(currency == null ? 0 : currency.getId());
		expense.setCategory(categoryId);
		expense.setInv(String.valueOf(((EditText) view.findViewById(R.id.invoce)).getText()));
		expense.setDesc(String.valueOf(((EditText) view.findViewById(R.id.description)).getText()));
		expense.setDate(String.valueOf(((TextView) view.findViewById(R.id.date)).getText()));
		expense.setProjectId(projectId);
		return expense;
	}

	/**
	 * Simple validation the form fields
	 * @return boolean of success validation
	 */
	private boolean validation(Expense expense) {
		// Checks stop at the first failure, so only one toast appears. For example, an empty
		// amount with no project reports only the amount. Invoice, description and date are not
		// checked.
		boolean res = false;
		if (expense.getAmount().length() == 0) {
			Toast.makeText(getContext(), "Please, enter amount", Toast.LENGTH_SHORT).show();

		} else if (expense.getCurrency() == 0) {
			Toast.makeText(getContext(), "Please, choose currency", Toast.LENGTH_SHORT).show();

		} else if (expense.getCategory() == 0) {
			Toast.makeText(getContext(), "Please, choose category", Toast.LENGTH_SHORT).show();

		} else if (expense.getProjectId() == 0) {
			Toast.makeText(getContext(), "Please, choose project", Toast.LENGTH_SHORT).show();

		} else {
			res = true;
		}
		return res;
	}


	/**
	 * Add new expense for server;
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
		protected String doInBackground(String... strings) {
			String methodName = "AddNewExpense";

			Map<String, String> properties = new HashMap<>();
			// Every value is sent as a string under the parameter names the AddNewExpense call
			// expects.
			properties.put("request_id", String.valueOf(expense.getRequestId()));
			properties.put("amount", expense.getAmount());
			properties.put("currency", String.valueOf((expense.getCurrency())));
			properties.put("category", String.valueOf(expense.getCategory()));
			properties.put("invoice_number", String.valueOf(expense.getInv()));
			// A fixed time is appended to the date text, so "X" is sent as "X 09:00".
			properties.put("expense_date",String.format("%s 09:00", expense.getDate()));
			properties.put("exp_description", expense.getDesc());
			properties.put("project_id", String.valueOf(expense.getProjectId()));

			try {
				// A NullPointerException, IOException or XmlPullParserException is logged and
				// turns into a null result.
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
			// Success is detected by "OK" appearing anywhere in the reply text.
			if (result != null && result.contains("OK")) {
				ExpensesFragment.setToList();
			} else {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Get dictable for bind to frame
	 */
	private class TaskGetDictable extends AsyncTask<String, String, ArrayList<Dictable>> {
		/**
		 * Selects which branch of onPostExecute binds the result.
		 */
		private String type;
		private int id;
		/**
		 * Context of the inflated view, used to build the spinner adapter.
		 */
		private Context context;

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
		protected ArrayList<Dictable> doInBackground(String... strings) {
			String methodName = "GetDictable";

			HashMap<String, String> properties = new HashMap<>();
			properties.put("id", String.valueOf(id));
			properties.put("otype", type);


			try {
				SoapObject response = (SoapObject) SoapUtil.soap(1, properties, methodName);

				ArrayList<Dictable> list = new ArrayList<>();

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
		protected void onPostExecute(ArrayList<Dictable> resultList) {
			// Only "currencies" is bound. An empty or failed reply leaves the spinner without
			// items, so getExpense sees no selection and sends currency 0.
			if (resultList != null && resultList.size() > 0) {
				switch (type) {

					case "currencies":
						AdapterDictableSpinner currencyAdapter =
								new AdapterDictableSpinner(context, resultList);
						currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						((Spinner) view.findViewById(R.id.currency)).setAdapter(currencyAdapter);
						break;
				}
			}

			super.onPostExecute(resultList);
		}
	}

}
