/*
 * Converts density-independent pixels to whole screen pixels, using the display density of the
 * given context's resources.
 */
package com.elrilia.nextlauncher.widget.contact.util;

import android.content.Context;

public class DensityUtil {
	/**
	 * Converts dp to pixels at the screen's density, rounded to the nearest pixel. For example
	 * 229 dp at density 1.5 gives 344 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5F);
	}
}
