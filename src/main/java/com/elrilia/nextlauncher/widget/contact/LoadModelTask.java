/*
 * Loads the main model and the badge ring in the background. Then, on the UI thread, it derives
 * density, padding and the global model scale, starts the view's services if needed, and rescales.
 * The layout step reads view.model, so it relies on AsyncTask running loadModel before
 * onPostExecute.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.elrilia.nextlauncher.widget.component.AbsMs3dView;
import com.elrilia.nextlauncher.widget.component.AnimatedModel;
import com.elrilia.nextlauncher.widget.contact.item.GroupBitmapItem;
import com.elrilia.nextlauncher.widget.contact.item.PlainGroupItem;

class LoadModelTask extends AsyncTask<Void, Integer, Void> {
	final Contact42View view;
	
	LoadModelTask(Contact42View view) {
		this.view = view;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadModel(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		applyModelLayout(result);
	}

	protected Void loadModel(Void... params) {
		if (Config.useAlternateImpl) {
			view.modelItem = new PlainGroupItem(view, "model.ms3d", "group21");
		} else {
			view.modelItem = new GroupBitmapItem(view, "model.ms3d", "group21");
		}
		view.model = view.modelItem.createComponent();
		
		view.badgeRing = new AnimatedModel(view, "tips.ms3d", false);
		view.resetBadgeBitmaps();
		
		return null;
	}

	protected void applyModelLayout(Void result) {
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		// Density is taken relative to 1.5, so a 3.0 screen gives 2.0.
		view.density = dm.density / 1.5f;
		view.modelPadding = 40 * dm.density;
		
		float modelWidth = Math.max(view.model.getWidth(), 0);
		// The scale is the shorter screen side minus padding, divided by the model width: 1080 by
		// 1920 at density 3 gives padding 120, so a 240-wide model scales by (1080 - 120) / 240 =
		// 4.
		AbsMs3dView.MODEL_SCALE = (Math.min(dm.widthPixels, dm.heightPixels) - view.modelPadding) / modelWidth;
		
		// Services start only when none exist yet and widgetId is not Integer.MAX_VALUE.
		if (view.contactService == null && view.widgetId != Integer.MAX_VALUE) {
			view.initServices();
		}
		view.updateScale(view.getWidth(), view.getHeight());
		view.invalidate();
	}
}
