// Stand-in for the maker's shared app library, which no registry serves: it keeps the
// application context for the library's code.
package com.elrilia.nextlauncher.common.app;

import android.content.Context;

public final class AppInitializer {

	private static Context appContext;

	private AppInitializer() {
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}
}
