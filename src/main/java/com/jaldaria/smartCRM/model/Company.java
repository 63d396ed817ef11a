/*
 * Holds one company. It is either parsed from a SoapObject by element name, with each value passed
 * through SoapUtil's getCaseIntValue or getCaseStringValue, or created empty and filled through
 * setters. Country, city and sector are each kept as an int id beside a display name, and changing
 * one does not change the other. Coordinates, zip and phone stay as text. Id and manager have no
 * setter, so a form-built company keeps id 0 and a null manager.
 */
package com.jaldaria.smartCRM.model;

import com.jaldaria.smartCRM.controller.SoapUtil;

import org.ksoap2.serialization.SoapObject;

/**
 * A company (client) read from one SoapObject of GetCompaniesList or GetCompanyDetails, or filled
 * by the add and edit forms. An empty element becomes -1 for ints and "" for strings.
 */
public class Company {

	private int id;
	private String name;
	private String street;
	private String zip;
	private String tel;
	private String website;
	private String logo;
	private String latitude;
	private String longitude;
	private String manager;
	private int countryId;
	private String country;
	private int cityId;
	private String city;
	private int sectorId;
	private String sector;

	public Company() {
	}

	/**
	 * Each of these sixteen elements is looked up by its name. The order of the reads does not
	 * matter.
	 */
	public Company(SoapObject object) {

		// The ids go through getCaseIntValue and every other field through getCaseStringValue.
		this.id = SoapUtil.getCaseIntValue(object.getPropertyAsString("cl_id"));
		this.name = SoapUtil.getCaseStringValue(object.getPropertyAsString("cl_name"));
		this.street = SoapUtil.getCaseStringValue(object.getPropertyAsString("cl_street"));
		this.zip = SoapUtil.getCaseStringValue(object.getPropertyAsString("cl_zip"));
		this.tel = SoapUtil.getCaseStringValue(object.getPropertyAsString("cl_tel"));
		this.website = SoapUtil.getCaseStringValue(object.getPropertyAsString("cl_website"));
		this.logo = SoapUtil.getCaseStringValue(object.getPropertyAsString("cl_logo"));
		// cl_x is stored as latitude and cl_y as longitude, both as text.
		this.latitude = SoapUtil.getCaseStringValue(object.getPropertyAsString("cl_x"));
		this.longitude = SoapUtil.getCaseStringValue(object.getPropertyAsString("cl_y"));
		this.manager = SoapUtil.getCaseStringValue(object.getPropertyAsString("cl_manager"));
		this.countryId = SoapUtil.getCaseIntValue(object.getPropertyAsString("country_id"));
		this.country = SoapUtil.getCaseStringValue(object.getPropertyAsString("country_name"));
		this.cityId = SoapUtil.getCaseIntValue(object.getPropertyAsString("city_id"));
		this.city = SoapUtil.getCaseStringValue(object.getPropertyAsString("city_name"));
		// The sector keys are spelled ssector_id and ssector_name, and a lookup spelled any other
		// way would not find them.
		this.sectorId = SoapUtil.getCaseIntValue(object.getPropertyAsString("ssector_id"));
		this.sector = SoapUtil.getCaseStringValue(object.getPropertyAsString("ssector_name"));
	}

	/**
	 * Stays 0 for a company built with the no-argument constructor, since no setter assigns it.
	 */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Manager has no setter, so it is null unless it was read from a SoapObject.
	 */
	public String getManager() {
		return manager;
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

	public int getSectorId() {
		return sectorId;
	}

	public void setSectorId(int sectorId) {
		this.sectorId = sectorId;
	}

	public String getSector() {
		return sector;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}
}
