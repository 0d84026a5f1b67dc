package com.elrilia.nextlauncher.widget.contact.business;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;

class UnreadCallCountTask extends AsyncTask<Void, Void, Integer> {
	final CallLogMonitor monitor;

	UnreadCallCountTask(CallLogMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Cursor c = null;
		try {
			String[] projection = new String[] { CallLog.Calls.NUMBER };
			String selection = CallLog.Calls.TYPE + "=? and "
					+ CallLog.Calls.NEW + "=?";
			String[] selectionArgs = new String[] {
					String.valueOf(CallLog.Calls.MISSED_TYPE),
					String.valueOf(1) };
			String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
			c = monitor.resolver.query(CallLog.Calls.CONTENT_URI, projection,
					selection, selectionArgs, sortOrder);
			if (c != null) {
				return c.getCount();
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyCount(result);
	}

	protected void notifyCount(Integer count) {
		if (monitor.listener != null) {
			monitor.listener.onCountChanged(count);
		}

	}

}
