/*
 * Does the same lookup and broadcast as ContactQueryThread, but for FakePickContactActivity. The
 * group index comes from the activity's fromGroupIndex rather than from an existing contact. The
 * finally block always posts a FinishActivityRunnable on the activity's handler 500 ms later,
 * whether the query found a row, found none, or threw.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Contacts;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;

class FakeContactQueryThread extends Thread{
	
	final FakePickContactActivity activity;
	private final Uri uri;
	
	FakeContactQueryThread(FakePickContactActivity activity , Uri uri){
		this.activity=activity;
		this.uri=uri;
	}
	
	@Override
	public void run() {
		Cursor cursor = null;
		try{
			ContentResolver resolver = activity.getApplicationContext().getContentResolver();
			cursor = resolver.query(uri, null, null, null, null);
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
    	    	int newContactId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
    	    	// 1 when the contact has a photo, 2 otherwise
    	    	int photoSource = (cursor.getInt(cursor.getColumnIndex(Contacts.PHOTO_ID))>0)?1:2;
    	    	ContactBean bean = new ContactBean();
    	    	bean.setContactId(newContactId);
    	    	// Both the bean's raw id and the from_group_index extra are set from
    	    	// fromGroupIndex, so the two always agree.
    	    	bean.setRawId(activity.fromGroupIndex);
    	    	bean.setPhotoSource(photoSource);
    	    	Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_PICK_CONTACT_RESULT_BEAN");
    	    	intent.putExtra("from_widget_id", activity.fromWidgetId);
        		intent.putExtra("from_group_index", activity.fromGroupIndex);
    	    	intent.putExtra("pick_contact_bean",  bean);
    	    	activity.sendBroadcast(intent);
    	    	
        	}
		}catch(final Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
			activity.handler.postDelayed(new FinishActivityRunnable(this), 500);
		}
	}
	
}
