/*
 * Collects constant settings for crash reporting: a signature tag, a list of extra package names,
 * a receiving mailbox, resource ids for the report dialog, email subject and notification, a log
 * folder, and two on/off flags.
 */
package org.acra;

import com.elrilia.nextlauncher.widget.contact.R;

import org.acra.environment.LauncherEnv;

public final class CrashReportConfig {
	public static final String WIDGET_SIGNATURE = "XData";
	/**
	 * Fifteen package names in a fixed order; final fixes only the array reference, not its
	 * elements.
	 */
	public static final String[] ADDITIONAL_PACKAGES = {
			"com.gau.go.launcherex.gowidget.taskmanager",
			"com.gau.go.launcherex.gowidget.contactwidget",
			"com.gau.go.launcherex.gowidget.calendarwidget",
			"com.gau.go.launcherex.gowidget.smswidget",
			"com.gau.go.launcherex.gowidget.searchwidget",
			"com.gau.go.launcherex.gowidget.fbwidget",
			"com.gau.go.launcherex.gowidget.twitterwidget",
			"com.gau.go.launcherex.gowidget.switchwidget",
			"com.gau.go.launcherex.gowidget.clockwidget",
			"com.gau.go.launcherex.gowidget.bookmark",
			"com.gau.go.launcherex.gowidget.notewidget",
			"com.gau.go.launcherex.gowidget.weibowidget",
			"com.gau.go.launcherex.gowidget.newswidget",
			"com.gau.go.launcherex.gowidget.qqweibowidget",
			"com.gau.go.launcherex.gowidget.emailwidget" };
	public static final String EMAIL_RECEIVER = "reports@mail.example";
	public static final String ADDITIONAL_TAG = "GOWidget";
	/**
	 * These ids come from the app's generated R class, while the icon entries use the platform's
	 * built-in android.R drawables.
	 */
	public static final int RES_EMAIL_SUBJECT = R.string.crash_subject;
	public static final int RES_DIALOG_YES_BTN_ID = R.id.sure_report;
	public static final int RES_DIALOG_NO_BTN_ID = R.id.cancel_report;
	public static final int RES_DIALOG_ICON = android.R.drawable.ic_dialog_info;
	public static final int RES_DIALOG_TITLE = R.string.crash_dialog_title;
	public static final int RES_DIALOG_TEXT = R.string.crash_dialog_text;
	public static final int RES_DIALOG_LAYOUT = R.layout.report;
	public static final int RES_NOTIF_ICON = android.R.drawable.stat_notify_error;
	public static final int RES_NOTIF_TICKER_TEXT = R.string.crash_notif_ticker_text;
	public static final int RES_NOTIF_TITLE = R.string.crash_notif_title;
	public static final int RES_NOTIF_TEXT = R.string.crash_notif_text;
	/**
	 * Built once at class initialization by appending a folder to LauncherEnv.Path.SDCARD; the
	 * trailing slash lets file names be appended directly.
	 */
	public static final String LOG_PATH = LauncherEnv.Path.SDCARD
			+ "/NextContactWidget/log/";
	/**
	 * Additional info is off and signature reporting is on; as static final booleans they are
	 * compile-time constants inlined wherever they are read.
	 */
	public static final boolean REPORT_ADDITIONAL_INFO = false;
	public static final boolean REPORT_ADDITIONAL_SIGNATURE = true;
}
