/*
 * Handles clicks on both buttons of CrashReportDialog by comparing the clicked view's id.
 */
package org.acra;

import android.view.View;

/**
 * The report dialog's buttons: yes mails the report, both close the dialog.
 */
class ReportClickListener implements View.OnClickListener {
	final CrashReportDialog dialog;

	ReportClickListener(CrashReportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == CrashReportConfig.RES_DIALOG_YES_BTN_ID) {
			dialog.sendReport();
		}
		// Runs for every button; on yes it runs after sendReport, so the mail chooser has already
		// been started.
		dialog.finish();
	}
}
