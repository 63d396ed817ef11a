/*
 * One report or task, linked by int id to a company, a contact and a project, with a type id and
 * type name, a date, from and to times, a description and notes. It is read from a SoapObject by
 * element name or created empty and filled by setters. Contact name, author, type name and id have
 * no setter, so a form-built report keeps them null and 0. Project is the only display name that
 * has a setter.
 */
package com.jaldaria.smartCRM.model;

import com.jaldaria.smartCRM.controller.SoapUtil;

import org.ksoap2.serialization.SoapObject;

/**
 * A report or a task (both use this model) read from one SoapObject of GetReportsList or
 * GetTasksList, or filled by the forms. Dates are M/D/YYYY and times H:mm.
 */
public class Report {

	private int id;
	private int companyId;
	private int contactId;
	private String contact;
	private String author;
	private int typeId;
	private String type;
	private int projectId;
	private String project;
	private String date;
	/**
	 * The from and to fields are both kept as text, as read from rpt_from and rpt_to or set by the
	 * forms.
	 */
	private String from;
	private String to;
	private String description;
	private String notes;

	public Report() {
	}

	/**
	 * Fourteen elements are read. cl_id and cnt_id are the same keys that Company and Contact read
	 * into their ids.
	 */
	public Report(SoapObject object) {

		this.id = SoapUtil.getCaseIntValue(object.getPropertyAsString("rpt_id"));
		this.companyId = SoapUtil.getCaseIntValue(object.getPropertyAsString("cl_id"));
		this.contactId = SoapUtil.getCaseIntValue(object.getPropertyAsString("cnt_id"));
		// cnt_name arrives as a single name, unlike Contact, which keeps the first and last names
		// apart.
		this.contact = SoapUtil.getCaseStringValue(object.getPropertyAsString("cnt_name"));
		this.author = SoapUtil.getCaseStringValue(object.getPropertyAsString("rpt_author"));
		this.typeId = SoapUtil.getCaseIntValue(object.getPropertyAsString("rptt_id"));
		this.type = SoapUtil.getCaseStringValue(object.getPropertyAsString("rptt_name"));
		this.projectId = SoapUtil.getCaseIntValue(object.getPropertyAsString("prj_id"));
		// prj_definition, the same key Expense reads into projectDefinition, fills project here.
		this.project = SoapUtil.getCaseStringValue(object.getPropertyAsString("prj_definition"));
		this.date = SoapUtil.getCaseStringValue(object.getPropertyAsString("rpt_date"));
		this.from = SoapUtil.getCaseStringValue(object.getPropertyAsString("rpt_from"));
		this.to = SoapUtil.getCaseStringValue(object.getPropertyAsString("rpt_to"));
		this.description = SoapUtil.getCaseStringValue(object.getPropertyAsString("rpt_description"));
		this.notes = SoapUtil.getCaseStringValue(object.getPropertyAsString("rpt_notes"));
	}

	public int getId() {
		return id;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getContact() {
		return contact;
	}

	public String getAuthor() {
		return author;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getType() {
		return type;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
