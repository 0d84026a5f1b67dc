/*
 * Shows the crash report prompt as an activity built in code. The window uses a left icon and a
 * title, then a message above an inflated layout that must contain the yes and no buttons. A
 * ReportClickListener on both buttons decides whether sendReport mails the report text that came
 * in the launching intent.
 */
package org.acra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks whether to mail the crash report that the notification carries: yes sends it to
 * EMAIL_RECEIVER, no drops it.
 */
public class CrashReportDialog extends Activity {
	/**
	 * Key under which CrashReport puts the report text into the launching intent.
	 */
	static final String EXTRA_REPORT = "report";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setTitle(CrashReportConfig.RES_DIALOG_TITLE);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(CrashReportConfig.RES_DIALOG_TEXT);
		root.addView(text);
		// Attached to root, after the message; the yes and no button ids are looked up in this
		// layout below, and a missing id would give a null view.
		getLayoutInflater().inflate(CrashReportConfig.RES_DIALOG_LAYOUT, root);
		setContentView(root);
		// Runs after setContentView, once the window's decor exists.
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				CrashReportConfig.RES_DIALOG_ICON);

		ReportClickListener listener = new ReportClickListener(this);
		findViewById(CrashReportConfig.RES_DIALOG_YES_BTN_ID).setOnClickListener(listener);
		findViewById(CrashReportConfig.RES_DIALOG_NO_BTN_ID).setOnClickListener(listener);
	}

	void sendReport() {
		Intent send = new Intent(Intent.ACTION_SEND);
		// This MIME type limits the choice to mail apps.
		send.setType("message/rfc822");
		send.putExtra(Intent.EXTRA_EMAIL, new String[] { CrashReportConfig.EMAIL_RECEIVER });
		send.putExtra(Intent.EXTRA_SUBJECT, getString(CrashReportConfig.RES_EMAIL_SUBJECT));
		// Reads the text from the intent that started this activity, the one CrashReport attached
		// to the notification.
		send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(EXTRA_REPORT));
		startActivity(Intent.createChooser(send, null));
	}
}
