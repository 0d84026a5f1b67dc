package com.elrilia.nextlauncher.widget.contact;

/**
 * 关闭Activity的Runnable
 * 
 */
class FinishActivityRunnable implements Runnable {
	final FakeContactQueryThread activity;

	FinishActivityRunnable(FakeContactQueryThread activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Finishes the activity referenced by the given query thread.
		activity.activity.finish();
	}

}
