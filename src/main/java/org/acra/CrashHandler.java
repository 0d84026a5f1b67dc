/*
 * Routes every uncaught exception to its CrashReport, which records it and then chains on.
 */
package org.acra;

/**
 * The default uncaught-exception handler that CrashReport installs.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
	final CrashReport report;

	CrashHandler(CrashReport report) {
		this.report = report;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// All of the work, including calling the previous handler, happens in
		// CrashReport.handleException.
		report.handleException(thread, ex);
	}
}
