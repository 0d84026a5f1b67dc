package com.elrilia.nextlauncher.widget.contact;

class ReloadRunnable implements Runnable {
	final Contact42View view;
	
	ReloadRunnable(Contact42View view) {
		this.view = view;
	}

	@Override
	public void run() {
		// dataLoader must already be set, or this throws.
		view.dataLoader.loadBitmaps();
		view.resetBadgeBitmaps();
		
		view.refreshData();
		
		view.loadAllPhotos();
	}
}
