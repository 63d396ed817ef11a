package com.jaldaria.smartCRM.model;

import com.jaldaria.smartCRM.controller.SoapUtil;

import org.ksoap2.serialization.SoapObject;

/**
 * One dictionary entry (for example a currency) read from one SoapObject of GetDictable.
 */
public class Dictable {

	private int id;
	private String value;

	public Dictable(SoapObject object) {

		this.id = SoapUtil.getCaseIntValue(object.getPropertyAsString("id"));
		this.value = SoapUtil.getCaseStringValue(object.getPropertyAsString("value"));
	}

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
