/*
 * Finishes the activity held by the given FakeContactQueryThread when run; the thread is fixed at
 * construction.
 */
package com.elrilia.nextlauncher.widget.contact;

/**
 * 关闭Activity的Runnable
 * 
 */
class FinishActivityRunnable implements Runnable {
	final FakeContactQueryThread thread;

	FinishActivityRunnable(FakeContactQueryThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.activity.finish();
	}

}
