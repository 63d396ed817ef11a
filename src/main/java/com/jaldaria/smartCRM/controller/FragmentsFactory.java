/*
 * Turns a FragmentsEnum value into a new support-library Fragment, so callers can pick a screen by
 * its constant without knowing the fragment classes.
 */
package com.jaldaria.smartCRM.controller;

import android.support.v4.app.Fragment;

import com.jaldaria.smartCRM.view.companies.CompaniesFragment;
import com.jaldaria.smartCRM.view.contacts.ContactsFragment;
import com.jaldaria.smartCRM.view.expenses.ExpensesRequestsFragment;
import com.jaldaria.smartCRM.view.holidays.HolidaysFragment;
import com.jaldaria.smartCRM.view.projects.ProjectsFragment;
import com.jaldaria.smartCRM.view.report.ReportsFragment;
import com.jaldaria.smartCRM.view.tasks.TasksFragment;

public class FragmentsFactory {
	
	/**
	 * Each call builds a fresh instance. Every constant has a case, so null comes back only for a
	 * constant with no case. A null argument throws NullPointerException at the switch.
	 */
	public static Fragment getFragment(FragmentsEnum fragment) {
		
		Fragment result = null; 
		switch (fragment) {
		case COMPANY_LIST:
			result = new CompaniesFragment();
			break;
		case CONTACTS_LIST:
			result = new ContactsFragment();
			break;
			
		case EXPENSES:
			result = new ExpensesRequestsFragment();
			break;
		case HOLIDAYS:
			result = new HolidaysFragment();
			break;			
		case OPPORTUNITY:
			result = new ProjectsFragment();
			break;
		case REPORTS: 
			result = new ReportsFragment();
			break;
		case TASKS:
			result = new TasksFragment();
			break;
		default:
			break;
		}
		
		return result ;
	}
	
}
