package com.elrilia.nextlauncher.widget.contact.business;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.provider.CallLog;

public class CallLogMonitor {

	private CallLogObserver observer;
	ContentResolver resolver;
	CountListener listener;

	public CallLogMonitor(Context context, CountListener listener) {
		resolver = context.getContentResolver();
		observer = new CallLogObserver(this, new Handler());
		registerObserver();
		this.listener = listener;
	}

	private void registerObserver() {
		resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true,
				observer);
	}

	public void unregisterObserver() {
		resolver.unregisterContentObserver(observer);
	}

	Handler handler = new ChangeHandler(this);

	public void refreshCount() {
		new UnreadCallCountTask(this).execute();
	}
}
