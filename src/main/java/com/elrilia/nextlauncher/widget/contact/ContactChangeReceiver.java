/*
 * Listens for contact broadcasts and applies them to the open ContactInfoActivity. Update
 * broadcasts are applied only when both the sending widget id and the contact id match. Change
 * broadcasts need only the widget id, since the new bean may carry a different contact. Delete
 * broadcasts finish the activity when the deleted id is the one on screen.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;

class ContactChangeReceiver extends BroadcastReceiver{
	
	final ContactInfoActivity activity;
	
	ContactChangeReceiver(ContactInfoActivity activity){
		this.activity=activity;
	}
	
	@Override
    public void onReceive(Context context, final Intent intent) {
		if(intent!=null){
			String action = intent.getAction();
			if(action.equals("com.elrilia.nextlauncher.widget.contact.ACTION_NOTIFY_CONTACT_UPDATE")){
				int currentContactId = activity.contactBean.getContactId();
				// -1000000 is the fallback when the extra is absent, so a broadcast without it
				// matches only an activity whose fromWidgetId is that same value.
				int fromWidgetId = intent.getIntExtra("from_widget_id", -1000000);
				ContactBean bean = intent.getParcelableExtra("update_contact_bean");
				if(bean!=null && fromWidgetId==activity.fromWidgetId && bean.getContactId()==currentContactId){
					activity.updateContact(bean, false);
				}
			}else if(action.equals("com.elrilia.nextlauncher.widget.contact.ACTION_NOTIFY_CONTACT_CHANGE")){
				int fromWidgetId = intent.getIntExtra("from_widget_id", -1000000);
				ContactBean bean = intent.getParcelableExtra("change_contact_new_bean");
				if(activity.fromWidgetId==fromWidgetId && bean!=null){
					activity.updateContact(bean, true);
				}
			}else if(action.equals("com.elrilia.nextlauncher.widget.contact.ACTION_NOTIFY_CONTACT_DELETE")){
			    int contactId = intent.getIntExtra("contact_id", -1);
				if(contactId==activity.contactBean.getContactId()){
					activity.finish();
				}
			}
		}
    }
	
}
