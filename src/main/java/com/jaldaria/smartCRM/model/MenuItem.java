package com.jaldaria.smartCRM.model;

import com.jaldaria.smartCRM.controller.FragmentsEnum;

/**
 * One entry of the drawer menu: its icon, its name (also the action-bar title) and the screen it
 * opens.
 */
public class MenuItem {

	private int icon;
	private String name;
	private FragmentsEnum fragment;

	public MenuItem(int icon, String name, FragmentsEnum fragment) {
		this.icon = icon;
		this.name = name;
		this.fragment = fragment;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public FragmentsEnum getFragment() {
		return fragment;
	}
}
