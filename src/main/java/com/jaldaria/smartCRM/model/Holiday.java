/*
 * A holiday that runs from start to end, with morning and afternoon flags, a details text, and a
 * type id with its name. It is read from a SoapObject by element name or created empty and filled
 * by setters. Id and typeName have no setter, so a form-built holiday has id 0 and a null type
 * name.
 */
package com.jaldaria.smartCRM.model;

import com.jaldaria.smartCRM.controller.SoapUtil;

import org.ksoap2.serialization.SoapObject;

/**
 * A holiday read from one SoapObject of GetListHolidays, or filled by the forms. Morning and
 * afternoon are "True" or "False".
 */
public class Holiday {

	private int id;
	private String start;
	private String end;
	/**
	 * Kept as text; no conversion to boolean happens in this class.
	 */
	private String morning;
	private String afternoon;
	private String details;
	private int type;
	private String typeName;

	public Holiday() {
	}

	public Holiday(SoapObject object) {

		this.id = SoapUtil.getCaseIntValue(object.getPropertyAsString("hl_id"));
		this.start = SoapUtil.getCaseStringValue(object.getPropertyAsString("hl_datefrom"));
		this.end = SoapUtil.getCaseStringValue(object.getPropertyAsString("hl_dateto"));
		this.morning = SoapUtil.getCaseStringValue(object.getPropertyAsString("hl_morning"));
		this.afternoon = SoapUtil.getCaseStringValue(object.getPropertyAsString("hl_afternoon"));
		this.details = SoapUtil.getCaseStringValue(object.getPropertyAsString("hl_details"));
		// hlt_id fills the type id and hlt_name the type name; they are the only keys here with
		// the hlt prefix.
		this.type = SoapUtil.getCaseIntValue(object.getPropertyAsString("hlt_id"));
		this.typeName = SoapUtil.getCaseStringValue(object.getPropertyAsString("hlt_name"));
	}

	public int getId() {
		return id;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getMorning() {
		return morning;
	}

	public void setMorning(String morning) {
		this.morning = morning;
	}

	public String getAfternoon() {
		return afternoon;
	}

	public void setAfternoon(String afternoon) {
		this.afternoon = afternoon;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Both dates, as the delete dialog names the holiday: "start - end".
	 */
	public String getDate() {
		// Null fields print as "null": a holiday built without setStart and setEnd gives "null -
		// null".
		return String.format("%s - %s", start, end);
	}
}
