/*
 * Builds the name-ring model from its asset off the UI thread, then asks the view on the UI thread
 * to label the slots.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.os.AsyncTask;

import com.elrilia.nextlauncher.widget.component.AnimatedModel;

class LoadNameRingTask extends AsyncTask<Void, Integer, Void> {
	final Contact42View view;

	LoadNameRingTask(Contact42View view) {
		this.view = view;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// one label part under each slot
		view.nameRing = new AnimatedModel(view, "names.ms3d", true);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		view.refreshData();
	}
}
