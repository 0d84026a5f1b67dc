package com.elrilia.nextlauncher.widget.contact.business;

import android.os.Handler;
import android.os.Message;

class ChangeHandler extends Handler {
	final CallLogMonitor monitor;

	ChangeHandler(CallLogMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			monitor.refreshCount();
			break;
		}
	}
}
