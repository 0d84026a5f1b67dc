/*
 * Loads the face light model in the background, picking the item class from
 * Config.useAlternateImpl and storing both the item and its built component on the view, then
 * invalidates the view on the UI thread.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.os.AsyncTask;

import com.elrilia.nextlauncher.widget.contact.item.PlainBitmapItem;
import com.elrilia.nextlauncher.widget.contact.item.SingleBitmapItem;

class LoadFaceModelTask extends AsyncTask<Void, Integer, Void> {
	final Contact42View view;
	
	LoadFaceModelTask(Contact42View view) {
		this.view = view;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadFaceModel(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		refreshView(result);
	}

	protected Void loadFaceModel(Void... params) {
		// Both branches use the same model file and drawable; only the item class differs.
		if (Config.useAlternateImpl) {
			view.lightItem = new PlainBitmapItem(view, "face_light.ms3d", R.drawable.face_light);
		} else {
			view.lightItem = new SingleBitmapItem(view, "face_light.ms3d", R.drawable.face_light);
		}
		// lightModel is built here in the background; onPostExecute only invalidates on the UI
		// thread.
		view.lightModel = view.lightItem.createComponent();
		
		return null;
	}

	protected void refreshView(Void result) {
		view.invalidate();
	}
}
