/*
 * Message 1 runs the view's click action and queues message 2 for 200 ms later, which clears
 * pendingDoubleTap, giving a short window after each click.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.os.Handler;
import android.os.Message;

class ContactHandler extends Handler {
	final Contact42View view;
	
	ContactHandler(Contact42View view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			view.runClickAction();
			view.handler.sendEmptyMessageDelayed(2, 200);
			break;
		case 2:
			view.pendingDoubleTap = false;
			break;
		}
	}
}
