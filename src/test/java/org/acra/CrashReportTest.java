/*
 * Robolectric tests of crash reporting. An exception handed to the CrashHandler that the
 * application installs must be written to a file under CrashReportConfig.LOG_PATH. It must also be
 * posted as a notification whose tap opens CrashReportDialog with the same text, and be passed on
 * to the handler that was default before. The dialog's yes button sends the report through a
 * chooser and its no button drops it; Utilities' version and signature helpers are checked against
 * the raw svn file and the debuggable flag.
 */
package org.acra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.elrilia.nextlauncher.widget.contact.GLWidgetApplication;
import com.elrilia.nextlauncher.widget.contact.R;

import org.acra.util.Utilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The application is created lazily, after setUp has put a recording handler in place, so the
 * handler that the application's start installs chains to it and never to the JVM's default.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrashReportTest {
	/**
	 * Restored in tearDown, so the recording handler does not outlive the test in the shared JVM.
	 */
	private Thread.UncaughtExceptionHandler saved;
	/**
	 * Receives whatever reaches the recording handler; the crash test requires the very same
	 * throwable to arrive here.
	 */
	private Throwable chained;

	@Before
	public void setUp() {
		saved = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> chained = ex);
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(saved);
	}

	@Test
	public void crashIsWrittenUnderLogPathNotifiedAndChained() throws Exception {
		// Under LazyApplication the application is created on this first getApplication call, so
		// it must come before the default handler is read.
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof GLWidgetApplication);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);

		IllegalStateException crash = new IllegalStateException("crash-under-test");
		handler.uncaughtException(Thread.currentThread(), crash);

		String written = null;
		// Every file in the log directory is read and deleted, so earlier runs leave nothing
		// behind; only the file holding this test's message is kept.
		for (File f : new File(CrashReportConfig.LOG_PATH).listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()));
			f.delete();
			if (text.contains("crash-under-test")) {
				written = text;
			}
		}
		assertTrue(written.contains("java.lang.IllegalStateException: crash-under-test"));
		// The exception is created inside this method, so its stack trace names this test.
		assertTrue(written.contains("at org.acra.CrashReportTest.crashIsWrittenUnderLogPathNotifiedAndChained"));
		assertTrue(written.contains("Version: " + Utilities.getSvnVersion(app)));
		assertTrue(written.contains("Tag: " + CrashReportConfig.ADDITIONAL_TAG));
		assertTrue(written.contains("Signature: " + Utilities.getSignature(app)));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(CrashReport.NOTIFICATION_ID);
		assertEquals(app.getString(R.string.crash_notif_title),
				n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.crash_notif_text),
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent gives the intent wrapped in the notification's PendingIntent.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(CrashReportDialog.class.getName(), tap.getComponent().getClassName());
		// The extra must equal the whole file text, so the notification and the file carry one and
		// the same report.
		assertEquals(written, tap.getStringExtra(CrashReportDialog.EXTRA_REPORT));

		// assertSame requires the exact throwable object to reach the previous default handler.
		assertSame(crash, chained);
	}

	private static Activity dialog() {
		// Opens the dialog with a fixed report text, taken through create, start and resume.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashReportDialog.class);
		intent.putExtra(CrashReportDialog.EXTRA_REPORT, "the report");
		return Robolectric.buildActivity(CrashReportDialog.class, intent).setup().get();
	}

	@Test
	public void dialogYesMailsTheReport() {
		Activity activity = dialog();
		activity.findViewById(R.id.sure_report).performClick();

		// getNextStartedActivity returns the next intent started from the activity and removes it
		// from the queue.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { CrashReportConfig.EMAIL_RECEIVER },
				send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(activity.getString(R.string.crash_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("the report", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dialogNoDropsTheReport() {
		Activity activity = dialog();
		activity.findViewById(R.id.cancel_report).performClick();

		// Null means the no button started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void svnVersionIsReadFromRawSvn() throws Exception {
		// Paths.get resolves against the working directory, so the test must run from the module
		// root. trim removes surrounding whitespace such as a trailing newline, and getSvnVersion
		// must match the trimmed text.
		String expected = new String(Files.readAllBytes(Paths.get("src/main/res/raw/svn"))).trim();
		assertEquals(expected, Utilities.getSvnVersion(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void signatureOfDebuggableBuildIsDebug() {
		Application app = RuntimeEnvironment.getApplication();
		assertNotEquals("debug", Utilities.getSignature(app));
		// Changes the package info that the shadow package manager stores, so the next
		// getSignature call sees a debuggable build.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertEquals("debug", Utilities.getSignature(app));
	}
}
