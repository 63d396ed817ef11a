package com.jaldaria.smartCRM.model;

import com.jaldaria.smartCRM.controller.SoapUtil;

import org.ksoap2.serialization.SoapObject;

/**
 * The logged-in employee read from one SoapObject of GetUserDataById. The photo is a path below
 * the site root.
 */
public class User {

	private int id;
	private String firstname;
	private String lastname;
	private String photo;

	public User(SoapObject object) {

		this.id = SoapUtil.getCaseIntValue(object.getPropertyAsString("su_id"));
		this.firstname = SoapUtil.getCaseStringValue(object.getPropertyAsString("su_firstname"));
		this.lastname = SoapUtil.getCaseStringValue(object.getPropertyAsString("su_lastname"));
		this.photo = SoapUtil.getCaseStringValue(object.getPropertyAsString("su_photo"));
	}

	public int getId() {
		return id;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getPhoto() {
		return photo;
	}
}
