/*
 * A read-only expenses request, filled only from a SoapObject; it has no no-argument constructor
 * and no setter. The total amount and the date are strings. Its id is read from request_id, the
 * same element that Expense reads into requestId.
 */
package com.jaldaria.smartCRM.model;

import com.jaldaria.smartCRM.controller.SoapUtil;

import org.ksoap2.serialization.SoapObject;

/**
 * An expenses request read from one SoapObject of GetListExpensesRequests. Sent and valid are
 * "True" or "False".
 */
public class ExpensesRequest {

	private int id;
	private String amount;
	private String date;
	/**
	 * The flags stay strings, so no conversion to boolean happens in this class.
	 */
	private String sent;
	private String valid;

	public ExpensesRequest(SoapObject object) {

		this.id = SoapUtil.getCaseIntValue(object.getPropertyAsString("request_id"));
		this.amount = SoapUtil.getCaseStringValue(object.getPropertyAsString("request_amount"));
		this.date = SoapUtil.getCaseStringValue(object.getPropertyAsString("request_date"));
		this.sent = SoapUtil.getCaseStringValue(object.getPropertyAsString("request_sent"));
		this.valid = SoapUtil.getCaseStringValue(object.getPropertyAsString("request_valid"));
	}

	public int getId() {
		return id;
	}

	public String getAmount() {
		return amount;
	}

	public String getDate() {
		return date;
	}

	public String getSent() {
		return sent;
	}

	public String getValid() {
		return valid;
	}
}
