/*
 * Hosts the screen for one request's expenses: a radio group of tabs above a frame that holds
 * either the expense list or the add form, plus a tab back to the requests screen. The list is
 * shown first. Later tab checks go through onCheckedChanged, and the static view lets other
 * fragments call setToList to return to the list tab.
 */
package com.jaldaria.smartCRM.view.expenses;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.view.MainActivity;

public class ExpensesFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{

    /**
     * Static so setToList can reach it. It holds the layout inflated most recently by any
     * instance.
     */
    private static View view;
    private RadioGroup radioGroup;
	private int requestId;
	private FragmentTransaction contentFrame;

	public ExpensesFragment(int requestId) {
		this.requestId = requestId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_expenses, container, false);
		radioGroup = (RadioGroup) view.findViewById(R.id.expenses_group);
		radioGroup.setOnCheckedChangeListener(this);
		// The expense list is shown first, off the back stack, so Back leaves this screen rather
		// than emptying its frame.
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.expenses_frame, new ExpenseListFragment(requestId)).commit();
		return view;
    }

	/**
	 * Checking the list button fires onCheckedChanged only if another tab was checked. It then
	 * loads a fresh list, which refetches the expenses.
	 */
	public static void setToList() {
		((RadioButton) view.findViewById(R.id.expenses_list)).setChecked(true);
	}

	private void setContentFrame(Fragment fragment) {
		contentFrame = getActivity().getSupportFragmentManager().beginTransaction();
		contentFrame.replace(R.id.expenses_frame, fragment);
		// Each tab switch is pushed onto the back stack, so Back returns to the previous tab's
		// content.
		contentFrame.addToBackStack(null);
		contentFrame.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.expenses_requests_list:
				((MainActivity) getActivity()).setActivityFrame(new ExpensesRequestsFragment(), this);
				break;
			case R.id.expenses_list:
				setContentFrame(new ExpenseListFragment(requestId));
				break;
			case R.id.expense_add:
				// The add form gets the request id so a new expense is tied to this request.
				setContentFrame(new ExpenseAddFragment(requestId));
				break;
		}
	}
}
