package com.jaldaria.smartCRM.model;

import java.util.ArrayList;

/**
 * A group of the drawer menu, with its icon, its name and its items.
 */
public class MenuGroup {

	private int icon;
	private String name;
	private ArrayList<MenuItem> items;

	public MenuGroup(int icon, String name, ArrayList<MenuItem> items) {
		this.icon = icon;
		this.name = name;
		this.items = items;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public ArrayList<MenuItem> getItems() {
		return items;
	}
}
