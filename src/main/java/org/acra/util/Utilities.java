/*
 * Reads two identifying strings from the running app: a version from a bundled raw resource and
 * the package's signing certificates. Neither method keeps state, and each returns a fixed
 * fallback instead of throwing.
 */
package org.acra.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.elrilia.nextlauncher.widget.contact.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * A helper class to invoke system api.
 */
public final class Utilities {
	/**
	 * Uses at most the first 64 bytes, from a single read, trimmed of surrounding whitespace.
	 */
	public static String getSvnVersion(Context context) {
		InputStream inputStream = null;
		String version = "1";
		try {
			byte[] buffer = new byte[64];
			inputStream = context.getResources().openRawResource(R.raw.svn);
			// An empty resource makes read return -1, so the array creation below throws, and the
			// catch keeps the default "1".
			int length = inputStream.read(buffer);
			byte[] versionBytes = new byte[length];
			for (int i = 0; i < length; i++) {
				versionBytes[i] = buffer[i];
			}
			version = new String(versionBytes);
			version = version.trim();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			// Closing runs even after a failed read; a close error is only logged.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return version;
	}

	private static final String SIGNATURE_DEBUG = "debug";
	private static final String SIGNATURE_UNKNOWN = "unknown";

	public static String getSignature(Context context) {
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return SIGNATURE_UNKNOWN;
		}
		String packageName = context.getPackageName();
		if (TextUtils.isEmpty(packageName)) {
			return SIGNATURE_UNKNOWN;
		}
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (packageInfo == null) {
				return SIGNATURE_UNKNOWN;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return SIGNATURE_UNKNOWN;
		}
		// Checked before the certificates, so a debuggable build always reports "debug".
		if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			return SIGNATURE_DEBUG;
		}
		Signature[] signatures = packageInfo.signatures;
		if (signatures == null || signatures.length == 0) {
			return SIGNATURE_UNKNOWN;
		}
		String signature = "";
		// Two certificates A and B give "A,B,", which the next step trims to "A,B".
		for (Signature s : signatures) {
			signature = signature + s.toCharsString() + ",";
		}
		if (signature.endsWith(",")) {
			signature = signature.substring(0, signature.length() - 1);
		}
		return signature;
	}
}
