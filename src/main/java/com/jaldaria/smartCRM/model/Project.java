/*
 * Builds a project record from a ksoap2 SoapObject sent by the web service and exposes it through
 * getters and setters. Number properties pass through SoapUtil.getCaseIntValue, so a missing value
 * becomes -1. Text properties pass through getCaseStringValue, so a missing value becomes an empty
 * string. getDate cuts each of the five date fields to its first ten characters, and the
 * constructor then swaps the first two-character group with the group at indexes 3 and 4.
 */
package com.jaldaria.smartCRM.model;

import com.jaldaria.smartCRM.controller.SoapUtil;

import org.ksoap2.serialization.SoapObject;

public class Project {

	private int id;
	private int companyId;
	private int managerCust;
	private int managerId;
	private int budget;
	private int currencyId;
	private int length;
	private int valid;
	private int percent;
	private int put;
	private int changed;
	private int old;
	private int deleted;
	private int indicator;
	
	private String begin;
	private String definition;
	private String technology;
	private String limitdate;
	private String expl;
	private String putDate;
	private String changedDate;
	private String deletedDate;
	
	/**
	 * Leaves every int at 0 and every String at null, unlike the SoapObject constructor, which
	 * gives -1 or an empty string for a missing value.
	 */
	public Project() {
	}
	
	/**
	 * If an int property holds non-numeric text other than the anyType{} marker, getCaseIntValue
	 * throws NumberFormatException and no object is built.
	 */
	public Project(SoapObject object) {
		
		this.id = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_id"));
		this.companyId = SoapUtil.getCaseIntValue(object.getPropertyAsString("cl_id"));
		this.managerCust = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_manager_cust"));
		this.managerId = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_manager"));
		this.budget = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_budget"));
		this.currencyId = SoapUtil.getCaseIntValue(object.getPropertyAsString("currency_id"));
		this.length = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_length"));
		this.valid = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_valid"));
		this.percent = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_percent"));
		this.put = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_put"));
		this.changed = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_changed"));
		this.old = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_old"));
		this.deleted = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_deleted"));
		this.indicator = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_indicator"));

		
		// swap the first two characters with characters 3 and 4 (day and month parts)
		this.begin = getDate(object, "prj_begin");
		// Example: getDate returns "12/03/2015". Swapping index 0 with 3 and index 1 with 4 gives
		// "03/12/2015", and the slash and year stay in place. An empty date skips the swap and
		// stays empty.
		if(this.begin.length()>0){
			// getDate has already cut the value to ten characters, so temp has exactly ten
			// elements.
			char temp[] = this.begin.substring(0, 10).toCharArray();
			char t = temp[3];
			temp[3] = temp[0];
			temp[0] = t;
			
			t = temp[4];
			temp[4] = temp[1];
			temp[1] = t;
			
			this.begin = new String(temp);
		}
		
		// Text fields become empty when the service sends the anyType{} marker; any other value is
		// kept as sent, untrimmed.
		this.definition = SoapUtil.getCaseStringValue(object.getPropertyAsString("prj_definition"));
		this.technology = SoapUtil.getCaseStringValue(object.getPropertyAsString("prj_technology"));
		
		// Uses the same swap as begin, so every date built here has its two leading groups in the
		// same order.
		this.limitdate = getDate(object, "prj_limitdate");
		if(this.limitdate.length() > 0){
			char temp[] = this.limitdate.substring(0, 10).toCharArray();
			char t = temp[3];
			temp[3] = temp[0];
			temp[0] = t;
			
			t = temp[4];
			temp[4] = temp[1];
			temp[1] = t;
			
			this.limitdate = new String(temp);
		}
		
		this.expl = SoapUtil.getCaseStringValue(object.getPropertyAsString("prj_expl"));
		
		// Same ten-character cut and group swap as begin.
		this.putDate = getDate(object, "prj_put_date");
		if(this.putDate.length()>0){
			char temp[] = this.putDate.substring(0, 10).toCharArray();
			char t = temp[3];
			temp[3] = temp[0];
			temp[0] = t;
			
			t = temp[4];
			temp[4] = temp[1];
			temp[1] = t;
			
			this.putDate = new String(temp);
		}
		
		// Same ten-character cut and group swap as begin.
		this.changedDate = getDate(object, "prj_changed_date");
		if(this.changedDate.length()>0){
			char temp[] = this.changedDate.substring(0, 10).toCharArray();
			char t = temp[3];
			temp[3] = temp[0];
			temp[0] = t;
			
			t = temp[4];
			temp[4] = temp[1];
			temp[1] = t;
			
			this.changedDate = new String(temp);
		}
		
		// Same ten-character cut and group swap as begin.
		this.deletedDate = getDate(object, "prj_deleted_date");
		if(this.deletedDate.length()>0){
			char temp[] = this.deletedDate.substring(0, 10).toCharArray();
			char t = temp[3];
			temp[3] = temp[0];
			temp[0] = t;
			
			t = temp[4];
			temp[4] = temp[1];
			temp[1] = t;
			
			this.deletedDate = new String(temp);
		}
	}
	

	/**
	 * Returns "" for an empty or anyType{} value, and otherwise the first ten characters. A
	 * non-empty value shorter than ten characters makes substring throw
	 * StringIndexOutOfBoundsException, which aborts the constructor. Leading spaces are not
	 * trimmed, so they count toward the ten.
	 */
	private String  getDate(SoapObject object, String obj_name){
		
		String tmpDate = SoapUtil.getCaseStringValue(object.getPropertyAsString(obj_name));
		if(tmpDate.length()>0)
			tmpDate = tmpDate.substring(0, 10);
		return tmpDate;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCompanyId() {
		return companyId;
	}
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	public int getManagerCust() {
		return managerCust;
	}
	public void setManagerCust(int managerCust) {
		this.managerCust = managerCust;
	}
	public int getManagerId() {
		return managerId;
	}
	public void setManagerId(int managerId) {
		this.managerId = managerId;
	}
	public int getBudget() {
		return budget;
	}
	public void setBudget(int budget) {
		this.budget = budget;
	}
	public int getCurrencyId() {
		return currencyId;
	}
	public void setCurrencyId(int currencyId) {
		this.currencyId = currencyId;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public int getValid() {
		return valid;
	}
	public void setValid(int valid) {
		this.valid = valid;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	public int getPut() {
		return put;
	}
	public void setPut(int put) {
		this.put = put;
	}
	public int getChanged() {
		return changed;
	}
	public void setChanged(int changed) {
		this.changed = changed;
	}
	public int getOld() {
		return old;
	}
	public void setOld(int old) {
		this.old = old;
	}
	public int getDeleted() {
		return deleted;
	}
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	public int getIndicator() {
		return indicator;
	}
	public void setIndicator(int indicator) {
		this.indicator = indicator;
	}
	public String getBegin() {
		return begin;
	}
	/**
	 * Setters store values as given, with no parsing, cutting or swapping. A date passed here or
	 * to the other date setters must already be in the swapped form to match objects from the
	 * SoapObject constructor.
	 */
	public void setBegin(String begin) {
		this.begin = begin;
	}
	public String getDefinition() {
		return definition;
	}
	public void setDefinition(String definition) {
		this.definition = definition;
	}
	public String getTechnology() {
		return technology;
	}
	public void setTechnology(String technology) {
		this.technology = technology;
	}
	public String getLimitdate() {
		return limitdate;
	}
	public void setLimitdate(String limitdate) {
		this.limitdate = limitdate;
	}
	public String getExpl() {
		return expl;
	}
	public void setExpl(String expl) {
		this.expl = expl;
	}
	public String getPutDate() {
		return putDate;
	}
	public void setPutDate(String putDate) {
		this.putDate = putDate;
	}
	public String getChangedDate() {
		return changedDate;
	}
	public void setChangedDate(String changedDate) {
		this.changedDate = changedDate;
	}
	public String getDeletedDate() {
		return deletedDate;
	}
	public void setDeletedDate(String deletedDate) {
		this.deletedDate = deletedDate;
	}
}
