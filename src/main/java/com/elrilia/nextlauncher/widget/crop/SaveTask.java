/*
 * A single instance runs twice. First a worker thread runs it to perform the save, then the
 * handler runs it, and the saved flag sends it to the dialog dismissal.
 */
package com.elrilia.nextlauncher.widget.crop;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Runs the save on its own thread, then posts itself to the handler to dismiss the dialog on the
 * UI thread. The dialog was shown on activity, which is the owner itself.
 */
class SaveTask implements Runnable {
	final CropActivity owner;
	private final Runnable save;
	private final ProgressDialog dialog;
	private final Handler handler;
	private boolean saved;

	SaveTask(CropActivity owner, MonitoredActivity activity, Runnable save,
			ProgressDialog dialog, Handler handler) {
		this.owner = owner;
		this.save = save;
		this.dialog = dialog;
		this.handler = handler;
	}

	@Override
	public void run() {
		if (saved) {
			// Second run, on the handler's thread.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			return;
		}
		// Because the post is in finally, the dialog still closes when the save throws; the throw
		// then continues on the worker thread.
		try {
			save.run();
		} finally {
			saved = true;
			handler.post(this);
		}
	}
}
