/*
 * Exposes the external storage directory as a constant path.
 */
package org.acra.environment;

import android.os.Environment;

/**
 * The launcher's environment: the paths that the widget's files live under.
 */
public final class LauncherEnv {
	public static final class Path {
		/**
		 * The path of the external storage directory, without a trailing slash.
		 */
		public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	}
}
