/*
 * Holds four counts that are read from a web service SoapObject or set directly.
 */
package com.jaldaria.smartCRM.model;

import com.jaldaria.smartCRM.controller.SoapUtil;

import org.ksoap2.serialization.SoapObject;

public class Stats {

	private int reports;
	private int hours;
	private int tasks;
	private int leads;

	/**
	 * Fields stay 0 here, while the SoapObject constructor uses -1 for a missing value.
	 */
	public Stats() {
	}

	/**
	 * Each value goes through SoapUtil.getCaseIntValue, so anyType{} gives -1 and other
	 * non-numeric text throws NumberFormatException.
	 */
	public Stats(SoapObject object) {
		
		this.reports = SoapUtil.getCaseIntValue(object.getPropertyAsString("Reports"));
		this.hours = SoapUtil.getCaseIntValue(object.getPropertyAsString("Hours"));
		this.tasks = SoapUtil.getCaseIntValue(object.getPropertyAsString("Tasks"));
		this.leads = SoapUtil.getCaseIntValue(object.getPropertyAsString("Leads"));
	}

	public int getReports() {
		return reports;
	}

	public void setReports(int reports) {
		this.reports = reports;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public int getTasks() {
		return tasks;
	}

	public void setTasks(int tasks) {
		this.tasks = tasks;
	}

	public int getLeads() {
		return leads;
	}

	public void setLeads(int leads) {
		this.leads = leads;
	}
}
