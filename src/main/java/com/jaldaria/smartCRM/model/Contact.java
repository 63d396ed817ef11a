/*
 * Holds one contact person. It is either read from a SoapObject by element name, with each value
 * passed through SoapUtil's getCaseIntValue or getCaseStringValue, or created empty and filled by
 * setters. Country, city, company and position are each kept as an int id plus a display name, and
 * changing one does not change the other. The id has no setter, so a contact made with the
 * no-argument constructor keeps id 0.
 */
package com.jaldaria.smartCRM.model;

import com.jaldaria.smartCRM.controller.SoapUtil;

import org.ksoap2.serialization.SoapObject;

/**
 * A contact person read from one SoapObject of GetContactsList, GetContactDetails or
 * GetContactsListforOneCompany, or filled by the add and edit forms.
 */
public class Contact {

	private int id;
	private String firstname;
	private String lastname;
	private String street;
	private String zip;
	private String tel;
	private String mob;
	private String email;
	private String photo;
	private String birthday;
	private int countryId;
	private String country;
	private int cityId;
	private String city;
	private int companyId;
	private String companyName;
	private int positionId;
	private String position;

	public Contact() {
	}

	/**
	 * Eighteen elements are looked up by name. The company comes from cl_id and cl_name, the same
	 * keys Company reads, so each contact carries its company's id and name.
	 */
	public Contact(SoapObject object) {

		this.id = SoapUtil.getCaseIntValue(object.getPropertyAsString("cnt_id"));
		this.firstname = SoapUtil.getCaseStringValue(object.getPropertyAsString("cnt_firstname"));
		this.lastname = SoapUtil.getCaseStringValue(object.getPropertyAsString("cnt_lastname"));
		this.street = SoapUtil.getCaseStringValue(object.getPropertyAsString("cnt_street"));
		this.zip = SoapUtil.getCaseStringValue(object.getPropertyAsString("cnt_zip"));
		this.tel = SoapUtil.getCaseStringValue(object.getPropertyAsString("cnt_tel"));
		this.mob = SoapUtil.getCaseStringValue(object.getPropertyAsString("cnt_mob"));
		this.email = SoapUtil.getCaseStringValue(object.getPropertyAsString("cnt_email"));
		this.photo = SoapUtil.getCaseStringValue(object.getPropertyAsString("cnt_photo"));
		// The element cnt_birthdate fills the birthday field, kept as text with no date parsing.
		this.birthday = SoapUtil.getCaseStringValue(object.getPropertyAsString("cnt_birthdate"));
		this.countryId = SoapUtil.getCaseIntValue(object.getPropertyAsString("country_id"));
		this.country = SoapUtil.getCaseStringValue(object.getPropertyAsString("country_name"));
		this.cityId = SoapUtil.getCaseIntValue(object.getPropertyAsString("city_id"));
		this.city = SoapUtil.getCaseStringValue(object.getPropertyAsString("city_name"));
		this.companyId = SoapUtil.getCaseIntValue(object.getPropertyAsString("cl_id"));
		this.companyName = SoapUtil.getCaseStringValue(object.getPropertyAsString("cl_name"));
		this.positionId = SoapUtil.getCaseIntValue(object.getPropertyAsString("position_id"));
		this.position = SoapUtil.getCaseStringValue(object.getPropertyAsString("position_name"));
	}

	/**
	 * Stays 0 for a contact built with the no-argument constructor, since no setter assigns it.
	 */
	public int getId() {
		return id;
	}

	/**
	 * AdapterContactList joins this with getLastname as "first last".
	 */
	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMob() {
		return mob;
	}

	public void setMob(String mob) {
		this.mob = mob;
	}

	/**
	 * AdapterContactList shows this in the contact_email view of each row.
	 */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Set separately from companyName; the two are kept in step only when both are read from the
	 * same SoapObject.
	 */
	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public int getPositionId() {
		return positionId;
	}

	public void setPositionId(int positionId) {
		this.positionId = positionId;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
