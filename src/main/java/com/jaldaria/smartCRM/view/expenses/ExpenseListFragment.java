/*
 * Lists the expenses of one request, whose id is given to the constructor. onCreateView starts a
 * background GetListExpenses call, and the reply's items become Expense rows in the list adapter.
 * Tapping a row opens ExpensesDetailsFragment for that expense through MainActivity. The send
 * button submits the whole request with SendExpenseRequest. An exact "OK" reply moves to the
 * requests screen; any other reply is shown as a toast.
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
import android.widget.ListView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterExpenseList;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Expense;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ExpenseListFragment extends Fragment {

	/**
	 * The request this list belongs to, used both to load its expenses and to send the request.
	 */
	private int requestId;
    private ListView lvExpenses;
    private View view;

	public ExpenseListFragment(int requestId) {
		this.requestId = requestId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_expenses_list, container, false);
		lvExpenses = (ListView) view.findViewById(R.id.list);
		// Rows exist only after TaskGetExpenses has set an adapter, so this listener can fire only
		// once a non-empty list has loaded.
		lvExpenses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((MainActivity) getActivity()).setActivityFrame(new ExpensesDetailsFragment((Expense) lvExpenses.getAdapter().getItem(position)));
			}
		});

		((Button)view.findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending needs only requestId, so it works even before the list has loaded, or
				// when the list is empty.
				new TaskSendExpense(requestId).execute();
			}
		});

		// The context is kept in the task because onPostExecute needs it to build the list
		// adapter.
		new TaskGetExpenses(view.getContext()).execute();
		((MainActivity) getActivity()).setTitleActionBar(R.string.title_expenses);
		return view;
    }

	/**
	 * Fetches the request's expenses. It returns null when the call fails and an empty list when
	 * the reply has no child objects.
	 */
	private class TaskGetExpenses extends AsyncTask<String, String, ArrayList<Expense>>{
		private Context context;

		public TaskGetExpenses(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Expense> doInBackground(String... params) {
			String method = "GetListExpenses";
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("request_id", String.valueOf(requestId));
			try {
                SoapObject response = (SoapObject) SoapUtil.soap(1, properties, method);
				ArrayList<Expense> list = new ArrayList<Expense>();
				// Each child object in the reply becomes one Expense; primitive properties are
				// skipped.
				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject info = (SoapObject) property;
						list.add(new Expense(info));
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
		protected void onPostExecute(ArrayList<Expense> expenses) {
			// A null or empty result leaves the list without an adapter, so the screen shows no
			// rows and no message.
			if(expenses != null && expenses.size() > 0) {
				AdapterExpenseList adapter = new AdapterExpenseList(context, expenses);
				lvExpenses.setAdapter(adapter);
			}
			super.onPostExecute(expenses);
		}
	}
	/**
	 * Sends the request whose id is given. It returns the server's reply text, or null on failure.
	 */
	private class TaskSendExpense extends AsyncTask<Void, Void, String>{
		private int id;

		public TaskSendExpense(int id) {
			this.id = id;
		}

		@Override
		protected String doInBackground(Void... params) {
			String method = "SendExpenseRequest";
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("request_id", String.valueOf(id));
			try {
                // A null reply makes toString throw a NullPointerException, which is caught, so
                // the task returns null.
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
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The screen may have been left before the reply came.
			if (getActivity() == null) return;
			// The match is exact and tolerates null, so a reply such as "OK " or a null result
			// falls through to the toast.
			if ("OK".equals(result)) {
				((MainActivity) getActivity()).setActivityFrame(new ExpensesRequestsFragment());
			} else
				Toast.makeText(ExpenseListFragment.this.getActivity(), result, Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}

}
