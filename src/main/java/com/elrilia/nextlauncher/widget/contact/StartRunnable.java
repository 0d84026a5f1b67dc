/*
 * When run, starts MainActivity's contact42View with extras whose gowidget_Id is -100.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.os.Bundle;

class StartRunnable implements Runnable {
	final MainActivity activity;
	
	StartRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Bundle extras = new Bundle();
		extras.putInt("gowidget_Id", -100);
		activity.contact42View.onStart(extras);
	}
}
