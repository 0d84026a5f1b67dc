/*
 * A deferred call to the view's hideBuffer, the counterpart of PressRunnable's showBuffer.
 */
package com.elrilia.nextlauncher.widget.contact;

final class RefreshRunnable implements Runnable {
	final Contact42View view;
	
	RefreshRunnable(Contact42View view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.hideBuffer();
	}
}
