/*
 * Hosts one expense's screen: a radio group of tabs above a frame that holds either the read-only
 * details or the edit form, plus a tab back to the list and a tab to delete. Checking a tab runs
 * onCheckedChanged. The list tab returns to ExpensesFragment for the expense's request, the detail
 * and edit tabs swap the inner frame, and the delete tab asks for confirmation before
 * DeleteExpense runs in the background. The static view lets ExpenseEditFragment call setToDetails
 * to flip back to the detail tab after saving.
 */
package com.jaldaria.smartCRM.view.expenses;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Expense;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class ExpensesDetailsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{

	/**
	 * Static so the static setToDetails can reach it. It holds the layout inflated most recently
	 * by any instance.
	 */
	private static View view;
	/**
	 * Reassigned on each tab switch; it holds only the last transaction.
	 */
	private FragmentTransaction contentFrame;
	private RadioGroup radioGroup;
	private Expense expense;

	public ExpensesDetailsFragment(Expense expense) {
		this.expense = expense;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_expenses_details, container, false);
		radioGroup = (RadioGroup) view.findViewById(R.id.expense_detail_group);
		radioGroup.setOnCheckedChangeListener(this);
		// The detail tab's content is shown first, off the back stack, so Back leaves this screen
		// rather than emptying its frame.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.expense_detail_frame, new ExpenseDetailsFragment(expense)).commit();
		return view;
	}

	/**
	 * Checking the detail button fires onCheckedChanged, which reloads the detail content.
	 * RadioGroup reports only a change, so nothing happens if the button is already checked.
	 * onCreateView must have run first, or view is null.
	 */
	public static void setToDetails() {
		((RadioButton) view.findViewById(R.id.expense_detail_detail)).setChecked(true);
	}

	private void setContentFrame(Fragment fragment) {
		contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
		contentFrame.replace(R.id.expense_detail_frame, fragment);
		// Every tab switch after the first content is pushed onto the back stack.
		contentFrame.addToBackStack(null);
		contentFrame.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.expense_detail_list:
				((MainActivity) getActivity()).setActivityFrame(new ExpensesFragment(expense.getRequestId()));
				break;
			case R.id.expense_detail_detail:
				setContentFrame(new ExpenseDetailsFragment(expense));
				break;
			case R.id.expense_detail_delete:
				// The dialog cannot be cancelled, so the user must answer. The delete tab stays
				// checked meanwhile; "no" switches back to the detail tab, which also reloads the
				// details.
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle(R.string.delete_title)
						.setMessage(String.format(getResources()
										.getString(R.string.delete_expense_message),
								expense.getDate()))
						.setCancelable(false)
						.setNegativeButton(R.string.alert_no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										setToDetails();
									}
								})
						.setPositiveButton(R.string.alert_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// "Yes" starts the delete with the expense's id. The
										// delete tab stays checked while the task runs.
										new TaskDeleteExpense(expense.getId()).execute();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case R.id.expense_detail_edit:
				setContentFrame(new ExpenseEditFragment(expense));
				break;
		}
	}

	/**
	 * Deletes one expense with DeleteExpense. It returns the server's reply text, or null on
	 * failure.
	 */
	private class TaskDeleteExpense extends AsyncTask<Void, Void, String>{
		private int id;

		public TaskDeleteExpense(int id) {
			this.id = id;
		}

		@Override
		protected String doInBackground(Void... params) {
			String method = "DeleteExpense";
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("exp_id", String.valueOf(id));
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
			// On an exact "OK", returns to the expense list of the same request, which no longer
			// shows the deleted item.
			if ("OK".equals(result)) {
				((MainActivity) getActivity()).setActivityFrame(new ExpensesFragment(expense.getRequestId()));
			} else
				Toast.makeText(ExpensesDetailsFragment.this.getActivity(), result, Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}
}
