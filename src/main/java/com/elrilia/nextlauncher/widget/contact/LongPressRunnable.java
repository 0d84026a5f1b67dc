/*
 * Fires the long click only while the 0x4000 flag set by PressRunnable is still on, and records
 * pendingLongPress if the click was handled.
 */
package com.elrilia.nextlauncher.widget.contact;

class LongPressRunnable implements Runnable {
	final Contact42View view;
	
	LongPressRunnable(Contact42View view) {
		this.view = view;
	}

	@Override
	public void run() {
		if ((view.stateFlags & 0x4000) == 0x4000 && view.performLongClick()) {
			view.pendingLongPress = true;
		}
	}
}
