/*
 * Shows one Expense passed to the constructor read-only, copying its amount, category name,
 * project definition, date, invoice and description into TextViews.
 */
package com.jaldaria.smartCRM.view.expenses;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.model.Expense;
import com.jaldaria.smartCRM.view.MainActivity;

/**
 * Representing the item details
 */
public class ExpenseDetailsFragment extends Fragment {
	/**
	 * Held as given and read only when the view is built.
	 */
	private Expense expense;
	private View view;

	public ExpenseDetailsFragment(Expense expense) {
		this.expense = expense;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_expense_details, container, false);

		// Must run after inflation, because initDetails looks up its TextViews inside view.
		initDetails();

		((MainActivity) getActivity()).setTitleActionBar(R.string.title_expense_details);
		return view;
	}

	/**
	 * Uses the Expense's own strings as they are, with no formatting.
	 */
	private void initDetails() {
		((TextView) view.findViewById(R.id.amount)).setText(expense.getAmount());
		((TextView) view.findViewById(R.id.category)).setText(expense.getCategoryName());
		((TextView) view.findViewById(R.id.project)).setText(expense.getProjectDefinition());
		((TextView) view.findViewById(R.id.date)).setText(expense.getDate());
		((TextView) view.findViewById(R.id.invoce)).setText(expense.getInv());
		((TextView) view.findViewById(R.id.notes)).setText(expense.getDesc());
	}

}
