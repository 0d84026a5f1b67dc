/*
 * Lets the user choose where a widget contact's photo comes from: the system contact, a built-in
 * photo, or a square or full-screen camera photo, shown as four grid cells in that fixed order.
 * The passed bean's current photo source decides which cell starts selected. Cell 0 takes effect
 * on Back, while cells 1 to 3 start ChangePhotoActivity or TakeHDPhotoActivity with request codes
 * 1, 2 and 3. onActivityResult writes the returned name or path into the bean and broadcasts it
 * with the widget id. Cell positions, request codes and photo source values must stay in step
 * across these methods.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ChangePhotoDirActivity extends Activity implements AdapterView.OnItemClickListener {
	private GridView gridView;
	private int fromWidgetId;
	ContactBean contactBean;
	private PhotoDirAdapter adapter;
	/**
	 * Holds four items after initItems; positions 0 to 3 are the cell indexes used by onItemClick,
	 * selectItem and onActivityResult.
	 */
	List items;
	/**
	 * Stays null when the photo source is not 1, 2 or 3, or when a source 3 photo ends up with a
	 * type other than 1 or 2.
	 */
	private PhotoDirItem selectedItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		
		fromWidgetId = intent.getIntExtra("from_widget_id", -1000000);
		contactBean = intent.getParcelableExtra("pick_contact_bean");
		if (contactBean == null) {
			finish();
			return;
		}
		
		setContentView(R.layout.act_change_photo);
		
		initViews();
		
		initItems();
		adapter = new PhotoDirAdapter(this, this, 0, items);
		gridView.setAdapter(adapter);
	}

	private void initViews() {
		gridView = (GridView)findViewById(R.id.photoGridView);
        gridView.setOnItemClickListener(this);
	}

	private void initItems() {
		items = new ArrayList();
		
		// The 1st item: same with system.
		PhotoDirItem item0 = new PhotoDirItem(this, getString(R.string.same_with_system), "photo_sketch", null);
		items.add(item0);
		// The 2nd item: build in photos.
		PhotoDirItem item1 = new PhotoDirItem(this, getString(R.string.build_in_photo), "photo_build_in_folder", null);
		items.add(item1);
		// The 3rd item: high quality image.
		PhotoDirItem item2 = new PhotoDirItem(this, getString(R.string.high_quality_Image), "photo_camera", null);
		items.add(item2);
		
        // The 4th item: full screen preview high quality image.
        PhotoDirItem item3 = new PhotoDirItem(this, getString(R.string.high_quality_Image_full), "photo_camera", null);
        items.add(item3);
		
		// Init select state.
		int photoSource = contactBean.getPhotoSource();
		PhotoDirItem tempItem;
		// Source 1 maps to cell 0, source 2 to cell 1, and source 3 to cell 2 or 3 depending on
		// the HD photo type.
		switch (photoSource) {
		case 1:
			tempItem = (PhotoDirItem)items.get(0);
			tempItem.selected = true;
			selectedItem = tempItem;
			break;
		case 2:
			tempItem = (PhotoDirItem)items.get(1);
			tempItem.selected = true;
			selectedItem = tempItem;
			break;
        case 3:
			int hdPhotoType = contactBean.getHdPhotoType();
			if (hdPhotoType != 1 && hdPhotoType != 2) {
				// Unset on the widget's contact: the saved file's sides tell square from full.
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				// Only the size is read, so no pixels are decoded; a 600x600 file gives type 1 and
				// cell 2, while 600x1024 gives type 2 and cell 3. If the file cannot be decoded,
				// both sides report the same failure value, which counts as square.
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(contactBean.getPhotoPath(), bounds);
				hdPhotoType = bounds.outWidth == bounds.outHeight ? 1 : 2;
			}
            if (hdPhotoType == 1) {
			    tempItem = (PhotoDirItem)items.get(2);
                tempItem.selected = true;
                selectedItem = tempItem;
            } else if (hdPhotoType == 2) {
                tempItem = (PhotoDirItem)items.get(3);
                tempItem.selected = true;
                selectedItem = tempItem;
            }
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// No item is selected for a photo source other than 1, 2 or 3.
		switch (selectedItem != null ? selectedItem.indexInList() : -1) {
		// Only the system-photo cell is committed here; the other sources were already broadcast
		// from onActivityResult when their pick came back, so Back just closes the screen.
		case 0:
			// The 1st item: same with system.
			contactBean.setPhotoSource(1);
			Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_CHANGE_PHOTO_RESULT");
			intent.putExtra("from_widget_id", fromWidgetId);
			intent.putExtra("change_contact_photo_bean", contactBean);
			sendBroadcast(intent);
			break;
		default:
			break;
		}

		finish();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Positions follow the item order fixed in initItems.
		switch (position) {
		case 0:
			// The 1st item: same with system.
			if (items.indexOf(selectedItem) != position) {
				selectItem(0);
			}
			break;
		case 1:
			// The 2nd item: build in photos.
			Intent intent = new Intent(this, ChangePhotoActivity.class);
			intent.putExtra("from_widget_id", fromWidgetId);
			intent.putExtra("pick_contact_bean", contactBean);
			// Request code 1 is matched in onActivityResult; ChangePhotoActivity answers on Back
			// with the chosen built-in name.
			startActivityForResult(intent, 1);
			break;
		case 2:
			// The 3rd item: high quality image.
            Intent squareIntent = new Intent();
            squareIntent.setClass(this, TakeHDPhotoActivity.class);
            // camera_show_type 1 asks for the square capture handled under request code 2, and
            // type 2 below for the full-screen capture under request code 3.
            squareIntent.putExtra("camera_show_type", 1);
            startActivityForResult(squareIntent, 2);
			break;
		case 3:
			// The 4th item: full screen preview high quality image.
            Intent fullIntent = new Intent();
            fullIntent.setClass(this, TakeHDPhotoActivity.class);
            fullIntent.putExtra("camera_show_type", 2);
            startActivityForResult(fullIntent, 3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Moves the single selected flag to the given cell and redraws; index must be 0 to 3.
	 */
	private void selectItem(int index) {
		if (selectedItem != null) {
			selectedItem.selected = false;
		}
		selectedItem = (PhotoDirItem)items.get(index);
		selectedItem.selected = true;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Intent intent;
		switch (requestCode) {
		case 1:
			// Build-in photos.
			if (resultCode == RESULT_OK) {
				String photoName = data.getStringExtra("build_in_photo_name");
				// An empty name means ChangePhotoActivity was left with nothing selected, so the
				// bean and the selection stay unchanged.
				if (!TextUtils.isEmpty(photoName)) {
					selectItem(1);
					
					// Source 2 with the resource name; unlike the camera cases below, the screen
					// stays open after the broadcast.
					contactBean.setPhotoSource(2);
					contactBean.setPhotoResName(photoName);
					intent = new Intent(
							"com.elrilia.nextlauncher.widget.contact.ACTION_CHANGE_PHOTO_RESULT");
					intent.putExtra("from_widget_id", fromWidgetId);
					intent.putExtra("change_contact_photo_bean", contactBean);
					sendBroadcast(intent);
				}
			}
			break;
		case 2:
			// High quality image.
			if (resultCode == RESULT_OK) {
				String filepath = data.getStringExtra("HDPhotoPath");
				if (!TextUtils.isEmpty(filepath)) {
					selectItem(2);
					
					// Both camera cases store source 3 with the file path and set no HD photo type
					// here, so initItems falls back to the saved file's sides when the type is
					// unset.
					contactBean.setPhotoSource(3);
					contactBean.setPhotoPath(filepath);
					intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_CHANGE_PHOTO_RESULT");
					intent.putExtra("from_widget_id", fromWidgetId);
					intent.putExtra("change_contact_photo_bean", contactBean);
					sendBroadcast(intent);
					finish();
				}
			}
			break;
        case 3:
            // Full screen high quality image.
            if (resultCode == RESULT_OK) {
                String filepath = data.getStringExtra("HDPhotoPath");
                if (!TextUtils.isEmpty(filepath)) {
                    selectItem(3);
                    
                    contactBean.setPhotoSource(3);
                    contactBean.setPhotoPath(filepath);
                    
                    intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_CHANGE_PHOTO_RESULT");
                    intent.putExtra("from_widget_id", fromWidgetId);
                    intent.putExtra("change_contact_photo_bean", contactBean);
                    sendBroadcast(intent);
                    finish();
                }
            }
            break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
