/*
 * Shows one widget contact's photo, name and phone numbers, with buttons to pick another contact,
 * edit it in the system contacts app, change its photo source and remove it. The contact bean
 * arrives in the starting intent. ContactBitmapTask is started with the bean for the photo, and
 * loadPhotos builds the pair of bitmaps to show. Later contact changes come in through
 * updateContact, and every change is reported to the widget as a broadcast carrying fromWidgetId.
 * phoneBeans is handed to the number adapter once and later refilled in place. On stop a changed
 * activation number is broadcast, and on destroy the whole process is ended.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;
import com.elrilia.nextlauncher.widget.contact.bean.PhoneBean;
import com.elrilia.nextlauncher.widget.contact.business.SettingPrefs;
import com.elrilia.nextlauncher.widget.contact.util.BitmapUtils;

import java.util.List;

public class ContactInfoActivity extends Activity 
	implements View.OnClickListener, PopupWindow.OnDismissListener {

	FrameLayout photoLayout;
	ImageView photoImageView;
	ImageView picImageView;
	ImageView fullHdPhotoView;
	ListView numberList;
	/**
	 * Number the widget will use; it starts as the default number and is compared with
	 * initialNumber in onStop.
	 */
	String activationNumber;
	ContactBean contactBean;
	PhoneNumberAdapter numberAdapter;
	PopupWindow popupWindow;
	boolean pendingRefresh;
	public static final boolean isKitKatOrLater = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;

	private Button pickButton;
	private Button editButton;
	private TextView nameView;
	
	private ImageButton deleteButton;
    private ImageView hdPhotoButton;
	
	private ContactInfoHandler handler;
	int fromWidgetId;
	private List phoneBeans;
	private ContactChangeReceiver contactReceiver;
	Bitmap photoBitmap = null;
	private int photoWidth;
	private int photoHeight;
	/**
	 * Activation number when the screen opened, or null with no numbers; onStop broadcasts only
	 * when the two differ.
	 */
	private String initialNumber;
	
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
		
		setContentView(R.layout.act_edit_contact);
		
		findViews();
		// The bundled template photo's intrinsic size is the target size for every rounded photo
		// built in loadPhotos.
		Drawable defaultTemplateDrawable = getResources().getDrawable(R.drawable.photo01);
		photoWidth = defaultTemplateDrawable.getIntrinsicWidth();
		photoHeight = defaultTemplateDrawable.getIntrinsicHeight();
		if (savedInstanceState != null) {
			// Restore states.
			int photoViewVisibility = savedInstanceState.getInt("photo_visibility", View.INVISIBLE);
			photoLayout.setVisibility(photoViewVisibility);
		}
		new ContactBitmapTask(this).execute(new ContactBean[]{contactBean});
		nameView.setText(contactBean.getDisplayName());
		phoneBeans = contactBean.getPhones();
		numberAdapter = new PhoneNumberAdapter(this, this, 0, phoneBeans);
		numberList.setAdapter(numberAdapter);
		initialNumber = activationNumber = getDefaultNumber();
		registerUpdateReceiver();

        SettingPrefs settingPrefs = new SettingPrefs(this, "common_setting");
        // The multi-number hint runs once ever: the flag is stored right after message 1 is queued
        // with a 400 ms delay. Otherwise handler stays null, which also makes onDismiss do
        // nothing.
        if (phoneBeans.size()>1) {
            if(!settingPrefs.getBoolean("setting_enter_contact_info_multi_number", false)) {
                handler = new ContactInfoHandler(this);
                handler.sendEmptyMessageDelayed(1, 400);                
                settingPrefs.putBoolean("setting_enter_contact_info_multi_number", true);
            }
        }
	}
	
	/**
	 * The first number flagged as default wins; without one, the first entry is used, and with no
	 * entries the result is null. For example, A, B (default), C gives B, while A, B, C gives A.
	 */
	private String getDefaultNumber() {
		String defaultNumber = null;
		if (phoneBeans != null && phoneBeans.size() > 0) {
			PhoneBean phoneBean;
			for (Object object : phoneBeans) {
				phoneBean = (PhoneBean)object;
				if (phoneBean != null && phoneBean.isDefault()) {
					defaultNumber = phoneBean.getNumber();
					break;
				}
			}
			if (defaultNumber == null) {
				defaultNumber = ((PhoneBean)phoneBeans.get(0)).getNumber();
			}
		}
		return defaultNumber;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.PopupWindow.OnDismissListener#onDismiss()
	 */
	@Override
	public void onDismiss() {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(3, 200);
		}
	}

	@Override
	protected void onStop() {
		// Notify activation number change.
		if (initialNumber != null && !initialNumber.equals(activationNumber)) {
			Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_ACTIVATION_NUMBER_CHANGE");
			intent.putExtra("from_widget_id", fromWidgetId);
			intent.putExtra("from_group_index", contactBean.getRawId());
			intent.putExtra("activation_number", activationNumber);
			sendBroadcast(intent);
		}
		super.onStop();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back first closes an open popup, which triggers onDismiss, and only leaves the screen
		// when no popup is showing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save states.
		outState.putInt("photo_visibility", photoLayout.getVisibility());
		
		super.onSaveInstanceState(outState);
	}

	private void findViews() {
		photoLayout = (FrameLayout)findViewById(R.id.photoLayout);
		photoImageView = (ImageView)findViewById(R.id.photoImageView);
		picImageView = (ImageView)findViewById(R.id.picImageView);
		nameView = (TextView)findViewById(R.id.contactNameTextView);
        deleteButton = (ImageButton)findViewById(R.id.delContactImageView);
        hdPhotoButton = (ImageButton)findViewById(R.id.getHDPhotoFromCameraImageView);
        fullHdPhotoView = (ImageView)findViewById(R.id.FullHDPhotoImageView);
		numberList = (ListView)findViewById(R.id.numberListView);
		pickButton = (Button)findViewById(R.id.pickContactButton);
		editButton = (Button)findViewById(R.id.editContactButton);
		pickButton.setOnClickListener(this);
        hdPhotoButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}
	
	// 注册联系人信息刷新Receiver
	private void registerUpdateReceiver() {
		contactReceiver = new ContactChangeReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_NOTIFY_CONTACT_UPDATE");
		intentFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_NOTIFY_CONTACT_CHANGE");
		intentFilter.addAction("com.elrilia.nextlauncher.widget.contact.ACTION_NOTIFY_CONTACT_DELETE");
		registerReceiver(contactReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// The receiver is still null when onCreate finished early, so unregistering is skipped
		// then.
		if (contactReceiver != null) {
			unregisterReceiver(contactReceiver);
			contactReceiver = null;
		}
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
		
		super.onDestroy();
		// Ends the app's process after normal teardown, so static state is gone on the next start.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	// Returns the source photo (or null) and the photo to show.
	Bitmap[] loadPhotos(final ContactBean contactBean) {
		// Read before loading because the load may change the bean's photo source; if it does, the
		// change is broadcast so the widget stores the new source.
		int srcPhotoSource = contactBean.getPhotoSource();
	    int[] reportedSource = new int[1];
		Bitmap loadResult = contactBean.loadPhotoReportingSource(this, reportedSource);
		if (srcPhotoSource != contactBean.getPhotoSource()) {
			// Notify change.
			Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_CHANGE_PHOTO_RESULT");
			intent.putExtra("from_widget_id", fromWidgetId);
			intent.putExtra("change_contact_photo_bean", contactBean);
			sendBroadcast(intent);
		}
		Bitmap[] bitmaps = new Bitmap[2];
		
		// The source reported in reportedSource[0] decides the layout, not the bean's saved
		// source.
		if (reportedSource[0] == 2) {
			// Keep the loaded photo and show a blurred, rounded copy of it.
			bitmaps[0] = loadResult;
			// use the default rounded corner's radius(5)
			bitmaps[1] = BitmapUtils.createRoundedBitmap(
			        BitmapUtils.blurBitmap(loadResult, 6, false), photoWidth, photoHeight, 5, true);
		} else {
			bitmaps[0] = null;
			// Square photos are rounded to the template size with radius 5; other shapes are
			// returned as loaded.
			if (loadResult.getHeight() == loadResult.getWidth()) {
				bitmaps[1] = BitmapUtils.createRoundedBitmap(loadResult, photoWidth, photoHeight, 5, true);
			} else {
				bitmaps[1] = loadResult;
			}
		}
		return bitmaps;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The picked contact returns under request code 1 as a URI; the try keeps the screen open
		// when no app can handle the pick intent.
		case R.id.pickContactButton:
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
			break;

        case R.id.editContactButton:
            try {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                // The edit URI is the contacts content URI with the contact id appended as its
                // last path segment.
                Uri contentLookupUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactBean.getContactId());
                intent.setData(contentLookupUri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            break;
            
		case R.id.getHDPhotoFromCameraImageView:
			// Started without a result, because ChangePhotoDirActivity broadcasts the new photo
			// source itself.
			Intent intent = new Intent(this, ChangePhotoDirActivity.class);
			intent.putExtra("from_widget_id", fromWidgetId);
			intent.putExtra("pick_contact_bean", contactBean);
			startActivity(intent);
			break;
		case R.id.delContactImageView:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.remove_contact_warn);
			// DeleteContactListener runs only on OK; Cancel just closes the dialog.
			builder.setPositiveButton(R.string.ok, new DeleteContactListener(this))
					.setNegativeButton(R.string.cancel, null);
			builder.create().show();
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Contact selected.
			if (resultCode == Activity.RESULT_OK) {
				Uri resultUri = data.getData();
				// From KitKat on, ContactQueryThread is started with the URI; before that, only
				// the URI is broadcast with the widget id and raw id.
				if (isKitKatOrLater) {
					processPickedPhoto(resultUri);
				} else {
					sendPickResult(resultUri);
				}
			}
			break;
		case 300:
			// Hd photo.
			if (resultCode == RESULT_OK) {
				// Same handling as the HD photo case in ChangePhotoActivity: source 3 with the
				// returned path, broadcast without finishing.
				String filepath = data.getStringExtra("HDPhotoPath");
				contactBean.setPhotoSource(3);
				contactBean.setPhotoPath(filepath);
				Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_CHANGE_PHOTO_RESULT");
				intent.putExtra("from_widget_id", fromWidgetId);
				intent.putExtra("change_contact_photo_bean", contactBean);
				sendBroadcast(intent);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void sendPickResult(Uri uri) {
		Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_PICK_CONTACT_RESULT");
		intent.putExtra("from_widget_id", fromWidgetId);
		intent.putExtra("from_group_index", contactBean.getRawId());
		intent.putExtra("pick_contact_uri", uri);
		sendBroadcast(intent);
	}
	
	private void processPickedPhoto(Uri uri) {
		new ContactQueryThread(this, uri).start();
	}

	// Shows the updated contact and reloads its photo when needed.
	final void updateContact(ContactBean bean, boolean hasDeleted) {
		if (hasDeleted || contactBean.getPhotoSource() == 1 
				|| contactBean.getPhotoSource() == 3) {
			new ContactBitmapTask(this).execute(new ContactBean[]{bean});
		}
		contactBean = bean;
		nameView.setText(contactBean.getDisplayName());
		// Refills the list the adapter was given instead of replacing it, then resets the
		// activation number to the new contact's default.
		phoneBeans.clear();
		phoneBeans.addAll(contactBean.getPhones());
		activationNumber = getDefaultNumber();
		numberAdapter.notifyDataSetChanged();
	}
}
