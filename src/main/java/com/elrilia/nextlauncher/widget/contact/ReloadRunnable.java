package com.elrilia.nextlauncher.widget.contact;

class ReloadRunnable implements Runnable {
	final Contact42View view;
	
	ReloadRunnable(Contact42View view) {
		this.view = view;
	}

	@Override
	public void run() {
		// modelItem must already be set, or this throws.
		view.modelItem.loadBitmaps();
		view.resetBadgeBitmaps();
		
		view.refreshData();
		
		view.loadAllPhotos();
	}
}
