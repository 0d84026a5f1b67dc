package com.elrilia.nextlauncher.widget.contact.business;

import android.database.ContentObserver;
import android.os.Handler;

class CallLogObserver extends ContentObserver {
	final CallLogMonitor monitor;

	public CallLogObserver(CallLogMonitor monitor, Handler handler) {
		super(handler);
		this.monitor = monitor;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// coalesce bursts of changes into a single refresh
		monitor.handler.removeMessages(1);
		monitor.handler.sendEmptyMessageDelayed(1, 500);
	}
}
