/*
 * A Runnable that performs a click on the Contact42View when run, so a click can be posted for
 * later.
 */
package com.elrilia.nextlauncher.widget.contact;

final class ClickRunnable implements Runnable {
	final Contact42View view;
	
	ClickRunnable(Contact42View view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.performClick();
	}
}
