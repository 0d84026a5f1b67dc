/*
 * Marks the view as pressed by clearing one stateFlags bit and setting 0x4000, shows its buffer,
 * then calls postLongPress with the tap timeout.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.view.ViewConfiguration;

final class PressRunnable implements Runnable {
	final Contact42View view;
	
	PressRunnable(Contact42View view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.stateFlags &= 0xfdffffff;
        view.stateFlags |= 0x4000;
        view.showBuffer();
        view.postLongPress(ViewConfiguration.getTapTimeout());
	}
}
