/*
 * Seven keys that FragmentsFactory turns into new fragment instances.
 */
package com.jaldaria.smartCRM.controller;

public enum FragmentsEnum {
	
	COMPANY_LIST,
	CONTACTS_LIST,
	EXPENSES,
	HOLIDAYS,
	OPPORTUNITY,
	REPORTS,
	TASKS

}
