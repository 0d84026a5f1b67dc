/*
 * Public data holder grouping a title, a date string, a contacts list and a backup flag.
 */
package com.elrilia.nextlauncher.widget.contact.bean;

import java.util.List;

public class ContactSummary {

	public ContactSummary() {

	}

	public String date;
	public String title;
	public List contacts;

	public boolean hasBackup;
}
