/*
 * Handles the confirm button of the delete dialog by removing the contact's group from the
 * widget's WidgetContactStore. Only when that succeeds does it broadcast
 * ACTION_DELETE_CONTACT_RESULT, with the widget id and group index, and close the activity.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.elrilia.nextlauncher.widget.contact.data.WidgetContactStore;

class DeleteContactListener implements DialogInterface.OnClickListener{
	
	final ContactInfoActivity activity;
	
	DeleteContactListener(ContactInfoActivity activity){
		this.activity=activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
	    WidgetContactStore store = new WidgetContactStore(activity.getApplicationContext(), activity.fromWidgetId);
	    boolean result = store.deleteByModelGroup(activity.contactBean.getRawId());
	    if(result){
	        Intent intent = new Intent("com.elrilia.nextlauncher.widget.contact.ACTION_DELETE_CONTACT_RESULT");
	        intent.putExtra("from_widget_id", activity.fromWidgetId);
	        intent.putExtra("from_group_index", activity.contactBean.getRawId());
	        activity.sendBroadcast(intent);
	        activity.finish();
	    }else{
	        // On failure the activity is left open and only a toast is shown.
	        Toast.makeText(activity, R.string.remove_contact_fail, Toast.LENGTH_LONG).show();
	    }
    }

}
