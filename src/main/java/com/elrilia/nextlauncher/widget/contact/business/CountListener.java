package com.elrilia.nextlauncher.widget.contact.business;

public interface CountListener {

	void onCountChanged(int count);

}
