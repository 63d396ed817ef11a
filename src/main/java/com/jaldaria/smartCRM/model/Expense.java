/*
 * One expense line, either parsed from a SoapObject by element name or assembled through setters;
 * requestId ties it to its expenses request. Amount, invoice number, description and date are
 * strings. Currency, category and project are int ids. Only category and project also keep a
 * display name, and that name has no setter, so it stays null for a form-built expense. The id has
 * no setter either and stays 0 in that case.
 */
package com.jaldaria.smartCRM.model;

import com.jaldaria.smartCRM.controller.SoapUtil;

import org.ksoap2.serialization.SoapObject;

/**
 * One expense of an expenses request, read from one SoapObject of GetListExpenses, or filled by
 * the forms.
 */
public class Expense {

	private int id;
	private int requestId;
	/**
	 * Kept as text, so no rounding or number parsing happens in this class.
	 */
	private String amount;
	/**
	 * Holds only currency_id; the currency's name is not stored here.
	 */
	private int currency;
	private int category;
	private String categoryName;
	private int projectId;
	private String projectDefinition;
	private String inv;
	private String desc;
	private String date;

	public Expense() {
	}

	public Expense(SoapObject object) {

		this.id = SoapUtil.getCaseIntValue(object.getPropertyAsString("exp_id"));
		// request_id links the expense to an ExpensesRequest, whose own id is read from the same
		// element name.
		this.requestId = SoapUtil.getCaseIntValue(object.getPropertyAsString("request_id"));
		this.amount = SoapUtil.getCaseStringValue(object.getPropertyAsString("exp_amount"));
		this.currency = SoapUtil.getCaseIntValue(object.getPropertyAsString("currency_id"));
		this.category = SoapUtil.getCaseIntValue(object.getPropertyAsString("category_id"));
		this.categoryName = SoapUtil.getCaseStringValue(object.getPropertyAsString("category_name"));
		this.projectId = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_id"));
		this.projectDefinition = SoapUtil.getCaseStringValue(object.getPropertyAsString("prj_definition"));
		// exp_invoice_number is held as inv, and exp_description as desc.
		this.inv = SoapUtil.getCaseStringValue(object.getPropertyAsString("exp_invoice_number"));
		this.desc = SoapUtil.getCaseStringValue(object.getPropertyAsString("exp_description"));
		this.date = SoapUtil.getCaseStringValue(object.getPropertyAsString("exp_date"));
	}

	public int getId() {
		return id;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getProjectDefinition() {
		return projectDefinition;
	}

	public String getInv() {
		return inv;
	}

	public void setInv(String inv) {
		this.inv = inv;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
