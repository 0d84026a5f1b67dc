/*
 * Caches one phone row's call button, number text and SMS button, filled once per inflated row by
 * PhoneNumberAdapter.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.widget.ImageButton;
import android.widget.TextView;

class PhoneViewHolder{
	
	final ContactInfoActivity activity;
	
	PhoneViewHolder(ContactInfoActivity activity){
		this.activity=activity;
	}
	
	ImageButton callButton;
    TextView numberView;
    ImageButton smsButton;
    
}
