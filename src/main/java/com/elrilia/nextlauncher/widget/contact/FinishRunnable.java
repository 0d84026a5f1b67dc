/*
 * A Runnable that finishes the given FakePickContactActivity when run, meant for posting onto a
 * handler.
 */
package com.elrilia.nextlauncher.widget.contact;

class FinishRunnable implements Runnable{
	
	final FakePickContactActivity activity;
	
	FinishRunnable(FakePickContactActivity activity){
		this.activity=activity;
	}

	@Override
    public void run() {
	    activity.finish();
    }
	
}
