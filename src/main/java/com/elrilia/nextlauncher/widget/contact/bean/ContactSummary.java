package com.elrilia.nextlauncher.widget.contact.bean;

import java.util.List;

/**
 * Plain holder with public fields that callers set and read directly.
 */
public class ContactSummary {

	public ContactSummary() {

	}

	public String key;
	public String name;
	public List phones;

	public boolean selected;
}
