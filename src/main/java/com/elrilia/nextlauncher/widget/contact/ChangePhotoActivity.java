/*
 * Shows the built-in contact photos in a grid, with the one whose name matches the passed
 * contact's photo resource name marked as selected. Clicks move a single selected flag between
 * PhotoItem objects and redraw the adapter. Back returns the chosen name to the caller as an
 * activity result. onCreate must have a non-null contact bean before the list is built, because
 * initPhotoList reads its photo name.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;
import com.elrilia.nextlauncher.widget.contact.business.PhotoPicker;

import java.util.ArrayList;
import java.util.List;

public class ChangePhotoActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private GridView gridView;
	
	private int fromWidgetId;
	
	private ContactBean contactBean;
	
	private PhotoGridAdapter adapter;
	
	/**
	 * Handed to the adapter in onCreate after it is filled; selection lives in each item's
	 * selected flag, not in the adapter.
	 */
	private List photoItems = new ArrayList();
	
	/**
	 * Null until a matching name is found or a cell is clicked; at most one item has its flag set
	 * at a time.
	 */
	private PhotoItem selectedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// Falls back to -1000000 when the extra is absent; the value is only passed back in the
		// result intents.
		fromWidgetId = intent.getIntExtra("from_widget_id", -1000000);
		contactBean = intent.getParcelableExtra("pick_contact_bean");
		if (contactBean == null) {
			finish();
			return;
		}
		
		setContentView(R.layout.act_change_photo);
		
		initViews();
		
		initPhotoList();
		adapter = new PhotoGridAdapter(this, this, 0, photoItems);
		gridView.setAdapter(adapter);
	}

	private void initViews() {
		gridView = (GridView)findViewById(R.id.photoGridView);
        gridView.setOnItemClickListener(this);
	}

	private void initPhotoList() {
		String currentResName = contactBean.getPhotoResName();
		PhotoItem photoItem;
		
		String[] photoNames = PhotoPicker.photoNames;
		for (int i = 0; i < photoNames.length; i++) {
			photoItem = new PhotoItem(this, photoNames[i], null);
			// If no name matches, nothing starts selected and selectedItem stays null.
			if (photoNames[i].equals(currentResName)) {
				photoItem.selected = true;
				selectedItem = photoItem;
			}
			photoItems.add(photoItem);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Return result.
		Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_CHANGE_PHOTO_RESULT");
		intent.putExtra("from_widget_id", fromWidgetId);
		// An empty name stands for no selection; ChangePhotoDirActivity ignores empty names, so
		// leaving without a pick changes nothing.
		intent.putExtra("build_in_photo_name", selectedItem != null ? selectedItem.path : "");
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// New item has been clicked.
		if (photoItems.indexOf(selectedItem) != position) {
			if (selectedItem != null) {
				selectedItem.selected = false;
			}
			selectedItem = (PhotoItem)photoItems.get(position);
			selectedItem.selected = true;
			
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// This result carries a captured photo path: the bean switches to photo source 3 and the
		// change is broadcast directly rather than returned as a result.
		case 100:
			if (resultCode == RESULT_OK) {
				String filepath = data.getStringExtra("HDPhotoPath");
				contactBean.setPhotoSource(3);
				contactBean.setPhotoPath(filepath);
				Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_CHANGE_PHOTO_RESULT");
				intent.putExtra("from_widget_id", fromWidgetId);
				intent.putExtra("change_contact_photo_bean", contactBean);
				sendBroadcast(intent);
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
