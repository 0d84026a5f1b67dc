/*
 * Starts crash reporting for the process first and the shared app initializer second, so reporting
 * is already running when initialization begins.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.app.Application;

import com.elrilia.nextlauncher.common.app.AppInitializer;

import org.acra.CrashReport;

public class GLWidgetApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// ACRA crash reporting 
		CrashReport crashReport = new CrashReport();
		crashReport.start(this);
		
		AppInitializer.init(this);
	}
}
