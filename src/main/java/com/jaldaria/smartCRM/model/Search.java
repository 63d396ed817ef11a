package com.jaldaria.smartCRM.model;

import org.ksoap2.serialization.SoapObject;

/**
 * One AutoSuggest match: the id of the entity and the label shown, read like a Dictable entry.
 */
public class Search extends Dictable {

	public Search(SoapObject object) {
		super(object);
	}

	/**
	 * AutoCompleteTextView writes this into the field when a suggestion is picked.
	 */
	@Override
	public String toString() {
		return getValue();
	}
}
