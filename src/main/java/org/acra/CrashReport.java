/*
 * Turns uncaught exceptions into saved and notified reports once start has run. start remembers
 * the handler that was installed before and puts a CrashHandler in its place. For each crash,
 * handleException builds a text report (a header, then the stack trace), writes it to a file, and
 * posts a notification that carries the text to CrashReportDialog. Finally it passes the crash to
 * the earlier handler. mContext must be set by start before any crash, since every step reads it.
 */
package org.acra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.acra.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps uncaught crashes as CrashReportConfig sets out: each report is written to a file under
 * LOG_PATH and notified; the notification opens CrashReportDialog, which can mail it. The crash
 * then goes on to the handler that was installed before.
 */
public class CrashReport {
	/**
	 * A single fixed id, so a later crash's notification replaces the earlier one rather than
	 * adding another.
	 */
	static final int NOTIFICATION_ID = 666;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public void start(Context context) {
		mContext = context;
		// Must be read before the next line replaces it; otherwise the chain would hold only the
		// new handler and the old one would never be called.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
	}

	void handleException(Thread thread, Throwable ex) {
		// One timestamp feeds the report's Time line, the file name and the notification time, so
		// all three match.
		long time = System.currentTimeMillis();
		String report = buildReport(time, ex);
		saveReport(time, report);
		notifyReport(time, report);
		// Null when no handler was installed before start; then the crash ends here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private String buildReport(long time, Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		// SimpleDateFormat is built for each report, so no instance is shared between crashing
		// threads.
		printer.println("Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)));
		printer.println("Version: " + Utilities.getSvnVersion(mContext));
		printer.println("Tag: " + CrashReportConfig.ADDITIONAL_TAG);
		if (CrashReportConfig.REPORT_ADDITIONAL_SIGNATURE) {
			printer.println("Signature: " + Utilities.getSignature(mContext));
		}
		printer.println();
		ex.printStackTrace(printer);
		// The PrintWriter buffers its output; without the flush, writer.toString could miss the
		// stack trace.
		printer.flush();
		return writer.toString();
	}

	private void saveReport(long time, String report) {
		File dir = new File(CrashReportConfig.LOG_PATH);
		// Any failure of mkdirs is ignored; opening the file then throws, and that is caught
		// below.
		dir.mkdirs();
		FileOutputStream out = null;
		// IO errors are only printed, so a failed write still leads to the notification and the
		// chained handler. The file is named after the crash time, for example
		// crash_1700000000000.txt.
		try {
			out = new FileOutputStream(new File(dir, "crash_" + time + ".txt"));
			// getBytes uses the platform's default charset.
			out.write(report.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void notifyReport(long time, String report) {
		Intent intent = new Intent(mContext, CrashReportDialog.class);
		intent.putExtra(CrashReportDialog.EXTRA_REPORT, report);
		// Needed because mContext need not be an Activity, and starting an activity from a
		// non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 is the same for every crash, so FLAG_UPDATE_CURRENT makes the existing
		// PendingIntent carry the newest report extra.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(CrashReportConfig.RES_NOTIF_ICON)
				.setTicker(mContext.getText(CrashReportConfig.RES_NOTIF_TICKER_TEXT))
				.setContentTitle(mContext.getText(CrashReportConfig.RES_NOTIF_TITLE))
				.setContentText(mContext.getText(CrashReportConfig.RES_NOTIF_TEXT))
				.setWhen(time)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
